/*
 * Checks the input for a resend or forward request and hands valid requests to PaymentRequest,
 * with this presenter as the callback. Validation failures and request outcomes reach the
 * DialogListener as display strings read from resources. Resend (type "R") is allowed only to the
 * number used last time, and forward (type "F") only to a different number.
 */
package app.presenter;

import android.content.Context;

import app.agent.api.PaymentRequest;
import app.callback.DialogHandler;
import app.expiry.AppUtils;

import com.selbera.dpcollection.R;

public class OtpPresenter implements DialogHandler, PaymentRequest.PaymentCallback {
    public Context context;
    public DialogListener listener;

    public OtpPresenter(Context context, DialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown. The length
     * check comes after isValidString, so mobile_number is non-null there. request_type must be
     * non-null.
     */
    public void validateAndSendOtp(String last_mobile, String mobile_number, String amount, String request_type, String reference_no) {

        if (!AppUtils.isValidString(reference_no)) {
            listener.showError(context.getString(R.string.paynimmoid_error));
        } else if (!AppUtils.isValidString(mobile_number)) {
            listener.showError(context.getString(R.string.mobilenumber_error));
        } else if (!AppUtils.isValidString(amount)) {
            listener.showError(context.getString(R.string.billamount_error));
        } else if (mobile_number.length() < 10) {
            listener.showError(context.getString(R.string.error_msg_valid_mobile_number));
        } else {

            // A request_type other than "R" or "F" passes validation but starts no request and
            // shows nothing. last_mobile must be non-null at this point.
            if (request_type.equals("R")) {
                if (last_mobile.contentEquals(mobile_number)) {
                    // The version "1.0" and the merchant id are fixed values, and the last two
                    // arguments are empty.
                    new PaymentRequest(context, this, "1.0", "YOUR_MERCHANT_ID", reference_no, mobile_number, request_type, "", "");
                } else {
                    listener.showError(context.getString(R.string.error_msg_resend));
                }
            }
            if (request_type.equals("F")) {
                if (last_mobile.contentEquals(mobile_number)) {
                    // Forwarding to the number that already received the request is refused.
                    listener.showError(context.getString(R.string.error_msg_forword));
                } else {
                    new PaymentRequest(context, this, "1.0", "YOUR_MERCHANT_ID", reference_no, mobile_number, request_type, "", "");
                }
            }

        }

    }


    @Override
    public void onResendResult(String title, String message) {
        // The title and message from the request are ignored; the user always sees the same
        // resource string.
        listener.showRequestSent(context.getString(R.string.Requesnt_sent));

    }


    @Override
    public void onError(String error) {

        listener.showError(error);
    }


    @Override
    public void onNoInternet(Context context) {
        // Uses the Context supplied by the request, not the presenter's own field.
        listener.showNoInternet(context);
    }

    @Override
    public void onResult(String title, String message) {

    }
}
