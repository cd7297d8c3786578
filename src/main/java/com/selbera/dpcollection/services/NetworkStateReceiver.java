/*
 * Reacts to a connectivity broadcast by starting ProcessPendingSyncTransactions whenever the
 * active network is connected or connecting, as a foreground service on Android O and later, so
 * stored collections get sent. It then reads the mobile-data setting through the hidden
 * getMobileDataEnabled method by reflection. When that reads false, it records the data-disabled
 * flag through PrefsHelper, which the started service reports as a tamper event.
 */
package com.selbera.dpcollection.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import app.expiry.PrefsHelper;

import java.lang.reflect.Method;

public class NetworkStateReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NetworkStateReceiver", "Network connectivity change");
        // A broadcast with no extras is ignored entirely, so neither the service start nor the
        // mobile-data check happens.
        if (intent.getExtras() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    Intent serviceIntent = new Intent(context, ProcessPendingSyncTransactions.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }

                }
                // Check Mobile Data Status
                boolean mobileDataEnabled = false;
                try {
                    Class cmclass = Class.forName(connectivityManager.getClass().getName());
                    Method method = cmclass.getDeclaredMethod("getMobileDataEnabled");
                    method.setAccessible(true); // Make the method callable
                    // get the setting for "mobile data"
                    mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
                } catch (Exception e) {
                    // Some problem accessible private API
                    e.printStackTrace();
                }

                // The flag starts false, so a failed reflective call also records data as
                // disabled, and this check runs even when the active network is Wi-Fi.
                if (!mobileDataEnabled) {
                    PrefsHelper.disableData(context);
                }

            }
        }
    }
}
