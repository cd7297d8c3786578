/*
 * Holds process-wide state as static fields shared by every screen: the in-memory subscriber and
 * collection lists, the current subscriber, a mode value and the last card transaction result.
 * onCreate keeps the application context, loads agent prefs and registers the network and SIM
 * receivers.
 */
package com.selbera.dpcollection;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.model.AgentPrefs;
import app.model.CollectionRecord;
import app.model.Subscriber;

import com.selbera.dpcollection.services.NetworkStateReceiver;
import com.selbera.dpcollection.services.SimChangeReceiver;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyApplication extends Application{

    public static ArrayList<Subscriber> subscribers = new ArrayList<>();
    public static ArrayList<CollectionRecord> collections = new ArrayList<>();
    public static Context appContext;
    public static Subscriber currentSubscriber = null;
    public static int mode = 2;

    /**
     * Filled by EzeTapActivity after a successful card payment, and set to null on failure or back
     * press.
     */
    public static JSONObject transactionResult = null;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        AgentPrefs.loadAgentPrefs(appContext);
        // From API 24 and 26 on, these broadcasts reach only receivers registered at run time.
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new SimChangeReceiver(), new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));

    }
}
