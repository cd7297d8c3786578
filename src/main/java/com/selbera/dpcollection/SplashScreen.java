/*
 * The activity implements the version, login and password callbacks itself, so each network result
 * returns to this screen. On creation it loads the stored agent preferences, asks for the
 * phone-state permission and starts the version check without waiting for the permission answer. A
 * successful login opens DummyActivity with activity_type 1 and finishes the launcher. Failures
 * are shown in a message dialog.
 */
package com.selbera.dpcollection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.agent.api.LoginRequest;
import app.agent.api.PasswordRequest;
import app.agent.api.VersionCheck;
import app.expiry.AlertHelper;
import app.expiry.DeviceUtil;
import app.expiry.ProgressHelper;
import app.model.AgentPrefs;

/**
 * The launcher: checks the app version, signs the agent in with the password and opens the
 * subscriber list. The contact number is the device's, else the one stored at the last login.
 * Forgot password asks the server to reset it. Without the phone-state permission, which reads
 * the device's number, it asks for it first.
 */
public class SplashScreen extends AppCompatActivity implements View.OnClickListener,
        VersionCheck.VersionCallback, LoginRequest.LoginCallback, PasswordRequest.PasswordCallback {

    private EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        passwordField = findViewById(R.id.etPassword);
        findViewById(R.id.btSignin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        AgentPrefs.loadAgentPrefs(this);
        // The permission dialog is asynchronous, so the version check below runs at once whatever
        // the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
        }
        new VersionCheck(this, this).checkVersion();
    }

    @Override
    public void onClick(View view) {
        // Only the sign-in button and the forgot-password link are registered, so every other
        // click is the reset request.
        if (view.getId() == R.id.btSignin) {
            String contactNo = DeviceUtil.getPhoneNumber(this);
            // When the device reports no number, the contact number stored at the last login is
            // sent instead.
            if (TextUtils.isEmpty(contactNo)) {
                contactNo = AgentPrefs.getContactNo();
            }
            // The progress dialog is closed only by onLoginSuccess or onLoginError.
            ProgressHelper.showProgress(this, getString(R.string.progress));
            new LoginRequest(this, this, contactNo, passwordField.getText().toString()).requestLogin();
        } else {
            new PasswordRequest(this, this).resetPassword();
        }
    }

    /**
     * A newer version is announced; a mandatory one also takes the login form away.
     */
    @Override
    public void onVersion(int versionCode, boolean mandatory) {
        try {
            // Only a strictly higher code matters: with server code 12 and installed 11 the dialog
            // shows; with 11 and 11 nothing happens.
            if (versionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                if (mandatory) {
                    findViewById(R.id.rltLogin).setVisibility(View.GONE);
                }
                AlertHelper.showMessageDialog(this, getString(R.string.alert), getString(R.string.new_version));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the dialog is not shown and the form stays usable.
            e.printStackTrace();
        }
    }

    /**
     * Errors reported here are ignored, and the form stays as it is.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
    }

    @Override
    public void onLoginSuccess() {
        ProgressHelper.hideProgress();
        Intent intent = new Intent(this, DummyActivity.class);
        intent.putExtra("activity_type", 1);
        startActivity(intent);
        // Finishing keeps Back from returning to the login form.
        finish();
    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        ProgressHelper.hideProgress();
        AlertHelper.showMessageDialog(this, getString(R.string.Error), errorMessage);
    }

    @Override
    public void onPasswordReset() {
        AlertHelper.showMessageDialog(this, getString(R.string.success), getString(R.string.password_reset_sent));
    }

    @Override
    public void onResetError(int errorCode, String errorMessage) {
        AlertHelper.showMessageDialog(this, getString(R.string.Error), errorMessage);
    }

    /**
     * Password changes are never started from this screen, so these two do nothing.
     */
    @Override
    public void onPasswordChanged() {
    }

    @Override
    public void onPasswordChangeError(int errorCode, String errorMessage) {
    }
}
