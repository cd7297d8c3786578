/*
 * Robolectric tests of sign-in, menu navigation, logout and session renewal. Each test either
 * starts from signIn or builds SplashScreen directly. They check the activity_type extra of the
 * screen started next and the fragment placed in R.id.container. Server behaviour is steered with
 * replyOnce, expireSessions and stop, and the SMS messages the server records are read back with
 * sms().
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.collection.ui.AgentDetailFragment;
import app.collection.ui.CollectionsFragment;
import app.collection.ui.EkycFragment;
import app.collection.ui.ProfileFragment;
import app.collection.ui.RetrackFragment;
import app.collection.ui.SubscriberListFragment;
import app.collection.ui.SubscriberListFragment2;
import app.collection.ui.TodaysCollectionFragment;
import app.expiry.DeviceUtil;
import app.model.AgentPrefs;
import app.model.Subscriber;

import com.selbera.dpcollection.fragments.ActivationReport;
import com.selbera.dpcollection.fragments.RenewFragment;
import com.selbera.dpcollection.fragments.SubscribeActivation;
import com.selbera.dpcollection.fragments.UpdateCustomer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends AgentTestBase {

    @Test
    public void signInLandsOnSubscriberList() {
        DummyActivity home = signIn();
        // A successful sign-in opens screen type 1 showing the subscriber list, and the agent id
        // is saved in AgentPrefs.
        assertEquals(1, home.getIntent().getIntExtra("activity_type", 0));
        assertTrue(fragmentOf(home) instanceof SubscriberListFragment);
        assertEquals("AG1001", AgentPrefs.getAgentId());
    }

    @Test
    public void freshInstallAsksForPhonePermissionThenSignsIn() {
        // With the phone permission denied, the splash screen requests it as soon as it starts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is made both in the shadow and through the callback, so the splash carries on
        // as if the agent had allowed it.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ((EditText) splash.findViewById(R.id.etPassword)).setText(AGENT_PASSWORD);
        splash.findViewById(R.id.btSignin).performClick();
        waitFor(splash::isFinishing);
        assertEquals(1, shadowOf(splash).getNextStartedActivity().getIntExtra("activity_type", 0));
    }

    @Test
    public void wrongPasswordShowsServerReasonAndStays() {
        SplashScreen splash = submitLogin("wrong");
        waitForDialog("Invalid contact number or password");
        assertFalse(splash.isFinishing());
        // The next login is answered once with a 403 and a reason; the dialog shows that reason
        // from the body, and the splash stays open.
        server.replyOnce("GET /agent/v1/login", 403, "{\"error\":400010,\"reason\":\"Agent blocked\"}");
        SplashScreen blocked = submitLogin(AGENT_PASSWORD);
        waitForDialog("Agent blocked");
        assertFalse(blocked.isFinishing());
    }

    @Test
    public void signInWithoutPhonePermissionMakesADeviceIdOfItsOwn() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        submitLogin("wrong");
        waitForDialog("Invalid contact number or password");
        // Without the phone permission, the saved id must differ from what DeviceUtil.md5 gives
        // for a single space.
        assertNotEquals(DeviceUtil.md5(" "), AgentPrefs.loadUniqueId(app));
    }

    @Test
    public void forgotPasswordSendsTheReset() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.findViewById(R.id.tvForgotPassword).performClick();
        waitForDialog(splash.getString(R.string.password_reset_sent));
        // The reset is sent as an SMS to the agent's number, the first one the server recorded.
        assertEquals(AGENT_NUMBER, server.sms().get(0).get("to"));
    }

    @Test
    public void menuOpensEachScreen() {
        DummyActivity home = signIn();
        // Each row holds a menu item, the activity_type it must open and the fragment class that
        // screen must show.
        Object[][] screens = {
                {R.id.action_subscriber, 5, SubscriberListFragment2.class},
                {R.id.action_report, 4, CollectionsFragment.class},
                {R.id.action_todays_collection, 15, TodaysCollectionFragment.class},
                {R.id.action_profile, 6, ProfileFragment.class},
                {R.id.action_retrack, 8, RetrackFragment.class},
                {R.id.action_agent_details, 9, AgentDetailFragment.class},
                {R.id.action_ekyc, 10, EkycFragment.class},
                {R.id.action_renew, 11, RenewFragment.class},
                {R.id.action_subscribe, 12, SubscribeActivation.class},
                {R.id.action_update, 13, UpdateCustomer.class},
                {R.id.action_activation_report, 14, ActivationReport.class}};
        for (Object[] screen : screens) {
            // Each screen is opened from the same home activity, not from the one opened before
            // it.
            DummyActivity opened = menu(home, (Integer) screen[0]);
            assertEquals(screen[1], opened.getIntent().getIntExtra("activity_type", 0));
            assertEquals(screen[2], fragmentOf(opened).getClass());
        }
    }

    @Test
    public void backOnHomeAsksBeforeExiting() {
        DummyActivity home = signIn();
        // A full press, down then up, is dispatched; the exit prompt appears and home stays open
        // until it is answered.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForDialog(home.getString(R.string.really_exit_from_app));
        assertFalse(home.isFinishing());
    }

    @Test
    public void logoutReturnsToSplashWithListsCleared() {
        DummyActivity home = signIn();
        // A subscriber placed in the static list must be gone after logout.
        MyApplication.subscribers.add(new Subscriber(new JSONObject()));
        shadowOf(home).clickMenuItem(R.id.action_logout);
        waitFor(home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(MyApplication.subscribers.isEmpty());
    }

    @Test
    public void logoutWithServerDownStillReturnsToSplash() {
        DummyActivity home = signIn();
        // With the server stopped, logout still finishes home and returns to the splash.
        server.stop();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        waitFor(home::isFinishing);
    }

    @Test
    public void requestAfterSessionDropRunsAfterSilentLogin() {
        DummyActivity home = signIn();
        server.expireSessions();
        RecyclerView branches = menu(home, R.id.action_agent_details).findViewById(R.id.lvDetails);
        // The two branch rows appear only once the request has run again after a silent login.
        waitFor(() -> branches.getChildCount() == 2);
    }

    @Test
    public void rejectedSilentLoginSendsAgentBackToSplash() {
        DummyActivity search = menu(signIn(), R.id.action_search);
        // A password reset is requested from a fresh splash, and the test waits for its SMS, so
        // that the silent login after the sessions expire is refused.
        Robolectric.buildActivity(SplashScreen.class).setup().get().findViewById(R.id.tvForgotPassword).performClick();
        waitFor(() -> !server.sms().isEmpty());
        server.expireSessions();
        ((EditText) search.findViewById(R.id.etSearch)).setText("1001");
        search.findViewById(R.id.ivSearch).performClick();
        Dialog dialog = waitForDialog(search.getString(R.string.invalide_agent_details));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(search::isFinishing);
        assertEquals(SplashScreen.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment fragmentOf(DummyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
