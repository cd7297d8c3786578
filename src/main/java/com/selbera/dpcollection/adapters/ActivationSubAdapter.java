/*
 * Shows a list of activation records in a RecyclerView, one row per record. The adapter inflates a
 * row layout for each new holder, and the holder binds its TextViews through ButterKnife at
 * construction. Binding then writes seventeen fields of the record at the given position into
 * those views. The list is shared by reference with the caller, so changes to it appear only after
 * RecyclerView is notified.
 */
package com.selbera.dpcollection.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.model.ActivationDetails;

import com.selbera.dpcollection.R;

import java.util.ArrayList;

public class ActivationSubAdapter extends RecyclerView.Adapter<ActivationSubAdapter.ViewHolderActivationSubClass> {


    /**
     * Public and not copied, so the list the caller passed is read for both the row count and each
     * row's data.
     */
    public ArrayList<ActivationDetails> activations;

    public ActivationSubAdapter(Context context, ArrayList<ActivationDetails> activations) {

        this.activations = activations;
    }


    @Override
    public ViewHolderActivationSubClass onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, and parent is passed
        // only so the row's layout params are resolved.
        return new ViewHolderActivationSubClass(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_activation,parent,false));
    }


    @Override
    public void onBindViewHolder(ViewHolderActivationSubClass holder, int position) {
        holder.activationId.setText(activations.get(position).getActivationId());
        holder.cutomerId.setText(activations.get(position).getCustomerId());
        holder.customerType.setText(activations.get(position).getCustomerType());
        holder.planId.setText(activations.get(position).getPlanId());
        holder.planName.setText(activations.get(position).getPlanName());
        holder.planType.setText(activations.get(position).getPlanType());
        holder.activationStatus.setText(activations.get(position).getActivationStatus());
        holder.contractNo.setText(activations.get(position).getContractNo());
        holder.initiatorId.setText(activations.get(position).getInitiatorId());
        holder.entityId.setText(activations.get(position).getEntityType());
        holder.activationType.setText(activations.get(position).getActivationType());
        holder.errorCode.setText(activations.get(position).getErrorCode());
        holder.reason.setText(activations.get(position).getReason());
        holder.branchId.setText(activations.get(position).getBranchId());
        holder.branchName.setText(activations.get(position).getBranchName());
        holder.headendId.setText(activations.get(position).getHeadendId());
        holder.create.setText(activations.get(position).getCreated());
    }



    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return activations.size();
    }

    public class ViewHolderActivationSubClass extends RecyclerView.ViewHolder {

        public TextView activationId;
        public TextView activationStatus;
        public TextView activationType;
        public TextView branchId;
        public TextView branchName;
        public TextView contractNo;
        public TextView create;
        public TextView customerType;
        public TextView cutomerId;
        public TextView entityId;
        public TextView errorCode;
        public TextView headendId;
        public TextView initiatorId;
        public TextView planId;
        public TextView planName;
        public TextView planType;
        public TextView reason;
        public ViewHolderActivationSubClass(View itemView) {
            super(itemView);
            // Finds the generated binding class for this holder and runs it, so every TextView
            // field is set before onBindViewHolder uses it.
            ButterKnife.bind(this,itemView);
        }


    }
}
