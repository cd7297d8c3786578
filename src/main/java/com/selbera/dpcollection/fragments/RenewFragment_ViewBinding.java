package com.selbera.dpcollection.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import b.b.b_2;
import b.b.c_2;

import butterknife.Unbinder;

import com.selbera.dpcollection.R;

/**
 * Binds demo_renew views by id. button_renew_plan runs buttonRenewPlans to fetch plans,
 * button_renew_submit runs buttonRenew, and button_renew_cancel runs renewCancel. Each button is
 * looked up once and used for both its field and its click listener. unbind does nothing, so the
 * fields keep their views.
 */
public class RenewFragment_ViewBinding implements Unbinder {
  public RenewFragment_ViewBinding(RenewFragment target, View source) {

    target.recyclerViewRenew = c_2.b(source, R.id.recyclerView_renew, "field 'recyclerViewRenew'", RecyclerView.class);
    target.editTextRenewCan = c_2.b(source, R.id.et_activateCan_renew, "field 'editTextRenewCan'", EditText.class);
    target.lltListRenew = c_2.b(source, R.id.lltList_renew, "field 'lltListRenew'", LinearLayout.class);
    View renewPlanView = c_2.a(source, R.id.button_renew_plan, "field 'btnRenewList' and method 'buttonRenewPlans'");
    target.btnRenewList = c_2.a(renewPlanView, R.id.button_renew_plan, "field 'btnRenewList'", Button.class);
    renewPlanView.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.buttonRenewPlans();
      }
    });
    View renewSubmitView = c_2.a(source, R.id.button_renew_submit, "field 'btnRenewSubmit' and method 'buttonRenew'");
    target.btnRenewSubmit = c_2.a(renewSubmitView, R.id.button_renew_submit, "field 'btnRenewSubmit'", Button.class);
    renewSubmitView.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.buttonRenew();
      }
    });
    View renewCancelView = c_2.a(source, R.id.button_renew_cancel, "field 'btnCancel' and method 'renewCancel'");
    target.btnCancel = c_2.a(renewCancelView, R.id.button_renew_cancel, "field 'btnCancel'", Button.class);
    renewCancelView.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.renewCancel();
      }
    });

    target.searchView = c_2.b(source, R.id.searchView, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
  }
}
