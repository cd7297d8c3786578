/*
 * Robolectric tests for the subscriber screens: the id search, the list of stored subscribers, and
 * the home list that subscribers are added back to. They also cover SMS resend and the search
 * progress dialog. Tests move between screens through menu items and the up button, and wait on
 * RecyclerView child counts. They check text, visibility, the next started activity and the
 * requests the fake server recorded. store writes a subscriber and a code-1 collection record
 * straight through the DAOs.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.database.CollectionDao;
import app.database.SubscriberDao;
import app.expiry.ProgressHelper;
import app.model.CollectionRecord;
import app.model.Subscriber;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SubscribersTest extends AgentTestBase {

    @Test
    public void searchTwoIdsAddOneThenItShowsOnHomeAndOpensCollection() {
        DummyActivity home = signIn();
        // Home shows its status text while its list has no rows.
        waitFor(() -> home.findViewById(R.id.tvStatus_home).getVisibility() == View.VISIBLE);

        DummyActivity search = menu(home, R.id.action_search);
        // Two comma-separated ids give two result rows; the second is for 1002.
        RecyclerView found = search(search, "1001,1002");
        waitFor(() -> found.getChildCount() == 2);
        assertEquals("Meena Iyer", text(found.getChildAt(1), R.id.tvName));
        // Adding a result removes it from the results, leaving one item.
        found.getChildAt(1).findViewById(R.id.lltAdd).performClick();
        assertEquals(1, found.getAdapter().getItemCount());

        // The up button returns to home, which lists the added subscriber as CAN1002 and hides the
        // status text.
        DummyActivity back = menu(search, android.R.id.home);
        RecyclerView list = back.findViewById(R.id.lvSubscribers);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("CAN1002", text(list.getChildAt(0), R.id.tvCAN));
        assertEquals(View.GONE, back.findViewById(R.id.tvStatus_home).getVisibility());

        // Tapping the row makes 1002 the current subscriber and starts the next screen with
        // activity_type 3.
        list.getChildAt(0).performClick();
        assertEquals("1002", MyApplication.currentSubscriber.getSubscriberId());
        Intent next = shadowOf(back).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("activity_type", 0));
    }

    @Test
    public void searchWithoutMatchShowsNoMatchingDialog() {
        search(menu(signIn(), R.id.action_search), "9999");
        // A search with no match shows this dialog in place of rows.
        assertNotNull(waitForDialog(app.getString(R.string.no_matching)));
    }

    @Test
    public void searchAfterSessionExpiredSignsInAgainSilently() {
        DummyActivity search = menu(signIn(), R.id.action_search);
        // The session expires after sign-in, yet the single row still appears, so the search must
        // renew the session with no user step in between.
        server.expireSessions();
        RecyclerView found = search(search, "1001");
        waitFor(() -> found.getChildCount() == 1);
    }

    @Test
    public void allStoredListsCollectedSubscriberWhoseAddPutsItBackOnHome() {
        DummyActivity home = signIn();
        // Stored before the list screen opens, so that screen's load includes this subscriber.
        store("1003", "Suresh Patel");
        DummyActivity all = menu(home, R.id.action_subscriber);
        RecyclerView list = all.findViewById(R.id.lvSubscribers);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Suresh Patel", text(list.getChildAt(0), R.id.tvName));

        // Add on this list puts the subscriber back on home, listed as CAN1003.
        list.getChildAt(0).findViewById(R.id.lltAdd).performClick();
        RecyclerView homeList = menu(all, android.R.id.home).findViewById(R.id.lvSubscribers);
        waitFor(() -> homeList.getChildCount() == 1);
        assertEquals("CAN1003", text(homeList.getChildAt(0), R.id.tvCAN));
    }

    @Test
    public void resendSmsAfterCollectionReachesServerOrShowsItsError() {
        DummyActivity home = signIn();
        store("1003", "Suresh Patel");
        // The fake server answers the resend for 1099 with a Subscriber not found error.
        store("1099", "Gone Away");
        RecyclerView list = menu(home, R.id.action_subscriber).findViewById(R.id.lvSubscribers);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.lltResendsms).getVisibility());

        // The first resend succeeds, with customerno CAN1003 and agentid AG1001 in the request.
        resend(list.getChildAt(0));
        waitForDialog(app.getString(R.string.success_resendsms));
        assertEquals("CAN1003", server.sms().get(0).get("customerno"));
        assertEquals("AG1001", server.sms().get(0).get("agentid"));

        resend(list.getChildAt(1));
        waitForDialog("Subscriber not found");
    }

    @Test
    public void searchOnANewScreenShowsItsOwnProgressAfterAClosedOneLeftIt() {
        signIn();
        // Drops a dialog that an earlier test in this process left showing.
        ProgressHelper.hideProgress();
        ActivityController<DummyActivity> closed = open(2);
        // The search leaves its progress dialog as the latest dialog, which is captured before the
        // screen is closed.
        search(closed.get(), "1001");
        Dialog left = ShadowDialog.getLatestDialog();
        closed.get().finish();
        // finish followed by pause, stop and destroy takes the screen through full teardown while
        // its dialog may still be up.
        closed.pause().stop().destroy();
        search(open(2).get(), "1001");
        // A search on a fresh screen must show a new dialog, and that dialog must be showing.
        assertNotSame(left, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshedListsRebindTheirRowsAndEmptyHomeClears() {
        signIn();
        store("1003", "Suresh Patel");
        store("1004", "Kavya Rao");
        // The screen opened with 5 lists both stored subscribers.
        ActivityController<DummyActivity> all = open(5);
        RecyclerView list = all.get().findViewById(R.id.lvSubscribers);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.lltAdd).performClick();
        // The reload queues behind the save, so it lists 1003 last, under its new row id.
        all.pause().resume();
        // After the reload 1004 is first and its Add control is enabled again, so the row bound at
        // position 0 no longer keeps the state the earlier tap left.
        waitFor(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.tvCAN).equals("CAN1004"));
        assertTrue(list.getChildAt(0).findViewById(R.id.lltAdd).isEnabled());

        ActivityController<DummyActivity> home = open(1);
        RecyclerView homeList = home.get().findViewById(R.id.lvSubscribers);
        waitFor(() -> homeList.getChildCount() == 1);
        // After store runs again, the reloaded home shows its status text and has no rows left, so
        // the old row is removed rather than only covered by the status.
        store("1003", "Suresh Patel");
        home.pause().resume();
        waitFor(() -> home.get().findViewById(R.id.tvStatus_home).getVisibility() == View.VISIBLE);
        assertEquals(0, homeList.getChildCount());
    }

    /** A subscriber collected from: stored with code 0 beside a successful collection. */
    private void store(String id, String name) {
        SubscriberDao subscribers = new SubscriberDao(app);
        // Each DAO is opened for writing before its insert and closed right after it.
        subscribers.openForWriting();
        // The mobile number is 981100 followed by the id, for example 9811001003 for 1003.
        subscribers.insert(new Subscriber(id, "981100" + id, "", name, "ACTIVE", "NORMAL", "North", 0, 0, "0.00"));
        subscribers.close();
        CollectionRecord collected = new CollectionRecord();
        // The record is keyed as CAN plus the id, the form the list rows show.
        collected.setCustomerId("CAN" + id);
        collected.setStatus(1);
        CollectionDao collections = new CollectionDao(app);
        collections.openForWriting();
        collections.insert(collected);
        collections.close();
    }

    private static void resend(View row) {
        row.findViewById(R.id.lltResendsms).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private RecyclerView search(DummyActivity screen, String ids) {
        ((EditText) screen.findViewById(R.id.etSearch)).setText(ids);
        screen.findViewById(R.id.ivSearch).performClick();
        // Returns the list at once, before any rows arrive, so callers wait on its child count.
        return screen.findViewById(R.id.lvSubscribers);
    }
}
