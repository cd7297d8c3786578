/*
 * Lets a user enter an account code, load either base plans or add-on packages for it, pick some
 * from a list, and submit them for activation. basePlan and addons record which kind was asked for
 * in activationType before calling the presenter, and onData reads that field to decide how to
 * parse the reply. The adapter reports each selection change through onSelectionChanged, which
 * rebuilds selectedPlanIds, and submit sends those ids. setSubscriberCancel, onStatus and onFailed
 * each put the screen back to its entry state: list and search hidden, buttons shown, input
 * cleared and editable, selection dropped.
 */
package com.selbera.dpcollection.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.agent.api.PlanFetchRequest;
import app.callback.SessionCallback;
import app.model.PlanInfo;
import app.model.TariffPlan;
import app.presenter2.UploadPresenter;
import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ProgressDialogHelper;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.R;
import com.selbera.dpcollection.adapters.SubscriberActivationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SubscribeActivation extends Fragment implements SessionCallback, SubscriberActivationAdapter.SelectionListener {
    public Context context;
    public LinearLayout lltBottomButton;
    public Button subscribesubmit;
    public UploadPresenter activationApi;
    public RecyclerView recyclerView;
    public Button buttonBasePlan;
    public Button buttonAddons;
    public EditText editTextEnterCan;
    /**
     * Holds "baseplan" or "addons", set just before each load; onData parses the reply as
     * TariffPlan or PlanInfo by this value, and any other value leaves the list contents
     * untouched.
     */
    public String activationType;
    public PlanFetchRequest requestTask;
    public SubscriberActivationAdapter adapter;
    public LinearLayout lltList;
    public Button subscriberCancel;
    public LinearLayout lltButtons;
    public SearchView searchView;

    public ArrayList<TariffPlan> planList;
    public ArrayList<PlanInfo> addonList;
    /**
     * The adapter holds this same list instance, so onData refills it in place and then notifies
     * the adapter instead of assigning a new list.
     */
    public ArrayList<Object> displayItems;
    public ArrayList<Object> pendingItems;
    /**
     * Null and empty both mean nothing is selected; submit rejects either one with a dialog.
     */
    public ArrayList<String> selectedPlanIds;

    public SubscribeActivation() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.demo, container, false);
        // Assigns every view field through SubscribeActivation_ViewBinding, so it must run before
        // any of the lines below touch those fields.
        ButterKnife.bind(this, rootView);
        editTextEnterCan.setEnabled(true);
        // The list and search box stay hidden until a plan load returns data.
        lltList.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        displayItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        // The fragment passes itself as the selection listener, so the adapter's selection changes
        // arrive in onSelectionChanged.
        adapter = new SubscriberActivationAdapter(context, displayItems, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        buttonBasePlan.setEnabled(true);
        buttonBasePlan.setClickable(true);
        buttonAddons.setEnabled(true);
        buttonAddons.setClickable(true);
        editTextEnterCan.setEnabled(true);
        editTextEnterCan.setClickable(true);
        editTextEnterCan.setFocusableInTouchMode(true);
        // The presenter reports back through this fragment's SessionCallback methods: progress,
        // data, warnings, status and failure.
        activationApi = new UploadPresenter(context, this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    // The query is lower-cased before it reaches the adapter, e.g. typing "HD"
                    // filters on "hd".
                    adapter.filter(query.toLowerCase());
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves the submit action to SearchView's default handling;
                // filtering already happens as the text changes.
                return false;
            }
        });
        return rootView;
    }

    public void submit() {
        JSONArray planArray = new JSONArray();
        // The ids are copied in list order, e.g. ["12","40"] becomes the JSON array ["12","40"];
        // the account code is trimmed but, unlike in loadPlans, not upper-cased.
        if (selectedPlanIds != null && selectedPlanIds.size() > 0) {
            for (int i = 0; i < selectedPlanIds.size(); i++) {
                planArray.put(selectedPlanIds.get(i));
            }
            activationApi.upload(planArray, editTextEnterCan.getText().toString().trim(), "NEW");

        } else {
            if (context != null && getActivity() != null && !getActivity().isFinishing()) {
                AlertHelper.showMessageDialog(context, "Error", "Please Select Plan");
            }

        }
    }

    //load base plan
    public void basePlan() {
        activationType = "baseplan";
        // The account code is trimmed and upper-cased, e.g. " ab12 " is sent as "AB12", with
        // "BASE" as the plan kind.
        activationApi.loadPlans(editTextEnterCan.getText().toString().trim().toUpperCase(), "NEW", "BASE");
    }

    //load Add ons
    public void addons() {
        activationType = "addons";
        // Same request as basePlan, but asking for the "PACKAGE" kind.
        activationApi.loadPlans(editTextEnterCan.getText().toString().trim().toUpperCase(), "NEW", "PACKAGE");
    }

    public void setSubscriberCancel() {
        if (context != null) {
            AppUtils.hideKeyboard(context);
        }
        selectedPlanIds = null;
        pendingItems.clear();
        lltList.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        searchView.setQuery("", false);
        lltButtons.setVisibility(View.VISIBLE);
        editTextEnterCan.clearFocus();
        editTextEnterCan.setEnabled(true);
        editTextEnterCan.setText("");
        editTextEnterCan.setClickable(true);
        editTextEnterCan.setFocusableInTouchMode(true);

    }

    @Override
    public void onData(JSONArray jsonArray) {
        if (context != null)
            AppUtils.hideKeyboard(context);
        // Input is locked while a list is shown; cancel, a status report or a failure unlocks it
        // again.
        editTextEnterCan.setEnabled(false);
        lltList.setVisibility(View.VISIBLE);
        lltButtons.setVisibility(View.GONE);
        planList = new ArrayList<>();
        addonList = new ArrayList<>();

        //if base plan is load
        if (activationType.equals("baseplan")) {
            // The old selection and rows are cleared before the refill, so only this reply's plans
            // are shown and can be selected.
            adapter.clearSelection();
            displayItems.clear();
            planList.clear();
            // An entry that fails to parse is logged and skipped, so a reply of five entries with
            // one bad one shows four rows.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    TariffPlan plan = new TariffPlan(jsonArray.getJSONObject(i));
                    planList.add(plan);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            TariffPlan plan = new TariffPlan();
            plan.acceptPlans(planList);
            displayItems.addAll(planList);
            adapter.notifyDataSetChanged();

        }

        //if addon is loading
        if (activationType.equals("addons")) {
            // The search box is shown only for add-on lists.
            searchView.setVisibility(View.VISIBLE);
            adapter.clearSelection();
            displayItems.clear();
            addonList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    PlanInfo planInfo = new PlanInfo(jsonArray.getJSONObject(i));
                    addonList.add(planInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PlanInfo planInfo = new PlanInfo();
            planInfo.setPlanList(addonList);
            displayItems.addAll(addonList);
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onShowProgress(String notice) {
        if (context != null)
            ProgressDialogHelper.toggleProgress(context, notice);
    }

    @Override
    public void onDismissProgress() {
        if (context != null)
            ProgressDialogHelper.dismissProgress();
    }

    @Override
    public void onWarning(int warningCode, String warning) {
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            // code 900024 is shown without a title
            if (warningCode == 900024) {
                // Both codes open the same dialog; only the title differs.
                AlertHelper.showMessageDialog(context, "", warning);
            } else {
                AlertHelper.showMessageDialog(context, "Error", warning);
            }
        }
    }


    @Override
    public void onStatus(String status) {
        if (context != null) {
            AppUtils.hideKeyboard(context);
            if (context != null && getActivity() != null && !getActivity().isFinishing()) {
                AlertHelper.showMessageDialog(context, "Activation Report", status);
            }
            // Resets the screen after any status report, whatever the status text says.
            lltList.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            searchView.setQuery("", false);
            lltButtons.setVisibility(View.VISIBLE);
            pendingItems.clear();
            editTextEnterCan.clearFocus();
            editTextEnterCan.setEnabled(true);
            editTextEnterCan.setText("");
            editTextEnterCan.setClickable(true);
            editTextEnterCan.setFocusableInTouchMode(true);
            selectedPlanIds = null;
        }
    }

    @Override
    public void onFailed(int failureCode, String failureMsg) {
        if (context != null) {
            AppUtils.hideKeyboard(context);
        }
        selectedPlanIds = null;
        // A null message shows no dialog, but the screen below is still reset.
        if (context != null && getActivity() != null && !getActivity().isFinishing() && failureMsg != null) {
            AlertHelper.showMessageDialog(context, "Failure", failureMsg);
        }
        editTextEnterCan.clearFocus();
        editTextEnterCan.setEnabled(true);
        editTextEnterCan.setText("");
        editTextEnterCan.setClickable(true);
        editTextEnterCan.setFocusableInTouchMode(true);
        lltList.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        searchView.setQuery("", false);
        lltButtons.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog and progress are dismissed only while getActivity() is non-null and not finishing. The
        // selection is cleared either way.
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            AlertHelper.dismissDialog();
            ProgressHelper.hideProgress();
        }
        if (requestTask != null) {
            requestTask.cancelRequest();
        }
        selectedPlanIds = null;
    }


    @Override
    public void onSelectionChanged(HashMap<String, String> selectedPlans, double balance) {
        // Rebuilt from scratch on every change from the map's values; the keys are ignored, so the
        // order follows HashMap iteration, not the order of selection. An empty map gives an empty
        // list, which submit rejects.
        selectedPlanIds = new ArrayList<>();
        selectedPlanIds.clear();
        if (!selectedPlans.isEmpty()) {
            for (Map.Entry<String, String> entry : selectedPlans.entrySet()) {
                selectedPlanIds.add("" + entry.getValue());
            }
        }
    }
}
