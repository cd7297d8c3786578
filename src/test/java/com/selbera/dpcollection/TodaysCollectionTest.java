/*
 * Robolectric tests for the today's-collection screen: an expiry list with day and paid/unpaid
 * spinners, a CAN search, and a collect dialog with two date pickers and an amount. openScreen,
 * called first by each test, sets screen and list and waits for the first page of 15 rows; the
 * other helpers read both fields. collect fills the dialog in a fixed order and leaves the submit
 * tap to the test. Results are checked in row counts, row text, the total text, the DAO's record
 * lists and AgentPrefs.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.timessquare.CalendarPickerView;

import app.database.CollectionDao;
import app.model.AgentPrefs;
import app.model.CollectionRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

public class TodaysCollectionTest extends AgentTestBase {

    private DummyActivity screen;
    private RecyclerView list;

    @Test
    public void collectingMarksExpiryPaidAndRaisesTotal() {
        openScreen();
        Dialog dialog = collect(0, "500");
        // The dialog shows row 0's CAN, and its btnSearch button submits the collection.
        assertEquals("CAN1001", ((TextView) dialog.findViewById(R.id.textViewCan)).getText().toString());
        dialog.findViewById(R.id.btnSearch).performClick();
        AlertDialog result = (AlertDialog) waitForDialog("Collection posted successfully");
        ((Spinner) screen.findViewById(R.id.spinnerPaidUnPaid)).setSelection(1);
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows() == 2 && !new CollectionDao(app).getStatusOneRecords().isEmpty());

        List<CollectionRecord> stored = new CollectionDao(app).getStatusOneRecords();
        assertEquals("CAN1001", stored.get(0).getCustomerId());
        // After the 500 is collected, the total text contains 3000.00.
        assertTrue(((TextView) screen.findViewById(R.id.tvTotalCollection)).getText().toString().contains("3000.00"));
        View paid = row(list, 0);
        assertEquals("PAID", ((TextView) paid.findViewById(R.id.textViewStatus)).getText().toString());
        assertEquals(View.GONE, paid.findViewById(R.id.btnCollect).getVisibility());
    }

    @Test
    public void daysAndCanFiltersNarrowTheList() {
        openScreen();
        ((Spinner) screen.findViewById(R.id.spinnerDays)).setSelection(1);
        submit(3);
        screen.findViewById(R.id.imageViewSearchButton).performClick();
        // An empty CAN field draws a prompt, which is dismissed so that later dialog waits find
        // their own dialogs.
        waitForDialog("Please enter the CAN number").dismiss();
        search("CAN1001");
        waitFor(() -> rows() == 1);
        assertEquals("UNPAID", text(row(list, 0), R.id.textViewStatus));
        // An unknown CAN shows Subscriber not found and empties the list.
        search("CAN9999");
        waitForDialog("Subscriber not found");
        assertEquals(0, rows());
    }

    @Test
    public void sameAmountForSameCustomerWithinADayIsRefused() {
        openScreen();
        collect(0, "500").findViewById(R.id.btnSearch).performClick();
        ((AlertDialog) waitForDialog("Collection posted successfully")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new CollectionDao(app).getStatusOneRecords().isEmpty());
        // A second 500 for the same row inside a day is refused, and confirming the refusal stores
        // it as the one code-3 record.
        collect(0, "500").findViewById(R.id.btnSearch).performClick();
        ((AlertDialog) waitForDialog("Same collection within 24 hours is not allowed")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new CollectionDao(app).getStatusThreeRecords().size() == 1);
    }

    @Test
    public void replyWithoutAmountsIsTakenAndARefusalShowsItsReason() {
        openScreen();
        // Replies from here on carry no amounts, yet the first collection is still reported as
        // posted.
        server.leaveOutAmounts();
        collect(0, "500").findViewById(R.id.btnSearch).performClick();
        tap(waitForDialog("Collection posted successfully"), AlertDialog.BUTTON_NEGATIVE);
        // A 600 for the same row is refused as already paid, and the stored refusal keeps the
        // typed amount of 600.
        collect(0, "600").findViewById(R.id.btnSearch).performClick();
        tap(waitForDialog("Expiry already paid"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> new CollectionDao(app).getStatusThreeRecords().size() == 1);
        assertEquals(600f, new CollectionDao(app).getStatusThreeRecords().get(0).getAmount(), 0f);
    }

    @Test
    public void expiredSessionIsRenewedAndTheListLoads() {
        openScreen();
        // The session is expired before the day change, and the expiry call is then forced to
        // answer once with 401. Both reloads still reach their row counts, 2 and then 15.
        server.expireSessions();
        ((Spinner) screen.findViewById(R.id.spinnerDays)).setSelection(2);
        submit(2);
        server.replyOnce("GET /agent/v1/plan/expiry", 401, SESSION_EXPIRED);
        ((Spinner) screen.findViewById(R.id.spinnerDays)).setSelection(0);
        submit(15);
    }

    @Test
    public void scrollingAfterReloadFetchesSecondPage() {
        openScreen();
        // Dragging on the first page loads the second page, going from 15 to 17 rows. After submit
        // resets the list to 15, the same drag must fetch page two again.
        dragUp();
        waitFor(() -> rows() == 17);
        submit(15);
        dragUp();
        waitFor(() -> rows() == 17);
    }

    @Test
    public void amountNotANumberOrReachingLimitIsRefusedInDialog() {
        openScreen();
        Dialog dialog = collect(0, ".");
        dialog.findViewById(R.id.btnSearch).performClick();
        // A lone dot is not a valid amount and draws the valid-amount error.
        waitForDialog(app.getString(R.string.valid_amount_error)).dismiss();
        ((EditText) dialog.findViewById(R.id.editTextAmount)).setText("7500");
        dialog.findViewById(R.id.btnSearch).performClick();
        // 7500 goes over the limit: the collect dialog stays open and the AgentPrefs total stays
        // at 2500.
        waitForDialog("Amount exceeds your available collection limit");
        assertTrue(dialog.isShowing());
        assertEquals(2500f, AgentPrefs.getTotalAmount(), 0f);
    }

    private void openScreen() {
        screen = menu(signIn(), R.id.action_todays_collection);
        list = screen.findViewById(R.id.expiryRecyclerView);
        // 15 rows is the first page, and the other tests count from it.
        waitFor(() -> rows() == 15);
    }

    private void search(String can) {
        ((EditText) screen.findViewById(R.id.editTextCanNumber)).setText(can);
        screen.findViewById(R.id.imageViewSearchButton).performClick();
    }

    private int rows() {
        return list.getAdapter().getItemCount();
    }

    private void submit(int expectedRows) {
        screen.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> rows() == expectedRows);
    }

    /** Drags the list up and lets go without a fling, so scrolling settles (state idle). */
    private void dragUp() {
        row(list, 0);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 300, moves to y 100 after 100 ms and lifts at 5000 ms. That is
        // 200 px spread over five seconds, too slow a release to fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Taps Collect on the row and fills the dialog: today to tomorrow, the given amount. */
    private Dialog collect(int position, String amount) {
        row(list, position).findViewById(R.id.btnCollect).performClick();
        // The collect dialog is read right after the tap, before pickDate opens pickers on top of
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickDate(dialog, R.id.textViewFromTime, 0);
        pickDate(dialog, R.id.textViewToTime, 1);
        ((EditText) dialog.findViewById(R.id.editTextAmount)).setText(amount);
        return dialog;
    }

    private static void pickDate(Dialog dialog, int field, int daysFromToday) {
        dialog.findViewById(field).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // daysFromToday 0 gives today and 1 gives tomorrow.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((CalendarPickerView) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).selectDate(day.getTime());
        picker.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button confirms the picker, and idling the main looper lets the chosen date
        // reach the field before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
