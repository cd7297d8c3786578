/*
 * Row holder carrying one nested RecyclerView field, which the matching binding class assigns from
 * the row's view.
 */
package com.selbera.dpcollection.adapters;

import androidx.recyclerview.widget.RecyclerView;

public class ActivationReportAdapter$ViewHolderActivation extends RecyclerView.ViewHolder {

    public RecyclerView recylerViewActivationAdapter;

    protected ActivationReportAdapter$ViewHolderActivation() {
        super(null);
    }

}
