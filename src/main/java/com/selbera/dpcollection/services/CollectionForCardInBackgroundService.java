package com.selbera.dpcollection.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import app.agent.api.CollectionRequest;
import app.agent.api.LoginRequest;
import app.database.CollectionDao;
import app.database.SubscriberDao;
import app.model.AgentPrefs;
import app.model.CollectionRecord;
import app.model.Subscriber;
import app.expiry.AppLogger;
import app.expiry.AppUtils;

import com.selbera.dpcollection.MyApplication;
import com.selbera.dpcollection.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class CollectionForCardInBackgroundService extends IntentService implements CollectionRequest.CollectionCallback {
  public CollectionRecord collection;

  public JSONArray collectionList = new JSONArray();
  public JSONObject collectionObject = new JSONObject();

  public boolean amountSet;

  public CollectionForCardInBackgroundService () {
    super(CollectionForCardInBackgroundService.class.getName());
  }

  // Title and message are not displayed; the collection is stored and agent prefs are saved.
  public final void saveRecord (String title, String msg) {
    // Every result path calls this, so the record is written with whatever status was set just
    // before the call. Set the status first. Title and message are ignored.
    new RefreshCacheTask().execute();
  }


  @SuppressLint("WrongThread")
  @Override
  public void onHandleIntent (Intent intent) {
    // Extras are the raw collection JSON, whether the running total should grow, and the amount to
    // add when offline. A missing amount reads as 0. Each task keeps its own, since the next
    // intent can arrive before this collection's reply.
    SubmitCollectionTask task = new SubmitCollectionTask();
    task.collectionJson = intent.getStringExtra("collectionjsonobject");
    task.amountSet = intent.getBooleanExtra("isAmountSet",false);
    task.amount = intent.getFloatExtra("amount",0);
    // Parsing and the request start happen in onPostExecute; doInBackground does nothing.
    task.execute();

  }

  @SuppressLint("StaticFieldLeak")
  public class SubmitCollectionTask extends AsyncTask<Void, Void, Void> implements CollectionRequest.CollectionCallback {
    public float amount = 0;
    public String collectionJson;
    public boolean amountSet;
    public CollectionRecord record;

    /**
     * Makes this task's collection the service's current one before a reply is handled, since a
     * later intent's task may have replaced it.
     */
    public void use () {
      collection = record;
      CollectionForCardInBackgroundService.this.amountSet = amountSet;
    }

    @Override
    public void onPreExecute () {
    }

    @Override
    public Void doInBackground (Void... voids) {
      return null;
    }

    @Override
    public void onPostExecute (Void unused) {

      try {
        collectionObject = new JSONObject(collectionJson);

        collection = record = new CollectionRecord(collectionObject);

        // A fresh array for each run, so only this one collection is sent.
        collectionList = new JSONArray();
        // Stamped before the branch, so both the submitted record and the offline-stored record
        // carry the time.
        collection.stampCollectionTime();

        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
          collectionList.put(collectionObject);
          AppLogger
                  .logRemoteMessage("CollectionForCardInBackgroundService", "Collecting...");
          CollectionRequest collectionRequest =
                  new CollectionRequest(getApplicationContext(), SubmitCollectionTask.this,
                          collectionList);
          collectionRequest.submitCollection();


        } else {
          // Status 2 records are what ProcessPendingSyncTransactions reads back through
          // getStatusTwoRecords and resubmits when online.
          collection.setStatus(2);
          if(amountSet) {
            // Offline, the intent's amount is added; the online paths add collection.getAmount()
            // instead.
            AgentPrefs.setTotalAmount(AgentPrefs.getTotalAmount() + amount);
          }

          saveRecord("Alert",
                  "No network available. This collection is saved and will be processed once network is available");
        }


      } catch (JSONException e) {
        e.printStackTrace();
      }


    }

    @Override
    public void onFetchError (int errorCode, String errorMsg) {
    }

    @Override
    public void onSubmitError (int errorCode, String errorMsg) {
      use();
      CollectionForCardInBackgroundService.this.onSubmitError(errorCode, errorMsg);
    }

    @Override
    public void onStatusList (JSONArray txnStatusList) {
    }

    @Override
    public void onSubmitted (JSONObject collectionResponse) {
      use();
      CollectionForCardInBackgroundService.this.onSubmitted(collectionResponse);
    }
  }

  /**
   * @param errorCode failure error code
   * @param errorMsg  failure error message
   */
  @Override
  public void onFetchError (int errorCode, String errorMsg) {

  }

  @Override
  public void onSubmitError (int errorCode, String errorMsg) {

    // Same code that onSubmitted treats as pending. Status 4 keeps the record out of the status-2
    // resubmit set.
    if(errorCode==400015){
      collection.setStatus(CollectionRecord.PENDING);

    }else {
      // A timeout counts as offline (2), so the record is resubmitted later. Other failures become
      // 3.
      if (errorMsg.equalsIgnoreCase(getString(R.string.connection_timeout))) {
        collection.setStatus(2);
      } else {
        collection.setStatus(CollectionRecord.FAILED);
      }
    }

    // For login error codes saveRecord is not called, so the record is not stored.
    if (errorCode != LoginRequest.LOGIN_ERROR_CODE &&
            errorCode != LoginRequest.LOGIN_RETRY_CODE) {
      // The running total is shown to two decimals, e.g. 1234.5 becomes "1234.50".
      if(errorCode==400007)
        saveRecord("Error", "Amount exceeds your available collection limit. Please deposit total collected amount of INR "+String.format("%.2f", AgentPrefs.getTotalAmount())+" to Branch Accountant to restore your limit.");
      else
        saveRecord("Error", errorMsg);
    }
  }

  @Override
  public void onStatusList (JSONArray txnStatusList) {
  }

  @SuppressLint("StaticFieldLeak")
  public class RefreshCacheTask extends AsyncTask<Void, Void, Void> {
    // Taken when the task is made, as a later reply may change collection before this runs.
    public CollectionRecord record = collection;

    @Override
    public void onPreExecute () {

    }

    @Override
    public Void doInBackground (Void... voids) {
      CollectionDao dao = new CollectionDao(getApplicationContext());
      dao.openForWriting();
      dao.insert(record);
      dao.close();
      return null;
    }

    @Override
    public void onPostExecute (Void unused) {
      AgentPrefs.saveAgentPrefs(getApplicationContext());
    }
  }

  /**
   * Callback call with json object
   *
   * @param collectionResponse : A json object representation of collection response
   */
  @Override
  public void onSubmitted (JSONObject collectionResponse) {
    if (collectionResponse == null) {
      collection.setStatus(CollectionRecord.FAILED);
      saveRecord("Error", "Collection Failed");
    } else {
      try {
        JSONArray responseList = collectionResponse.getJSONArray("collectionlist");
        // Only the first entry is read, since exactly one collection was sent.
        if (responseList.getJSONObject(0).has("errorcode")) {

          if(responseList.getJSONObject(0).getInt("errorcode")==400015){
            collection.setStatus(CollectionRecord.PENDING);
            collection.setCollectionId(responseList.getJSONObject(0).getString("collectionid"));
            saveRecord("Error","Collection is pending and will be processed automatically in sometime.");
            if(amountSet) {
              AgentPrefs.setTotalAmount(AgentPrefs.getTotalAmount() + collection.getAmount());
            }
            // The subscriber code is reset after a success or a pending result, never after a
            // failure.
            if (MyApplication.currentSubscriber != null)
              MyApplication.currentSubscriber.setCode(0);
          }else {
            collection.setStatus(CollectionRecord.FAILED);
            saveRecord("Error", responseList.getJSONObject(0).has("reason") ? responseList.getJSONObject(0).getString("reason") : "Collection Failed");
          }
          // SaveSubscriberTask writes the subscriber, and saveRecord separately writes the
          // collection.
          new SaveSubscriberTask().execute();
        } else {
          collection.setStatus(CollectionRecord.SUCCESS);
          if (amountSet) {
            AgentPrefs.setTotalAmount(AgentPrefs.getTotalAmount() + collection.getAmount());
          }
          if (MyApplication.currentSubscriber != null)
            MyApplication.currentSubscriber.setCode(0);
          new SaveSubscriberTask().execute();
          saveRecord("Success", "Collection posted successfully");

        }

      } catch (JSONException e) {
        e.printStackTrace();
        collection.setStatus(CollectionRecord.FAILED);
        saveRecord("Error", "Collection Failed");
      }
    }


  }

  @SuppressLint("StaticFieldLeak")
  public class SaveSubscriberTask extends AsyncTask<Void, Void, Void> {
    public CollectionRecord record = collection;

    @Override
    public void onPreExecute () {
    }

    @Override
    public Void doInBackground (Void... voids) {
      // Does nothing without MyApplication.currentSubscriber. It is read and modified on the
      // worker thread.
      Subscriber sub = MyApplication.currentSubscriber;
      if (sub == null) return null;
      SubscriberDao dao = new SubscriberDao(getApplicationContext());
      dao.openForWriting();
      sub.setMobileNo(record.getMobileNo());
      dao.insert(sub);
      dao.close();

      return null;
    }

    @Override
    public void onPostExecute (Void unused) {

    }
  }
}
