/*
 * Shows one collection record with the subscriber's details and lets the user ask for it to be
 * resent or forwarded. onCreateView binds the fields and builds an ImportPresenter with this
 * fragment as its AlertView. It then fills the fields, or, when no subscriber name is held in
 * SharedState, shows an activation error and disables both buttons. Both buttons call
 * presenter.importData with the saved mobile number, the number now in the field, the amount, a
 * request type and the reference number. The presenter answers through the AlertView callbacks,
 * and the OK in showRequestSent clears the form and adds SubscriberListFragment on top.
 */
package app.collection.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.callback.AlertView;
import app.expiry.AlertHelper;
import app.expiry.ProgressHelper;
import app.model.AgentPrefs;
import app.model.CollectionRecord;
import app.model.SharedState;
import app.presenter2.ImportPresenter;

import com.selbera.dpcollection.DummyActivity;
import com.selbera.dpcollection.R;

/**
 * The lint check is suppressed because the constructor the adapter calls takes arguments. That
 * constructor also puts billData into the arguments, so a recreated fragment, made through the
 * empty constructor, reads it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class ReportDetailFragment extends Fragment implements AlertView {

    public Button resendButton;
    public Button forwardButton;

    public EditText agentField;
    public EditText customerNameField;
    public EditText mobileField;
    public EditText paynimoIdField;
    public EditText billAmountField;
    public EditText dateTimeField;
    public EditText canField;
    public EditText billPaidDateField;
    /**
     * Request type sent by the resend button; forwardType below is sent by the forward button.
     */
    public String resendType = "R";
    public String forwardType = "F";
    public ImportPresenter presenter;
    /**
     * Read by both button listeners; it is assigned only in populateFields.
     */
    public String mobileNumber;
    public Context context;

    public CollectionRecord billData;

    public ReportDetailFragment() {
    }

    /**
     * onAttach replaces context with the host it attaches to. billData supplies the CAN, amount,
     * dates, collection time and reference number.
     */
    public ReportDetailFragment(Context context, CollectionRecord billData) {
        this.context = context;
        this.billData = billData;
        Bundle arguments = new Bundle();
        arguments.putSerializable("billData", billData);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_epos_detail, container, false);
        bindViews(view);

        // An empty SharedState.subscriberName shows the activation error and disables both buttons.
        // In that case the fields stay unfilled and mobileNumber stays null.
        if (SharedState.subscriberName.equals("")) {
            if (context != null &&
                    getActivity() != null &&
                    !getActivity().isFinishing()) {
                AlertHelper.showMessageDialog(context, context.getString(R.string.error),
                        context.getString(R.string.please_activate_the_subscriber));
            }
            resendButton.setEnabled(false);
            forwardButton.setEnabled(false);
        } else {
            populateFields();
        }

        // mobileNumber is non-null here because the buttons stay enabled only when populateFields
        // has run. Resend trims the field value: " 98 " is sent as "98".
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                presenter.importData(mobileNumber.trim(), mobileField.getText().toString().trim(), billAmountField.getText().toString(), resendType, paynimoIdField.getText().toString());
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Forward sends the field value untrimmed, so " 98 " is sent as " 98 ".
                presenter.importData(mobileNumber.trim(), mobileField.getText().toString(), billAmountField.getText().toString(), forwardType, paynimoIdField.getText().toString());
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any context given to the two-argument constructor with the host the fragment is
        // attached to.
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the record from the arguments stored by the two-argument constructor, so a
        // recreated instance gets the same data.
        billData = (CollectionRecord) getArguments().getSerializable("billData");
    }

    @Override
    public void showRequestSent(String message) {
        if (context != null &&
                getActivity() != null &&
                !getActivity().isFinishing()) {
            // setCancelable(false) on the builder below means OK is the only way to close this
            // alert.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.forword_resend_request));
            builder.setMessage(getString(R.string.paynimo_request_processed)).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            agentField.setText("");
                            customerNameField.setText("");
                            mobileField.setText("");
                            dateTimeField.setText("");
                            paynimoIdField.setText("");
                            canField.setText("");
                            dialog.cancel();

                            SubscriberListFragment subscriberListFragment = new SubscriberListFragment();
                            // The host is cast to DummyActivity to reach its support fragment
                            // manager.
                            androidx.fragment.app.FragmentTransaction ft = ((DummyActivity) context).getSupportFragmentManager().beginTransaction();

                            // add, not replace, places the list over this fragment in
                            // R.id.container, and addToBackStack(null) lets Back remove it again.
                            ft.add(R.id.container, subscriberListFragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from the presenter before the shared dialog and progress
        // indicator are cleared.
        presenter.detachView();

        if (context != null &&
                getActivity() != null &&
                !getActivity().isFinishing()) {
            AlertHelper.dismissDialog();
            ProgressHelper.hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Mixes three sources: the record gives the CAN, amount, period, paid time and reference;
     * AgentPrefs gives the agent ID; SharedState gives the name and mobile number.
     */
    public final void populateFields() {

        canField.setText(billData.getCustomerId());
        agentField.setText(AgentPrefs.getAgentId());
        customerNameField.setText(SharedState.subscriberName);
        mobileField.setText(SharedState.lastMobileNumber);
        // The int cast drops the fraction, so an amount of 249.75 is shown as 249.
        billAmountField.setText(String.valueOf((int) billData.getAmount()));
        // Example: a from date A and a to date B show as A, a tab, "to", two tabs, then B.
        dateTimeField.setText(String.format("%s\tto\t\t%s", billData.getFromDate(), billData.getToDate()));
        billPaidDateField.setText(billData.getCollectionTime());
        paynimoIdField.setText(billData.getReferenceNo());
        // Keeps the number first shown, taken from SharedState.lastMobileNumber, for both import
        // requests.
        mobileNumber = mobileField.getText().toString();
    }

    /**
     * The presenter is created inside this method, so a new one is made each time the view is
     * rebuilt.
     */
    public final void bindViews(View view) {


        agentField = (EditText) view.findViewById(R.id.edtAgent);
        billAmountField = (EditText) view.findViewById(R.id.etbillamountreport);
        customerNameField = (EditText) view.findViewById(R.id.etCustomerName);
        mobileField = (EditText) view.findViewById(R.id.edtMobileNoreport);
        paynimoIdField = (EditText) view.findViewById(R.id.paynimoID);
        canField = (EditText) view.findViewById(R.id.etCan);
        dateTimeField = (EditText) view.findViewById(R.id.edtDatetime);
        // The presenter is built with the host's context and this fragment as its view.
        presenter = new ImportPresenter(context, this);
        resendButton = (Button) view.findViewById(R.id.btResend);
        forwardButton = (Button) view.findViewById(R.id.btForword);
        billPaidDateField = (EditText) view.findViewById(R.id.etBillPaidDate);

    }
    /**
     * This callback opens AlertHelper's error dialog, while showLoading shows a progress indicator
     * with the given text. Each callback does nothing when context is null or getActivity() is null or
     * finishing.
     */
    @Override
    public void showNoInternet(Context context) {
        // Tests and uses the context parameter, not the field of the same name.
        if (context != null &&
                getActivity() != null &&
                !getActivity().isFinishing()) {
            AlertHelper.showErrorDialog(context);
        }
    }

    @Override
    public void showLoading(String message) {
        if (context != null &&
                getActivity() != null &&
                !getActivity().isFinishing()) {
            ProgressHelper.showProgress(context, message);
        }
    }

    @Override
    public void showError(String message) {
        if (context != null &&
                getActivity() != null &&
                !getActivity().isFinishing()) {
            // Errors reuse the forward/resend request title, so they share a heading with the
            // success alert.
            AlertHelper.showMessageDialog(context, context.getString(R.string.forword_resend_request), message);
        }
    }

    @Override
    public void hideLoading() {
        if (context != null &&
                getActivity() != null &&
                !getActivity().isFinishing()) {
            ProgressHelper.hideProgress();
        }
    }


}
