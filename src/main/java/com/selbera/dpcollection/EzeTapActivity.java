/*
 * Runs a single card payment through the EzeAPI library. onCreate reads name, mobile, email and
 * amount from the intent and initializes the device; a successful init starts a SALE card
 * transaction, its reply is followed by closing the device, and the close reply finishes the
 * activity. Each step reports back through onActivityResult under its own request code (10001
 * init, 10006 transaction, 10014 close), so the callbacks fix the order of steps. The outcome
 * reaches the rest of the app through the static MyApplication.transactionResult, which gets
 * whichever transaction, card and reference fields a success reply carries and is null after a
 * failure or back press.
 */
package com.selbera.dpcollection;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.model.AgentPrefs;
import app.expiry.AlertHelper;
import app.expiry.AppLogger;
import app.expiry.ProgressHelper;

import com.eze.api.EzeAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzeTapActivity extends AppCompatActivity {

    public String TAG = EzeTapActivity.class.getSimpleName();

    /**
     * Set to this in onCreate and used for every string lookup, so onActivityResult depends on
     * onCreate having run.
     */
    public Context context;
    /**
     * Sent to the SDK unchanged, as a string, under the amount key.
     */
    public String amount;
    public String name;
    public String mobileNo;
    public String email;
    public Dialog retryDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        String status = "", msg = "";
        JSONObject responseObj = null, resultObj = null, txn_object, cardDetails_object, references_object;

        // No data means the SDK returned without a reply; this counts as a device error and backs
        // out, which also clears transactionResult.
        if (data == null) {
            Toast.makeText(context, context.getString(R.string.error_ezetap_device), Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        if (data != null) {
            data.hasExtra(context.getString(R.string.response));
        }
        try {
            if (data.getStringExtra(context.getString(R.string.response)) != null) {
                responseObj = new JSONObject(data.getStringExtra(context.getString(R.string.response)));
            }

            // A reply without a response extra ends handling here, so no request-code branch runs
            // and the activity stays open.
            if (responseObj == null)
                return;

            if (responseObj.has(context.getString(R.string.status)))
                status = responseObj.getString(context.getString(R.string.status));
            if (responseObj.has(context.getString(R.string.result)) && !TextUtils.isEmpty(responseObj.getString(context.getString(R.string.result))))
                resultObj = new JSONObject(responseObj.getString(context.getString(R.string.result)));
            if (resultObj != null && resultObj.has(context.getString(R.string.message)))
                msg = resultObj.getString(context.getString(R.string.message));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            // device initialization
            case 10001:
                AppLogger.logRemoteMessage(TAG, "onActivityResult: REQUESTCODE_INIT ");

                // Init reply: success goes straight to the card transaction, fail offers retry or
                // cancel, any other status only shows msg, and an empty status shows a failure
                // toast and finishes.
                if (!TextUtils.isEmpty(status)) {
                    if (status.equalsIgnoreCase(context.getString(R.string.success))) {
                        startCardTransaction();
                    } else if (status.equalsIgnoreCase(context.getString(R.string.fail))) {

                        // The retry dialog is built only while the activity is not finishing.
                        if (getApplicationContext() != null && !isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(context.getString(R.string.Error));
                            builder.setMessage(context.getString(R.string.ezatap_initialization));
                            builder.setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retry sends the same init request again; its reply comes
                                    // back to this method under 10001.
                                    restartInitialization(EzeTapActivity.this);
                                    dialog.cancel();
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    EzeTapActivity.this.finish();
                                    dialog.cancel();
                                }
                            });

                            retryDialog = builder.create();
                            retryDialog.show();
                        }
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, TextUtils.isEmpty(msg) ? context.getString(R.string.payment_card_fail) : msg, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            // card transaction
            case 10006:
                // Only a non-empty status leads to closeDevice, and it is the close reply under
                // 10014 that finishes the activity.
                if (!TextUtils.isEmpty(status)) {
                    if (status.equalsIgnoreCase(context.getString(R.string.success_key))) {

                        // A new object replaces any earlier result, and each group is copied only
                        // if its key is present, so a success reply without txn, cardDetails or
                        // references leaves an empty object rather than null; a JSONException part
                        // way through keeps the fields put before it.
                        MyApplication.transactionResult = new JSONObject();
                        try {
                            if (resultObj != null && resultObj.has(context.getString(R.string.txn))) {
                                txn_object = resultObj.getJSONObject(context.getString(R.string.txn));
                                MyApplication.transactionResult.put("transactionid", txn_object.getString(context.getString(R.string.txn_id)));
                                MyApplication.transactionResult.put("mid",txn_object.getString(context.getString(R.string.mid)));
                            }
                            if (resultObj != null && resultObj.has(context.getString(R.string.cardDetails))) {
                                cardDetails_object = resultObj.getJSONObject(context.getString(R.string.cardDetails));
                                MyApplication.transactionResult.put("cardno", cardDetails_object.getString(context.getString(R.string.maskedCardNo)));
                                MyApplication.transactionResult.put("cardbrand" , cardDetails_object.getString(context.getString(R.string.cardBrand)));
                            }

                            if (resultObj != null && resultObj.has(context.getString(R.string.references))) {
                                references_object = resultObj.getJSONObject(context.getString(R.string.references));
                                MyApplication.transactionResult.put("referenceno", references_object.getString(context.getString(R.string.reference1)));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(context, TextUtils.isEmpty(msg) ? context.getString(R.string.payment_card_success) : msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any status other than the success key leaves transactionResult null, the
                        // same state a back press leaves.
                        MyApplication.transactionResult = null;
                        Toast.makeText(context, TextUtils.isEmpty(msg) ? context.getString(R.string.payment_card_fail) : msg, Toast.LENGTH_SHORT).show();
                    }

                    closeDevice();
                }
                break;
            // device closed
            case 10014:
                // The close reply ends the flow whatever its status.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; clearing the result after it means a
        // payment left by back press leaves null.
        super.onBackPressed();

        MyApplication.transactionResult = null;
        EzeTapActivity.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eze_tap);

        context = this;

        if(getIntent() !=null){

            name = getIntent().getStringExtra(getString(R.string.name));
            mobileNo = getIntent().getStringExtra(getString(R.string.mobileNo));
            email = getIntent().getStringExtra(getString(R.string.email_key));
            amount = getIntent().getStringExtra(getString(R.string.amount));
        }
        initializeDevice();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (!isFinishing()) {

            AlertHelper.dismissDialog();
            ProgressHelper.hideProgress();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void closeDevice() {
        EzeAPI.close(EzeTapActivity.this, 10014);
    }

    /**
     * Builds the SALE request from customer details, a reference made from the current time in
     * milliseconds followed by the agent id, two additional references, zero cashback and tip, and
     * the amount string from the intent.
     */
    public final void startCardTransaction() {
        JSONObject requestObject = new JSONObject();
        JSONObject options_object = new JSONObject();
        JSONObject reference_object = new JSONObject();
        JSONObject cuatomer_object = new JSONObject();
        try {

            // With Android's JSONObject, putting a null value removes the key, so an extra missing
            // from the intent is simply left out of the customer object.
            cuatomer_object.put(getString(R.string.name), name);
            cuatomer_object.put(getString(R.string.mobileNo), mobileNo);
            cuatomer_object.put(getString(R.string.email_key), email);

            AgentPrefs.loadAgentPrefs(context);
            // The agent prefs are loaded just before the id is read; for example, a time of 1234
            // and agent id 42 give reference1 "123442".
            String reference1 = String.valueOf(System.currentTimeMillis())+ AgentPrefs.getAgentId();
            AppLogger.logRemoteMessage(TAG,"reference1 = "+reference1);

            reference_object.put(getString(R.string.reference1), reference1);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(getString(R.string.addRef_xx1));
            jsonArray.put(getString(R.string.addRef_xx2));
            reference_object.put(getString(R.string.additionalReferences), jsonArray);

            options_object.put(getString(R.string.amountCashback), 0.00);
            options_object.put(getString(R.string.amountTip), 0.00);
            options_object.put(getString(R.string.references), reference_object);
            options_object.put(getString(R.string.customer), cuatomer_object);

            requestObject.put(getString(R.string.amount), amount);
            requestObject.put(getString(R.string.mode), "SALE");
            requestObject.put("options", options_object);

            // The reply arrives in onActivityResult under request code 10006.
            EzeAPI.cardTransaction(context, 10006, requestObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the init JSON from string-resource key and value pairs; a JSONException is only
     * logged, and the init is still sent with whatever was put before it.
     */
    public final void initializeDevice() {

        JSONObject initJson = new JSONObject();
        try {
            initJson.put(getString(R.string.demo_app_key), getString(R.string.demo_app_key_value));
            initJson.put(getString(R.string.product_app_key), getString(R.string.product_app_key_value));
            initJson.put(getString(R.string.merchantName), getString(R.string.prod_merchantname));
            initJson.put(getString(R.string.userName), getString(R.string.prod_username));
            initJson.put(getString(R.string.appMode), getString(R.string.prod_app_mode));
            initJson.put(getString(R.string.currencyCode), getString(R.string.currency_mode));
            initJson.put(getString(R.string.captureSignature), "false");
            initJson.put("", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EzeAPI.initialize(context, 10001, initJson);

    }

    /**
     * Static entry used by the retry button; it re-runs initializeDevice on the given activity.
     */
    public static void restartInitialization(EzeTapActivity activity){

        activity.initializeDevice();
    }
}
