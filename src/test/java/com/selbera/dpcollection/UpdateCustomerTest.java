/*
 * Exercises the customer update screen through the AgentTestBase helpers: each test signs in,
 * opens the update action from the menu, and works the screen by typing into its fields and
 * clicking its buttons. lookUp is the shared step. It submits a customer id and blocks until the
 * details part of the screen is shown, so every edit starts from a filled form. The first test
 * checks that edited fields are sent and still hold their new values on a fresh lookup. The second
 * checks the dialogs for an unchanged form and for an id with no subscriber.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UpdateCustomerTest extends AgentTestBase {

    @Test
    public void changedFieldsReachServerAndShowModificationDialog() {
        DummyActivity update = menu(signIn(), R.id.action_update);
        lookUp(update, "1001");
        ((EditText) update.findViewById(R.id.etMobile_modify)).setText("9000000001");
        update.findViewById(R.id.btUpdate_modify).performClick();
        waitForDialog("Modification is\tSUCCESS\tfor\tCAN1001").dismiss();

        // This subscriber's reply has no email or homephone, which are compared before the names.
        lookUp(update, "1005");
        // ShadowLog holds the messages logged so far in the run, so this checks that neither
        // lookup nor the first update logged this number.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("9811000005")));
        ((EditText) update.findViewById(R.id.etFirstName_modify)).setText("सीता");
        update.findViewById(R.id.btUpdate_modify).performClick();

        waitForDialog("Modification is\tSUCCESS\tfor\tCAN1005");
        // A fresh lookup reloads the form, so the assertions below read what came back rather than
        // what was typed.
        lookUp(update, "1005");
        assertEquals("सीता", ((EditText) update.findViewById(R.id.etFirstName_modify)).getText().toString());
        // The email field stays empty: the reply had none, and the edit did not add one.
        assertEquals("", ((EditText) update.findViewById(R.id.etEmail_modify)).getText().toString());
    }

    @Test
    public void unchangedFormSendsNothingAndUnknownIdShowsServerError() {
        DummyActivity update = menu(signIn(), R.id.action_update);
        lookUp(update, "1002");
        update.findViewById(R.id.btUpdate_modify).performClick();
        waitForDialog("Nothing to update").dismiss();

        update.findViewById(R.id.btCancel_modify).performClick();
        // Cancel brings back the id-entry part, and waiting for it keeps the new id from being
        // typed before that part is shown again.
        waitFor(() -> update.findViewById(R.id.lltPart_modify).getVisibility() == View.VISIBLE);
        ((EditText) update.findViewById(R.id.etCustomerId_modify)).setText("9999");
        update.findViewById(R.id.btSubmit_modify).performClick();
        waitForDialog("Subscriber not found");
        // An unknown id must not open the details part. This is why this case waits for the dialog
        // instead of calling lookUp, whose wait needs that part to appear.
        assertEquals(View.GONE, update.findViewById(R.id.rltPart_modify).getVisibility());
    }

    /**
     * Returns only once the details part is visible, that is, after the lookup reply has filled
     * the form; callers rely on this before reading or editing fields.
     */
    private static void lookUp(DummyActivity update, String customerId) {
        ((EditText) update.findViewById(R.id.etCustomerId_modify)).setText(customerId);
        update.findViewById(R.id.btSubmit_modify).performClick();
        waitFor(() -> update.findViewById(R.id.rltPart_modify).getVisibility() == View.VISIBLE);
    }
}
