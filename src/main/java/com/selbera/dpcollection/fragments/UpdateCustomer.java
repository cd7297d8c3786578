/*
 * Two-step editing of a subscriber profile. getDetails looks up the entered id;
 * onSubscriberReceived switches from the lookup panel to the edit panel, keeps the reply in
 * customerDetails and fills the fields from it. upDate compares the fields with that stored reply
 * and calls saveChanges only when something differs. Both update callbacks return to the lookup
 * panel with every field cleared. The update is keyed on subscriberId from the lookup reply, so a
 * save needs a lookup that returned "subscriberid" first.
 */
package com.selbera.dpcollection.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import app.agent.api.ProfileUpdateRequest;
import app.agent.api.SubscriberRequest;
import app.expiry.AlertHelper;
import app.expiry.AppUtils;
import app.expiry.ProgressDialogHelper;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCustomer extends Fragment implements SubscriberRequest.SubscriberCallback, ProfileUpdateRequest.ProfileUpdateCallback {
    public Context context;
    public EditText etModifyCustomerId;
    public RelativeLayout rltPart_modify;
    public EditText etFname;
    public LinearLayout lltPartModify;
    public EditText etLname;
    public EditText etLandLine;
    public EditText etMobile;
    public EditText etEmailModify;
    public EditText etAddhar;
    public Button btCancel;
    public Button btUpdate;
    public EditText etManme;

    /**
     * Starts empty, so before any lookup every optString in upDate returns empty text.
     */
    public JSONObject customerDetails = new JSONObject();
    /**
     * Stays null until a lookup reply contains "subscriberid"; saveChanges sends whatever value it
     * holds.
     */
    public String subscriberId;
    public EditText etSubscriberId;
    public SubscriberRequest fetchTask;
    public ProfileUpdateRequest updateTask;

    public UpdateCustomer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_customer, container, false);
        ButterKnife.bind(this, rootView);
        // Inflate the layout for this fragment
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialog cleanup runs only while the activity is alive; both pending requests are
        // cancelled whether or not it is.
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            AlertHelper.dismissDialog();
            ProgressHelper.hideProgress();
        }
        if (fetchTask != null) {
            fetchTask.cancelRequest();
        }
        if (updateTask != null) {
            updateTask.cancelRequest();
        }
    }

    public void cancelUpdate() {
        // Returns to the lookup panel and clears the inputs; customerDetails and subscriberId keep
        // the values from the last lookup.
        lltPartModify.setVisibility(View.VISIBLE);
        rltPart_modify.setVisibility(View.GONE);
        etEmailModify.setText("");
        etMobile.setText("");
        etLandLine.setText("");
        etAddhar.setText("");
        etFname.setText("");
        etLname.setText("");
        etManme.setText("");
        etModifyCustomerId.setText("");
    }

    public void getDetails() {
        // When AppUtils.isValidString rejects the trimmed id, the hint text is shown as an error
        // and no request is started.
        if (AppUtils.isValidString(etModifyCustomerId.getText().toString().trim())) {
            if (context != null)
                ProgressDialogHelper.toggleProgress(context, context.getString(R.string.fetching_details_progress));
            // The id is trimmed and upper-cased for the lookup, while etSubscriberId later shows it
            // as typed.
            fetchTask = new SubscriberRequest(context, this, etModifyCustomerId.getText().toString().trim().toUpperCase());
            fetchTask.fetchSubscriber();
        } else {
            if (context != null && getActivity() != null && !getActivity().isFinishing()) {
                AlertHelper.showMessageDialog(context, "Error", context.getString(R.string.can_hint));
            }
        }
    }

    public void upDate() {
        try {
            // The comparison is exact, so any change in spacing or case counts as an edit. A key
            // missing from the lookup reply compares as empty text.
            if (etEmailModify.getText().toString().equals(customerDetails.optString("email")) && etMobile.getText().toString().equals(customerDetails.optString("mobilephone")) && etLandLine.getText().toString().equals(customerDetails.optString("homephone")) && etAddhar.getText().toString().equals(customerDetails.optString("aadhar")) && etFname.getText().toString().equals(customerDetails.optString("fname")) && etLname.getText().toString().equals(customerDetails.optString("lname"))) {
                // The middle name is checked on its own: when the reply has "mname", the field
                // must match it exactly, and when it does not, any non-empty text counts as a
                // change, e.g. typing "K" leads to a save.
                if (customerDetails.has("mname")) {
                    if (etManme.getText().toString().equals(customerDetails.getString("mname"))) {
                        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
                            AlertHelper.showMessageDialog(context, "Error", "Nothing to update");
                        }
                    } else {
                        saveChanges();
                    }
                } else {
                    if (!etManme.getText().toString().isEmpty()) {
                        saveChanges();
                    } else {
                        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
                            AlertHelper.showMessageDialog(context, "Error", "Nothing to update");
                        }
                    }
                }
            } else {
                saveChanges();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveChanges() {
        // All seven fields are sent exactly as typed, untrimmed, along with the subscriberId taken
        // from the lookup.
        ProgressDialogHelper.toggleProgress(context, context.getString(R.string.saving));
        updateTask = new ProfileUpdateRequest(context, this, subscriberId, etEmailModify.getText().toString(), etMobile.getText().toString(), etLandLine.getText().toString(), etAddhar.getText().toString(), etFname.getText().toString(), etLname.getText().toString(), etManme.getText().toString());
        updateTask.updateProfile();
    }

    @Override
    public void onSubscriberReceived(JSONObject details) {
        // Switches to the edit panel before the fields are filled.
        lltPartModify.setVisibility(View.GONE);
        rltPart_modify.setVisibility(View.VISIBLE);
        customerDetails = details;
        Log.e("result", "success");
        if (context != null)
            ProgressDialogHelper.dismissProgress();
        try {
            // Shows the id as the user typed it, not trimmed or upper-cased as it was for the
            // lookup.
            etSubscriberId.setText(etModifyCustomerId.getText().toString());
            // Each field is set only when its key is present; a missing key leaves whatever text
            // that field already held.
            if (details.has("subscriberid") && details.getString("subscriberid") != null) {
                subscriberId = details.getString("subscriberid");
            }
            if (details.has("email") && details.getString("email") != null) {
                etEmailModify.setText(details.getString("email"));
            }
            if (details.has("mobilephone") && details.getString("mobilephone") != null) {
                etMobile.setText(details.getString("mobilephone"));
            }
            if (details.has("aadhar") && details.getString("aadhar") != null) {
                etAddhar.setText(details.getString("aadhar"));
            }
            if (details.has("fname") && details.getString("fname") != null) {
                etFname.setText(details.getString("fname"));
            }
            if (details.has("lname") && details.getString("lname") != null) {
                etLname.setText(details.getString("lname"));
            }
            if (details.has("mname") && details.getString("mname") != null) {
                etManme.setText(details.getString("mname"));
            }
            if (details.has("homephone") && details.getString("homephone") != null) {
                etLandLine.setText(details.getString("homephone"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubscriberError(int failureCode, String failureMsg) {
        // The progress is dismissed and the input cleared only while the activity is alive.
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            ProgressDialogHelper.dismissProgress();
            AlertHelper.showMessageDialog(context, "Error", failureMsg);
            etModifyCustomerId.setText("");
        }
    }

    @Override
    public void onProfileUpdated(JSONObject profile) {
        if (context != null)
            ProgressDialogHelper.dismissProgress();
        try {
            // The success dialog appears only when both "status" and "success" keys are present,
            // e.g. "Modification is\tX\tfor\tY"; the reset below runs either way.
            if (profile.has("status") && profile.getString("status") != null) {
                if (profile.has("success") && profile.getString("success") != null) {
                    if (context != null && getActivity() != null && !getActivity().isFinishing()) {
                        AlertHelper.showMessageDialog(context, "Success", "Modification is\t" + profile.getString("status") + "\tfor\t" + profile.getString("success"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rltPart_modify.setVisibility(View.GONE);
        lltPartModify.setVisibility(View.VISIBLE);
        etModifyCustomerId.setText("");
        etEmailModify.setText("");
        etMobile.setText("");
        etLandLine.setText("");
        etAddhar.setText("");
        etFname.setText("");
        etLname.setText("");
        etManme.setText("");
    }

    @Override
    public void onProfileError(int code, String reason) {
        if (context != null && getActivity() != null && !getActivity().isFinishing()) {
            ProgressDialogHelper.dismissProgress();
            AlertHelper.showMessageDialog(context, "Error", reason);
        }
        // A failed update resets the screen just as a successful one does, so the user must look
        // the subscriber up again.
        rltPart_modify.setVisibility(View.GONE);
        lltPartModify.setVisibility(View.VISIBLE);
        etModifyCustomerId.setText("");
        etEmailModify.setText("");
        etMobile.setText("");
        etLandLine.setText("");
        etAddhar.setText("");
        etFname.setText("");
        etLname.setText("");
        etManme.setText("");
    }
}
