/*
 * Binds the single RecyclerView field of the activation row holder by looking it up once in the
 * given view, during construction.
 */
package com.selbera.dpcollection.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.selbera.dpcollection.R;

public class ActivationReportAdapter$ViewHolderActivation_ViewBinding implements Unbinder {
  public ActivationReportAdapter$ViewHolderActivation_ViewBinding(ActivationReportAdapter$ViewHolderActivation target,
      View source) {
    // Throws an exception that names the field if the id is absent or the view found is not a
    // RecyclerView.
    target.recylerViewActivationAdapter = Utils.findRequiredViewAsType(source, R.id.recyclerView_activation_adapter, "field 'recylerViewActivationAdapter'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
