package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.ui.CollectionFragment;
import app.database.CollectionDao;
import app.database.SubscriberDao;
import app.model.AgentPrefs;
import app.model.CollectionRecord;

import com.eze.api.EzeAPI;
import com.selbera.dpcollection.services.CollectionForCardInBackgroundService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class CollectionTest extends AgentTestBase {

    private ActivityController<DummyActivity> screen;
    private CollectionFragment form;

    @After
    public void declineCards() {
        EzeAPI.setApproveCards(false);
        MyApplication.transactionResult = null;
    }

    @Test
    public void cashCollectionPostsAndOpensSuccessTab() {
        openCollection("1001");
        fillForm("500");
        select(R.id.spinnerCollectionType, 1);
        select(R.id.spinnerRemarks, 2);
        submit();
        assertReport(waitForDialog(app.getString(R.string.success_msg)), 1);
        assertEquals(3000f, AgentPrefs.getTotalAmount(), 0.01);
        CollectionRecord stored = stored(1);
        assertEquals("CAN1001", stored.getCustomerId());
        assertEquals("OUTSTANDING", stored.getType());
        assertEquals("Partial payment", stored.getRemarks());
    }

    @Test
    public void chequeCollectionPostsAndOpensSuccessTab() {
        openCollection("1002");
        fillForm("600");
        select(R.id.spinnerInstrument, 1);
        ((EditText) view(R.id.etChequeNo)).setText("123456");
        pickDate(R.id.etChequeDate, -5);
        select(R.id.spinnerBank, 1);
        ((EditText) view(R.id.etBranchName)).setText("Main Road");
        submit();
        assertReport(shownDialog(app.getString(R.string.success_msg)), 1);
        assertEquals(3100f, AgentPrefs.getTotalAmount(), 0.01);
        assertEquals("123456", stored(1).getChequeNo());
    }

    @Test
    public void formChecksRefuseEmptyAmountAndPostDatedCheque() {
        openCollection("1001");
        fillForm("");
        submit();
        waitForDialog(app.getString(R.string.valid_amount_error));
        ((EditText) view(R.id.etAmount)).setText("400");
        select(R.id.spinnerInstrument, 1);
        ((EditText) view(R.id.etChequeNo)).setText("654321");
        pickDate(R.id.etChequeDate, 1);
        submit();
        waitForDialog(app.getString(R.string.chequq_date_validity));
        assertTrue(new CollectionDao(app).getStatusFourRecords().isEmpty());
    }

    @Test
    public void overLimitShowsLimitMessageAndSecondAttemptSendsOnce() {
        openCollection("1001");
        fillForm("8000");
        submit();
        waitForDialog(app.getString(R.string.collection_limit)).cancel();
        ((EditText) view(R.id.etAmount)).setText("4000");
        submit();
        assertReport(waitForDialog(app.getString(R.string.success_msg)), 1);
        assertEquals(6500f, AgentPrefs.getTotalAmount(), 0.01);
    }

    @Test
    public void offlineCollectionIsStoredPending() {
        openCollection("1003");
        fillForm("700");
        goOffline();
        submit();
        assertReport(waitForDialog(app.getString(R.string.nonetwork_error)), 2);
        assertEquals(3200f, AgentPrefs.getTotalAmount(), 0.01);
        assertEquals("9811000003", stored(2).getMobileNo());
    }

    @Test
    public void approvedCardPaymentGoesWithTheSubmit() {
        openCollection("1001");
        fillForm("800");
        payByCard(true);
        submit();
        assertReport(waitForDialog(app.getString(R.string.success_msg)), 1);
        CollectionRecord stored = stored(1);
        assertTrue(stored.getTransactionId().startsWith("TXN"));
        assertEquals("XXXX-XXXX-XXXX-4242", stored.getCardNo());
    }

    @Test
    public void declinedCardPaymentShowsFailure() {
        openCollection("1001");
        fillForm("800");
        payByCard(false);
        assertEquals(app.getString(R.string.payment_card_fail), ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.transactionResult);
    }

    @Test
    public void cardPaymentLeftUnsubmittedIsPostedInBackground() {
        openCollection("1001");
        fillForm("900");
        payByCard(true);
        Intent posted = leaveScreen();
        runService(posted);
        waitFor(() -> !new CollectionDao(app).getStatusOneRecords().isEmpty());
        assertTrue(stored(1).getTransactionId().startsWith("TXN"));
    }

    @Test
    public void cardPaymentLeftOfflineIsStoredPending() {
        openCollection("1001");
        fillForm("900");
        payByCard(true);
        goOffline();
        Intent posted = leaveScreen();
        assertEquals(900f, posted.getFloatExtra("amount", 0), 0.01);
        runService(posted);
        waitFor(() -> !new CollectionDao(app).getStatusTwoRecords().isEmpty());
    }

    @Test
    public void paymentLinkReferenceGoesWithEposCollection() {
        openCollection("1004");
        fillForm("650");
        select(R.id.spinnerInstrument, 3);
        submit();
        confirm(waitForDialog(app.getString(R.string.are_sure)));
        assertReport(shownDialog(app.getString(R.string.collection_pending)), 4);
        CollectionRecord stored = stored(4);
        assertEquals("880001", stored.getReferenceNo());
        assertEquals("EPOS", stored.getPaymentMode());
        String[] sent = gatewayRequest().split("\\|", -1);
        assertEquals("YOUR_MERCHANT_ID", sent[0]);
        assertEquals("650.0", sent[3]);
        assertEquals("INR", sent[4]);
    }

    @Test
    public void failedPaymentLinkRequestSubmitsNothing() {
        openCollection("1004");
        fillForm("660");
        select(R.id.spinnerInstrument, 3);
        System.setProperty("gateway.url", server.url() + "/nogateway");
        submit();
        confirm(waitForDialog(app.getString(R.string.are_sure)));
        waitForDialog(app.getString(R.string.paynimo_error_respoding));
        assertTrue(new CollectionDao(app).getStatusFourRecords().isEmpty());
    }

    /** Signs in, adds the subscriber on Search, goes back Home and taps its row. */
    private void openCollection(String subscriberId) {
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

    private static View firstRow(DummyActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lvSubscribers);
        waitFor(() -> row(list, 0) != null);
        return row(list, 0);
    }

    private void fillForm(String amount) {
        pickDate(R.id.etFromDate, -30);
        pickDate(R.id.etToDate, 0);
        ((EditText) view(R.id.etAmount)).setText(amount);
    }

    private void pickDate(int field, int daysFromToday) {
        view(field).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        form.calendarPicker.selectDate(day.getTime());
        tap(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
    }

    private void select(int spinner, int position) {
        ((Spinner) view(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void payByCard(boolean approve) {
        EzeAPI.setApproveCards(approve);
        select(R.id.spinnerInstrument, 2);
        ActivityController<EzeTapActivity> reader = Robolectric.buildActivity(EzeTapActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup();
        waitFor(() -> reader.get().isFinishing());
        screen.pause().resume();
    }

    private Intent leaveScreen() {
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        for (Intent started = shadowOf(app).getNextStartedService(); ; started = shadowOf(app).getNextStartedService())
            if (started.getComponent().getClassName().equals(CollectionForCardInBackgroundService.class.getName()))
                return started;
    }

    private static void runService(Intent intent) {
        Robolectric.buildService(CollectionForCardInBackgroundService.class, intent).create().startCommand(0, 1);
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void submit() {
        view(R.id.button_submit_collection).performClick();
    }

    private static void confirm(Dialog dialog) {
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void tap(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return screen.get().findViewById(id);
    }

    /** Taps OK on the result dialog and checks the report opens on the status tab. */
    private Intent assertReport(Dialog result, int status) {
        confirm(result);
        waitFor(() -> screen.get().isFinishing());
        Intent report = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(4, report.getIntExtra("activity_type", 0));
        assertEquals(status, report.getIntExtra("status", 0));
        return report;
    }

    private CollectionRecord stored(int status) {
        CollectionDao dao = new CollectionDao(app);
        List<CollectionRecord> records = status == 1 ? dao.getStatusOneRecords() : status == 2 ? dao.getStatusTwoRecords() : dao.getStatusFourRecords();
        assertEquals(1, records.size());
        return records.get(0);
    }

    /** Waits for a showing dialog with the text, also behind a later progress dialog. */
    private static Dialog shownDialog(String text) {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> dialogText(d).contains(text)));
        return ShadowDialog.getShownDialogs().stream().filter(d -> dialogText(d).contains(text)).findFirst().get();
    }

    private static String gatewayRequest() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Request in XML"))
            if (item.msg.contains("RPPRequest"))
                return item.msg.replaceAll(".*<RPPRequest[^>]*>([^<]*)</RPPRequest>.*", "$1");
        throw new AssertionError("no payment request sent");
    }
}
