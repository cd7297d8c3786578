/*
 * Sends locally stored collections that await submission to the server, writes back each record's
 * result, and reports tamper flags. Each start not marked request_stop loads agent prefs and, when
 * a network is available, runs BuildSyncPayloadTask. That task reads the records from
 * getStatusTwoRecords into pendingList and posts them all in one CollectionRequest. onSubmitted
 * then matches each response entry to a pendingList record by subscriber id, sets its status,
 * posts a notification and adds it to processedList, which SavePendingTask stores. Tamper events
 * go out through TamperEventRequest, and their flags are cleared only in onTamperReported;
 * onCreate calls startForeground.
 */
package com.selbera.dpcollection.services;

import androidx.core.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import app.agent.api.CollectionRequest;
import app.agent.api.TamperEventRequest;
import app.database.CollectionDao;
import app.model.AgentPrefs;
import app.model.CollectionRecord;
import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.PrefsHelper;

import com.selbera.dpcollection.R;
import com.selbera.dpcollection.SplashScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessPendingSyncTransactions extends Service implements CollectionRequest.CollectionCallback, TamperEventRequest.TamperCallback {

    /**
     * Set in onStartCommand before any task or request is started, and read by the tasks, the
     * callbacks and the notifications.
     */
    public Context context;
    /**
     * Records named in the latest submit response, with their new status; cleared at the start of
     * each onSubmitted and written by SavePendingTask.
     */
    public ArrayList<CollectionRecord> processedList = new ArrayList<>();
    /**
     * Records read from the DAO for the current sync; onSubmitted looks up response entries here,
     * so it must hold the same records that were sent.
     */
    public ArrayList<CollectionRecord> pendingList = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // NetworkStateReceiver and SimChangeReceiver start this service with
        // startForegroundService on O and later, and Android requires such a service to call
        // startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForegroundNotification();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else  {
            // Notification channels need API 26, so older versions pass a bare Notification.
            startForeground(1, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean shouldStop = false;
        // A null intent, which the system may deliver when it restarts a sticky service, counts as
        // a normal start.
        if (intent != null) {
            shouldStop = intent.getBooleanExtra("request_stop", false);
        }

        // A start with request_stop set stops the service without syncing or sending tamper
        // events.
        if (shouldStop) {
            stopSelf();
            return START_STICKY;
        }

        context = getApplicationContext();
        AgentPrefs.loadAgentPrefs(context);

        // Without a network nothing is sent and the tamper flags stay set; the next start, such as
        // one from NetworkStateReceiver on reconnect, tries again.
        if (AppUtils.isNetworkAvailable(context)) {
            new BuildSyncPayloadTask().execute();

            // Each flag is sent on its own. The PrefsHelper update for it runs only in
            // onTamperReported, so until the server accepts the event, every start sends it again.
            if (PrefsHelper.isDataDisabled(context)) {
                new TamperEventRequest(context, this, "DATADISABLE").sendTamperEvent();
            }
            if (PrefsHelper.isSimRemoved(context)) {
                new TamperEventRequest(context, this, "SIMREMOVAL").sendTamperEvent();
            }

        }

        return START_STICKY;
    }

    @Override
    public void onTamperReported(String tamperEvent) {
        // Each event name clears only its own flag, so a reply for one event leaves the other flag
        // set.
        if (tamperEvent.contentEquals("SIMREMOVAL")) {
            PrefsHelper.clearSimRemoved(context);
        }
        if (tamperEvent.contentEquals("DATADISABLE")) {
            PrefsHelper.enableData(context);
        }
    }

    /**
     * @param errorCode :   failure error code
     * @param errorMsg  :   failure error message
     */
    @Override
    public void onError(int errorCode, String errorMsg) {

    }

    /**
     * @param errorCode :   failure error code
     * @param errorMsg  :   failure error message
     */
    @Override
    public void onFetchError(int errorCode, String errorMsg) {

    }

    /**
     * @param errorCode :   failure error code
     * @param errorMsg  :   failure error message
     */
    @Override
    public void onSubmitError(int errorCode, String errorMsg) {
        // A failed submit only logs, so no status changes, nothing is written back, and the stored
        // records stay as they were for the next start.
        AppLogger.logRemoteMessage("PROCESS_PENDING_TRANSACTIONS",
                "onCollectionFail:  errorCode =" + errorCode + "\t" + " errorMsg =" + errorMsg);
    }
    public final void startForegroundNotification() throws RemoteException {
        try {
            // The channel uses IMPORTANCE_NONE, under which Android does not show its
            // notifications, and on O and later the builder's PRIORITY_HIGH does not override a
            // channel's importance.
            NotificationChannel channel = new NotificationChannel(
                    "com.selbera.dpcollection",
                    "My Background Service",
                    NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                    "com.selbera.dpcollection");
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.app_icon);
            notificationBuilder.setContentTitle("App is running in background");
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setCategory("service");
            startForeground(1, notificationBuilder.build());
        } catch (RuntimeException e) {
        }
    }


    /**
     * Callback call with json object
     *
     * @param collectionResponse : A json object representation of collection response
     */
    @Override
    public void onSubmitted(JSONObject collectionResponse) {
        // Cleared first so that SavePendingTask writes only the records named in this response.
        processedList.clear();
        // A null response writes nothing back, leaving the stored records as they were.
        if (collectionResponse != null) {

            try {
                JSONArray responseList = collectionResponse.getJSONArray("collectionlist");

                for (int i = 0; i < responseList.length(); i++) {
                    // For example, an entry with errorcode 400015 and a collectionid marks its
                    // record PENDING with that id, any other errorcode marks it FAILED, and an
                    // entry without errorcode marks it SUCCESS.
                    if (responseList.getJSONObject(i).has("errorcode") ) {
                        if(responseList.getJSONObject(i).getInt("errorcode") == 400015){
                            updateStatusWithCollectionId(responseList.getJSONObject(i).getString("subscriberid"), CollectionRecord.PENDING,responseList.getJSONObject(i).getString("collectionid"));
                        }else{
                            updateStatusBySubscriber(responseList.getJSONObject(i).getString("subscriberid"), CollectionRecord.FAILED);
                        }

                    } else {
                        updateStatusBySubscriber(responseList.getJSONObject(i).getString("subscriberid"), CollectionRecord.SUCCESS);
                    }
                }

            } catch (JSONException e) {
                // A parse error stops the loop, but SavePendingTask still runs below, writing only
                // the records matched before the bad entry.
                e.printStackTrace();
            }
            new SavePendingTask().execute();
        }


    }

    /**
     * Callbacks for status inquiry request call
     *
     * @param txnStatusList List containing transaction status records
     */
    @Override
    public void onStatusList(JSONArray txnStatusList) {

    }

    /**
     * Updates only the first pending record whose customer id equals the subscriber id, then posts
     * its notification; an id with no match changes nothing and adds nothing to processedList.
     */
    public final void updateStatusBySubscriber(String subcriberId, int newStatus) {
        for (int i = 0; i < pendingList.size(); i++) {
            if (pendingList.get(i).getCustomerId().contentEquals(subcriberId)) {
                pendingList.get(i).setStatus(newStatus);
                processedList.add(pendingList.get(i));
                showStatusNotification(pendingList.get(i), newStatus);
                break;
            }
        }
    }

    /**
     * Same lookup as updateStatusBySubscriber, and it also stores the server's collection id on
     * the record.
     */
    public final void updateStatusWithCollectionId(String subcriberId, int newStatus,String collectionId) {
        for (int i = 0; i < pendingList.size(); i++) {
            if (pendingList.get(i).getCustomerId().contentEquals(subcriberId)) {
                pendingList.get(i).setStatus(newStatus);
                pendingList.get(i).setCollectionId(collectionId);
                processedList.add(pendingList.get(i));
                showStatusNotification(pendingList.get(i), newStatus);
                break;
            }
        }
    }

    public final void showStatusNotification(CollectionRecord directPayTransaction, int newStatus) {
        // Tapping the notification opens SplashScreen.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 0);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_launcher);
        // Any status other than SUCCESS or PENDING gets the failure text; the amount is printed as
        // getAmount returns it.
        if (newStatus == CollectionRecord.SUCCESS) {
            builder.setContentTitle("Collection Status - Success");
            builder.setContentText("Your collection of INR " + directPayTransaction.getAmount() + " against "
                    + directPayTransaction.getCustomerId() + " is processed successfully.");
        } else if(newStatus == CollectionRecord.PENDING){
            builder.setContentTitle("Collection Status - Pending");
            builder.setContentText("Your collection of INR " + directPayTransaction.getAmount() + " against "
                    + directPayTransaction.getCustomerId() + " is processed is in Pending state.");
        }else{
            builder.setContentTitle("Collection Status - Failed");
            builder.setContentText("Error in processing your collection of INR " + directPayTransaction.getAmount() + " against "
                    + directPayTransaction.getCustomerId() + ". Please talk to your office for further details.");
        }
        builder.setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every status notification uses id 1, so each one replaces the previous one and only the
        // last record of a response stays visible; 1 is also the foreground notification's id.
        notificationManager.notify(1, builder.build());
    }

    public class SavePendingTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            CollectionDao dao = new CollectionDao(context);
            dao.openForWriting();
            // The submitted rows are deleted first, as in CollectionsFragment. Only records named
            // in the last response are written back, with their new status.
            dao.deleteSubmitted();
            dao.insertAll(processedList);
            dao.close();
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class BuildSyncPayloadTask extends AsyncTask<Void,Void,Void>{

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the read, and doInBackground then replaces the list
            // object outright with whatever the DAO returns.
            pendingList.clear();
        }

        @Override
        public Void doInBackground(Void... voids) {

            CollectionDao dao = new CollectionDao(context);
            dao.openForWriting();
            pendingList = dao.getStatusTwoRecords();
            dao.close();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

            JSONArray paymentList = new JSONArray();
            // With no records nothing is sent, so onSubmitted is not called for this start.
            if (pendingList.size() > 0) {
                for (int i = 0; i < pendingList.size(); i++) {
                    CollectionRecord transaction = pendingList.get(i);
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException drops only that record from the payload, and the others are
                    // still sent.
                    try {
                        jsonObject.put("customerid", transaction.getCustomerId());
                        jsonObject.put("fromdate", transaction.getFromDate());
                        jsonObject.put("todate", transaction.getToDate());
                        jsonObject.put("amount", String.valueOf(transaction.getAmount()));
                        jsonObject.put("mobileno", transaction.getMobileNo());
                        jsonObject.put("type", transaction.getType());
                        jsonObject.put("remarks", transaction.getRemarks());
                        // The cheque fields are added only when all four are present, and the card
                        // fields only when all five are; otherwise the entry carries none of that
                        // group.
                        if (transaction.getChequeNo() != null && transaction.getChequeDate() != null && transaction.getBankName() != null && transaction.getBankBranch() != null) {
                            jsonObject.put("chequeno", transaction.getChequeNo());
                            jsonObject.put("chequedate", transaction.getChequeDate());
                            jsonObject.put("bankname", transaction.getBankName());
                            jsonObject.put("bankbranch", transaction.getBankBranch());
                        }
                        if (transaction.getTransactionId() != null && transaction.getCardNo() != null &&
                                transaction.getCardBrand() != null && transaction.getReferenceNo() != null && transaction.getMerchantId() != null) {
                            jsonObject.put("transactionid", transaction.getTransactionId());
                            jsonObject.put("mid", transaction.getMerchantId());
                            jsonObject.put("cardno", transaction.getCardNo());
                            jsonObject.put("cardbrand", transaction.getCardBrand());
                            jsonObject.put("referenceno", transaction.getReferenceNo());
                        }

                        // When a payment mode and an EPOS number are both valid strings,
                        // paymentmode is sent as EPOS whatever the stored mode is, and referenceno
                        // is put again with the same getter, replacing any value the card block
                        // set.
                        if(AppUtils.isValidString(transaction.getPaymentMode()) && AppUtils.isValidString(transaction.getEposNumber())){
                            jsonObject.put("referenceno", transaction.getReferenceNo());
                            jsonObject.put("eposnumber", transaction.getEposNumber());
                            Log.e("eposnumber",transaction.getEposNumber());
                            jsonObject.put("paymentmode", "EPOS");
                        }
                        paymentList.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // All records go in one request, and this service is the callback, so the reply
                // reaches onSubmitted or onSubmitError.
                new CollectionRequest(context, ProcessPendingSyncTransactions.this, paymentList).submitCollection();
            }

        }

    }
}
