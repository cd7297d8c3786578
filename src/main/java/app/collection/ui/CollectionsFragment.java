/*
 * Shows locally stored collection records grouped by status in a tabbed list. On sync it uploads
 * pending records to the server and writes back the statuses the server returns. Tab clicks and
 * selectStatus use LoadByStatusTask to load one status group from CollectionDao into
 * displayedCollections. SyncCollectionsTask reads status-four records into pendingTxnCollections
 * and status-two records into displayedCollections, then asks CollectionRequest for the status of
 * the first group and submits the second in batches of up to 100. Replies arrive through the
 * CollectionCallback methods, which update records in place, gather the changed ones in
 * matchedCollections and start a save task with a copy. The list fields, status, uploader and
 * dialog are state shared by these tasks, callbacks and lifecycle methods.
 */
package app.collection.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expiry.adapter.CollectionAdapter;
import app.agent.api.CollectionRequest;
import app.agent.api.LoginRequest;
import app.database.CollectionDao;
import app.model.CollectionRecord;
import app.expiry.AlertHelper;
import app.expiry.AppLogger;
import app.expiry.AppUtils;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.R;
import com.selbera.dpcollection.SplashScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionsFragment extends Fragment implements View.OnClickListener, CollectionRequest.CollectionCallback {


    /**
     * The four status tabs, found in bindViews. onClick, selectStatus and the sync task decide
     * which one is styled as selected.
     */
    public TextView pendingTab, pendingTxnTab, successTab, failedTab;

    public RecyclerView rvCollections;
    public CollectionAdapter adapter;

    /**
     * Records whose status the latest server reply changed. Each reply handler refills it, and the
     * save task it starts works from a copy.
     */
    public ArrayList<CollectionRecord> matchedCollections = new ArrayList<>();
    /**
     * The list the adapter shows. The background tasks replace this reference, so callers pass the
     * current one to adapter.setCollections again. onSubmitted indexes into it by batch offset, so
     * its order must match the order in which records were submitted.
     */
    public ArrayList<CollectionRecord> displayedCollections = new ArrayList<>();

    public Context context;

    public Dialog dialog;
    /**
     * Status-four records read by the sync task. Their collection ids are sent for a status check,
     * and updateCollectionStatus finds them by id when the reply comes.
     */
    public ArrayList<CollectionRecord> pendingTxnCollections = new ArrayList<>();
    /**
     * Status code read from the fragment arguments, 0 when there are none. It is used when no sync
     * runs or nothing is pending to submit.
     */
    public int status;

    /**
     * Latest CollectionRequest created. Each new request replaces it, so onDestroy cancels only
     * the one held here.
     */
    public CollectionRequest uploader;
    @Override
    public void onDestroy() {
        // Closes the alert and progress only while the host activity is present and not finishing,
        // then cancels the last request kept in uploader.
        if (context != null)
        {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AlertHelper.dismissDialog();
                ProgressHelper.hideProgress();
            }
        }

        if (uploader != null) uploader.cancel();
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the adapter to the current list and then syncs when the network is up. Offline,
        // it only reloads the tab for status from the local store.
        adapter.setCollections(displayedCollections);
        if(AppUtils.isNetworkAvailable(context)) {
            new SyncCollectionsTask().execute();
        }
        else {
            selectStatus(status);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the progress whenever the fragment stops while the host is still running, so a
        // spinner from an unfinished task is not left on screen.
        if (context != null)
        {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ProgressHelper.hideProgress();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab applies the same styling as selectStatus and then calls it, which styles the
        // tabs again and loads that status: pending 2, pending transaction 4, success 1, failed 3.
        switch (v.getId()) {
            case R.id.tvPending:
                selectTab(pendingTab);
                deselectTab(pendingTxnTab);
                deselectTab(successTab);
                deselectTab(failedTab);
                selectStatus(2);
                break;
            case R.id.tvPendingTxn:
                deselectTab(pendingTab);
                selectTab(pendingTxnTab);
                deselectTab(successTab);
                deselectTab(failedTab);
                selectStatus(4);
                break;
            case R.id.tvSuccess:
                deselectTab(pendingTab);
                deselectTab(pendingTxnTab);
                selectTab(successTab);
                deselectTab(failedTab);
                selectStatus(1);
                break;
            case R.id.tvFailed:
                deselectTab(pendingTab);
                deselectTab(pendingTxnTab);
                deselectTab(successTab);
                selectTab(failedTab);
                selectStatus(3);
                break;
        }
    }

    /**
     * Loads the records with one status code into displayedCollections behind a loading dialog,
     * then shows them. A code outside 1 to 4 reads nothing, and without a context the store is not
     * opened; in both cases the list is rebound unchanged.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadByStatusTask extends AsyncTask<Integer, Void, Void> {

        @Override
        public void onPostExecute(Void aVoid) {
            if (context != null){
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ProgressHelper.hideProgress();
                }
            }
            // Runs even when nothing was read, so the adapter always receives the list reference
            // currently held.
            adapter.setCollections(displayedCollections);
        }

        @Override
        public void onPreExecute() {
            if (context != null){
                ProgressHelper.showProgress(context, context.getString(R.string.progress_dialong_loading));
            }
        }

        @Override
        public Void doInBackground(Integer... statuses) {
            int status = statuses[0];
            if (context != null)
            {
                CollectionDao dao = new CollectionDao(context);
                // The branch result replaces displayedCollections from the worker thread. The
                // adapter sees the new list only in onPostExecute, and each branch also sends the
                // record count through AppLogger.
                dao.openForWriting();
                if (status == 1) {
                    displayedCollections =  dao.getStatusOneRecords();
                    AppLogger.logRemoteMessage("hii","succeess--"+displayedCollections.size());

                }
                else if (status == 3){
                    displayedCollections = dao.getStatusThreeRecords();
                    AppLogger.logRemoteMessage("hii","failed--"+displayedCollections.size());
                }
                else if (status == 4){
                    displayedCollections = dao.getStatusFourRecords();
                    AppLogger.logRemoteMessage("hii","pendingTxn--"+displayedCollections.size());
                }
                else if (status == 2){
                    displayedCollections = dao.getStatusTwoRecords();
                    AppLogger.logRemoteMessage("hii","pending--"+displayedCollections.size());
                }

                dao.close();
            }
            return null;
        }
    }

    /**
     * Inserts the results gathered in onSubmitted, copied when the task is made, so the next
     * batch's reply does not clear them before they are saved. It has no progress UI and no
     * context check. The database is not opened when nothing matched.
     */
    public class SaveCollectionsTask extends AsyncTask<Void, Void, Void> {

        ArrayList<CollectionRecord> saved = new ArrayList<>(matchedCollections);

        @Override
        public Void doInBackground(Void... voids) {
            if (saved.size() > 0) {
                CollectionDao dao = new CollectionDao(context);
                dao.openForWriting();
                dao.insertAll(saved);
                dao.close();
            }
            return null;
        }
    }

    /**
     * Inserts the results gathered in onStatusList, copied when the task is made, behind a
     * "Saving..." progress dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveWithProgressTask extends AsyncTask<Void, Void, Void> {

        ArrayList<CollectionRecord> saved = new ArrayList<>(matchedCollections);

        @Override
        public void onPostExecute(Void aVoid) {
            if (context != null) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ProgressHelper.hideProgress();
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Shows the dialog through the activity, and only while the activity is alive.
            // onPostExecute hides it under the same kind of check.
            if (getActivity() != null && !getActivity().isFinishing()) {
                ProgressHelper.showProgress(getActivity(), "Saving...");
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Nothing is written once the fragment is no longer added, even though the copy was
            // already taken.
            if (context != null && isAdded())
            {
                CollectionDao dao = new CollectionDao(context);
                dao.openForWriting();
                dao.insertAll(saved);
                dao.close();
            }
            return null;
        }
    }
    public CollectionsFragment() {
        super();
    }

    /* Overriding super class methods */

    @Override
    public void onAttach(Context cntxt) {
        super.onAttach(cntxt);
        // Keeps the host context for the DAO, dialogs, string lookups and requests. Most methods
        // test it for null before use.
        context = cntxt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The options-menu flag makes onCreateOptionsMenu add the sync item. The adapter starts on
        // the initial list object, which the tasks later replace.
        adapter = new CollectionAdapter(getActivity(), displayedCollections);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report, container, false);
        rvCollections = (RecyclerView) v.findViewById(R.id.lvCollections);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rvCollections.setLayoutManager(layoutManager);
        rvCollections.setAdapter(adapter);

        if (getArguments() != null) {
            // Without arguments status stays 0, which matches no tab. selectStatus then styles
            // nothing, and the load task leaves the list unchanged.
            status = getArguments().getInt("status");
        }
        bindViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //create options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the sync item whose selection onOptionsItemSelected handles.
        inflater.inflate(R.menu.sync, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sync item starts the same sync as onResume. Offline, the error dialog appears only
        // while the host activity is alive, and every item is also passed to the superclass.
        if (item.getItemId() == R.id.action_sync) {
            if(AppUtils.isNetworkAvailable(context)) {
                new SyncCollectionsTask().execute();
            } else {
                if (context != null)
                {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        AlertHelper.showErrorDialog(context);
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /******************************* CollectionCallback implementations ***************************/

    @Override
    public void onSubmitError(int statusCode, String message) {

        // Hides the progress first. Either login error code leads to the invalid-agent dialog. Any
        // other error shows its message unless the message is null or the activity is finishing. A
        // BadTokenException raised while adding the dialog window is logged instead of thrown.
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ProgressHelper.hideProgress();
            }
        }

        if ((statusCode == LoginRequest.LOGIN_ERROR_CODE) || (statusCode == LoginRequest.LOGIN_RETRY_CODE)) {

            showInvalidAgentDialog();

        } else {
            if (context != null && !((Activity) context).isFinishing() && message!=null) {

                try {
                    AlertHelper.showMessageDialog(context, context.getString(R.string.error), message);
                  } catch (WindowManager.BadTokenException e) {
                    Log.e("WindowManagerBad ", e.toString());
                  }
            }
        }
    }

    @Override
    public void onFetchError(int statusCode, String message) {

    }

    @Override
    public void onSubmitted(JSONObject result) {
        // A reply to a single request covers the list from its first record, so the offset is 0.
        onSubmitted(result, 0);
    }

    /**
     * Handles one submitted batch, whose first record is displayedCollections.get(offset).
     * Submitted rows are deleted first, then the returned statuses are saved again through
     * SaveCollectionsTask.
     */
    public void onSubmitted(JSONObject result, int offset) {

        // Rows are deleted on the calling thread before parsing, even when result is null or has
        // no list. SaveCollectionsTask then writes back only the records matched below.
        CollectionDao dao = new CollectionDao(context);
        dao.openForWriting();
        dao.deleteSubmitted();
        dao.close();
        // Cleared so this batch saves only its own records. The save task of an earlier batch
        // already holds its own copy.
        matchedCollections.clear();


        if(result!=null){
            try {
                // getJSONArray throws when the key is missing. That lands in the catch below, and
                // the save task still runs with whatever was matched.
                JSONArray jsonArray = result.getJSONArray("collectionlist");
                if (jsonArray != null) {

                    // Entry i of "collectionlist" is taken to belong to
                    // displayedCollections.get(offset + i), so the server must answer in request
                    // order.
                    for(int i= 0; i<jsonArray.length();i++){
                        // With offset 200, entry 0 updates item 200 and entry 5 updates item 205.
                        // Every updated record is also added to matchedCollections.
                        if (jsonArray.getJSONObject(i).has("errorcode")) {
                            // Error code 400015 gives status 4. Any other error code gives 3, and
                            // no error code gives 1. Subscriber id is always copied from the
                            // response, and so is the amount when the response has one.
                            if(jsonArray.getJSONObject(i).getInt("errorcode") == 400015) {
                                displayedCollections.get(offset + i).setCustomerId(jsonArray.getJSONObject(i).getString("subscriberid"));
                                displayedCollections.get(offset + i).setStatus(CollectionRecord.PENDING);
                                // When the reply has no amount, optString returns the current
                                // amount as text, for example "150.0", and Float.valueOf reads it
                                // back unchanged.
                                displayedCollections.get(offset + i).setAmount(Float.valueOf(jsonArray.getJSONObject(i).optString("amount", String.valueOf(displayedCollections.get(offset + i).getAmount()))));
                                matchedCollections.add(displayedCollections.get(offset + i));
                            } else {
                                displayedCollections.get(offset + i).setCustomerId(jsonArray.getJSONObject(i).getString("subscriberid"));
                                displayedCollections.get(offset + i).setStatus(CollectionRecord.FAILED);
                                displayedCollections.get(offset + i).setAmount(Float.valueOf(jsonArray.getJSONObject(i).optString("amount", String.valueOf(displayedCollections.get(offset + i).getAmount()))));
                                matchedCollections.add(displayedCollections.get(offset + i));
                            }
                        } else {
                            displayedCollections.get(offset + i).setCustomerId(jsonArray.getJSONObject(i).getString("subscriberid"));
                            displayedCollections.get(offset + i).setStatus(CollectionRecord.SUCCESS);
                            displayedCollections.get(offset + i).setAmount(Float.valueOf(jsonArray.getJSONObject(i).optString("amount", String.valueOf(displayedCollections.get(offset + i).getAmount()))));
                            matchedCollections.add(displayedCollections.get(offset + i));
                        }
                    }
                }

            } catch ( IndexOutOfBoundsException | JSONException e) {
                e.printStackTrace();
            }

        }
        new SaveCollectionsTask().execute();
    }

    /**
     * Applies the server status of each checked collection id to the matching record in
     * pendingTxnCollections, then saves the changes.
     */
    @Override
    public void onStatusList(JSONArray result) {

        // matchedCollections is cleared only while the fragment is added. SaveWithProgressTask
        // also writes only in that state.
        if (context != null && isAdded()) {
            matchedCollections.clear();
        }

        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                try {
                    JSONObject obj = result.getJSONObject(i);
                    // Each entry is parsed into a CollectionRecord only to obtain its status. The
                    // id is read from the raw object under a key taken from a string resource. A
                    // JSONException skips only that entry.
                    CollectionRecord collectionRecord = new CollectionRecord(obj);
                    updateCollectionStatus(obj.getString(context.getString(R.string.collectionid)), collectionRecord.getStatus(), collectionRecord.getCollectionStatus());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Starts even when result is null, and then saves whatever matched, which may be nothing.
        new SaveWithProgressTask().execute();
    }

    /************************************** CollectionCallback implementations ENDS **************************************************/

    public void bindViews(View v) {
        // The four tab views must exist in the inflated layout, and this fragment handles their
        // clicks.
        pendingTab = (TextView) v.findViewById(R.id.tvPending);
        pendingTxnTab = (TextView) v.findViewById(R.id.tvPendingTxn);
        successTab = (TextView) v.findViewById(R.id.tvSuccess);
        failedTab = (TextView) v.findViewById(R.id.tvFailed);

        pendingTab.setOnClickListener(this);
        pendingTxnTab.setOnClickListener(this);
        successTab.setOnClickListener(this);
        failedTab.setOnClickListener(this);
    }

    // Status codes: 1 success, 2 pending, 3 failed, 4 pending transaction
    public final void selectStatus(int status) {
        // A code outside 1 to 4 leaves the tab styling as it is but still starts a load for that
        // code.
        switch (status) {
            case 2:
                selectTab(pendingTab);
                deselectTab(pendingTxnTab);
                deselectTab(successTab);
                deselectTab(failedTab);
                break;
            case 4:
                deselectTab(pendingTab);
                selectTab(pendingTxnTab);
                deselectTab(successTab);
                deselectTab(failedTab);
                break;

            case 1:
                deselectTab(pendingTab);
                deselectTab(pendingTxnTab);
                selectTab(successTab);
                deselectTab(failedTab);
                break;

            case 3:
                deselectTab(pendingTab);
                deselectTab(pendingTxnTab);
                deselectTab(successTab);
                selectTab(failedTab);
                break;

        }
        new LoadByStatusTask().execute(status);
    }

    public final void updateCollectionStatus(String refNum, int status, String reason) {
        // Linear search by collection id. Only the first record with a non-null id equal to refNum
        // is updated and added to matchedCollections, and no match changes nothing.
        for (int j = 0; j < pendingTxnCollections.size(); j++) {
            if (pendingTxnCollections.get(j).getCollectionId() != null) {
                if (pendingTxnCollections.get(j).getCollectionId().contentEquals(refNum)) {
                    pendingTxnCollections.get(j).setStatus(status);
                    matchedCollections.add(pendingTxnCollections.get(j));
                    break;
                }
            }
        }

    }

    /**
     * All styling is skipped when isAdded() is false. The text appearance also needs a context.
     */
    public final void selectTab(TextView v) {
        if (isAdded()) {
            v.setBackgroundResource(R.drawable.tab_text_selected);
            if (context != null) {
                v.setTextAppearance(context, R.style.TabTextSelected);
            }
        }
    }

    /**
     * Besides the background and text appearance, sets the subtitle text colour. The isAdded check
     * matters because getResources needs the fragment to be attached.
     */
    public final void deselectTab(TextView v) {
        if (isAdded()) {
            v.setBackgroundResource(android.R.color.transparent);
            v.setTextColor(getResources().getColor(R.color.text_subtitle_dark));
            if (context != null) {
                v.setTextAppearance(context, R.style.TabTextNormal);
            }
        }
    }

    /**
     * Reads pending work from the local store and sends it to the server: status-four ids go for a
     * status check, and status-two records go for submission. Reading runs in doInBackground, and
     * every request starts in onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncCollectionsTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            if (context != null) {
                ProgressHelper.showProgress(context, context.getString(R.string.progress_syncing));
            }
            // Both lists are emptied and the adapter rebound before the read, so the list is blank
            // while syncing.
            pendingTxnCollections.clear();
            displayedCollections.clear();

            adapter.setCollections(displayedCollections);
        }


        @Override
        public void onPostExecute(Void aVoid) {

            // The status check runs only when status-four records exist. Its reply reaches
            // onStatusList, which updates pendingTxnCollections by id.
            if(pendingTxnCollections!=null && pendingTxnCollections.size()>0){
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i<pendingTxnCollections.size(); i++){
                    jsonArray.put(pendingTxnCollections.get(i).getCollectionId());
                }
                if (uploader != null) {
                    uploader.cancel();
                }
                uploader = new CollectionRequest(context,CollectionsFragment.this, jsonArray);

                uploader.fetchCollectionStatus();
            }

            // When status-two records exist, they are shown under the pending tab and submitted.
            // With none, the fragment falls back to selectStatus with the status from the
            // arguments.
            if(displayedCollections!=null && !displayedCollections.isEmpty()){
                adapter.setCollections(displayedCollections);
                selectTab(pendingTab);
                deselectTab(successTab);
                deselectTab(failedTab);
                JSONArray collectionFile = new JSONArray();
                for (int i = 0; i < displayedCollections.size(); i++) {
                    CollectionRecord collection = displayedCollections.get(i);

                    // Field keys come from string resources, except type, remarks and the payment
                    // blocks below. The amount is sent as text, for example "150.0".
                    JSONObject jsonObjectProd = new JSONObject();
                    try {
                        jsonObjectProd.put(context.getString(R.string.customerid), collection.getCustomerId());
                        jsonObjectProd.put(context.getString(R.string.fromdate), collection.getFromDate());
                        jsonObjectProd.put(context.getString(R.string.todate), collection.getToDate());
                        jsonObjectProd.put(context.getString(R.string.amount), String.valueOf(collection.getAmount()));
                        jsonObjectProd.put(context.getString(R.string.mobilenumber), collection.getMobileNo());
                        jsonObjectProd.put("type", collection.getType());
                        jsonObjectProd.put("remarks", collection.getRemarks());

                        // Cheque fields are sent only when all four values are set.
                        if (collection.getChequeNo() != null && collection.getChequeDate() != null && collection.getBankName() != null && collection.getBankBranch() != null) {
                            jsonObjectProd.put("chequeno", collection.getChequeNo());
                            jsonObjectProd.put("chequedate", collection.getChequeDate());
                            jsonObjectProd.put("bankname", collection.getBankName());
                            jsonObjectProd.put("bankbranch", collection.getBankBranch());
                        }

                        // Card fields are sent only when all five values are set.
                        if (collection.getTransactionId() != null && collection.getCardNo() != null && collection.getCardBrand() != null && collection.getReferenceNo() != null && collection.getMerchantId() != null) {
                            jsonObjectProd.put("transactionid", collection.getTransactionId());
                            jsonObjectProd.put("mid", collection.getMerchantId());
                            jsonObjectProd.put("cardno", collection.getCardNo());
                            jsonObjectProd.put("cardbrand", collection.getCardBrand());
                            jsonObjectProd.put("referenceno", collection.getReferenceNo());
                        }

                        // When all three values pass isValidString, referenceno is written again
                        // and paymentmode is fixed to EPOS.
                        if(AppUtils.isValidString(collection.getPaymentMode()) && AppUtils.isValidString(collection.getEposNumber()) &&  AppUtils.isValidString(collection.getReferenceNo())) {
                            jsonObjectProd.put("referenceno", collection.getReferenceNo());
                            jsonObjectProd.put("eposnumber", collection.getEposNumber());
                            jsonObjectProd.put("paymentmode", "EPOS");
                        }

                        collectionFile.put(jsonObjectProd);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With status-4 records the cancel above has already run, and the status check
                // just sent is kept.
                if (uploader != null && pendingTxnCollections.isEmpty()) {
                    uploader.cancel();
                }
                // Submits in batches of 100
                if(collectionFile.length()>100){
                    // For 250 records, 250/100 = 2.5 rounds up to 3 batches covering indexes 0-99,
                    // 100-199 and 200-299. In the last batch, indexes 250-299 make get throw a
                    // JSONException that is caught below, so that batch holds the remaining 50.
                    // Exactly 100 records take the single-request branch.
                    double divide = collectionFile.length();
                    double divisior = 100;
                    double quotient = divide/divisior;
                    int loopNumber = (int) Math.ceil(quotient);
                    int batchEnd = 100;
                    int batchStart = 0 ;
                    for(int i =0;i< loopNumber ; i++){

                        JSONArray batch = new JSONArray();
                        for(int j = batchStart ;j<batchEnd;j++){
                            try {
                                if(collectionFile.get(j) != null){
                                    batch.put(collectionFile.get(j));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // Each batch gets its own request, and uploader keeps only the last one. The
                        // batch's reply is handed on with the batch's first index.
                        final int offset = batchStart;
                        // Replies to this batch go to onSubmitted with the batch's offset, and
                        // errors go to onSubmitError. The status-list and fetch-error callbacks do
                        // nothing here.
                        uploader = new CollectionRequest(context, new CollectionRequest.CollectionCallback() {
                            @Override
                            public void onStatusList(JSONArray statusList) {

                            }

                            @Override
                            public void onFetchError(int errorCode, String errorMessage) {

                            }

                            @Override
                            public void onSubmitted(JSONObject jsonResponse) {
                                CollectionsFragment.this.onSubmitted(jsonResponse, offset);
                            }

                            @Override
                            public void onSubmitError(int errorCode, String errorMessage) {
                                CollectionsFragment.this.onSubmitError(errorCode, errorMessage);
                            }
                        }, batch);
                        uploader.submitCollection();
                        batchEnd = batchEnd + 100;
                        batchStart = batchStart + 100;
                    }
                    // This is shown 5000 ms after the requests are issued, without holding the
                    // main thread. Results come through onSubmitted or onSubmitError.
                    new Handler(Looper.getMainLooper()).postDelayed(CollectionsFragment.this::showAllProcessedDialog, 5000);
                } else {
                    // Up to 100 records go in one request with the fragment as callback, so the
                    // reply reaches onSubmitted with offset 0.
                    uploader = new CollectionRequest(context,CollectionsFragment.this, collectionFile);
                    uploader.submitCollection();
                    new Handler(Looper.getMainLooper()).postDelayed(CollectionsFragment.this::showAllProcessedDialog, 5000);
                }
            } else {
                selectStatus(status);
            }

        }

        @Override
        public Void doInBackground(Void... voids) {
            // Nothing is read when the fragment is detached. onPostExecute then finds both lists
            // empty, as onPreExecute left them, and calls selectStatus.
            if (context != null && isAdded()) {

                displayedCollections.clear();
                CollectionDao dao = new CollectionDao(context);
                dao.openForWriting();
                // Both lists are replaced with the objects the DAO returns.
                pendingTxnCollections = dao.getStatusFourRecords();
                displayedCollections = dao.getStatusTwoRecords();
                dao.close();
            }
            return null;
        }
    }

    /**
     * Posted to run 5000 ms after the submit requests are issued. It hides the progress and shows
     * the notice if the host activity is still alive.
     */
    public final void showAllProcessedDialog(){
        ProgressHelper.hideProgress();
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Alert");
                builder.setMessage("All collections are proccessed");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK hands the adapter a new empty list. displayedCollections keeps its
                        // records.
                        adapter.setCollections(new ArrayList<CollectionRecord>());
                    }
                });

                // The dialog field holds whichever dialog was built last, this one or the
                // invalid-agent one.
                dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Tells the user the agent details are invalid, only while the host activity is alive. OK
     * starts SplashScreen and finishes the host activity.
     */
    public final void showInvalidAgentDialog() {
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.error));
                builder.setMessage(context.getString(R.string.invalide_agent_details));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(context, SplashScreen.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

                dialog = builder.create();
                dialog.show();
            }
        }
    }
}
