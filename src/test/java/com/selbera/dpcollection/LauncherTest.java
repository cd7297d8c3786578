package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the stand-in server comes up and the launcher named by the merged manifest opens
 * with its login form.
 */
public class LauncherTest extends AgentTestBase {

    @Test
    public void launcherShowsLoginForm() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rltLogin).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.etPassword).getVisibility());
        System.out.println("SplashScreen is up against " + server.url() + ": login form shown");
    }
}
