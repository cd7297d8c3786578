/*
 * Shows a list of activation records and lets the user narrow it by search type. onAttach keeps
 * the context. onCreateView binds the views, builds the presenter and the adapter over the
 * activations list, and starts an initial fetch. A tap on the search-type field opens
 * MyDialogFragment with this fragment as listener. Each chosen type becomes a field/value pair
 * passed to presenter.fetchReport, except Customer Id, which waits for buttonSearch. The presenter
 * answers through the FetchCallback methods, which refill activations, toggle the shared progress
 * dialog or show an alert, each guarded by the context set in onAttach.
 */
package com.selbera.dpcollection.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.callback.FetchCallback;
import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ProgressDialogHelper;
import app.model.ActivationDetails;
import app.presenter2.ReportPresenter;

import com.selbera.dpcollection.R;
import com.selbera.dpcollection.adapters.ActivationSubAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements FetchCallback to receive the presenter's results and SearchTypeListener to receive
 * MyDialogFragment's choice. It also implements AdapterView.OnItemSelectedListener, which holds a
 * second copy of the type-to-query mapping.
 */
public class ActivationReport extends Fragment implements FetchCallback, AdapterView.OnItemSelectedListener, MyDialogFragment.SearchTypeListener {


    public ActivationReport() {
    }

    /**
     * Set in onAttach and null before then; the callbacks check it before showing or dismissing
     * dialogs.
     */
    public Context context;
    public EditText editTextActivation;

    public RecyclerView recyclerViewActivation;

    public Button searchCan;
    public EditText spinnerEdittext;

    public ActivationSubAdapter adapter;

    /**
     * Created empty in onCreateView and handed to the adapter; onActivations clears and refills
     * this same list.
     */
    public ArrayList<ActivationDetails> activations;

    /**
     * Built in onCreateView with this fragment as its callback, so buttonSearch and the selection
     * handlers rely on onCreateView having run.
     */
    public ReportPresenter presenter;

    /**
     * Shared alert and progress dialogs are dismissed before the superclass call, and only while
     * context is set and getActivity() is present and not finishing.
     */
    @Override
    public void onDestroy() {
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AlertHelper.dismissDialog();
                ProgressDialogHelper.dismissProgress();
            }
        }
        super.onDestroy();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_activation, container, false);
        // Fills the public view fields through ActivationReport_ViewBinding; the lines below use
        // recyclerViewActivation and spinnerEdittext, so binding must come first.
        ButterKnife.bind(this, view);
        activations = new ArrayList<>();
        presenter = new ReportPresenter(context, this);
        // Starts the initial load; its result comes back through onActivations or onFailure.
        presenter.fetchAll();
        adapter = new ActivationSubAdapter(context, activations);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        // The adapter is not attached here; onActivations sets it on the RecyclerView when results
        // arrive.
        recyclerViewActivation.setLayoutManager(linearLayoutManager);
        spinnerEdittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialogFragment newFragment = new MyDialogFragment();
                // Registers this fragment so a tap in the dialog lands in onSearchTypeSelected;
                // the dialog calls the listener without a null check.
                newFragment.setListener(ActivationReport.this);
                newFragment.show(getFragmentManager(), "");

            }
        });
        return view;
    }



    /**
     * Runs on a tap of searchCan, wired in ActivationReport_ViewBinding. Text that
     * AppUtils.isValidString rejects gets an error dialog; other text is sent as a customerid
     * query. The prefix check is case-sensitive: "CAN12345" sends "12345", but "Can12345" is sent
     * whole.
     */
    public void buttonSearch() {

        if (!AppUtils.isValidString(editTextActivation.getText().toString())) {
            // context is the host passed to onAttach, cast to Activity so the dialog is skipped
            // while the host is finishing.
            if (context != null && !((Activity) context).isFinishing()) {
                AlertHelper.showMessageDialog(context, "Error", "Please enter the Can number");
            }
        } else {

            if (editTextActivation !=

                    null) {
                String inputCan = editTextActivation.getText().toString();
                // An optional "can"/"CAN" prefix is stripped before searching
                if (inputCan.startsWith("can") || inputCan.startsWith("CAN")) {
                    // substring(3) drops exactly the three prefix characters, so "can007" becomes
                    // "007"; the rest is not trimmed.
                    presenter.fetchReport("customerid", inputCan.substring(3));

                } else {
                    presenter.fetchReport("customerid", editTextActivation.getText().toString());
                }

            }

        }

    }

    @Override
    public void onSearchTypeSelected(String name) {
        if (name.equals("Customer Id")) {
            editTextActivation.setVisibility(View.VISIBLE);
            searchCan.setVisibility(View.VISIBLE);
            spinnerEdittext.setText(name);


        } else if (name.equals("New")) {
            editTextActivation.setVisibility(View.GONE);
            searchCan.setVisibility(View.GONE);
            spinnerEdittext.setText(name);
            presenter.fetchReport("activationtype", "NEW");


        } else if (name.equals("Renew")) {
            editTextActivation.setVisibility(View.GONE);
            searchCan.setVisibility(View.GONE);
            presenter.fetchReport("activationtype", "RENEW");
            spinnerEdittext.setText(name);


        } else if (name.equals("Normal")) {
            editTextActivation.setVisibility(View.GONE);
            searchCan.setVisibility(View.GONE);
            spinnerEdittext.setText(name);
            presenter.fetchReport("customertype", "NORMAL");



        } else if (name.equals("Prepaid")) {
            editTextActivation.setVisibility(View.GONE);
            searchCan.setVisibility(View.GONE);
            spinnerEdittext.setText(name);
            presenter.fetchReport("customertype", "PREPAID");



        } else if (name.equals("Prepaid")) {
            editTextActivation.setVisibility(View.GONE);
            searchCan.setVisibility(View.GONE);
            spinnerEdittext.setText(name);
            presenter.fetchReport("activationtype", "PREPAID");


        } else if (name.equals("Success")) {
            editTextActivation.setVisibility(View.GONE);
            searchCan.setVisibility(View.GONE);
            spinnerEdittext.setText(name);
            presenter.fetchReport("activationstatus", "ACTIVE");



        } else if (name.equals("Failed")) {
            editTextActivation.setVisibility(View.GONE);
            searchCan.setVisibility(View.GONE);
            spinnerEdittext.setText(name);
            presenter.fetchReport("activationstatus", "FAILED");

        }

    }


    @Override
    public void onActivations(JSONArray subscribers) {
        if (context != null) {
            ProgressDialogHelper.dismissProgress();
            AppUtils.hideKeyboard(context);
        }
        // Cleared first so rows from an earlier search never mix with the new result.
        activations.clear();
        for (int i = 0; i < subscribers.length(); i++) {
            try {
                ActivationDetails activationDetails = new ActivationDetails(subscribers.getJSONObject(i));
                activations.add(activationDetails);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        recyclerViewActivation.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onShowProgress(String msg) {
        if (context != null) {
            ProgressDialogHelper.toggleProgress(context, msg);
        }
    }

    @Override
    public void onDismissProgress() {
        if (context != null) {
            ProgressDialogHelper.dismissProgress();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        if (context != null) {
            if (!((Activity) context).isFinishing()) {
                AppUtils.hideKeyboard(context);
                if (errorCode == 900024) {
                    AlertHelper.showMessageDialog(context, "", errorMessage);

                } else {
                    AlertHelper.showMessageDialog(context, "Error", errorMessage);

                }
            }

        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        if (context != null) {
            AppUtils.hideKeyboard(context);
        }

        String name = adapterView.getItemAtPosition(position).toString();
        if (name.equals("Customer Id")) {
            editTextActivation.setVisibility(View.VISIBLE);
            presenter.fetchReport("customerid", editTextActivation.getText().toString());


        } else if (name.equals("New")) {
            presenter.fetchReport("activationtype", "NEW");


        } else if (name.equals("Renew")) {
            presenter.fetchReport("activationtype", "RENEW");


        } else if (name.equals("Normal")) {
            presenter.fetchReport("customertype", "NORMAL");


        } else if (name.equals("Prepaid")) {
            presenter.fetchReport("customertype", "PREPAID");


        } else if (name.equals("Success")) {
            presenter.fetchReport("activationstatus", "ACTIVE");


        } else if (name.equals("Failed")) {
            presenter.fetchReport("activationstatus", "FAILED");

        }


    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // With no item selected, the CAN input is shown again.
        editTextActivation.setVisibility(View.VISIBLE);


    }
}
