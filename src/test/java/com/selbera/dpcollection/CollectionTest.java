/*
 * Robolectric tests drive the collection form from entry to the record it leaves behind. Each test
 * opens the form for a subscriber, fills the amount and spinners, submits, and then checks the
 * dialog shown, the running total in AgentPrefs and the single CollectionDao record under a
 * numeric status: 1 after a post, 2 when offline, 3 when refused, and 4 for a payment-link
 * collection. Card payments pass through an EzeTapActivity built from the intent the form starts.
 * A card collection left unsubmitted reaches CollectionForCardInBackgroundService through the
 * intent that leaveScreen captures.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;

import app.collection.ui.CollectionFragment;
import app.database.CollectionDao;
import app.model.AgentPrefs;
import app.model.CollectionRecord;

import com.eze.api.EzeAPI;
import com.selbera.dpcollection.services.CollectionForCardInBackgroundService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CollectionTest extends AgentTestBase {

    /**
     * EzeAPI's approval switch and MyApplication.transactionResult are static, so they outlive
     * each test instance; resetting them here stops an approved card in one test from carrying
     * into the next.
     */
    @After
    public void declineCards() {
        EzeAPI.setApproveCards(false);
        MyApplication.transactionResult = null;
    }

    @Test
    public void cashCollectionPostsAndOpensSuccessTab() {
        openCollection("1001");
        fillForm("500");
        // Spinner positions map to stored values as the asserts below show: collection type 1 is
        // stored as OUTSTANDING and remarks 2 as "Partial payment".
        select(R.id.spinnerCollectionType, 1);
        select(R.id.spinnerRemarks, 2);
        submit();
        assertReport(waitForDialog(app.getString(R.string.success_msg)), 1);
        // Across the tests the totals imply a starting total of 2500: 2500 + 500 = 3000 here, 2500
        // + 600 = 3100 for the cheque, and 2500 + 700 = 3200 offline.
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
        // Instrument position 1 is the cheque, whose number, date, bank and branch fields are then
        // filled; position 2 is the card and 3 the payment link.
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
    public void formChecksRefuseAmountWithoutDigitsPostDatedChequeAndMissingBank() {
        openCollection("1001");
        // "." has no digit, so the amount check fails before any cheque check runs; each later
        // step fixes only the field that failed, so the next check in order is reached.
        fillForm(".");
        submit();
        waitForDialog(app.getString(R.string.valid_amount_error));
        ((EditText) view(R.id.etAmount)).setText("400");
        select(R.id.spinnerInstrument, 1);
        ((EditText) view(R.id.etChequeNo)).setText("654321");
        pickDate(R.id.etChequeDate, 1);
        submit();
        waitForDialog(app.getString(R.string.chequq_date_validity));
        // The bank spinner is never selected, so this third submit fails on the cheque details
        // even with a past date and a branch.
        pickDate(R.id.etChequeDate, -5);
        ((EditText) view(R.id.etBranchName)).setText("Main Road");
        submit();
        waitForDialog("You need to enter all fields of Cheque Details");
        assertTrue(new CollectionDao(app).getStatusFourRecords().isEmpty());
    }

    @Test
    public void formTypedWithNoCurrentSubscriberPosts() {
        signIn();
        MyApplication.currentSubscriber = null;
        screen = open(3);
        // screen and form are assigned directly because openCollection is not used; with no
        // current subscriber the id, name and mobile are typed by hand.
        form = (CollectionFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) view(R.id.etSubscriberId)).setText("CAN1001");
        ((EditText) view(R.id.etName)).setText("Asha Rao");
        ((EditText) view(R.id.etMobileNo)).setText("9123456780");
        fillForm("500");
        submit();
        assertReport(waitForDialog(app.getString(R.string.success_msg)), 1);
    }

    @Test
    public void refusedCollectionShowsTheReasonAndIsStoredFailed() {
        openCollection("1001");
        ((EditText) view(R.id.etSubscriberId)).setText("CAN9999");
        fillForm("500");
        submit();
        assertReport(shownDialog("Subscriber not found"), 3);
        assertEquals("CAN9999", new CollectionDao(app).getStatusThreeRecords().get(0).getCustomerId());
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
        // 2500 + 4000 = 6500 shows that the refused 8000 was never added and that the second
        // attempt was counted once.
        assertEquals(6500f, AgentPrefs.getTotalAmount(), 0.01);
    }

    @Test
    public void offlineCollectionIsStoredPending() {
        openCollection("1003");
        fillForm("700");
        // Going offline after filling but before submit makes the submit store the collection with
        // status 2 instead of posting it.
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
        // The card result held from payByCard goes with the submit, so the stored record carries
        // its transaction id and masked card number.
        assertTrue(stored.getTransactionId().startsWith("TXN"));
        assertEquals("XXXX-XXXX-XXXX-4242", stored.getCardNo());
    }

    @Test
    public void declinedCardPaymentShowsFailure() {
        openCollection("1001");
        fillForm("800");
        payByCard(false);
        assertEquals(app.getString(R.string.payment_card_fail), ShadowToast.getTextOfLatestToast());
        // A declined card only toasts; no transaction result is kept for a later submit.
        assertNull(MyApplication.transactionResult);
    }

    @Test
    public void cardPaymentLeftUnsubmittedIsPostedInBackground() throws JSONException {
        openCollection("1001");
        fillForm("900");
        payByCard(true);
        Intent posted = leaveScreen();
        // As on a screen opened with no current subscriber.
        MyApplication.currentSubscriber = null;
        // A second collection reaches the same service before the first one's reply.
        String second = new JSONObject(posted.getStringExtra("collectionjsonobject")).put("amount", "901").toString();
        // withIntent sends the second intent to the same service instance, with start id 2
        // following 1, before the first post has been answered.
        Robolectric.buildService(CollectionForCardInBackgroundService.class, posted).create().startCommand(0, 1)
                .withIntent(new Intent(posted).putExtra("collectionjsonobject", second)).startCommand(0, 2);
        waitFor(() -> new CollectionDao(app).getStatusOneRecords().size() == 2);
        List<CollectionRecord> stored = new CollectionDao(app).getStatusOneRecords();
        // 900 + 901 = 1801 holds only if both collections were stored with status 1, each with its
        // own amount.
        assertEquals(1801f, stored.get(0).getAmount() + stored.get(1).getAmount(), 0.01);
        assertTrue(stored.get(0).getTransactionId().startsWith("TXN"));
    }

    @Test
    public void cardPaymentLeftOfflineIsStoredPending() {
        openCollection("1001");
        fillForm("900");
        payByCard(true);
        goOffline();
        Intent posted = leaveScreen();
        // The captured intent also carries the amount as a float extra, next to the JSON; offline,
        // the service stores the collection with status 2.
        assertEquals(900f, posted.getFloatExtra("amount", 0), 0.01);
        runService(posted);
        waitFor(() -> !new CollectionDao(app).getStatusTwoRecords().isEmpty());
    }

    @Test
    public void paymentLinkReferenceGoesWithEposCollection() {
        collectByPaymentLink("1004", "650");
        CollectionRecord stored = stored(4);
        assertEquals("880001", stored.getReferenceNo());
        assertEquals("EPOS", stored.getPaymentMode());
        // The limit -1 keeps trailing empty fields, so positions stay fixed: 0 is the merchant id,
        // 3 the amount formatted as a float ("650.0") and 4 the currency.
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
        // Pointing gateway.url at a path the server does not serve makes the payment-link request
        // fail after the confirmation.
        System.setProperty("gateway.url", server.url() + "/nogateway");
        submit();
        confirm(waitForDialog(app.getString(R.string.are_sure)));
        waitForDialog(app.getString(R.string.paynimo_error_respoding));
        assertTrue(new CollectionDao(app).getStatusFourRecords().isEmpty());
    }

    /**
     * Approval is set before the card is chosen; the reader activity is built from the intent the
     * form started and runs until it finishes itself. The form is then cycled through pause and
     * resume, as when the activity in front of it closes.
     */
    private void payByCard(boolean approve) {
        EzeAPI.setApproveCards(approve);
        select(R.id.spinnerInstrument, 2);
        ActivityController<EzeTapActivity> reader = Robolectric.buildActivity(EzeTapActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup();
        waitFor(() -> reader.get().isFinishing());
        screen.pause().resume();
    }

    private Intent leaveScreen() {
        // Back is pressed before teardown, so the form is left with the card paid but not
        // submitted.
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        // Started services are read in order until the card background service appears; if none
        // was started, getNextStartedService returns null and the loop ends in a
        // NullPointerException.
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

    private CollectionRecord stored(int status) {
        CollectionDao dao = new CollectionDao(app);
        // Status 1 and 2 read their own lists; any other value reads the status-four list. The
        // assert requires exactly one record.
        List<CollectionRecord> records = status == 1 ? dao.getStatusOneRecords() : status == 2 ? dao.getStatusTwoRecords() : dao.getStatusFourRecords();
        assertEquals(1, records.size());
        return records.get(0);
    }

    private static String gatewayRequest() {
        // The first log line under "Request in XML" that contains RPPRequest is taken, and the
        // regex keeps only the text inside that element; no such line fails the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Request in XML"))
            if (item.msg.contains("RPPRequest"))
                return item.msg.replaceAll(".*<RPPRequest[^>]*>([^<]*)</RPPRequest>.*", "$1");
        throw new AssertionError("no payment request sent");
    }
}
