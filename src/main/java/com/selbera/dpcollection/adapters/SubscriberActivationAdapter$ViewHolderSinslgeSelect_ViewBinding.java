/*
 * Binds the single-select (radio button) row holder to views of the single-select layout. It runs
 * from ButterKnife.bind in the holder's constructor, which finds this class by the holder's name
 * plus "_ViewBinding". Right after bind returns, the constructor puts a click listener on
 * radioButton, so that field must already be assigned here.
 */
package com.selbera.dpcollection.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selbera.dpcollection.R;

public class SubscriberActivationAdapter$ViewHolderSinslgeSelect_ViewBinding implements Unbinder {
    public SubscriberActivationAdapter$ViewHolderSinslgeSelect_ViewBinding(SubscriberActivationAdapter.ViewHolderSinslgeSelect viewHolderSinslgeSelect, View view) {
        // Unlike multi-select rows, the name view here uses tvProductName, and the radio, total
        // and NCF views have their own single-select ids. Each lookup throws with the quoted field
        // name if its id is missing from the layout.
        viewHolderSinslgeSelect.tvProductName = Utils.findRequiredViewAsType(view, R.id.tvProductName, "field 'tvProductName'", TextView.class);
        viewHolderSinslgeSelect.tvProductExpiryStatus = Utils.findRequiredViewAsType(view, R.id.tvProductExpiryStatus, "field 'tvProductExpiryStatus'", TextView.class);
        viewHolderSinslgeSelect.tvProductPeriod = Utils.findRequiredViewAsType(view, R.id.tvProductPeriod, "field 'tvProductPeriod'", TextView.class);
        viewHolderSinslgeSelect.tvProductPrice = Utils.findRequiredViewAsType(view, R.id.tvProductPrice, "field 'tvProductPrice'", TextView.class);
        viewHolderSinslgeSelect.radioButton = Utils.findRequiredViewAsType(view, R.id.radiobutton, "field 'radioButton'", RadioButton.class);
        viewHolderSinslgeSelect.tvProductToatalPriceSinsgleSelect = Utils.findRequiredViewAsType(view, R.id.tv_total_price_single_select, "field 'tvProductToatalPriceSinsgleSelect'", TextView.class);
        viewHolderSinslgeSelect.tvProductNcfPriceSingleSelect = Utils.findRequiredViewAsType(view, R.id.tvProduct_ncfPrice_single_select, "field 'tvProductNcfPriceSingleSelect'", TextView.class);
        viewHolderSinslgeSelect.txtTax = Utils.findRequiredViewAsType(view, R.id.txtTax, "field 'txtTax'", TextView.class);
        viewHolderSinslgeSelect.llNcfSingleSelect = Utils.findRequiredViewAsType(view, R.id.ll_ncf_single_select, "field 'llNcfSingleSelect'", LinearLayout.class);
        viewHolderSinslgeSelect.llTotalPriceSingleSelect = Utils.findRequiredViewAsType(view, R.id.ll_total_price_single_select, "field 'llTotalPriceSingleSelect'", LinearLayout.class);
    }

    /**
     * Leaves every bound field set.
     */
    @Override
    public void unbind() {
    }
}
