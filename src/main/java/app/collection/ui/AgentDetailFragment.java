/*
 * Shows a swipe-refreshable list of branch records that AgentDetailsRequest fetches. Each resume
 * and each swipe shows a progress dialog and starts a new request. The request reports back
 * through onDetailsList or onDetailsError, and both hide the progress, stop the spinner and switch
 * the empty-state label. The items list is shared with the adapter, so it is refilled in place and
 * the adapter is then notified.
 */
package app.collection.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selbera.dpcollection.R;

import app.expiry.adapter.AgentDetailAdapter;
import app.expiry.ProgressHelper;
import app.agent.api.AgentDetailsRequest;
import app.model.BranchInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AgentDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AgentDetailsRequest.AgentDetailsCallback {

    /**
     * Latest request, kept so onDestroyView can cancel it; each loadDetails replaces it.
     */
    public AgentDetailsRequest loader;
    public Context context;
    public TextView noDataView;
    public SwipeRefreshLayout refreshLayout;

    public RecyclerView detailList;

    /**
     * This same list instance is handed to the adapter in onCreateView, so it must be changed in
     * place rather than reassigned.
     */
    public ArrayList<BranchInfo> items = new ArrayList<BranchInfo>();
    public AgentDetailAdapter adapter;



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The guard skips hiding progress once the activity is gone or finishing.
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            ProgressHelper.hideProgress();
        }
        if (loader != null) {
            loader.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_detail, container,
                false);
        // context is set in onAttach, which the fragment lifecycle runs before onCreateView.
        adapter = new AgentDetailAdapter(context, items);
        bindViews(view);

        detailList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        detailList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);


        // The spinner shows straight away because onResume starts a load as soon as the fragment
        // resumes.
        refreshLayout.setRefreshing(true);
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
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshLayout.setRefreshing(true);
        // Posting runs the load on a later pass of the main thread's message queue, after onResume
        // has returned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {

                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            ProgressHelper.hideProgress();
        }
    }

    @Override
    public void onDetailsError(int errorCode, String errorMsg) {
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            ProgressHelper.hideProgress();
        }
        refreshLayout.setRefreshing(false);

        // On failure, earlier items stay on screen, so the label shows only when nothing has ever
        // loaded or the last success was empty.
        noDataView.setVisibility((items.size() != 0) ? View.GONE
                : View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadDetails();

    }

    /**
     * Progress is shown only while attached, but the request is built and started either way.
     */
    public final void loadDetails() {
        if (context != null)
            ProgressHelper.showProgress(context,
                    context.getString(R.string.pg_fetching));
        loader = new AgentDetailsRequest(context, this);
        loader.fetchDetails();
    }

    public void bindViews(View view) {
        noDataView = (TextView) view.findViewById(R.id.tvNoDataFound);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        detailList = (RecyclerView) view.findViewById(R.id.lvDetails);
    }

    @Override
    public void onDetailsList(JSONArray detailArray) {
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            ProgressHelper.hideProgress();
        }
        refreshLayout.setRefreshing(false);

        // The list is cleared before parsing, so a JSONException at index 3 leaves only entries 0
        // to 2 in the list.
        items.clear();
        try {
            for (int i = 0; i < detailArray.length(); i++) {
                BranchInfo info = new BranchInfo(detailArray.getJSONObject(i));
                items.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();

        // The label is visible only when the parsed list is empty.
        noDataView.setVisibility((items.size() != 0) ? View.GONE
                : View.VISIBLE);
    }
}
