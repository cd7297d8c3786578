/*
 * Sends payment and notification-resend calls to a SOAP gateway through ksoap2, running the
 * network work on an AsyncTask and reporting back through PaymentCallback. The constructor used
 * picks the mode: the long one sets isPayment and waits for send(), while the short one sets
 * isResend and starts the task at once. In payment mode the pipe-joined record goes out. The
 * pipe-separated reply is then parsed into referenceNo, extraInfo, extraInfo2 and the static
 * requestId, and a status query is sent with that id. doInBackground writes the outer fields on a
 * worker thread, and onPostExecute reads them on the UI thread to choose between onResult,
 * onResendResult and onError.
 */
package app.agent.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selbera.dpcollection.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import app.expiry.AppLogger;
import app.expiry.AppUtils;

public class PaymentRequest {

    public String tag = PaymentRequest.class.getSimpleName();
    public Context context;
    public PaymentCallback callback;
    /**
     * Payment fields copied from the constructor. doInBackground joins them into fixed positions
     * of the pipe-separated payment record, and a null one appears there as the text null.
     */
    public String merchantId, customerId, orderId, amount, currency, serviceCode, sessionCode, accountNo, email, mobile, info1, info2, info3, info4, info5;
    /**
     * Static, so every instance shares it. A payment writes it. It starts empty.
     */
    public static String requestId = "";
    /**
     * In payment mode this is overwritten with field 22 of the gateway reply when the reply has
     * that many fields. In resend mode it is the id sent in the resend record.
     */
    public String referenceNo = "";
    /**
     * extraInfo and extraInfo2 take fields 24 and 25 of the payment reply. response holds the
     * payment reply text or an exception message, and resendResponse holds only a successful
     * resend reply.
     */
    public String extraInfo, extraInfo2, response, resendResponse, requestType;
    /**
     * Boxed flags that start false. Each constructor sets exactly one of them to true, and both
     * doInBackground and onPostExecute branch on them.
     */
    public Boolean isPayment = false, isResend = false;
    /**
     * Parameter name used for the status query and the resend call; the payment call itself uses
     * RPPRequest instead.
     */
    public String requestProperty = "APIRequest";

    /**
     * Returns the value just stored, so a caller can assign and store in one expression, as
     * doInBackground does with requestId = setRequestId(...).
     */
    public static String setRequestId(String val) {
        requestId = val;
        return requestId;
    }

    public static String getRequestId() {
        return requestId;
    }

    /**
     * Stores the payment fields and switches to payment mode; nothing is sent until send() is
     * called.
     */
    public PaymentRequest(Context context, PaymentCallback callback, String merchantId, String customerId, String
            orderId, String amount, String currency, String billDesc, String snInfo, String channel, String
                                  serviceCode, String excType, String sessionCode, String countryCode, String
                                  accountNo, String consumerName, String email, String mobile, String
                                  info1, String info2, String info3, String info4, String cartDesc, String
                                  info5) {

        this.context = context;
        this.callback = callback;
        this.merchantId = merchantId;
        this.customerId = customerId;
        this.orderId = orderId;
        this.amount = amount;
        this.currency = currency;
        this.serviceCode = serviceCode;
        this.sessionCode = sessionCode;
        this.accountNo = accountNo;
        this.email = email;
        this.mobile = mobile;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;
        this.isPayment = true;
    }

    /**
     * A null context returns without any callback, and no network reports onNoInternet without
     * starting the task. A new PaymentTask is built per call because an AsyncTask instance can be
     * executed only once.
     */
    public void send() {
        if (context == null) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(context)) {
            callback.onNoInternet(context);
            return;
        }
        PaymentTask paymentTask = new PaymentTask();
        paymentTask.execute();
    }

    /**
     * Starting the task from the constructor means there is no network check and no send() step
     * for a resend. The payload sends the reference_no argument as the request id.
     */
    public PaymentRequest(Context context, PaymentCallback callback, String merchant_id, String customer_id,
                          String reference_no, String amount, String request_type, String email, String mobile_no) {
        this.context = context;
        this.callback = callback;
        this.merchantId = merchant_id;
        this.customerId = customer_id;
        this.referenceNo = reference_no;
        this.amount = amount;
        this.requestType = request_type;
        this.email = email;
        this.mobile = mobile_no;
        this.isResend = true;

        // Logs the resend identifiers remotely before the task starts.
        AppLogger.logRemoteMessage(PaymentRequest.class.getSimpleName(), merchant_id + "\t" + customer_id + "\t" + referenceNo + "\t" +
                request_type);
        new PaymentTask().execute();
    }

    /**
     * Inner class, so it reads and writes the enclosing request's fields. Results pass from
     * doInBackground to onPostExecute only through those fields, never through the Void return.
     */
    public class PaymentTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            Log.i(tag, "onPreExecute");
        }

        @Override
        public Void doInBackground(Void... params) {

            if (isPayment) {
                Log.i(tag, "doInBackground");
                // Builds a 22-field record. Positions 1 to 5 are merchant, customer, order, amount
                // and currency; 6 and 8 are fixed text; 9 is serviceCode, 11 sessionCode and 13
                // accountNo; 15 and 16 are email and mobile; 17 to 19 are info1 to info3; 21 is
                // info4 and 22 is info5. Positions 7, 10, 12, 14 and 20 are left empty.
                String alldata = merchantId + "|" + customerId + "|" + orderId + "|" + amount + "|" + currency + "|Bill Payable||ACME CABLE NETWORKS CO|" + serviceCode + "||" + sessionCode + "||" + accountNo + "||" + email + "|" + mobile + "|" + info1 + "|" + info2 + "|" + info3 + "||" + info4 + "|" + info5;
                AppLogger.logRemoteMessage("Result", merchantId + "|" + customerId + "|" + orderId + "|" + amount);
                SoapObject Request = new SoapObject("http://tempuri.org/", "RPPServiceCall");
                Request.addProperty("RPPRequest", alldata);
                // dotNet makes ksoap2 encode the call the way .NET services expect; the same
                // settings are repeated for the status query and the resend.
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//Always Version 1.1
                soapEnvelope.setOutputSoapObject(Request);
                AppLogger.logRemoteMessage("Request", "Resquest-" + Request.getName());
                soapEnvelope.dotNet = true;
                soapEnvelope.implicitTypes = false;
                // The endpoint can be overridden with the gateway.url system property; otherwise
                // the built-in address is used.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        System.getProperty("gateway.url", "https://www.paynimo.com/PaynimoAPI/RPPService/RPPService.asmx?wsdl"));
                // Cleared before the call because the loop below appends to it one character at
                // a time, and a failed call must not leave an earlier payment's id. If the
                // response has fewer than 23 fields, the id stays empty.
                requestId = setRequestId("");
                try {
                    // debug keeps requestDump and responseDump filled so both can be logged after
                    // the call.
                    androidHttpTransport.debug = true;
                    // Blocks this worker thread until the reply arrives; the SOAPAction names the
                    // same operation as the SoapObject.
                    androidHttpTransport.call(
                            "http://tempuri.org/RPPServiceCall",
                            soapEnvelope);
                    AppLogger.logRemoteMessage("inisde", "inside method");
                    Log.d("Request in XML", androidHttpTransport.requestDump);
                    Log.d("Response in XML", androidHttpTransport.responseDump);
                    SoapPrimitive resultstring = null;
                    // A reply that is not a SoapPrimitive throws ClassCastException, which the
                    // catch below handles like any other failure.
                    resultstring = (SoapPrimitive) soapEnvelope
                            .getResponse();
                    AppLogger.logRemoteMessage(getClass()
                            .getSimpleName(), " resultString = " + resultstring);
                    response = resultstring.toString();

                    // fields 22, 24 and 25 of the '|'-separated response
                    int j = 0;
                    // j counts fields from 1, so a reply of 25 or more fields fills all three
                    // targets, while a shorter one leaves the missing ones unchanged. String.split
                    // drops trailing empty fields, so empty fields at the end are not counted.
                    for (String val : response.split("\\|")) {
                        j++;
                        if (j == 22)
                            referenceNo = val;
                        if (j == 24)
                            extraInfo = val;
                        if (j == 25)
                            extraInfo2 = val;
                    }
                    // the characters after the 22nd '|' form the request id
                    int count = 0;
                    // Traced on a reply whose 22nd '|' is followed by AB|: at that '|' count
                    // becomes 22 but the character itself is skipped, then A and B are appended to
                    // give AB, and the next '|' raises count to 23 and stops appending. The
                    // request id is therefore field 23, one field after referenceNo. Every
                    // character is logged remotely.
                    for (int i = 0; i < response.length(); i++) {
                        AppLogger.logRemoteMessage("char", response.charAt(i) + "");


                        if (response.charAt(i) == '|') {
                            count++;
                            AppLogger.logRemoteMessage("count", count + "count");

                        }
                        if (count == 22) {
                            if (count == 23) {

                            } else {
                                if (response.charAt(i) != '|') {
                                    AppLogger.logRemoteMessage("finalResultchar",
                                            response.charAt(i) + "" + "\n");
                                    requestId = setRequestId(requestId
                                            + response.charAt(i) + "");
                                    AppLogger.logRemoteMessage("requestid",
                                            getRequestId());
                                }

                            }
                        }
                    }

                    // Second call: queries the transaction status with merchant, customer, the
                    // fixed name and the request id just parsed, and it is sent even when that id
                    // is empty. Its reply is only logged and does not change response, requestId
                    // or which callback fires.
                    SoapObject RequestResult = new SoapObject(
                            "http://tempuri.org/", "PullTransactionStatus");
                    String statusRequest = merchantId
                            + "|"
                            + customerId
                            + "|"
                            + "ACME CABLE NETWORKS CO"
                            + "|"
                            + getRequestId();
                    RequestResult.addProperty(requestProperty, statusRequest);
                    SoapSerializationEnvelope soapEnvelopeResult = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);// Always Version 1.1
                    soapEnvelopeResult.setOutputSoapObject(RequestResult);
                    AppLogger.logRemoteMessage("Request", "Resquest-" + Request.getName());
                    soapEnvelopeResult.dotNet = true;
                    soapEnvelopeResult.implicitTypes = false;
                    HttpTransportSE androidHttpTransportResult = new HttpTransportSE(
                            System.getProperty("gateway.url", "https://www.paynimo.com/PaynimoAPI/RPPService/RPPService.asmx?wsdl"));
                    androidHttpTransportResult.debug = true;
                    androidHttpTransportResult.call(
                            "http://tempuri.org/PullTransactionStatus",
                            soapEnvelopeResult);
                    Log.d("RequestResult in XML",
                            androidHttpTransportResult.requestDump);
                    Log.d("ResponseResult in XML",
                            androidHttpTransportResult.responseDump);
                    SoapPrimitive resultResponseString = null;
                    resultResponseString = (SoapPrimitive) soapEnvelopeResult
                            .getResponse();
                    AppLogger.logRemoteMessage(getClass()
                            .getSimpleName(), " resultResponseString = "
                            + resultResponseString);

                } catch (Exception e) {
                    // A failure before the reply, including a null SOAP result, sets response to
                    // the exception message and leaves the request id empty, so onPostExecute
                    // reports onError. A failed status query keeps the payment's reply.
                    AppLogger.logRemoteMessage(tag, "Error: " + e.getMessage());
                    if (response == null)
                        response = e.getMessage();
                }
            }
            // A separate if rather than else; since each constructor sets only one flag, only one
            // branch runs per task.
            if (isResend) {
                AppLogger.logRemoteMessage("inforwrdresend", "inforwrodResnd");
                Log.i(tag, "doInBackground");
                // Seven-field record: merchant, customer, reference number, amount, request type,
                // email and mobile.
                String alldata = merchantId + "|" + customerId + "|" + referenceNo + "|" + amount + "|" + requestType + "|" + email + "|" + mobile;
                AppLogger.logRemoteMessage("Result", merchantId + "|" + customerId + "|" + referenceNo + "|" + requestType);
                SoapObject Request = new SoapObject("http://tempuri.org/", "ReSendNotificationByRequestID");
                Request.addProperty(requestProperty, alldata);
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//Always Version 1.1
                soapEnvelope.setOutputSoapObject(Request);
                AppLogger.logRemoteMessage("Request", "Resquest-" + Request.getName());
                soapEnvelope.dotNet = true;
                soapEnvelope.implicitTypes = false;
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        System.getProperty("gateway.url", "https://www.paynimo.com/PaynimoAPI/RPPService/RPPService.asmx?wsdl"));
                try {
                    androidHttpTransport.debug = true;
                    androidHttpTransport.call(
                            "http://tempuri.org/ReSendNotificationByRequestID",
                            soapEnvelope);
                    AppLogger.logRemoteMessage("inisde", "inside method");
                    Log.d("Request in XML", androidHttpTransport.requestDump);
                    Log.d("Response in XML", androidHttpTransport.responseDump);
                    SoapPrimitive resultstring = null;
                    resultstring = (SoapPrimitive) soapEnvelope
                            .getResponse();
                    AppLogger.logRemoteMessage(getClass()
                            .getSimpleName(), " resultString = " + resultstring);
                    // resendResponse is set only here, on a successful call.
                    resendResponse = resultstring.toString();
                } catch (Exception e) {
                    AppLogger.logRemoteMessage(tag, "Error: " + e.getMessage());
                    // The error goes into response, not resendResponse, so onPostExecute sees a
                    // null resendResponse and reports onError.
                    response = e.getMessage();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // For a payment, a null response or one without a request id becomes onError.
            // Otherwise the text and the current static request id go to onResult.
            if (isPayment) {
                if (response != null) {
                    if (!getRequestId().isEmpty()) {
                        callback.onResult(response, getRequestId());
                    } else {
                        callback.onError(context.getString(R.string.no_result));
                    }
                } else {
                    callback.onError(context.getString(R.string.no_result));
                }
            }

            if (isResend) {
                // A null reply or the exact text 0 counts as failure; any other reply goes to
                // onResendResult with an empty request id.
                if (resendResponse == null || resendResponse.equals("0")) {
                    callback.onError(context.getString(R.string.no_result));
                } else {
                    callback.onResendResult(resendResponse, "");
                }
            }

        }
    }

    /**
     * onNoInternet comes only from send(), onResult only in payment mode and onResendResult only
     * in resend mode; onError can follow either mode.
     */
    public interface PaymentCallback {
        public void onNoInternet(Context context);

        public void onError(String error);

        public void onResult(String response, String requestId);

        public void onResendResult(String response, String requestId);
    }
}
