/*
 * Collects the old, new and confirmed password, checks them on the device, and sends a
 * PasswordRequest with this fragment as its callback. The submit listener runs its checks in a
 * fixed order and shows one error for the first check that fails. Only when every check passes
 * does it show a progress indicator, start the request and clear the three fields. The request
 * reports back through onPasswordChanged or onPasswordChangeError. Each of these hides the
 * progress indicator and shows a dialog whose OK button starts another activity and finishes the
 * current one. The context field is set in onAttach and used for string lookups, dialogs and the
 * request.
 */
package app.collection.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.agent.api.LoginRequest;
import app.agent.api.PasswordRequest;
import app.expiry.AlertHelper;
import app.expiry.ProgressHelper;

import com.selbera.dpcollection.DummyActivity;
import com.selbera.dpcollection.R;
import com.selbera.dpcollection.SplashScreen;

public class ChangePasswordFragment extends Fragment implements PasswordRequest.PasswordCallback {

    /**
     * Set in onAttach and not set back to null anywhere in this class; the validation messages,
     * the progress text and the request all read it.
     */
    public Context context;
    public EditText oldPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    public Button submitButton;
    /**
     * Holds the alert last built by showInvalidAgentDialog or showDialog; each call overwrites the
     * previous one.
     */
    public Dialog dialog;
    /**
     * Null until the first submit that passes every check; each later passing submit replaces it
     * with a new request.
     */
    public PasswordRequest passwordRequest;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the host call onCreateOptionsMenu and onOptionsItemSelected here; both only defer
        // to Fragment's defaults.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_password, container, false);

        oldPasswordField = (EditText) view.findViewById(R.id.etOldPasswd);
        newPasswordField = (EditText) view.findViewById(R.id.etNewPasswd);
        confirmPasswordField = (EditText) view.findViewById(R.id.etNewPasswd2);
        submitButton = (Button) view.findViewById(R.id.btSubmit);

        // The checks stop at the first failure, so only one message is shown. Example: old "abc",
        // new "abc", confirm "abc" passes all three blank checks and then fails the equality
        // check, showing R.string.newpass_diiferent.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // to check field is blank or not
                if (!(isNotBlank(oldPasswordField.getText().toString()))) {
                    AlertHelper.showMessageDialog(context, context.getString(R.string.error), context.getString(R.string.old_password_invalid));
                }
                // to check field is blank or not
                else if (!(isNotBlank(newPasswordField.getText().toString()))) {
                    AlertHelper.showMessageDialog(context, context.getString(R.string.error), context.getString(R.string.new_password_invalid));
                }
                // to check field is blank or not
                else if (!(isNotBlank(confirmPasswordField.getText().toString()))) {
                    AlertHelper.showMessageDialog(context, context.getString(R.string.error), context.getString(R.string.confirmed_password_invalid));
                }

                // to check old password is equal to new password
                else if (oldPasswordField.getText().toString().contentEquals(newPasswordField.getText().toString())) {
                    AlertHelper.showMessageDialog(context, context.getString(R.string.error), context.getString(R.string.newpass_diiferent));
                }
                // to check new password matches with confirmed password
                else if (!newPasswordField.getText().toString().contentEquals(confirmPasswordField.getText().toString())) {
                    if (context != null)
                        AlertHelper.showMessageDialog(context, context.getString(R.string.error), context.getString(R.string.confirmed_password_invalid));
                } else {
                    if (context != null)
                        ProgressHelper.showProgress(getActivity(), context.getString(R.string.progress));
                    // The request is kept in passwordRequest so that onDestroy can cancel it if it is still
                    // pending.
                    passwordRequest = new PasswordRequest(context, ChangePasswordFragment.this, oldPasswordField.getText().toString(), newPasswordField.getText().toString());
                    // The old and new strings were read from the fields before this call, so
                    // clearing the fields below does not change what the request was given.
                    passwordRequest.changePassword();
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");

                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * @param field from UI
     * @return true when the field contains a non-blank value
     */
    public final boolean isNotBlank(String field) {
        // Example: null gives false, "   " trims to "" and gives false, and " a " gives true.
        boolean flag = true;
        if (field == null || field.trim().isEmpty())
            flag = false;
        return flag;
    }

    /**
     * shown when the agent id or password is incorrect; OK returns to the splash screen
     */
    public final void showInvalidAgentDialog() {
        // Nothing is shown when getActivity() is null or finishing. The built dialog is kept in the dialog
        // field.
        if (getActivity() != null && !getActivity().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(context.getString(R.string.error));
            builder.setMessage(context.getString(R.string.invalide_agent_details));

            // OK cancels the alert, starts SplashScreen and finishes the host activity, so the
            // user leaves this screen.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent(context, SplashScreen.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared dialog and progress indicator are only cleared while the host activity is
        // still live; when it is finishing, this step is skipped.
        if (context != null &&
                getActivity() != null && !getActivity()
                .isFinishing()) {
            AlertHelper.dismissDialog();
            ProgressHelper.hideProgress();
        }

        // Cancels any pending password request, so no result arrives after onDestroy has run.
        if (passwordRequest != null) {
            passwordRequest.cancelRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress indicator when the fragment stops while its activity is not
        // finishing, for example when another screen covers it during a pending request.
        if (context != null &&
                getActivity() != null && !getActivity()
                .isFinishing()) {
            ProgressHelper.hideProgress();
        }
    }

    @Override
    public void onPasswordChanged() {
        // Progress is hidden first, then the success dialog opens; its OK starts DummyActivity and
        // finishes the host.
        if (context != null &&
                getActivity() != null && !getActivity()
                .isFinishing()) {
            ProgressHelper.hideProgress();
        }
        showDialog(context.getString(R.string.success), context.getString(R.string.your_password_successfully));
    }

    /**
     * Left empty; the only request this fragment starts is changePassword.
     */
    @Override
    public void onPasswordReset() {

    }

    @Override
    public void onResetError(int errorCode, String message) {

    }

    @Override
    public void onPasswordChangeError(int errorCode, String message) {
        if (context != null &&
                getActivity() != null && !getActivity()
                .isFinishing()) {
            ProgressHelper.hideProgress();
        }
        // Either login code from LoginRequest leads to the invalid-agent dialog and back to the
        // splash screen; any other code shows the message it came with in an error dialog.
        if (errorCode == LoginRequest.LOGIN_ERROR_CODE || errorCode == LoginRequest.LOGIN_RETRY_CODE) {
            showInvalidAgentDialog();
        } else {
            if (context != null &&
                    getActivity() != null && !getActivity()
                    .isFinishing()) {
                AlertHelper.showMessageDialog(context, getString(R.string.error), message);
            }
        }
    }

    /**
     * @param title   title of alert
     * @param message message of alert
     *                shows the alert; OK opens DummyActivity with activity type 1
     */
    public final void showDialog(String title, String message) {
        // The dialog is skipped entirely when getActivity() is null or finishing. OK closes it before
        // DummyActivity is started.
        if (getActivity() != null && !getActivity()
                .isFinishing()) {
            // The builder uses the host activity, which the check above has just confirmed is
            // present and not finishing.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent(context, DummyActivity.class);
                    intent.putExtra("activity_type", 1);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }


}
