package com.selbera.dpcollection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.CollectionDao;
import app.model.CollectionRecord;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stand-in server, on a device whose SIM carries the seeded
 * agent's number.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentTestBase {

    protected static final String AGENT_NUMBER = "9876543210";
    protected static final String AGENT_PASSWORD = "agent@123";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        server.configureApp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(AGENT_NUMBER);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the network threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the password on the launcher and taps Sign in. */
    protected SplashScreen submitLogin(String password) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ((EditText) splash.findViewById(R.id.etPassword)).setText(password);
        splash.findViewById(R.id.btSignin).performClick();
        return splash;
    }

    /** Signs in from the launcher and opens the screen it leads to. */
    protected DummyActivity signIn() {
        SplashScreen splash = submitLogin(AGENT_PASSWORD);
        waitFor(splash::isFinishing);
        return Robolectric.buildActivity(DummyActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Taps a main-menu item and opens the screen it starts. */
    protected DummyActivity menu(DummyActivity from, int itemId) {
        shadowOf(from).clickMenuItem(itemId);
        return Robolectric.buildActivity(DummyActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Opens a DummyActivity screen of the given activity_type. */
    protected ActivityController<DummyActivity> open(int type) {
        Intent intent = new Intent(app, DummyActivity.class).putExtra("activity_type", type);
        return Robolectric.buildActivity(DummyActivity.class, intent).setup();
    }

    /** Waits for a dialog whose message contains the text. */
    protected static Dialog waitForDialog(String text) {
        waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** Lays the list out and returns the row's view, or null while it has none. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected CollectionDao dao() {
        return new CollectionDao(app);
    }

    /** Stores a collection record in the app's database, as the collection screen would. */
    protected void storeCollection(int status, String json) throws JSONException {
        CollectionRecord record = new CollectionRecord(new JSONObject(json));
        record.setStatus(status);
        CollectionDao dao = dao();
        dao.openForWriting();
        dao.insert(record);
        dao.close();
    }

    protected static String dialogText(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null || !dialog.isShowing() ? "" : message.getText().toString();
    }
}
