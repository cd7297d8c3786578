/*
 * Lets the user enter a customer id and send a retrack request for it, with a progress dialog
 * shown until RetrackRequest reports back. The retrack button reads the trimmed input and calls
 * submitRetrack, and the request answers through onRetrackSuccess or onError. Both callbacks hide
 * the progress and show a message, and success also clears the input. The cancel button clears the
 * input; onStop and onDestroy close the progress, and onDestroy also cancels the request held.
 */
package app.collection.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.agent.api.RetrackRequest;
import app.expiry.AlertHelper;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.R;

import org.json.JSONObject;

public class RetrackFragment extends Fragment implements View.OnClickListener, RetrackRequest.RetrackCallback {

    /**
     * Closes the alert and progress only while the host is present and not finishing, then cancels
     * the requests of the last RetrackRequest created, if there is one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AlertHelper.dismissDialog();
                ProgressHelper.hideProgress();
            }
        }
        if (retrackRequest != null) {
            retrackRequest.cancelRequests();
        }
    }

    //UI Variables
    public EditText customerIdInput;
    public Button cancelButton, retrackButton;
    public View rootView;

    //Data Variables
    public RetrackRequest retrackRequest;
    /**
     * Set from the input on each retrack click and read by submitRetrack. It is null again after
     * clearInput.
     */
    public String customerId = null;

    //other variables
    public Context context;

    public RetrackFragment() {
        super();
    }

    /* Overriding Fragment methods */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the listeners are set, and both buttons report to this fragment's
        // onClick.
        rootView = inflater.inflate(R.layout.fragment_retrack, container, false);
        bindViews(rootView);
        cancelButton.setOnClickListener(this);
        retrackButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context cntxt) {
        super.onAttach(cntxt);
        context = cntxt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ProgressHelper.hideProgress();
            }
        }

    }

    /* Overriding RetrackCallback Methods
      ********************************************** */

    @Override
    public void onRetrackSuccess(JSONObject result) {
        // The input is cleared even when the host is finishing and no message is shown.
        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ProgressHelper.hideProgress();
                AlertHelper.showMessageDialog(context, context.getString(R.string.success), context.getString(R.string.success_retrack));
            }
        }
        clearInput();
    }

    @Override
    public void onError(int statusCode, String message) {

        if (context != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ProgressHelper.hideProgress();
                AlertHelper.showMessageDialog(context, context.getString(R.string.error), message);
           }
               }
    }

    @Override
    public void onClick(View v) {

        // Any other view that routes its clicks here only hides the keyboard.
        switch (v.getId()) {
            case R.id.btCancel:
                clearInput();
                break;

            case R.id.btRetrack:
                // The input is trimmed, so one made only of spaces counts as empty and shows the
                // customer-id error instead of sending.
                customerId = customerIdInput.getText().toString().trim();
                if (!TextUtils.isEmpty(customerId)) {
                    submitRetrack();
                } else {
                    if (context != null) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                        AlertHelper.showMessageDialog(context, context.getString(R.string.error), getString(R.string.error_cusomterid));
                    }
                }
                }
                break;

            default:
                hideKeyboard();
                break;
        }
    }

    //Clears all entry Views on the fragment
    public final void clearInput() {
        customerId = null;
        customerIdInput.setText("");
    }

    //submit retrack details
    public final void submitRetrack() {
        // No context check here. It is reached only from a click, and the progress is hidden in
        // the callbacks or in onStop.
        ProgressHelper.showProgress(context, context.getString(R.string.pg_retrack));
        // Keeps the request so that onDestroy can cancel it. A second click replaces it with a new
        // request.
        retrackRequest = new RetrackRequest(context, this, customerId);
        retrackRequest.retrack();
    }

    //Binds all views
    public void bindViews(View view) {
        customerIdInput = (EditText) view.findViewById(R.id.etCan);

        cancelButton = (Button) view.findViewById(R.id.btCancel);
        retrackButton = (Button) view.findViewById(R.id.btRetrack);
    }

    public void hideKeyboard() {
            // Only when a view has focus
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
                }

    }
}
