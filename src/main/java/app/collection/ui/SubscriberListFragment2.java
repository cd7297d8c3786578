/*
 * Loads every subscriber from the local SubscriberDao and shows them in a RecyclerView, with the
 * adapter built in onCreate in MODE_ADD and attached in onCreateView. On every onResume a new
 * LoadSubscribersTask runs. It shows progress and clears the list on the UI thread, reads all rows
 * on a background thread, then hides the progress and hands the list to the adapter. onStop and
 * onDestroy also hide any progress that is still showing.
 */
package app.collection.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expiry.adapter.SubscriberListAdapter;
import app.database.SubscriberDao;
import app.model.Subscriber;
import app.expiry.ProgressDialogHelper;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.R;

import java.util.ArrayList;

/**
 * Shows every subscriber stored by SubscriberDao and reloads the list each time onResume runs.
 */
public class SubscriberListFragment2 extends Fragment {

    public RecyclerView recyclerView;
    public Context context;
    /**
     * doInBackground replaces this list with the one returned by the DAO instead of filling it in
     * place, which is why onPostExecute passes it to the adapter again.
     */
    public ArrayList<Subscriber> subscribers = new ArrayList<>();
    public SubscriberListAdapter adapter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the search menu; item selection falls through to the default handling.
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if( context != null && getActivity() != null && !getActivity().isFinishing() )
            ProgressDialogHelper.dismissProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new SubscriberListAdapter(getActivity(),subscribers, SubscriberListAdapter.MODE_ADD);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh task is created on each resume because an AsyncTask instance can be executed
        // only once.
        new LoadSubscribersTask().execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        if( context != null && getActivity() != null && !getActivity().isFinishing() )
            ProgressHelper.hideProgress();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscriber, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.lvSubscribers);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public class LoadSubscribersTask extends AsyncTask<Void,Void,Void>{
        @Override
        public void onPreExecute() {
            if( context != null && getActivity() != null && !getActivity().isFinishing() )
                ProgressHelper.showProgress(context, context.getString(R.string.progress_Lodaing));
            // Runs on the UI thread before the background read starts.
            subscribers.clear();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // If the activity is gone, the read is skipped and the cleared list reaches the
            // adapter empty.
            if( context != null && getActivity() != null && !getActivity().isFinishing() ) {
                SubscriberDao dao = new SubscriberDao(context);
                // The DAO is opened, every row is read, and the DAO is closed again on the
                // background thread.
                dao.openForWriting();
                subscribers = dao.getAllSubscribers();
                dao.close();
            }
            return null;
        }
        @Override
        public void onPostExecute(Void aVoid) {
            if( context != null && getActivity() != null && !getActivity().isFinishing() )
                ProgressHelper.hideProgress();
            // Runs on the UI thread with the list built in doInBackground, or the cleared list if
            // the read was skipped.
            adapter.setSubscribers(subscribers);
        }
    }
}
