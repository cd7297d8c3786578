package com.selbera.dpcollection;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsLoginForm() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selbera.dpcollection");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.etPassword));
        assertNotNull(splash.findViewById(R.id.btSignin));
    }
}
