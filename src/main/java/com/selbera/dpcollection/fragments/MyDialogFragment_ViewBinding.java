package com.selbera.dpcollection.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.selbera.dpcollection.R;

/**
 * Binds the dailog layout's option views by id onto public fields. Every one of these ids must
 * exist in that layout, because onCreateDialog adds a click listener to each field except title.
 */
public class MyDialogFragment_ViewBinding implements Unbinder {
    public MyDialogFragment_ViewBinding(MyDialogFragment target, View source) {
        target.customerID = Utils.findRequiredViewAsType(source, R.id.title_customerid, "field 'customerID'", TextView.class);
        target.serachfailure = Utils.findRequiredViewAsType(source, R.id.title_failure, "field 'serachfailure'", TextView.class);
        target.success = Utils.findRequiredViewAsType(source, R.id.title_success, "field 'success'", TextView.class);
        target.searchNew = Utils.findRequiredViewAsType(source, R.id.serach_new, "field 'searchNew'", TextView.class);
        target.searchRenew = Utils.findRequiredViewAsType(source, R.id.search_Renew, "field 'searchRenew'", TextView.class);
        target.searchNormal = Utils.findRequiredViewAsType(source, R.id.search_normal, "field 'searchNormal'", TextView.class);
        target.prepaid = Utils.findRequiredViewAsType(source, R.id.title_prepaid, "field 'prepaid'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {

    }
}
