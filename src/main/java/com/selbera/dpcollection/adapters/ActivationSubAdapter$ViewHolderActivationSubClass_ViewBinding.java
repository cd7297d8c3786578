/*
 * Fills the seventeen TextView fields of an activation sub-row holder by looking up each one by
 * resource id in the row view, all inside the constructor. ButterKnife runs this constructor when
 * the holder binds itself, so the fields are set before any record data is written to them.
 */
package com.selbera.dpcollection.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.selbera.dpcollection.R;

public class ActivationSubAdapter$ViewHolderActivationSubClass_ViewBinding implements Unbinder {
  /**
   * The target must be the holder and source its inflated row view. Each lookup throws if its id
   * is missing or the view is not a TextView, and the message names the field.
   */
  public ActivationSubAdapter$ViewHolderActivationSubClass_ViewBinding(
      ActivationSubAdapter.ViewHolderActivationSubClass target, View source) {
    target.activationId = Utils.findRequiredViewAsType(source, R.id.actionvation_id, "field 'activationId'", TextView.class);
    // The field name cutomerId is used as spelled, matching the holder's declaration.
    target.cutomerId = Utils.findRequiredViewAsType(source, R.id.customerid, "field 'cutomerId'", TextView.class);
    target.customerType = Utils.findRequiredViewAsType(source, R.id.customer_type, "field 'customerType'", TextView.class);
    target.planId = Utils.findRequiredViewAsType(source, R.id.planId, "field 'planId'", TextView.class);
    target.planName = Utils.findRequiredViewAsType(source, R.id.plan_name, "field 'planName'", TextView.class);
    target.planType = Utils.findRequiredViewAsType(source, R.id.plan_type, "field 'planType'", TextView.class);
    target.activationStatus = Utils.findRequiredViewAsType(source, R.id.activation_status, "field 'activationStatus'", TextView.class);
    target.contractNo = Utils.findRequiredViewAsType(source, R.id.contact_no, "field 'contractNo'", TextView.class);
    target.initiatorId = Utils.findRequiredViewAsType(source, R.id.initiator_id, "field 'initiatorId'", TextView.class);
    target.entityId = Utils.findRequiredViewAsType(source, R.id.entity_id, "field 'entityId'", TextView.class);
    target.activationType = Utils.findRequiredViewAsType(source, R.id.activation_type, "field 'activationType'", TextView.class);
    target.errorCode = Utils.findRequiredViewAsType(source, R.id.error_code, "field 'errorCode'", TextView.class);
    target.reason = Utils.findRequiredViewAsType(source, R.id.reason, "field 'reason'", TextView.class);
    target.branchId = Utils.findRequiredViewAsType(source, R.id.branch_id, "field 'branchId'", TextView.class);
    target.branchName = Utils.findRequiredViewAsType(source, R.id.branch_name, "field 'branchName'", TextView.class);
    target.headendId = Utils.findRequiredViewAsType(source, R.id.headend_id, "field 'headendId'", TextView.class);
    target.create = Utils.findRequiredViewAsType(source, R.id.create, "field 'create'", TextView.class);
  }

  /**
   * Unbinding does nothing here, so the holder's fields stay assigned after this call.
   */
  @Override
  public void unbind() {
  }
}
