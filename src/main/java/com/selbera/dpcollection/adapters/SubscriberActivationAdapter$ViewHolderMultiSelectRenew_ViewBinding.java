/*
 * Binds the renew row holder's fields to views inside its row layout, and ButterKnife.bind finds
 * this class through its name, which is the holder's class name plus "_ViewBinding". Its ids match
 * the multi-select holder's because onCreateViewHolder inflates one layout for both row kinds.
 */
package com.selbera.dpcollection.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selbera.dpcollection.R;

public class SubscriberActivationAdapter$ViewHolderMultiSelectRenew_ViewBinding implements Unbinder {
    /**
     * Each lookup finds the view by id under the row and casts it to the given class. A missing
     * view, or one of the wrong type, raises an error that names the field in the quoted string,
     * so the layout must hold every id listed here.
     */
    public SubscriberActivationAdapter$ViewHolderMultiSelectRenew_ViewBinding(SubscriberActivationAdapter.ViewHolderMultiSelectRenew viewHolderMultiSelect, View view) {
        viewHolderMultiSelect.tvProductNameRenew = Utils.findRequiredViewAsType(view, R.id.tvProductName_multiSelect, "field 'tvProductNameRenew'", TextView.class);
        viewHolderMultiSelect.tvProductExpiryStatusRenew = Utils.findRequiredViewAsType(view, R.id.tvProductExpiryStatus, "field 'tvProductExpiryStatusRenew'", TextView.class);
        viewHolderMultiSelect.tvProductPeriodRenew = Utils.findRequiredViewAsType(view, R.id.tvProductPeriod, "field 'tvProductPeriodRenew'", TextView.class);
        viewHolderMultiSelect.tvProductPriceRenew = Utils.findRequiredViewAsType(view, R.id.tvProductPrice, "field 'tvProductPriceRenew'", TextView.class);
        viewHolderMultiSelect.checkBoxRenew = Utils.findRequiredViewAsType(view, R.id.checkBox, "field 'checkBoxRenew'", CheckBox.class);
        viewHolderMultiSelect.tvProductToatalPrice = Utils.findRequiredViewAsType(view, R.id.tvProduct_total_Price_multiselect, "field 'tvProductToatalPrice'", TextView.class);
        viewHolderMultiSelect.tvProductNcfPrice = Utils.findRequiredViewAsType(view, R.id.tvProduct_ncfPrice_multiselect, "field 'tvProductNcfPrice'", TextView.class);
        viewHolderMultiSelect.llTotalPriceMultiSelect = Utils.findRequiredViewAsType(view, R.id.ll_total_price_multiselect, "field 'llTotalPriceMultiSelect'", LinearLayout.class);
        viewHolderMultiSelect.llNcfMultiSelect = Utils.findRequiredViewAsType(view, R.id.ll_ncf_multi_select, "field 'llNcfMultiSelect'", LinearLayout.class);
        viewHolderMultiSelect.txtTax = Utils.findRequiredViewAsType(view, R.id.txtTax, "field 'txtTax'", TextView.class);
    }

    /**
     * Nothing is released here, so the holder keeps its view references.
     */
    @Override
    public void unbind() {
    }
}
