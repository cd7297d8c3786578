/*
 * Looks up ActivationReport's views by id in the inflated layout, assigns them to its public
 * fields, and sends taps on the search button to buttonSearch. Each required lookup throws an
 * exception when its id is absent.
 */
package com.selbera.dpcollection.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.selbera.dpcollection.R;

public class ActivationReport_ViewBinding implements Unbinder {
  public ActivationReport_ViewBinding(ActivationReport target, View source) {

    target.editTextActivation = Utils.findRequiredViewAsType(source, R.id.etSearch_activation, "field 'editTextActivation'", EditText.class);
    View searchCanView = Utils.findRequiredView(source, R.id.button_serach_can, "field 'searchCan' and method 'buttonSearch'");
    target.searchCan = Utils.castView(searchCanView, R.id.button_serach_can, "field 'searchCan'", Button.class);
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap starts one search.
    searchCanView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonSearch();
      }
    });
    target.recyclerViewActivation = Utils.findRequiredViewAsType(source, R.id.recyclerView_activation, "field 'recyclerViewActivation'", RecyclerView.class);

    target.spinnerEdittext = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinnerEdittext'", EditText.class);
  }

  @Override
  public void unbind() {

  }
}
