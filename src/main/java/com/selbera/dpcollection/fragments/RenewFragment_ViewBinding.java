/*
 * Looks up RenewFragment's views by id, assigns them to its public fields and routes its three
 * buttons to their handlers. button_renew_plan goes to buttonRenewPlans, button_renew_submit to
 * buttonRenew and button_renew_cancel to renewCancel. Each required lookup throws when its id is
 * missing from the inflated layout.
 */
package com.selbera.dpcollection.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.selbera.dpcollection.R;

public class RenewFragment_ViewBinding implements Unbinder {
  public RenewFragment_ViewBinding(RenewFragment target, View source) {

    target.recyclerViewRenew = Utils.findRequiredViewAsType(source, R.id.recyclerView_renew, "field 'recyclerViewRenew'", RecyclerView.class);
    target.editTextRenewCan = Utils.findRequiredViewAsType(source, R.id.et_activateCan_renew, "field 'editTextRenewCan'", EditText.class);
    target.lltListRenew = Utils.findRequiredViewAsType(source, R.id.lltList_renew, "field 'lltListRenew'", LinearLayout.class);
    // findRequiredView returns a plain View, so it can both be cast to the Button field and
    // receive the click listener.
    View renewPlanView = Utils.findRequiredView(source, R.id.button_renew_plan, "field 'btnRenewList' and method 'buttonRenewPlans'");
    target.btnRenewList = Utils.castView(renewPlanView, R.id.button_renew_plan, "field 'btnRenewList'", Button.class);
    // The debouncing listener ignores rapid repeat taps, so a double tap sends a single fetch
    // request.
    renewPlanView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonRenewPlans();
      }
    });
    View renewSubmitView = Utils.findRequiredView(source, R.id.button_renew_submit, "field 'btnRenewSubmit' and method 'buttonRenew'");
    target.btnRenewSubmit = Utils.castView(renewSubmitView, R.id.button_renew_submit, "field 'btnRenewSubmit'", Button.class);
    // Debounced the same way, so one press submits the renewal once.
    renewSubmitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonRenew();
      }
    });
    View renewCancelView = Utils.findRequiredView(source, R.id.button_renew_cancel, "field 'btnCancel' and method 'renewCancel'");
    target.btnCancel = Utils.castView(renewCancelView, R.id.button_renew_cancel, "field 'btnCancel'", Button.class);
    renewCancelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.renewCancel();
      }
    });

    // The SearchView is bound last; onCreateView hides it and attaches its query listener right
    // after binding.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
  }
}
