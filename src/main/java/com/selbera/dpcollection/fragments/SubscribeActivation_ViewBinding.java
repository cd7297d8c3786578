/*
 * Connects SubscribeActivation to its inflated layout. It stores each view in the matching
 * fragment field and sends clicks on the submit, base-plan, add-ons and cancel buttons to submit,
 * basePlan, addons and setSubscriberCancel. Every lookup is required, so a layout missing one of
 * these ids, or holding a view of another type, fails at bind time with a message naming the
 * field.
 */
package com.selbera.dpcollection.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selbera.dpcollection.R;

public class SubscribeActivation_ViewBinding implements Unbinder {
  public SubscribeActivation_ViewBinding(final SubscribeActivation target, View source) {
    // findRequiredViewAsType both finds and casts; the quoted text names the field in the error
    // raised when the view is absent or of the wrong type.
    target.lltBottomButton = Utils.findRequiredViewAsType(source, R.id.lltBottomButton, "field 'lltBottomButton'", LinearLayout.class);
    View view;
    // The view is first fetched untyped so the same reference can be cast into the field and also
    // given the click listener.
    view = Utils.findRequiredView(source, R.id.button_subscribesubmit, "field 'subscribesubmit' and method 'submit'");
    target.subscribesubmit = Utils.castView(view, R.id.button_subscribesubmit, "field 'subscribesubmit'", Button.class);
    // DebouncingOnClickListener ignores a repeat click that arrives before the first is handled,
    // so a double tap does not call submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submit();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_subscribe, "field 'recyclerView'", RecyclerView.class);
    // Clicking this button starts a base-plan load for the code currently in the input.
    view = Utils.findRequiredView(source, R.id.button_bace_plan, "field 'buttonBasePlan' and method 'basePlan'");
    target.buttonBasePlan = Utils.castView(view, R.id.button_bace_plan, "field 'buttonBasePlan'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.basePlan();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_addons, "field 'buttonAddons' and method 'addons'");
    target.buttonAddons = Utils.castView(view, R.id.button_addons, "field 'buttonAddons'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addons();
      }
    });
    target.editTextEnterCan = Utils.findRequiredViewAsType(source, R.id.et_activateCan, "field 'editTextEnterCan'", EditText.class);
    target.lltList = Utils.findRequiredViewAsType(source, R.id.lltList, "field 'lltList'", LinearLayout.class);
    // The cancel button resets the screen through setSubscriberCancel.
    view = Utils.findRequiredView(source, R.id.button_subscribercancel, "field 'subscriberCancel' and method 'setSubscriberCancel'");
    target.subscriberCancel = Utils.castView(view, R.id.button_subscribercancel, "field 'subscriberCancel'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.setSubscriberCancel();
      }
    });
    target.lltButtons = Utils.findRequiredViewAsType(source, R.id.lltButton, "field 'lltButtons'", LinearLayout.class);
    // onCreateView uses this field as soon as binding returns, so it must be assigned here along
    // with all the others.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
  }
}
