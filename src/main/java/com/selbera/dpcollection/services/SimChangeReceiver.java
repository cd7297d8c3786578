package com.selbera.dpcollection.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.expiry.DeviceUtil;
import app.expiry.PrefsHelper;
import app.model.AgentPrefs;

public class SimChangeReceiver extends BroadcastReceiver {

    /**
     * The literal strings "null" and "__NULL__" count as absent, just like null and "".
     */
    public static boolean isValidSimId(String id) {
        return (id != null && id.length() != 0 && !id.contentEquals("null") && !id.contentEquals("__NULL__"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AgentPrefs.loadAgentPrefs(context);

        // Every SIM broadcast also starts the sync service, which sends any recorded SIMREMOVAL
        // event once online.
        Intent serviceIntent = new Intent(context, ProcessPendingSyncTransactions.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

        String agentSim = DeviceUtil.getPhoneNumber(context);

        // The SIM's line number (getPhoneNumber) is compared with the stored contact number, which
        // sign-in took from it. A valid number that differs records a removal, and so does a SIM
        // state change with no readable number.
        if (isValidSimId(agentSim) && !agentSim.equals(AgentPrefs.getContactNo())) {
            PrefsHelper.recordSimRemoved(context);
            Log.d("SIMCHANGE_RECEIVER", "SIM Card Removed or Changed");
        } else if (!isValidSimId(agentSim) && intent.getAction().contentEquals("android.intent.action.SIM_STATE_CHANGED")) {
            PrefsHelper.recordSimRemoved(context);
            Log.d("SIMCHANGE_RECEIVER", "SIM Card Removed or Changed");
        } else {
            Log.d("SIMCHANGE_RECEIVER", "SIM Card Intact");
        }
    }
}
