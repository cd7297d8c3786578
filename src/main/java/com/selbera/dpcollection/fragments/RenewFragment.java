/*
 * Renews plans for a customer CAN in three steps. buttonRenewPlans asks the presenter for the
 * renewable plans of the trimmed CAN. showPlans locks the CAN field, shows a filterable plan list
 * and builds a SubscriberActivationAdapter that reports checked ids to onSelectionChanged.
 * buttonRenew then sends those ids with presenter.activate. selectedPlans holds the shared
 * selection, and showPlans, renewCancel, showMessage and onDestroy reset it to null; showMessage,
 * renewCancel and onFailure move the screen back toward its entry layout.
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

import app.callback.SubscriberView;
import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ProgressDialogHelper;
import app.expiry.ProgressHelper;
import app.model.BillingPlan;
import app.presenter2.ActivationPresenter;

import com.selbera.dpcollection.R;
import com.selbera.dpcollection.adapters.SubscriberActivationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RenewFragment extends Fragment implements SubscriberView, SubscriberActivationAdapter.SelectionListener {
    /**
     * Created in onCreateView with this fragment as the SubscriberView, and detached in onDestroy.
     */
    public ActivationPresenter presenter;
    public Context context;

    public RecyclerView recyclerViewRenew;

    public EditText editTextRenewCan;

    public LinearLayout lltListRenew;
    public Button btnRenewList;
    public Button btnRenewSubmit;

    public Button btnCancel;

    public SearchView searchView;

    public SubscriberActivationAdapter adapter;
    /**
     * Plan ids from the adapter's latest selection; buttonRenew treats null and empty alike as
     * nothing selected.
     */
    public ArrayList<String> selectedPlans;

    @Override
    public void onDestroy() {
        presenter.detachView();
        selectedPlans = null;
        super.onDestroy();
        // Dialogs are dismissed after super.onDestroy(), and only while context is set and the
        // host activity is not finishing.
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AlertHelper.dismissDialog();
                ProgressHelper.hideProgress();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.demo_renew, container, false);
        ButterKnife.bind(this, view);
        // The plan list and search box stay hidden until showPlans runs.
        lltListRenew.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        // Clears any query left from an earlier display; false means the query is not submitted.
        searchView.setQuery("", false);
        presenter = new ActivationPresenter(context, this);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView; filtering already happens
                // on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // adapter stays null until showPlans runs, so typing earlier filters nothing; the
                // query is lower-cased before it reaches adapter.filter.
                if (adapter != null)
                    adapter.filter(query.toLowerCase());
                return true;
            }
        });
        return view;
    }

    /**
     * Sends the checked plan ids as a JSONArray in selectedPlans order, with action "RENEW", for
     * the trimmed CAN, as buttonRenewPlans fetched them. A null or empty selection shows an error
     * instead.
     */
    public void buttonRenew() {
        JSONArray plans = new JSONArray();
        if (selectedPlans != null && !selectedPlans.isEmpty()) {
            for (int i = 0; i < selectedPlans.size(); i++) {
                plans.put(selectedPlans.get(i));
            }
            presenter.activate(plans, editTextRenewCan.getText().toString().trim(), "RENEW");
        } else {

            if (context != null) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AlertHelper.showMessageDialog(context, "Error", "Please select Plan");
                }
            }

        }
    }

    public void buttonRenewPlans() {
        // Reads the same trimmed CAN that buttonRenew later sends, and showPlans disables the
        // field so it cannot change in between. Replies arrive through the SubscriberView methods
        // such as showPlans or onFailure.
        presenter.fetchDetails(editTextRenewCan.getText().toString().trim(), "RENEW", "");
    }

    @Override
    public void showPlans(JSONArray plans) {
        btnRenewList.setVisibility(View.GONE);
        lltListRenew.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        editTextRenewCan.setEnabled(false);
        ArrayList<BillingPlan> arrayList = new ArrayList<>();
        ArrayList<Object> objectArrayList = new ArrayList<>();
        recyclerViewRenew.setLayoutManager(new LinearLayoutManager(context));
        arrayList.clear();
        objectArrayList.clear();
        for (int i = 0; i < plans.length(); i++) {
            try {


                BillingPlan plan = new BillingPlan(plans.getJSONObject(i));
                objectArrayList.add(plan);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // arrayList starts empty and is handed to acceptPlans; whatever it holds afterwards is
        // appended after the parsed plans.
        BillingPlan sample = new BillingPlan();
        sample.acceptPlans(arrayList);
        objectArrayList.addAll(arrayList);
        adapter = new SubscriberActivationAdapter(context, objectArrayList, this);
        recyclerViewRenew.setAdapter(adapter);
        selectedPlans = null;

    }

    @Override
    public void showProgress(String msg) {
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ProgressDialogHelper.toggleProgress(context, msg);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onSelectionChanged(HashMap<String, String> ids, double costAmount) {
        selectedPlans = new ArrayList<>();
        if (!ids.isEmpty()) {
            for (Map.Entry<String, String> entry : ids.entrySet()) {
                selectedPlans.add(entry.getValue() + "");
            }
        }

    }

    /**
     * The CAN field is first disabled. It is cleared and re-enabled only when context, getActivity() and
     * errorMessage are all present and getActivity() is not finishing. Otherwise it stays disabled.
     */
    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // Puts the screen back to the pre-fetch layout: fetch button shown, plan list and search
        // box hidden, and the query cleared.
        btnRenewList.setVisibility(View.VISIBLE);
        lltListRenew.setVisibility(View.GONE);
        searchView.setQuery("", false);
        searchView.setVisibility(View.GONE);
        editTextRenewCan.setEnabled(false);
        if (context != null) {
            if (getActivity() != null && errorMessage != null) {
                if (!getActivity().isFinishing()) {
                    ProgressDialogHelper.dismissProgress();
                    // Code 900024 is shown with an empty title; every other code gets "Error".
                    if (errorCode == 900024) {
                        AlertHelper.showMessageDialog(context, "", errorMessage);

                    } else {
                        AlertHelper.showMessageDialog(context, "Error", errorMessage);

                    }
                    editTextRenewCan.setText("");
                    editTextRenewCan.clearFocus();
                    editTextRenewCan.setClickable(true);
                    editTextRenewCan.setEnabled(true);
                    editTextRenewCan.setFocusable(true);
                    editTextRenewCan.setFocusableInTouchMode(true);

                }

            }
        }
    }

    public void renewCancel() {

        if (context != null) {
            AppUtils.hideKeyboard(context);
        }
        selectedPlans = null;
        lltListRenew.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        searchView.setQuery("", false);
        btnRenewList.setVisibility(View.VISIBLE);

        editTextRenewCan.setText("");
        editTextRenewCan.clearFocus();
        editTextRenewCan.setClickable(true);
        editTextRenewCan.setEnabled(true);
        editTextRenewCan.setFocusable(true);
        editTextRenewCan.setFocusableInTouchMode(true);


    }

    @Override
    public void hideProgress() {
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ProgressDialogHelper.dismissProgress();
            }
        }
    }

    @Override
    public void showMessage(String msg) {
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AppUtils.hideKeyboard(context);
                ProgressDialogHelper.dismissProgress();
                AlertHelper.showMessageDialog(context, "Renew Report", msg);

            }
        }

        lltListRenew.setVisibility(View.GONE);
        btnRenewList.setVisibility(View.VISIBLE);

        editTextRenewCan.setText("");
        editTextRenewCan.clearFocus();
        editTextRenewCan.setClickable(true);
        editTextRenewCan.setEnabled(true);
        editTextRenewCan.setFocusable(true);
        editTextRenewCan.setFocusableInTouchMode(true);
        selectedPlans = null;
    }
}
