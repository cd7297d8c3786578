/*
 * Robolectric tests for the report screen. Each test signs in, or starts from a pending
 * payment-link intent, and seeds collection records, each with a numeric code and a JSON body. It
 * then drives the screen through menu items, tab clicks and raw touch events. Results are checked
 * in the DAO's per-code record lists, the list rows and the calls the fake server recorded. The
 * dialog helpers read ShadowDialog's latest dialog, so each must run right after the action that
 * shows that dialog.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.collection.ui.ReportDetailFragment;
import app.expiry.ProgressHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends AgentTestBase {

    /**
     * Matched with contains against dialog text, so its spelling must agree exactly with the text
     * the app shows.
     */
    private static final String NOTICE = "All collections are proccessed";

    /**
     * Set only by openPaymentLinkDetail, so only tests that go through it can recreate the screen.
     */
    private ActivityController<DummyActivity> reportScreen;

    @Test
    public void offlineCollectionIsResubmittedFromSyncAndShownUnderSuccess() throws Exception {
        // The record is stored only after the round started on resume has ended, so it is the sync
        // menu item, not the resume, that sends it.
        DummyActivity report = menu(signIn(), R.id.action_report);
        waitForProgressHidden();
        storeCollection(2, "{customerid:'1001', amount:'150', mobileno:'9123456780', type:'SUBSCRIPTION'}");

        shadowOf(report).clickMenuItem(R.id.action_sync);
        // Once the record reaches code 1, no shown dialog may carry the notice yet; it appears
        // only after notice() lets the clock run on.
        waitFor(() -> dao().getStatusOneRecords().size() == 1);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> dialogText(d).contains(NOTICE)));
        // Dismissing the notice leaves no record under code 2.
        ok(notice());
        assertEquals(0, dao().getStatusTwoRecords().size());

        // The Success tab then lists the resubmitted record as a row reading just its customer id.
        report.findViewById(R.id.tvSuccess).performClick();
        waitFor(() -> rows(report).equals(List.of("1001")));
    }

    @Test
    public void secondBatchUpdatesItsOwnRecords() throws Exception {
        DummyActivity home = signIn();
        // This stores 100 code-2 records for 1001 with amounts 1 to 100, then one for 9999, which
        // makes it the 101st record queued.
        for (int i = 1; i <= 100; i++)
            storeCollection(2, "{customerid:'1001', amount:'" + i + "', type:'SUBSCRIPTION'}");
        storeCollection(2, "{customerid:'9999', amount:'5', type:'SUBSCRIPTION'}");

        menu(home, R.id.action_report);
        // Opening the report starts the submit round, and the notice it shows has to be dismissed
        // before the records are counted.
        ok(notice());
        // The wait ends when all 101 have left code 2. The 100 records for 1001 end under code 1
        // and only the 9999 record ends under code 3, so each reply is applied to its own records.
        waitFor(() -> dao().getStatusOneRecords().size() + dao().getStatusThreeRecords().size() == 101);
        assertEquals(100, dao().getStatusOneRecords().size());
        assertEquals("9999", dao().getStatusThreeRecords().get(0).getCustomerId());
    }

    @Test
    public void oneSyncResolvesPaidLinksAndSavesRepliesWithoutAmounts() throws Exception {
        // The link record this leaves stays pending until the fake server reports links paid.
        Intent pending = collectByPaymentLink("1004", "650");
        server.payLinks();
        // From here on, replies from the fake server carry no amounts.
        server.leaveOutAmounts();
        storeCollection(2, "{customerid:'1001', amount:'150', type:'SUBSCRIPTION'}");
        // Starting the screen from the pending intent runs a single pass. That pass resolves the
        // link and submits the code-2 record: both end under code 1 and nothing is left under code
        // 4.
        Robolectric.buildActivity(DummyActivity.class, pending).setup();
        waitFor(() -> dao().getStatusOneRecords().size() == 2);
        assertTrue(dao().getStatusFourRecords().isEmpty());
    }

    @Test
    public void detailKeepsItsRecordWhenTheScreenIsRecreated() {
        openPaymentLinkDetail();
        // Recreation destroys the activity and rebuilds it, restoring its fragments from saved
        // state.
        reportScreen.recreate();
        List<Fragment> shown = reportScreen.get().getSupportFragmentManager().getFragments();
        // The restored fragments stand as they were, with no second report list added on top.
        assertTrue(shown.get(shown.size() - 1) instanceof ReportDetailFragment);
        ReportDetailFragment detail = (ReportDetailFragment) shown.get(shown.size() - 1);
        // The restored detail still shows the record's reference, 880001.
        assertEquals("880001", ((TextView) detail.getView().findViewById(R.id.paynimoID)).getText().toString());
    }

    @Test
    public void forwardSendsTheRecordsReferenceToTheGateway() {
        ReportDetailFragment detail = openPaymentLinkDetail();

        ((TextView) detail.getView().findViewById(R.id.edtMobileNoreport)).setText("9000011111");
        detail.getView().findViewById(R.id.btForword).performClick();
        // The processing dialog comes after the resend reaches the fake server. The first recorded
        // resend carries the record's reference as requestid, the typed number as mobile, and type
        // F.
        waitForDialog("Your request is being processed");
        Map<String, String> resend = server.gatewayResends().get(0);
        assertEquals("880001", resend.get("requestid"));
        assertEquals("9000011111", resend.get("mobile"));
        assertEquals("F", resend.get("type"));
    }

    @Test
    public void forwardNeedsAnotherNumberAndResendTheSameOne() {
        ReportDetailFragment detail = openPaymentLinkDetail();

        // With the number left unchanged, forward is refused before any request, so the server
        // records no resend.
        detail.getView().findViewById(R.id.btForword).performClick();
        ok(waitForDialog("Forward needs a different mobile number"));
        assertEquals(0, server.gatewayResends().size());

        // With resends refused, Resend still sends the record's stored number with type R, and the
        // refusal shows the no-result string.
        server.refuseResends();
        detail.getView().findViewById(R.id.btResend).performClick();
        waitForDialog(app.getString(R.string.no_result));
        assertEquals("9811000004", server.gatewayResends().get(0).get("mobile"));
        assertEquals("R", server.gatewayResends().get(0).get("type"));
    }

    @Test
    public void recycledRowsShowTheirOwnIconAndOpenNoEarlierRecord() throws Exception {
        DummyActivity report = menu(signIn(), R.id.action_report);
        waitForProgressHidden();
        // Two records under each of codes 1, 4 and 3, one pair per tab; the code-4 pair differs
        // only in paymentmode.
        storeCollection(1, "{customerid:'1001', amount:'100', type:'SUBSCRIPTION'}");
        storeCollection(1, "{customerid:'1002', amount:'200', type:'SUBSCRIPTION'}");
        storeCollection(4, "{customerid:'1003', amount:'300', type:'SUBSCRIPTION', paymentmode:'CASH'}");
        storeCollection(4, "{customerid:'1004', amount:'400', type:'SUBSCRIPTION', paymentmode:'EPOS'}");
        storeCollection(3, "{customerid:'1005', amount:'500', type:'SUBSCRIPTION'}");
        storeCollection(3, "{customerid:'1006', amount:'600', type:'SUBSCRIPTION'}");

        // Success is shown first, so the list's rows are bound there before being rebound for the
        // Pending and Failed tabs.
        showTab(report, R.id.tvSuccess, "1001");
        showTab(report, R.id.tvPendingTxn, "1003");
        RecyclerView list = report.findViewById(R.id.lvCollections);
        for (int i = 0; i < 2; i++) {
            ImageView icon = row(list, i).findViewById(R.id.ivAdd);
            // Both Pending rows show the pending drawable, whatever icon the row showed when it
            // was bound for Success and whatever its payment mode.
            assertEquals(R.drawable.pending, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        showTab(report, R.id.tvFailed, "1005");
        for (int i = 0; i < 2; i++) {
            View can = row(list, i).findViewById(R.id.tvCAN);
            long now = SystemClock.uptimeMillis();
            // This is the same bare ACTION_DOWN that openDetail uses to open a record. On a Failed
            // row it must not open the record the row held earlier.
            can.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            waitFor(() -> true);
            assertFalse(report.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReportDetailFragment);
        }
    }

    private static void showTab(DummyActivity report, int tab, String firstCan) {
        report.findViewById(tab).performClick();
        // startsWith rather than equals, so the check holds whatever follows the customer id in
        // the row text.
        waitFor(() -> rows(report).size() == 2 && rows(report).get(0).startsWith(firstCan));
    }

    /** A payment link collected from a home row, left pending, opened from its row under Pending txn. */
    private ReportDetailFragment openPaymentLinkDetail() {
        Intent pending = collectByPaymentLink("1004", "650");
        // Kept in reportScreen so the calling test can recreate this same activity.
        reportScreen = Robolectric.buildActivity(DummyActivity.class, pending).setup();
        DummyActivity report = reportScreen.get();
        waitForProgressHidden();
        // Pending txn holds only the link record, so openDetail can take row 0.
        report.findViewById(R.id.tvPendingTxn).performClick();
        waitFor(() -> rows(report).size() == 1);
        return openDetail(report);
    }

    private ReportDetailFragment openDetail(DummyActivity report) {
        // A single ACTION_DOWN at (0, 0) on row 0's CAN view is the touch that opens the detail.
        // The method waits for the container to hold a ReportDetailFragment and returns it.
        TextView can = row(report.findViewById(R.id.lvCollections), 0).findViewById(R.id.tvCAN);
        long now = SystemClock.uptimeMillis();
        can.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor(() -> report.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReportDetailFragment);
        return (ReportDetailFragment) report.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the round started on resume to end. */
    private static void waitForProgressHidden() {
        // A null progressDialog counts as hidden, so this passes at once if no round ever created
        // one.
        waitFor(() -> ProgressHelper.progressDialog == null || !ProgressHelper.progressDialog.isShowing());
    }

    /** Lets the clock run on to the notice shown 5 s after the submit requests are sent. */
    private static Dialog notice() {
        waitFor(() -> {
            // The clock advances one second per attempt and the latest dialog is checked after
            // each step, so the wait stops soon after the notice appears instead of skipping past
            // it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return dialogText(ShadowDialog.getLatestDialog()).contains(NOTICE);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog) {
        // button1 is the positive button of a platform alert dialog.
        dialog.findViewById(android.R.id.button1).performClick();
        waitFor(() -> true);
    }

    private static List<String> rows(DummyActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lvCollections);
        List<String> cans = new ArrayList<>();
        // Bounded by the adapter's item count, not by the children laid out, and each tvCAN text
        // is read through row(list, i).
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            cans.add(text(row(list, i), R.id.tvCAN));
        return cans;
    }
}
