/*
 * Builds a themed alert dialog listing the search types and reports the tapped one to a
 * SearchTypeListener. The caller creates the fragment, calls setListener and then shows it.
 * onCreateDialog inflates the dailog layout, binds its views through MyDialogFragment_ViewBinding
 * and attaches one click handler per option.
 */
package com.selbera.dpcollection.fragments;

import androidx.fragment.app.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.expiry.AlertHelper;

import com.selbera.dpcollection.R;

/**
 * Offers the search types as tappable labels. Each tap passes a fixed label to the listener and
 * then calls dismiss(). These labels must match ActivationReport's comparisons exactly.
 */
public class MyDialogFragment extends androidx.fragment.app.DialogFragment {
    public TextView customerID;
    public TextView serachfailure;

    public TextView success;
    public TextView searchNew;
    public TextView searchRenew;
    public TextView searchNormal;

    public TextView prepaid;
    public TextView title;



    /**
     * Must be set through setListener before the dialog is shown, because every option handler
     * calls it directly and a null listener throws on the first tap.
     */
    public SearchTypeListener listener;

    /**
     * Here the superclass call comes first, and then the shared alert is dismissed while getActivity() is
     * present and not finishing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertHelper.dismissDialog();

        }
    }

    public interface SearchTypeListener {

        void onSearchTypeSelected(String name);
    }

    /**
     * Stores the callback used by every option; a later call replaces the earlier one.
     */
    public void setListener(SearchTypeListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The builder uses getContext(), so the fragment must be attached when the dialog is
        // created.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.AppTheme_Dialog);
        View myView =  View.inflate(getContext(), R.layout.dailog, null);
        // Binding must come before the listener setup below, which dereferences every option
        // field.
        ButterKnife.bind(this, myView);

        customerID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), so the receiving fragment handles the choice
                // while the dialog is still up.
                listener.onSearchTypeSelected("Customer Id");

                dismiss();

            }
        });
        // The serachfailure view reports "Failed", which ActivationReport maps to activationstatus
        // FAILED.
        serachfailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Failed");

                dismiss();

            }
        });


        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Success");

                dismiss();
            }
        });

        searchNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("New");

                dismiss();
            }
        });

        searchRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Renew");

                dismiss();
            }
        });


        prepaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Prepaid");

                dismiss();
            }
        });
        searchNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Normal");

                dismiss();
            }
        });



        // The title and the inflated option view are both set before builder.create() produces the
        // returned dialog.
        builder.setTitle("Select Search Type");

        builder.setView(myView);
        return builder.create();
    }
}
