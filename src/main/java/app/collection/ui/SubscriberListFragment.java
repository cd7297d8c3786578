/*
 * Lists active subscribers from the local database and opens the chosen one in DummyActivity.
 * onCreate builds the adapter around the subscribers list, and onCreateView attaches it to the
 * RecyclerView. Each onResume starts a LoadSubscribersTask. The task clears the list, reads active
 * subscribers on a background thread, and swaps the field on the UI thread when any are found.
 * When it finishes, it shows or hides the empty-status text and hands the list to the adapter. A
 * tap stores the subscriber in MyApplication.currentSubscriber, passes it as an extra and finishes
 * the current activity.
 */
package app.collection.ui;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.SubscriberDao;
import app.expiry.ProgressDialogHelper;
import app.expiry.ProgressHelper;
import app.expiry.adapter.SubscriberListAdapter;
import app.model.Subscriber;

import com.selbera.dpcollection.DummyActivity;
import com.selbera.dpcollection.MyApplication;
import com.selbera.dpcollection.R;

import java.util.ArrayList;

public class SubscriberListFragment extends Fragment implements SubscriberListAdapter.OnItemClickListener {

    public Context context;
    public RecyclerView recyclerView;
    public TextView statusView;
    public ArrayList<Subscriber> subscribers = new ArrayList<>();
    public SubscriberListAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // getSupportActionBar() can return null; the catch turns that into a printed stack trace
        // so the load below still starts.
        try {
            // set the action bar title
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(R.string.title_section1);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // A fresh load starts every time onResume runs, so the list is rebuilt from the database on each
        // call.
        new LoadSubscribersTask().execute();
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
        // Runs after onAttach, so context is already set; the adapter starts with the list as it
        // is and is updated by the task through setSubscribers.
        adapter = new SubscriberListAdapter(context, subscribers, SubscriberListAdapter.MODE_VIEW,
                this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.lvSubscribers);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        statusView = (TextView) view.findViewById(R.id.tvStatus_home);
        recyclerView.setAdapter(adapter);
        // Refreshes the rows each time the view is rebuilt around the existing adapter.
        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the search menu items before the default handling runs.
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (context != null &&
                getActivity() != null && !getActivity()
                .isFinishing()) {
            ProgressDialogHelper.dismissProgress();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (context != null &&
                getActivity() != null && !getActivity()
                .isFinishing()) {
            ProgressHelper.hideProgress();
        }
    }

    @Override
    public void onItemClick(int position) {
        // get throws when position is outside the list, and the catch then ignores the tap.
        try {
            MyApplication.currentSubscriber = subscribers.get(position);
            Intent intent = new Intent(getActivity(), DummyActivity.class);
            intent.putExtra("activity_type", 3);
            // The subscriber is both stored in MyApplication.currentSubscriber and sent with the
            // intent.
            intent.putExtra("subscriber", subscribers.get(position));
            startActivity(intent);
            getActivity().finish();
        } catch (IndexOutOfBoundsException ex) {

        }
    }

    /**
     * An inner, non-static class, so it reads the fragment's fields and getActivity() directly.
     */
    public class LoadSubscribersTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            try {
                if (getActivity() != null && !getActivity()
                        .isFinishing() && subscribers != null) {
                    // When the getActivity() check fails, the old entries are kept.
                    subscribers.clear();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                if (getActivity() != null && !getActivity()
                        .isFinishing()) {


                    // The DAO is opened, read and closed within this single call.
                    SubscriberDao dao = new SubscriberDao(context);
                    dao.openForWriting();
                    final ArrayList<Subscriber> loadedSubscribers = dao.getActiveSubscribers();
                    // A null or empty result leaves the cleared list in place, which onPostExecute
                    // then reports through statusView.
                    if (loadedSubscribers != null && !loadedSubscribers.isEmpty()) {
                        if (getActivity() != null) {
                            // runOnUiThread from this background thread queues the swap on the
                            // main thread before doInBackground returns, ahead of onPostExecute,
                            // which therefore sees the new list.
                            getActivity()
                                    .runOnUiThread(() -> subscribers = loadedSubscribers);
                        }
                    }
                    dao.close();
                }
            } catch (SQLException | NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (context != null &&
                    getActivity() != null && !getActivity()
                    .isFinishing()) {
                ProgressHelper.hideProgress();
            }
            // An empty list shows statusView, and any other list hides it. The list is also empty
            // when the background getActivity() check failed after onPreExecute cleared it.
            if (subscribers.isEmpty()) {
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
            // The adapter gets the current list object, including any new one assigned on the UI
            // thread.
            adapter.setSubscribers(subscribers);
        }
    }
}
