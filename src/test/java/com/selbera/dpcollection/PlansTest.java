/*
 * Robolectric tests of plan renewal, subscription and the activation report. Plans are listed by
 * CAN number and ticked in the list rows. Submitting shows a summary dialog of total, activated
 * and failed counts. The report is then filtered through a search-type dialog. Server replies are
 * overridden once with replyOnce to cover session expiry and an empty reply.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlansTest extends AgentTestBase {

    @Test
    public void renewsPlansTickedThroughTheSearchFilter() {
        DummyActivity renew = menu(signIn(), R.id.action_renew);
        RecyclerView list = renew.findViewById(R.id.recyclerView_renew);
        listRenewPlans(renew, "1001");
        // CAN 1001 has four renewable plans; the query "MOVIES" narrows them to Movies Pack alone.
        assertEquals(4, list.getAdapter().getItemCount());

        SearchView search = renew.findViewById(R.id.searchView);
        search.setQuery("MOVIES", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Movies Pack", text(row(list, 0), R.id.tvProductName_multiSelect));
        row(list, 0).findViewById(R.id.checkBox).performClick();
        search.setQuery("", false);
        // After the query is cleared, row 0 of the full list is ticked; the summary of 2 activated
        // shows that this is a second plan and that the tick made under the filter was kept.
        row(list, 0).findViewById(R.id.checkBox).performClick();
        renew.findViewById(R.id.button_renew_submit).performClick();

        waitForDialog("Total\t2\nActivated\t2\nFailed\t0");
    }

    @Test
    public void subscribedBaseAndAddonShowInActivationReport() {
        DummyActivity subscribe = menu(signIn(), R.id.action_subscribe);
        activate(subscribe, R.id.button_bace_plan, R.id.radiobutton, 0);
        activate(subscribe, R.id.button_addons, R.id.checkBox, 0);

        // The base plan (P102, Value Tier) is listed first and the addon (P204) second, as a new,
        // active activation.
        RecyclerView list = openReport(subscribe, 2);
        assertEquals("P102", text(row(list, 0), R.id.planId));
        assertEquals("Value Tier", text(row(list, 0), R.id.plan_name));
        assertEquals("P204", text(row(list, 1), R.id.planId));
        assertEquals("NEW", text(row(list, 1), R.id.activation_type));
        assertEquals("ACTIVE", text(row(list, 1), R.id.activation_status));
    }

    @Test
    public void secondBasePlanChoiceReplacesTheFirst() {
        DummyActivity subscribe = menu(signIn(), R.id.action_subscribe);
        // Rows 0 and then 1 are tapped as radio buttons, so only the second base plan (P103) is
        // activated, and the summary still counts 1.
        activate(subscribe, R.id.button_bace_plan, R.id.radiobutton, 0, 1);

        RecyclerView list = openReport(subscribe, 1);
        assertEquals("P103", text(row(list, 0), R.id.planId));
    }

    @Test
    public void reportFiltersNarrowTheList() {
        DummyActivity renew = menu(signIn(), R.id.action_renew);
        // One plan is renewed for each of 1001 and 1005, so the report starts with two rows.
        for (String can : new String[] {"1001", "1005"}) {
            listRenewPlans(renew, can);
            row(renew.findViewById(R.id.recyclerView_renew), 0).findViewById(R.id.checkBox).performClick();
            renew.findViewById(R.id.button_renew_submit).performClick();
            waitForDialog("Total\t1\nActivated\t1\nFailed\t0").dismiss();
        }
        RecyclerView list = openReport(renew, 2);
        DummyActivity report = (DummyActivity) list.getContext();

        filter(report, R.id.title_prepaid);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1005", text(row(list, 0), R.id.customerid));
        // The prepaid filter keeps only 1005.
        assertEquals("PREPAID", text(row(list, 0), R.id.customer_type));

        filter(report, R.id.title_customerid);
        ((EditText) report.findViewById(R.id.etSearch_activation)).setText("CAN1001");
        report.findViewById(R.id.button_serach_can).performClick();
        // The prepaid filter also left one row, so the wait checks the customer id, not the count;
        // the id is typed with its CAN prefix but the row shows 1001.
        waitFor(() -> "1001".equals(text(row(list, 0), R.id.customerid)));
        assertEquals(1, list.getAdapter().getItemCount());

        filter(report, R.id.title_success);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        filter(report, R.id.title_failure);
        // Neither renewal failed, so the failure filter finds nothing and shows "No data found".
        waitForDialog("No data found");
    }

    @Test
    public void unknownCanShowsServerError() {
        DummyActivity renew = menu(signIn(), R.id.action_renew);
        ((EditText) renew.findViewById(R.id.et_activateCan_renew)).setText("9999");
        renew.findViewById(R.id.button_renew_plan).performClick();
        waitForDialog("Subscriber not found").dismiss();

        DummyActivity subscribe = menu(renew, R.id.action_subscribe);
        ((EditText) subscribe.findViewById(R.id.et_activateCan)).setText("9999");
        subscribe.findViewById(R.id.button_addons).performClick();
        waitForDialog("Subscriber not found");
    }

    @Test
    public void jsonSessionExpiryIsRenewedAndAnEmptyRenewReplyIsAnError() {
        DummyActivity renew = menu(signIn(), R.id.action_renew);
        // A single 401 with SESSION_EXPIRED on the plan list is renewed, and the list still loads.
        server.replyOnce("GET /agent/v1/plan", 401, SESSION_EXPIRED);
        listRenewPlans(renew, "1001");
        row(renew.findViewById(R.id.recyclerView_renew), 0).findViewById(R.id.checkBox).performClick();
        // A 204 with an empty body on submit is shown as an error asking to try again.
        server.replyOnce("POST /agent/v1/plan", 204, "");
        renew.findViewById(R.id.button_renew_submit).performClick();
        waitForDialog("try again").dismiss();

        server.replyOnce("GET /agent/v1/plan/activation", 401, SESSION_EXPIRED);
        menu(renew, R.id.action_activation_report);
        // After the report's 401 is renewed, the report still finds no activation and shows "No
        // data found".
        waitForDialog("No data found");
    }

    private static void listRenewPlans(DummyActivity renew, String can) {
        ((EditText) renew.findViewById(R.id.et_activateCan_renew)).setText(can);
        renew.findViewById(R.id.button_renew_plan).performClick();
        // The plan list layout becomes visible only once the plans have loaded.
        waitFor(() -> renew.findViewById(R.id.lltList_renew).getVisibility() == View.VISIBLE);
    }

    /** Lists the plans the button loads for CAN 1001, taps the rows in turn and submits. */
    private static void activate(DummyActivity subscribe, int button, int choice, int... rows) {
        ((EditText) subscribe.findViewById(R.id.et_activateCan)).setText("1001");
        subscribe.findViewById(button).performClick();
        RecyclerView list = subscribe.findViewById(R.id.recyclerView_subscribe);
        // Rows are tapped only after the list layout is visible; each call expects a summary of
        // one activated plan.
        waitFor(() -> subscribe.findViewById(R.id.lltList).getVisibility() == View.VISIBLE);
        for (int position : rows) {
            row(list, position).findViewById(choice).performClick();
        }
        subscribe.findViewById(R.id.button_subscribesubmit).performClick();
        waitForDialog("Total\t1\nActivated\t1\nFailed\t0").dismiss();
    }

    /** Opens the activation report from the menu and waits for its rows. */
    private RecyclerView openReport(DummyActivity from, int rows) {
        DummyActivity report = menu(from, R.id.action_activation_report);
        RecyclerView list = report.findViewById(R.id.recyclerView_activation);
        // The adapter is checked for null first because it is attached only when the report data
        // arrives.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Opens the search-type dialog and taps an option. */
    private static void filter(DummyActivity report, int option) {
        report.findViewById(R.id.spinner).performClick();
        // Lets the search-type dialog open before it is read as the latest dialog.
        waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        // Waiting for the dialog to close makes sure the option was taken before the list is
        // checked.
        waitFor(() -> !dialog.isShowing());
    }
}
