/*
 * Checks the profile, change-password, retrack and agent-details screens against the stub server's
 * seeded agent. Each test signs in with the SIM number and seeded password, opens a screen from
 * the main menu, and waits on the main looper for network results. The expected texts are the
 * seeded records and the server's error messages.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AgentScreensTest extends AgentTestBase {

    @Test
    public void profileShowsSignedInAgent() {
        DummyActivity profile = menu(signIn(), R.id.action_profile);
        assertEquals("Ravi Kumar", text(profile, R.id.tvName));
        assertEquals(AGENT_NUMBER, text(profile, R.id.tvContactNo));
        assertEquals("AG1001", text(profile, R.id.tvAgentId));
        assertEquals("9000001", text(profile, R.id.tvAgentCan));
        assertEquals("Central Branch", text(profile, R.id.tvBranch));
        assertEquals("North", text(profile, R.id.tvRegion));
        // Each head-end id is followed by a blank line, so the two seeded ids give this string.
        assertEquals("HE01\n\nHE02\n\n", text(profile, R.id.tvHeadendIds));
        assertEquals("Central Branch\n\nEast Branch\n\n", text(profile, R.id.tvBranchNames));
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldThenTakesNewOneForNextLogin() {
        DummyActivity profile = menu(signIn(), R.id.action_profile);
        profile.findViewById(R.id.btChangePasswd).performClick();
        // The change-password button starts a new DummyActivity, which is built here from the
        // intent it sent.
        DummyActivity screen = Robolectric.buildActivity(DummyActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // A new password that differs from its repeat must give the confirmed_password_invalid
        // message.
        submitPasswords(screen, AGENT_PASSWORD, "fresh@1", "fresh@2");
        waitForDialog(app.getString(R.string.confirmed_password_invalid));
        submitPasswords(screen, "wrong", "fresh@1", "fresh@1");
        waitForDialog("Old password does not match");

        submitPasswords(screen, AGENT_PASSWORD, "fresh@1", "fresh@1");
        Dialog done = waitForDialog(app.getString(R.string.your_password_successfully));
        ((android.app.AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the OK handler, which must open the activity_type 1 screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("activity_type", 0));

        // The old password is now refused, and the launcher stays open.
        SplashScreen refused = submitLogin(AGENT_PASSWORD);
        waitForDialog("Invalid contact number or password");
        assertFalse(refused.isFinishing());
        SplashScreen accepted = submitLogin("fresh@1");
        waitFor(accepted::isFinishing);
    }

    @Test
    public void passwordOutsideLatin1IsChangedAfterJsonSessionExpiry() {
        DummyActivity profile = menu(signIn(), R.id.action_profile);
        profile.findViewById(R.id.btChangePasswd).performClick();
        DummyActivity screen = Robolectric.buildActivity(DummyActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The next PUT answers 401 with a JSON error body. A Cyrillic password then checks that a
        // non-Latin-1 value survives both session renewal and the following login.
        server.replyOnce("PUT /agent/v1/agent", 401, SESSION_EXPIRED);
        submitPasswords(screen, AGENT_PASSWORD, "пароль1", "пароль1");
        waitForDialog(app.getString(R.string.your_password_successfully));
        SplashScreen accepted = submitLogin("пароль1");
        waitFor(accepted::isFinishing);
    }

    @Test
    public void retrackAnswersSuccessForKnownCanAndServerErrorForUnknown() {
        DummyActivity retrack = menu(signIn(), R.id.action_retrack);
        retrack(retrack, "CAN1001");
        waitForDialog(app.getString(R.string.success_retrack));
        // The server records each accepted retrack, and the CAN is sent as customerno.
        assertEquals("CAN1001", server.retracks().get(0).get("customerno"));

        retrack(retrack, "CAN9999");
        waitForDialog("Subscriber not found");
        // An unknown CAN is not recorded, so the count stays 1.
        assertEquals(1, server.retracks().size());
    }

    @Test
    public void agentDetailsListsSeededBranches() {
        DummyActivity details = menu(signIn(), R.id.action_agent_details);
        RecyclerView list = details.findViewById(R.id.lvDetails);
        // The rows arrive asynchronously; the two seeded branches must give exactly two.
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("Central Branch", ((TextView) first.findViewById(R.id.tvBranchName)).getText().toString());
        assertEquals("HE01", ((TextView) first.findViewById(R.id.tvHeadendId)).getText().toString());
        assertEquals("1500.00", ((TextView) first.findViewById(R.id.tvCollectionAmt)).getText().toString());
    }

    /**
     * Fills the old, new and repeated password fields, then submits.
     */
    private static void submitPasswords(DummyActivity screen, String old, String fresh, String repeated) {
        ((EditText) screen.findViewById(R.id.etOldPasswd)).setText(old);
        ((EditText) screen.findViewById(R.id.etNewPasswd)).setText(fresh);
        ((EditText) screen.findViewById(R.id.etNewPasswd2)).setText(repeated);
        screen.findViewById(R.id.btSubmit).performClick();
    }

    private static void retrack(DummyActivity screen, String can) {
        ((EditText) screen.findViewById(R.id.etCan)).setText(can);
        screen.findViewById(R.id.btRetrack).performClick();
    }

    private static String text(DummyActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
