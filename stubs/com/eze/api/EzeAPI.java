// Stand-in for the card reader SDK and its device, for runs and tests on this machine. Each call is
// answered later on the main thread through the calling activity's onActivityResult, with the
// JSON reply under the intent extra "response". The device initialises and closes; a card
// transaction fails ("fail" with an error) unless a test has called setApproveCards(true).
package com.eze.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class EzeAPI {

    private static boolean approveCards;
    private static int nextTxn = 1;

    /** For tests only: true makes card transactions succeed. Off by default. */
    public static void setApproveCards(boolean approve) {
        approveCards = approve;
    }

    /**
     * Answers success at once without reaching any card reader and ignores params, where the SDK
     * would set up the actual device.
     */
    public static void initialize(Context context, int requestCode, JSONObject params) {
        answer(context, requestCode, success(message("Device initialised")));
    }

    public static void cardTransaction(Context context, int requestCode, JSONObject params) {
        if (!approveCards) {
            answer(context, requestCode, failure("DECLINED", "Card transaction declined"));
            return;
        }
        try {
            // The transaction and card details are fixed values, and only
            // options.references.reference1 is read from params, where the SDK would report the
            // card actually presented.
            JSONObject result = message("Transaction approved");
            JSONObject txn = new JSONObject();
            txn.put("txnId", String.format(Locale.ROOT, "TXN%06d", nextTxn++));
            txn.put("mid", "MID000001");
            JSONObject card = new JSONObject();
            card.put("maskedCardNo", "XXXX-XXXX-XXXX-4242");
            card.put("cardBrand", "VISA");
            JSONObject references = new JSONObject();
            JSONObject options = params.optJSONObject("options");
            JSONObject sent = options == null ? null : options.optJSONObject("references");
            references.put("reference1", sent == null ? "" : sent.optString("reference1"));
            result.put("txn", txn);
            result.put("cardDetails", card);
            result.put("references", references);
            answer(context, requestCode, success(result));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void close(Context context, int requestCode) {
        answer(context, requestCode, success(message("Device closed")));
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject success(JSONObject result) {
        try {
            return new JSONObject().put("status", "success").put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject failure(String code, String message) {
        try {
            JSONObject error = new JSONObject().put("code", code).put("message", message);
            return new JSONObject().put("status", "fail").put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls context.onActivityResult(requestCode, resultCode, data) from the main looper. */
    private static void answer(Context context, int requestCode, JSONObject response) {
        int resultCode = response.optString("status").equals("success") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Intent data = new Intent().putExtra("response", response.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                onActivityResult(context).invoke(context, requestCode, resultCode, data);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        });
    }

    private static Method onActivityResult(Context context) {
        for (Class<?> c = context.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        throw new IllegalArgumentException("Not an activity: " + context);
    }
}
