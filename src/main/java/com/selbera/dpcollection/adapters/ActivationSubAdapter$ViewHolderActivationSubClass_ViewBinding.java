package com.selbera.dpcollection.adapters;

import android.view.View;
import android.widget.TextView;

import b.b.c_2;

import butterknife.Unbinder;

import com.selbera.dpcollection.R;

public class ActivationSubAdapter$ViewHolderActivationSubClass_ViewBinding implements Unbinder {
  /**
   * Each holder field is paired by hand with a view id from the row layout. Renaming an id in the
   * layout means changing it here too.
   */
  public ActivationSubAdapter$ViewHolderActivationSubClass_ViewBinding(
      ActivationSubAdapter.ViewHolderActivationSubClass target, View source) {
    // The order of these lookups does not matter, since each assignment touches only its own
    // field.
    target.activationId = c_2.b(source, R.id.actionvation_id, "field 'activationId'", TextView.class);
    target.cutomerId = c_2.b(source, R.id.customerid, "field 'cutomerId'", TextView.class);
    target.customerType = c_2.b(source, R.id.customer_type, "field 'customerType'", TextView.class);
    target.planId = c_2.b(source, R.id.planId, "field 'planId'", TextView.class);
    target.planName = c_2.b(source, R.id.plan_name, "field 'planName'", TextView.class);
    target.planType = c_2.b(source, R.id.plan_type, "field 'planType'", TextView.class);
    target.activationStatus = c_2.b(source, R.id.activation_status, "field 'activationStatus'", TextView.class);
    target.contractNo = c_2.b(source, R.id.contact_no, "field 'contractNo'", TextView.class);
    target.initiatorId = c_2.b(source, R.id.initiator_id, "field 'initiatorId'", TextView.class);
    target.entityId = c_2.b(source, R.id.entity_id, "field 'entityId'", TextView.class);
    target.activationType = c_2.b(source, R.id.activation_type, "field 'activationType'", TextView.class);
    target.errorCode = c_2.b(source, R.id.error_code, "field 'errorCode'", TextView.class);
    target.reason = c_2.b(source, R.id.reason, "field 'reason'", TextView.class);
    target.branchId = c_2.b(source, R.id.branch_id, "field 'branchId'", TextView.class);
    target.branchName = c_2.b(source, R.id.branch_name, "field 'branchName'", TextView.class);
    target.headendId = c_2.b(source, R.id.headend_id, "field 'headendId'", TextView.class);
    target.create = c_2.b(source, R.id.create, "field 'create'", TextView.class);
  }

}
