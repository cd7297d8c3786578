/*
 * Fills the multi-select row holder's view fields when the holder's constructor calls
 * ButterKnife.bind, which finds this class by the holder's class name plus "_ViewBinding".
 * onBindViewHolder then writes plan text, prices and checkbox state into these fields.
 */
package com.selbera.dpcollection.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selbera.dpcollection.R;

public class SubscriberActivationAdapter$ViewHolderMultiSelect_ViewBinding implements Unbinder {
    /**
     * Every view is required. If the inflated layout lacks one of these ten ids, or holds a
     * different widget type for it, the lookup fails with a message naming the field, so an edit
     * to the layout must keep all ten.
     */
    public SubscriberActivationAdapter$ViewHolderMultiSelect_ViewBinding(SubscriberActivationAdapter.ViewHolderMultiSelect viewHolderMultiSelect, View view) {
        viewHolderMultiSelect.tvProductName = Utils.findRequiredViewAsType(view, R.id.tvProductName_multiSelect, "field 'tvProductName'", TextView.class);
        viewHolderMultiSelect.tvProductExpiryStatus = Utils.findRequiredViewAsType(view, R.id.tvProductExpiryStatus, "field 'tvProductExpiryStatus'", TextView.class);
        viewHolderMultiSelect.tvProductPeriod = Utils.findRequiredViewAsType(view, R.id.tvProductPeriod, "field 'tvProductPeriod'", TextView.class);
        viewHolderMultiSelect.tvProductPrice = Utils.findRequiredViewAsType(view, R.id.tvProductPrice, "field 'tvProductPrice'", TextView.class);
        viewHolderMultiSelect.checkBox = Utils.findRequiredViewAsType(view, R.id.checkBox, "field 'checkBox'", CheckBox.class);
        // The total, NCF and tax views sit in the layout that renew rows share, which is why the
        // renew binding uses these same ids.
        viewHolderMultiSelect.tvProductToatalPrice = Utils.findRequiredViewAsType(view, R.id.tvProduct_total_Price_multiselect, "field 'tvProductToatalPrice'", TextView.class);
        viewHolderMultiSelect.tvProductNcfPrice = Utils.findRequiredViewAsType(view, R.id.tvProduct_ncfPrice_multiselect, "field 'tvProductNcfPrice'", TextView.class);
        viewHolderMultiSelect.llTotalPriceMultiSelect = Utils.findRequiredViewAsType(view, R.id.ll_total_price_multiselect, "field 'llTotalPriceMultiSelect'", LinearLayout.class);
        viewHolderMultiSelect.llNcfMultiSelect = Utils.findRequiredViewAsType(view, R.id.ll_ncf_multi_select, "field 'llNcfMultiSelect'", LinearLayout.class);
        viewHolderMultiSelect.txtTax = Utils.findRequiredViewAsType(view, R.id.txtTax, "field 'txtTax'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
