package com.selbera.dpcollection.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import b.b.b_2;
import b.b.c_2;

import butterknife.Unbinder;

import com.selbera.dpcollection.R;

/**
 * Binds layout_activation views onto the public fields by id, so those fields must stay
 * non-private. The search button's click runs buttonSearch. unbind does nothing, so the fields
 * keep their views.
 */
public class ActivationReport_ViewBinding implements Unbinder {
  public ActivationReport_ViewBinding(ActivationReport target, View source) {

    target.editTextActivation = c_2.b(source, R.id.etSearch_activation, "field 'editTextActivation'", EditText.class);
    View searchCanView = c_2.a(source, R.id.button_serach_can, "field 'searchCan' and method 'buttonSearch'");
    target.searchCan = c_2.a(searchCanView, R.id.button_serach_can, "field 'searchCan'", Button.class);
    searchCanView.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.buttonSearch();
      }
    });
    target.recyclerViewActivation = c_2.b(source, R.id.recyclerView_activation, "field 'recyclerViewActivation'", RecyclerView.class);

    target.spinnerEdittext = c_2.b(source, R.id.spinner, "field 'spinnerEdittext'", EditText.class);
  }

  @Override
  public void unbind() {

  }
}
