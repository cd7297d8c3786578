/*
 * Looks up subscribers by a comma-separated list of IDs typed into the search field and lists the
 * matches in a RecyclerView. onCreate builds the adapter over the shared subscribers list, and
 * onCreateView binds the views and wires the search button to search(). search() turns the input
 * into a JSON array, shows progress and starts a SubscriberListRequest. The request answers
 * through onSubscribersLoaded, which refills the list, or onError, which shows a message or, for
 * login error codes, the invalid-agent dialog that returns to SplashScreen. Tapping a row
 * publishes that subscriber globally and opens DummyActivity.
 */
package app.collection.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expiry.adapter.SubscriberListAdapter;
import app.agent.api.LoginRequest;
import app.agent.api.SubscriberListRequest;
import app.model.Subscriber;
import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ProgressDialogHelper;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.DummyActivity;
import com.selbera.dpcollection.MyApplication;
import com.selbera.dpcollection.R;
import com.selbera.dpcollection.SplashScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as both the request's callback and the adapter's click listener, so results and taps come
 * back to this fragment.
 */
public class SearchFragment extends Fragment implements SubscriberListRequest.SubscriberListCallback,SubscriberListAdapter.OnItemClickListener {

    public RecyclerView recyclerView;
    public EditText searchInput;
    public ImageView searchButton;
    /**
     * Set in onAttach and null before it; the progress and dialog calls test it together with the
     * host activity first.
     */
    public Context context;
    /**
     * Cleared and refilled in place rather than replaced, so the list object handed to the adapter
     * in onCreate is the one that gets updated.
     */
    public ArrayList<Subscriber> subscribers = new ArrayList<>();
    public SubscriberListAdapter adapter;
    /**
     * Replaced on every search and kept so onDestroy can cancel the last request.
     */
    public SubscriberListRequest searchTask;
    public Dialog dialog;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The shared dialog and progress helpers are dismissed only while the host activity is
        // still alive.
        if( context != null && getActivity() != null && !getActivity().isFinishing() ){
            AlertHelper.dismissDialog();
            ProgressDialogHelper.dismissProgress();
        }

        if(searchTask!=null){
            searchTask.cancelRequests();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        bindViews(view);
        // The adapter already exists here because onCreate runs before onCreateView.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // MODE_REMOVE rows report taps to this fragment through onItemClick.
        adapter = new SubscriberListAdapter(getActivity(), subscribers, SubscriberListAdapter.MODE_REMOVE, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSubscribersLoaded(JSONArray response) {
        // The search box is cleared on every result, including a null one.
        searchInput.setText("");
        if(context != null && getActivity() != null && !getActivity().isFinishing()) {
            ProgressHelper.hideProgress();
        }
        // A null response counts as no match, so the no_matching message is shown and the current
        // list is left unchanged.
        if(response == null){
            if(context !=null && !((Activity) context).isFinishing())
                AlertHelper.showMessageDialog(getActivity(),context.getString(R.string.error),context.getString(R.string.no_matching));
            return;
        }

        Log.d("TAG", response.toString());
        // Old results are dropped first. An entry that fails to parse is logged and skipped, so a
        // 3-item response with one bad entry leaves 2 rows.
        subscribers.clear();
        for (int i=0;i<response.length();i++){
            try {
                Subscriber subscriber = new Subscriber(response.getJSONObject(i));
                subscribers.add(subscriber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is notified once, after the whole list has been rebuilt.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress so it does not outlive the visible screen while a request is still
        // running.
        if( context != null && getActivity() != null && !getActivity().isFinishing() )
            ProgressHelper.hideProgress();
    }

    @Override
    public void onError(int status, String message) {
        if ((context != null && getActivity() != null && !getActivity().isFinishing())) {
            ProgressHelper.hideProgress();
        }

        // Either login code means the agent details were rejected, so the user is sent back to
        // SplashScreen instead of seeing the plain message.
        if (status == LoginRequest.LOGIN_ERROR_CODE  || status == LoginRequest.LOGIN_RETRY_CODE) {
            showInvalidAgentDialog();
        } else {
            if (context !=null && getActivity() != null && !getActivity().isFinishing()) {
                AlertHelper.showMessageDialog(context,context.getString(R.string.error), message);
            }
        }
    }

    public void search(){
        AppUtils.hideKeyboard(getActivity());
        String filter = searchInput.getText().toString();

        // Empty input shows an error and sends no request.
        if (filter == null || filter.isEmpty()) {
            if(context != null && getActivity() != null && !getActivity().isFinishing() && isAdded() )
                AlertHelper.showMessageDialog(context,context.getString(R.string.error),context.getString(R.string.error_cusomterid));
            return;
        }

        // Input "A1,7, B2, " splits into "A1", "7", " B2" and " ". Each part is trimmed and a
        // blank one is dropped, so the request body is ["A1","7","B2"].
        String[] texts = filter.split(",");

        // When every part is blank, the array stays empty and is still sent. For example, " , "
        // splits into " " and " ", both of which are dropped, giving [].
        JSONArray parameterInJson = new JSONArray();
        for (int i = 0; i <texts.length ; i++) {
            if(texts[i]==null || texts[i].trim().isEmpty()) continue;
            parameterInJson.put(texts[i].trim());
        }

        if( context != null && getActivity() != null && !getActivity().isFinishing() ){
            // This progress is hidden again by onSubscribersLoaded, onError or onStop.
            ProgressHelper.showProgress(context, context.getString(R.string.progress_fetching_subscriber));
        }

        // The request body is the array's JSON text, for example ["A1","7","B2"].
        searchTask = new SubscriberListRequest(context,this,parameterInJson.toString());
        searchTask.fetchSubscribers();
    }

    /**
     * The OK button cancels the dialog, opens SplashScreen and finishes the host activity, so the
     * user leaves this screen.
     */
    public final void showInvalidAgentDialog() {
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.error));
            builder.setMessage(context.getString(R.string.invalide_agent_details));
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            Intent intent = new Intent(getActivity(),
                                    SplashScreen.class);
                            startActivity(intent);
                            getActivity().finish();

                        }
                    });

            dialog = builder.create();
            dialog.show();
        }
    }

    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.lvSubscribers);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        searchInput = (EditText)view.findViewById(R.id.etSearch);
        searchButton = (ImageView) view.findViewById(R.id.ivSearch);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes into subscribers, which is the list the adapter shows. The
        // subscriber is stored globally and also passed as the "subscriber" extra, and the host
        // activity is finished so Back does not return here.
        MyApplication.currentSubscriber = subscribers.get(position);
        Intent intent = new Intent(getActivity(), DummyActivity.class);
        intent.putExtra("activity_type", 3);
        intent.putExtra("subscriber", subscribers.get(position));
        startActivity(intent);
        getActivity().finish();
    }
}
