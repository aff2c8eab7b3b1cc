/*
 * Exercises the app's entry point and SplashActivity's timed checks. The first test finds the
 * launcher activity through the package manager, so it tracks whichever activity the manifest
 * marks as launcher. It then checks that the splash routes to SelectServiceActivity after a delay
 * measured in looper time. The second test shows that with GPS off, declining the prompt still
 * reaches service selection, while with no network the internet prompt appears and nothing starts.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's checks and routing. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithNoServerChosenOpensServiceSelection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.locationOn();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving MAIN/LAUNCHER against this package gives the activity the manifest declares;
        // setClassName below makes the intent explicit for AppDriver.launch.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        Activity splash = AppDriver.launch(intent.setClassName(app, launcher.activityInfo.name));

        // Nothing has started after 2000 ms, yet something has by 4000 ms in total, so the
        // splash's delay falls between these two checkpoints.
        AppDriver.run(2000);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        AppDriver.run(2000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectServiceActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has handed over, so Back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gpsOffAsksAndProceedsWhileOfflineStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // locationOn is not called in this test, and the GPS prompt is what the first launch is
        // expected to show.
        Activity splash = AppDriver.launch(new Intent(app, SplashActivity.class));
        AppDriver.run(4000);
        assertEquals(app.getString(R.string.turn_on_gps), AppDriver.message());
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);
        // Declining the GPS prompt still reaches service selection, the same target as the first
        // test.
        assertEquals(SelectServiceActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared only after the first launch has routed, so just the second splash
        // sees the app as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = AppDriver.launch(new Intent(app, SplashActivity.class));
        AppDriver.run(4000);
        assertEquals(app.getString(R.string.turn_on_inet), AppDriver.message());
        // Offline, the splash leaves its prompt showing and starts no screen.
        assertEquals(null, shadowOf(offline).getNextStartedActivity());
    }
}
