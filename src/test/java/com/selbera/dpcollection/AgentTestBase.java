package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.ui.CollectionFragment;
import app.database.CollectionDao;
import app.database.SubscriberDao;
import app.model.CollectionRecord;
import app.model.SharedState;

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

import java.util.Calendar;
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
    /** A session-expired reply with a JSON error object for a body, for StubServer.replyOnce. */
    protected static final String SESSION_EXPIRED = "{\"error\":401,\"reason\":\"Session expired\"}";

    protected StubServer server;
    protected Application app;

    /** The collection screen that openCollection opened, and its form. */
    protected ActivityController<DummyActivity> screen;
    protected CollectionFragment form;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        server.configureApp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(AGENT_NUMBER);
        // A new process each test: no payment-link snapshot from an earlier one blocks a repeat.
        SharedState.toDateMap.clear();
        SharedState.fromDateMap.clear();
        SharedState.amountMap.clear();
        SharedState.mobileMap.clear();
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

    /** Signs in, adds the subscriber on Search, goes back Home and taps its row. */
    protected void openCollection(String subscriberId) {
        DummyActivity search = menu(signIn(), R.id.action_search);
        ((EditText) search.findViewById(R.id.etSearch)).setText(subscriberId);
        search.findViewById(R.id.ivSearch).performClick();
        firstRow(search).findViewById(R.id.lltAdd).performClick();
        waitFor(() -> {
            SubscriberDao dao = new SubscriberDao(app);
            dao.openForWriting();
            boolean saved = !dao.getActiveSubscribers().isEmpty();
            dao.close();
            return saved;
        });
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        DummyActivity home = Robolectric.buildActivity(DummyActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        firstRow(home).findViewById(R.id.rl_subscribe).performClick();
        screen = Robolectric.buildActivity(DummyActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        form = (CollectionFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static View firstRow(DummyActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lvSubscribers);
        waitFor(() -> row(list, 0) != null);
        return row(list, 0);
    }

    protected void fillForm(String amount) {
        pickDate(R.id.etFromDate, -30);
        pickDate(R.id.etToDate, 0);
        ((EditText) view(R.id.etAmount)).setText(amount);
    }

    protected void pickDate(int field, int daysFromToday) {
        view(field).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        form.calendarPicker.selectDate(day.getTime());
        tap(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
    }

    protected void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void submit() {
        view(R.id.button_submit_collection).performClick();
    }

    protected static void confirm(Dialog dialog) {
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    protected static void tap(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View view(int id) {
        return screen.get().findViewById(id);
    }

    /** Taps OK on the result dialog and checks the report opens on the status tab. */
    protected Intent assertReport(Dialog result, int status) {
        confirm(result);
        waitFor(() -> screen.get().isFinishing());
        Intent report = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(4, report.getIntExtra("activity_type", 0));
        assertEquals(status, report.getIntExtra("status", 0));
        return report;
    }

    /** Collects from the subscriber's home row by payment link; returns the report it opens on Pending. */
    protected Intent collectByPaymentLink(String subscriberId, String amount) {
        openCollection(subscriberId);
        fillForm(amount);
        select(R.id.spinnerInstrument, 3);
        submit();
        confirm(waitForDialog(app.getString(R.string.are_sure)));
        return assertReport(shownDialog(app.getString(R.string.collection_pending)), 4);
    }

    /** Waits for a showing dialog with the text, also behind a later progress dialog. */
    protected static Dialog shownDialog(String text) {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> dialogText(d).contains(text)));
        return ShadowDialog.getShownDialogs().stream().filter(d -> dialogText(d).contains(text)).findFirst().get();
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
