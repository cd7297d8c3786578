/*
 * Starts a payment for one collection and reports the outcome to a MessageListener. startPayment
 * stores the collection, customer and amount, reloads agent preferences so the currency and agent
 * id are current, and sends a PaymentRequest with this presenter as the callback. A usable
 * reference from the result is passed on through onReferenceNumber.
 */
package app.presenter;

import android.content.Context;

import app.agent.api.PaymentRequest;
import app.callback.MessageView;
import app.expiry.AppLogger;
import app.model.AgentPrefs;

import com.selbera.dpcollection.R;

public class PaymentPresenter implements MessageView, PaymentRequest.PaymentCallback {
    public Context context;
    public MessageListener listener;
    public float amount;
    public String customerId;

    public String collectionId;

    public PaymentPresenter(Context context, MessageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startPayment(String collectionId, String customerId, float amount) {

        this.collectionId=collectionId;
        AppLogger.logRemoteMessage(PaymentPresenter.class.getSimpleName(), "Collectionid" + this.collectionId);
        this.customerId=customerId;
        this.amount=amount;
        // Reloading replaces any unsaved values in AgentPrefs with the stored ones before the
        // currency and agent id are read.
        AgentPrefs.loadAgentPrefs(context);
        StringBuilder transactionRef = new StringBuilder();
        // The reference is the current time in milliseconds followed by the agent id:
        // 1234567890123 and "A7" give "1234567890123A7". A null agent id appends the text "null".
        transactionRef.append(System.currentTimeMillis()).append(AgentPrefs.getAgentId());
        // The amount is sent as float text, so 150f becomes "150.0"; the same reference string
        // appears twice in the argument list.
        new PaymentRequest(context, this, "YOUR_MERCHANT_ID", collectionId, customerId, amount + "", AgentPrefs.currency, "Bill Payable", transactionRef.toString(), "SAMPLE BROADCAST CO",
                "",
                "contactno", "",
                transactionRef.toString(),
                "", "customerno", "", "", "", "", "",
                "",
                "", "9000000000").send();
    }

    @Override
    public void onResendResult(String title, String message) {
    }

    @Override
    public void onResult(String paymentid, String clientrefid) {
        // A clientrefid of "0" means no reference, and the listener is not called. A null
        // clientrefid still reaches the listener.
        if (!"0".equals(clientrefid))
            listener.onReferenceNumber(clientrefid);

    }

    @Override
    public void onError(String errorMessage) {
        // The request's own message is dropped in favour of a fixed resource string.
        listener.showError(context.getString(R.string.paynimo_error_respoding));

    }

    @Override
    public void onNoInternet(Context context) {
        listener.showNoInternet(context);
    }


}
