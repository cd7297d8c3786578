package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.model.AgentPrefs;

import org.junit.Test;

public class LoginTest extends AgentTestBase {

    @Test
    public void signInLandsOnSubscriberList() {
        DummyActivity home = signIn();
        assertEquals(1, home.getIntent().getIntExtra("activity_type", 0));
        assertEquals("AG1001", AgentPrefs.getAgentId());
    }

    @Test
    public void wrongPasswordShowsServerReasonAndStays() {
        SplashScreen splash = submitLogin("wrong");
        waitFor(() -> !dialogText(org.robolectric.shadows.ShadowDialog.getLatestDialog()).isEmpty());
        assertFalse(splash.isFinishing());
    }
}
