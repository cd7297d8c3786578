package com.selbera.dpcollection.fragments;

import a.l.a.c_2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.expiry.AlertHelper;

import com.selbera.dpcollection.R;

/**
 * Offers the search types as tappable labels. Each tap passes a fixed label to the listener and
 * then calls v0(). These labels must match ActivationReport's comparisons exactly.
 */
public class MyDialogFragment extends a.l.a.c_2 {
    public TextView customerID;
    public TextView serachfailure;

    public TextView success;
    public TextView searchNew;
    public TextView searchRenew;
    public TextView searchNormal;

    public TextView prepaid;
    public TextView title;



    public SearchTypeListener listener;

    /**
     * Here the superclass call comes first, and then the shared alert is dismissed while o() is
     * present and not finishing.
     */
    @Override
    public void Y() {
        super.Y();
        if (o() != null && !o().isFinishing()) {
            AlertHelper.dismissDialog();

        }
    }

    public interface SearchTypeListener {

        void onSearchTypeSelected(String name);
    }

    /**
     * The listener is not null-checked on tap, so this must be called before any option is tapped.
     */
    public void setListener(SearchTypeListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog n(Bundle savedInstanceState) {

        a.b.k.c_2.a_2 builder = new a.b.k.c_2.a_2(v(), R.style.AppTheme_Dialog);
        View myView =  View.inflate(v(), R.layout.dailog, null);
        ButterKnife.bind(this, myView);

        customerID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Customer Id");

                v0();

            }
        });
        serachfailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Failed");

                v0();

            }
        });


        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Success");

                v0();
            }
        });

        searchNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("New");

                v0();
            }
        });

        searchRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Renew");

                v0();
            }
        });


        prepaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Prepaid");

                v0();
            }
        });
        searchNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchTypeSelected("Normal");

                v0();
            }
        });



        // The title and the inflated option view are both set before builder.a() produces the
        // returned dialog.
        builder.b("Select Search Type");

        builder.b(myView);
        return builder.a();
    }
}
