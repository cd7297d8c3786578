/*
 * Shows a list of mixed plan objects in a RecyclerView and picks the row kind from each item's
 * class. TariffPlan rows get a radio button for a single choice, while PlanInfo and BillingPlan
 * rows get checkboxes for several. Each bound row shows name, status, period, price and NCF, plus
 * an 18% tax on price plus NCF and the resulting total. Picks are kept in one shared map of plan
 * ids and in a checked flag on PlanInfo and BillingPlan objects, and each change is reported
 * through SelectionListener. filter swaps the shown list for a name-matched subset of the full
 * list, and clearSelection resets the id map and the radio state.
 */
package com.selbera.dpcollection.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BillingPlan;
import app.model.PlanInfo;
import app.model.TariffPlan;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selbera.dpcollection.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class SubscriberActivationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both start as the caller's list object. filter points displayedItems at a new list, while
     * allItems stays the caller's list, and checked flags are looked up there.
     */
    private ArrayList<Object> displayedItems, allItems;
    /**
     * Always prints two decimals, so 21.6 shows as 21.60.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Adapter position of the picked radio row in displayedItems, or -1 for none. After filter,
     * the same index can point to a different row.
     */
    private int selectedPosition = -1;
    /**
     * The radio button view clicked last. It is unchecked directly when another row is picked, so
     * the old row changes without a rebind.
     */
    private RadioButton selectedRadioButton;
    /**
     * Plan ids picked in any row kind, stored with the id as both key and value. Radio and
     * checkbox rows share this one map, and the listener receives the map object itself.
     */
    private HashMap<String, String> selectedIds;
    private JSONArray selectedIdArry;
    /**
     * Receives every change to the picks. It is called from the click handlers without a null
     * check, so it must not be null.
     */
    private SelectionListener listener;


    /**
     * Row kinds that getItemViewType returns and that onCreateViewHolder and onBindViewHolder
     * switch on.
     */
    private static final int VIEW_TYPE_SINGLE_SELECT = 0;
    private static final int VIEW_TYPE_MULTISELECT = 1;
    private static final int VIEW_TYPE_RENEW = 2;

    /**
     * itemsList is kept by reference rather than copied, so edits the caller makes to it show in
     * both lists until filter replaces displayedItems.
     */
    public SubscriberActivationAdapter(Context applicationContext, ArrayList<Object> itemsList, SelectionListener listener) {
        this.displayedItems = itemsList;
        this.allItems = itemsList;
        this.listener = listener;
        this.selectedIds = new HashMap<>();
        this.selectedIdArry = new JSONArray();
    }


    /**
     * Called with the shared id map and a price: the plan's MRP for a radio pick, and 0 for any
     * checkbox change.
     */
    public interface SelectionListener {
        void onSelectionChanged(HashMap<String, String> selectedIds, double price);
    }


    @Override
    public int getItemViewType(int position) {
        // Chooses the row kind from the class of the item at this position; an item of any other
        // class yields -1.
        if (displayedItems.get(position) instanceof TariffPlan) {
            return VIEW_TYPE_SINGLE_SELECT;
        } else if (displayedItems.get(position) instanceof PlanInfo) {
            return VIEW_TYPE_MULTISELECT;
        } else if (displayedItems.get(position) instanceof BillingPlan) {
            return VIEW_TYPE_RENEW;
        }
        return -1;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        // Multi-select and renew rows inflate the same layout. They differ only in holder class
        // and in the model they bind.
        switch (viewType) {
            case VIEW_TYPE_SINGLE_SELECT:
                v = inflater.inflate(R.layout.adapter_single_select_subscriber, parent, false);
                viewHolder = new ViewHolderSinslgeSelect(v);
                break;
            case VIEW_TYPE_MULTISELECT:
                v = inflater.inflate(R.layout.adpater_mutliselect_subcriber, parent, false);
                viewHolder = new ViewHolderMultiSelect(v);
                break;
            case VIEW_TYPE_RENEW:
                v = inflater.inflate(R.layout.adpater_mutliselect_subcriber, parent, false);
                viewHolder = new ViewHolderMultiSelectRenew(v);
                break;
        }
        return viewHolder;
    }

    /**
     * Sets the active flag on every full-list entry equal to planInfo. Rows read the flag back
     * through isMultiSelectChecked, so the state is found again after filtering or view recycling.
     */
    private void setMultiSelectChecked(PlanInfo planInfo, boolean checked) {
        for (Object items : allItems) {
            if (items instanceof PlanInfo) {
                if (((PlanInfo) items).equals(planInfo)) {
                    ((PlanInfo) items).setActive(checked);
                }
            }
        }
    }

    /**
     * Returns the active flag of the first full-list entry equal to planInfo, or false if none is
     * equal, so an item absent from allItems always binds unchecked.
     */
    private boolean isMultiSelectChecked(PlanInfo planInfo) {
        for (Object items : allItems) {
            if (items instanceof PlanInfo) {
                if (((PlanInfo) items).equals(planInfo)) {
                    return ((PlanInfo) items).isActive();
                }
            }
        }
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's type was fixed from getItemViewType when the holder was created, so each
        // cast below matches the item at this position.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_SINGLE_SELECT:
                ViewHolderSinslgeSelect holderSinsgleSelect = (ViewHolderSinslgeSelect) holder;
                TariffPlan tariffPlan = (TariffPlan) displayedItems.get(position);
                holderSinsgleSelect.tvProductName.setText(tariffPlan.getPlanName());
                holderSinsgleSelect.tvProductExpiryStatus.setText(tariffPlan.getPlanStatus());

                // Maps the period text: "1" gives "1\tMonth", "0" gives "Expiring Today", the text
                // "null" or an empty string gives "-", and any other value, such as "3", gives
                // "3\tMonths". A null reference would make the switch throw NullPointerException.
                switch (tariffPlan.getTariffPeriod()) {
                    case "1":
                        holderSinsgleSelect.tvProductPeriod.setText(tariffPlan.getTariffPeriod() + "\tMonth");
                        break;
                    case "0":
                        holderSinsgleSelect.tvProductPeriod.setText("Expiring Today");
                        break;
                    case "null":
                    case "":
                        holderSinsgleSelect.tvProductPeriod.setText("-");
                        break;
                    default:
                        holderSinsgleSelect.tvProductPeriod.setText(tariffPlan.getTariffPeriod() + "\tMonths");
                        break;
                }

                holderSinsgleSelect.tvProductPrice.setText(String.valueOf(tariffPlan.getMrpTariff()));
                holderSinsgleSelect.llNcfSingleSelect.setVisibility(View.VISIBLE);
                holderSinsgleSelect.llTotalPriceSingleSelect.setVisibility(View.VISIBLE);
                holderSinsgleSelect.tvProductNcfPriceSingleSelect.setText(String.valueOf(tariffPlan.getNcfPrice()));
                // Tax is 18% of MRP plus NCF, and the total adds all three. For example, MRP 100
                // and NCF 20 give tax 21.60 and total 141.60.
                double taxAmountSingle = (tariffPlan.getMrpTariff() + tariffPlan.getNcfPrice()) * .18;
                double totalAmountSingle = tariffPlan.getMrpTariff() + taxAmountSingle + tariffPlan.getNcfPrice();
                holderSinsgleSelect.txtTax.setText(priceFormat.format(taxAmountSingle));
                holderSinsgleSelect.tvProductToatalPriceSinsgleSelect.setText(priceFormat.format(totalAmountSingle));
                holderSinsgleSelect.llTotalPriceSingleSelect.setVisibility(View.VISIBLE);

                //Single Select Logic
                holderSinsgleSelect.radioButton.setChecked((selectedPosition == position) ? true : false);
                // Replaces the listener that the holder's constructor put on this button. The
                // previously clicked radio is unchecked only when a different row is picked, then
                // this row is recorded. getAdapterPosition is read at click time, so the position
                // is current even if rows have moved since binding.
                holderSinsgleSelect.radioButton.setOnClickListener(v -> {
                    if (holderSinsgleSelect.getAdapterPosition() != selectedPosition && selectedRadioButton != null) {
                        selectedRadioButton.setChecked(false);
                    }
                    selectedPosition = holderSinsgleSelect.getAdapterPosition();
                    selectedRadioButton = (RadioButton) v;
                    // Key and value are both the plan id. An earlier radio pick is dropped, so
                    // only this plan stays selected.
                    selectedIds.clear();
                    selectedIds.put(tariffPlan.getPlanId(), tariffPlan.getPlanId());
                    // Reports the plan's MRP as the price, not the total with NCF and tax that the
                    // row shows.
                    listener.onSelectionChanged(selectedIds, tariffPlan.getMrpTariff());
                });
                break;

            case VIEW_TYPE_MULTISELECT:
                ViewHolderMultiSelect holderMultiSelect = (ViewHolderMultiSelect) holder;
                PlanInfo planInfo = (PlanInfo) displayedItems.get(position);
                holderMultiSelect.tvProductName.setText(planInfo.getPlanName());
                holderMultiSelect.tvProductPeriod.setText(planInfo.getTariffPeriod() + "\tMonths");
                Log.e("tariffPeriod", planInfo.getTariffPeriod());
                switch (planInfo.getTariffPeriod()) {
                    case "1":
                        holderMultiSelect.tvProductPeriod.setText(planInfo.getTariffPeriod() + "\tMonth");
                        break;
                    case "0":
                        holderMultiSelect.tvProductPeriod.setText("Expiring Today");
                        break;
                    case "null":
                    case "":
                        holderMultiSelect.tvProductPeriod.setText("-");
                        break;
                    default:
                        holderMultiSelect.tvProductPeriod.setText(planInfo.getTariffPeriod() + "\tMonths");
                        break;
                }
                holderMultiSelect.tvProductExpiryStatus.setText(planInfo.getPlanStatus());

                holderMultiSelect.tvProductPrice.setText(String.valueOf(planInfo.getMrpTariff()));
                holderMultiSelect.llNcfMultiSelect.setVisibility(View.VISIBLE);
                holderMultiSelect.llTotalPriceMultiSelect.setVisibility(View.VISIBLE);
                holderMultiSelect.tvProductNcfPrice.setText(String.valueOf(planInfo.getNcfPrice()));
                // Same price rule as single-select rows, applied to PlanInfo values.
                double taxAmount = (planInfo.getMrpTariff() + planInfo.getNcfPrice()) * .18;
                double totalAmount = planInfo.getMrpTariff() + taxAmount + planInfo.getNcfPrice();
                holderMultiSelect.txtTax.setText(priceFormat.format(taxAmount));
                holderMultiSelect.tvProductToatalPrice.setText(priceFormat.format(totalAmount));


                // This holder may be recycled. Dropping the listener from the row it showed before
                // keeps the setChecked call below, which restores this item's state, from firing
                // that listener and adding or removing the wrong plan id.
                holderMultiSelect.checkBox.setOnCheckedChangeListener(null);

                // The checked state comes from the flag on the matching allItems entry, not from
                // selectedIds.
                holderMultiSelect.checkBox.setChecked(isMultiSelectChecked(planInfo));
                holderMultiSelect.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Toggle checked state in both lists
                    planInfo.setActive(isChecked);
                    setMultiSelectChecked(planInfo, isChecked);
                    if (isChecked) {
                        selectedIds.put(planInfo.getPlanId(), planInfo.getPlanId());
                        listener.onSelectionChanged(selectedIds, 0);
                    } else {
                        // get returns the stored value, which equals the id because put stores the
                        // id as both key and value, so remove drops that key. For example, "P7"
                        // maps to "P7", so remove("P7") clears it. For an id that was never added,
                        // get gives null and remove(null) changes nothing.
                        selectedIds.remove(selectedIds.get(planInfo.getPlanId()));
                        listener.onSelectionChanged(selectedIds, 0);
                    }
                });
                break;

            case VIEW_TYPE_RENEW:
                ViewHolderMultiSelectRenew holderMultiSelectRenew = (ViewHolderMultiSelectRenew) holder;
                // BillingPlan rows use the same layout, period mapping and price rule as PlanInfo
                // rows, but keep their checked state in the selected flag.
                BillingPlan plan = (BillingPlan) displayedItems.get(position);
                holderMultiSelectRenew.tvProductNameRenew.setText(plan.getPlanName());
                switch (plan.getTariffPeriod()) {
                    case "1":
                        holderMultiSelectRenew.tvProductPeriodRenew.setText(plan.getTariffPeriod() + "\tMonth");
                        break;
                    case "0":
                        holderMultiSelectRenew.tvProductPeriodRenew.setText("Expiring Today");
                        break;
                    case "null":
                    case "":
                        holderMultiSelectRenew.tvProductPeriodRenew.setText("-");
                        break;
                    default:
                        holderMultiSelectRenew.tvProductPeriodRenew.setText(plan.getTariffPeriod() + "\tMonths");
                        break;

                }
                holderMultiSelectRenew.tvProductExpiryStatusRenew.setText(plan.getPlanStatus());
                holderMultiSelectRenew.tvProductPriceRenew.setText(String.valueOf(plan.getMrpTariff()));
                holderMultiSelectRenew.llNcfMultiSelect.setVisibility(View.VISIBLE);
                holderMultiSelectRenew.llTotalPriceMultiSelect.setVisibility(View.VISIBLE);
                holderMultiSelectRenew.tvProductNcfPrice.setText(String.valueOf(plan.getNcfPrice()));
                // For example, MRP 200 and NCF 0 give tax 36.00 and total 236.00.
                double taxAmountRenew = (plan.getMrpTariff() + plan.getNcfPrice()) * .18;
                double totalAmountRenew = plan.getMrpTariff() + taxAmountRenew + plan.getNcfPrice();
                holderMultiSelectRenew.txtTax.setText(priceFormat.format(taxAmountRenew));
                holderMultiSelectRenew.tvProductToatalPrice.setText(priceFormat.format(totalAmountRenew));


                // Detached before restoring state, for the same reason as the PlanInfo checkbox.
                holderMultiSelectRenew.checkBoxRenew.setOnCheckedChangeListener(null);

                holderMultiSelectRenew.checkBoxRenew.setChecked(isRenewChecked(plan));
                holderMultiSelectRenew.checkBoxRenew.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Toggle checked state in both lists
                    plan.setSelected(isChecked);
                    setRenewChecked(plan, isChecked);
                    if (isChecked) {
                        selectedIds.put(plan.getPlanId(), plan.getPlanId());
                        listener.onSelectionChanged(selectedIds, 0);
                    } else {
                        // Removal works as it does for PlanInfo rows, because each stored value
                        // equals its key.
                        selectedIds.remove(selectedIds.get(plan.getPlanId()));
                        listener.onSelectionChanged(selectedIds, 0);
                    }
                });
                break;

        }
    }

    /**
     * Writes the selected flag on every full-list entry equal to plan, so the state outlives
     * filtering and view recycling.
     */
    private void setRenewChecked(BillingPlan plan, boolean checked) {
        for (Object items : allItems) {
            if (items instanceof BillingPlan) {
                if (((BillingPlan) items).equals(plan)) {
                    ((BillingPlan) items).setSelected(checked);
                }
            }
        }
    }

    /**
     * The first equal entry in allItems decides; the result is false when none matches.
     */
    private boolean isRenewChecked(BillingPlan plan) {
        for (Object items : allItems) {
            if (items instanceof BillingPlan) {
                if (((BillingPlan) items).equals(plan)) {
                    return ((BillingPlan) items).isSelected();
                }
            }
        }
        return false;
    }


    @Override
    public int getItemCount() {
        // Counts the shown list, so after filter only the matched items are bound.
        return displayedItems.size();
    }


    /**
     * Each name is lowercased but the query is used as given, so only a lowercase query can match:
     * "gold" matches "Gold Pack", but "Gold" does not. Only BillingPlan and PlanInfo entries are
     * tested, and entries with a null name are skipped. Checked flags carry over because the
     * filtered list holds the same objects as allItems.
     */
    public void filter(String query) {
        if (query.isEmpty()) {
            displayedItems = allItems; // Show all products if query is empty
            notifyDataSetChanged();
        } else {
            ArrayList<Object> filteredList = new ArrayList<>();
            {
                for (Object items : allItems) {

                    if (items instanceof BillingPlan) {
                        String name = ((BillingPlan) items).getPlanName();
                        if (name != null && name.toLowerCase().contains(query)) {
                            filteredList.add(items);
                            // Add filtered products
                        }
                    }
                    if (items instanceof PlanInfo) {
                        String name = ((PlanInfo) items).getPlanName();
                        if (name != null && name.toLowerCase().contains(query)) {
                            filteredList.add(items);
                            // Add filtered products
                        }
                    }


                }
                displayedItems = filteredList; // Update adapter data

            }
            // Every row is rebound, because positions in the new list need not match the old ones.
            notifyDataSetChanged();
        }
    }

    /**
     * Only the adapter's own state is reset. Nothing is redrawn, and the active and selected flags
     * on PlanInfo and BillingPlan items stay set, so their checkboxes still bind as checked.
     */
    public void clearSelection() {
        selectedPosition = -1;
        selectedRadioButton = null;
        selectedIds.clear();
    }


    /**
     * Holder for PlanInfo rows. ButterKnife.bind in the constructor fills these fields through the
     * matching _ViewBinding class, so each field needs a view with its id in the inflated layout.
     */
    public class ViewHolderMultiSelect extends RecyclerView.ViewHolder {
        @BindView(R.id.tvProductName_multiSelect)
        TextView tvProductName;
        @BindView(R.id.tvProductExpiryStatus)
        TextView tvProductExpiryStatus;
        @BindView(R.id.tvProductPeriod)
        TextView tvProductPeriod;
        @BindView(R.id.tvProductPrice)
        TextView tvProductPrice;
        @BindView(R.id.checkBox)
        CheckBox checkBox;
        @BindView(R.id.tvProduct_total_Price_multiselect)
        TextView tvProductToatalPrice;

        @BindView(R.id.tvProduct_ncfPrice_multiselect)
        TextView tvProductNcfPrice;

        @BindView(R.id.ll_total_price_multiselect)
        LinearLayout llTotalPriceMultiSelect;

        @BindView(R.id.ll_ncf_multi_select)
        LinearLayout llNcfMultiSelect;

        @BindView(R.id.txtTax)
        TextView txtTax;

        public ViewHolderMultiSelect(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for BillingPlan rows. It binds the same ids as ViewHolderMultiSelect because both
     * inflate the same layout; only the field names differ.
     */
    public class ViewHolderMultiSelectRenew extends RecyclerView.ViewHolder {
        @BindView(R.id.tvProductName_multiSelect)
        TextView tvProductNameRenew;
        @BindView(R.id.tvProductExpiryStatus)
        TextView tvProductExpiryStatusRenew;
        @BindView(R.id.tvProductPeriod)
        TextView tvProductPeriodRenew;
        @BindView(R.id.tvProductPrice)
        TextView tvProductPriceRenew;
        @BindView(R.id.checkBox)
        CheckBox checkBoxRenew;
        @BindView(R.id.tvProduct_total_Price_multiselect)
        TextView tvProductToatalPrice;
        @BindView(R.id.tvProduct_ncfPrice_multiselect)
        TextView tvProductNcfPrice;
        @BindView(R.id.ll_total_price_multiselect)
        LinearLayout llTotalPriceMultiSelect;

        @BindView(R.id.ll_ncf_multi_select)
        LinearLayout llNcfMultiSelect;

        @BindView(R.id.txtTax)
        TextView txtTax;

        public ViewHolderMultiSelectRenew(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Holder for TariffPlan rows, built from the single-select layout.
     */
    public class ViewHolderSinslgeSelect extends RecyclerView.ViewHolder {
        @BindView(R.id.tvProductName)
        TextView tvProductName;
        @BindView(R.id.tvProductExpiryStatus)
        TextView tvProductExpiryStatus;
        @BindView(R.id.tvProductPeriod)
        TextView tvProductPeriod;
        @BindView(R.id.tvProductPrice)
        TextView tvProductPrice;
        @BindView(R.id.radiobutton)
        RadioButton radioButton;

        @BindView(R.id.tv_total_price_single_select)
        TextView tvProductToatalPriceSinsgleSelect;

        @BindView(R.id.tvProduct_ncfPrice_single_select)
        TextView tvProductNcfPriceSingleSelect;

        @BindView(R.id.txtTax)
        TextView txtTax;

        @BindView(R.id.ll_ncf_single_select)
        LinearLayout llNcfSingleSelect;

        @BindView(R.id.ll_total_price_single_select)
        LinearLayout llTotalPriceSingleSelect;

        public ViewHolderSinslgeSelect(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Stores the clicked position and redraws every row, so that only the row at
            // selectedPosition binds as checked. onBindViewHolder replaces this listener with its
            // own when it binds the row.
            radioButton.setOnClickListener(v -> {
                selectedPosition = getAdapterPosition();
                notifyDataSetChanged();
            });

        }
    }


}
