/*
 * Shows a list of BranchInfo entries in a RecyclerView, one agent_detail_item row per entry, with
 * branch name, headend id and outstanding amount in three text views. The adapter reads the list
 * it was given directly, so changes to that list show only after whoever holds it notifies the
 * adapter.
 */
package app.expiry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.BranchInfo;

import com.selbera.dpcollection.R;

import java.util.ArrayList;

public class AgentDetailAdapter extends RecyclerView.Adapter<AgentDetailAdapter.AgentDetailViewHolder> {

    public ArrayList<BranchInfo> agents;

    /**
     * The context is not kept; only the list reference is stored, so the adapter and the caller
     * share one list.
     */
    public AgentDetailAdapter(Context context, ArrayList<BranchInfo> agents) {
        this.agents = agents;
    }

    @Override
    public AgentDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.agent_detail_item, viewGroup, false);
        return new AgentDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AgentDetailViewHolder agentDetailViewHolder, int position) {
        BranchInfo agentInfo = agents.get(position);
        agentDetailViewHolder.bind(agentInfo);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list as it is now, so the row count follows its current size.
        return agents.size();
    }

    public class AgentDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView branchName;
        public TextView headendId;
        public TextView collectionAmount;

        public AgentDetailViewHolder(View itemView) {
            super(itemView);
            branchName = itemView.findViewById(R.id.tvBranchName);
            headendId = itemView.findViewById(R.id.tvHeadendId);
            collectionAmount = itemView.findViewById(R.id.tvCollectionAmt);
        }

        public void bind(BranchInfo agentInfo) {
            // Each bind overwrites all three views, so a recycled row keeps no text from its
            // previous entry.
            branchName.setText(agentInfo.getBranchName());
            headendId.setText(agentInfo.getHeadendId());
            collectionAmount.setText(agentInfo.getOutstanding());
        }
    }

}
