/*
 * Connects UpdateCustomer to its inflated layout. It stores the lookup and edit inputs and both
 * panels in the fragment's fields, sends clicks on the cancel and update buttons to cancelUpdate
 * and upDate, and sends clicks on the submit button to getDetails. Each view is required, so a
 * missing id or a view of the wrong type fails at bind time.
 */
package com.selbera.dpcollection.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selbera.dpcollection.R;

public class UpdateCustomer_ViewBinding implements Unbinder {
  public UpdateCustomer_ViewBinding(final UpdateCustomer target, View source) {
    // The quoted text names the field in the error raised if the id is absent from the layout or
    // holds another view type.
    target.etModifyCustomerId = Utils.findRequiredViewAsType(source, R.id.etCustomerId_modify, "field 'etModifyCustomerId'", EditText.class);
    target.rltPart_modify = Utils.findRequiredViewAsType(source, R.id.rltPart_modify, "field 'rltPart_modify'", RelativeLayout.class);
    target.etFname = Utils.findRequiredViewAsType(source, R.id.etFirstName_modify, "field 'etFname'", EditText.class);
    target.lltPartModify = Utils.findRequiredViewAsType(source, R.id.lltPart_modify, "field 'lltPartModify'", LinearLayout.class);
    target.etLname = Utils.findRequiredViewAsType(source, R.id.etLastName_modify, "field 'etLname'", EditText.class);
    target.etLandLine = Utils.findRequiredViewAsType(source, R.id.etlandline_modify, "field 'etLandLine'", EditText.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile_modify, "field 'etMobile'", EditText.class);
    target.etEmailModify = Utils.findRequiredViewAsType(source, R.id.etEmail_modify, "field 'etEmailModify'", EditText.class);
    target.etAddhar = Utils.findRequiredViewAsType(source, R.id.etadhar_modify, "field 'etAddhar'", EditText.class);
    View view;
    // The cancel button returns to the lookup panel through cancelUpdate.
    view = Utils.findRequiredView(source, R.id.btCancel_modify, "field 'btCancel' and method 'cancelUpdate'");
    target.btCancel = Utils.castView(view, R.id.btCancel_modify, "field 'btCancel'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelUpdate();
      }
    });
    // Update clicks go to upDate, which decides whether anything has changed before saving.
    view = Utils.findRequiredView(source, R.id.btUpdate_modify, "field 'btUpdate' and method 'upDate'");
    target.btUpdate = Utils.castView(view, R.id.btUpdate_modify, "field 'btUpdate'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.upDate();
      }
    });
    target.etManme = Utils.findRequiredViewAsType(source, R.id.etMname_modify, "field 'etManme'", EditText.class);
    target.etSubscriberId = Utils.findRequiredViewAsType(source, R.id.etSubscriberId_modify, "field 'etSubscriberId'", EditText.class);
    // The submit button is only wired to getDetails and is not kept in any field, so its view is
    // never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.btSubmit_modify, "method 'getDetails'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.getDetails();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
