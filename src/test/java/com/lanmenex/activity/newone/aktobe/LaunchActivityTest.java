/*
 * Starts LaunchActivity directly twice. The first time there is no active network; the second time
 * the network is back but the GPS provider is off. Declining the internet prompt only finishes the
 * activity, while declining the GPS prompt still moves on to MainScreenActivity. The shadowed
 * ConnectivityManager is application-wide state, so the original NetworkInfo is saved before it is
 * cleared and is put back before the second launch.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LaunchActivity started directly: its internet and GPS checks, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void checksAskThenMainScreenOpens() throws Exception {
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the second half can restore connectivity; without it the second launch would
        // also find no network and show the internet prompt instead of the GPS one.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(offline.getString(R.string.turn_on_inet), AppDriver.message());
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(offline.isFinishing());
        // Declining the internet prompt starts no activity at all, so the app cannot go on without
        // a network.
        assertNull(shadowOf(offline).getNextStartedActivity());

        // Put back before GPS is turned off so that only the GPS check fails on the second launch.
        shadowOf(net).setActiveNetworkInfo(online);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(launch.getString(R.string.turn_on_gps), AppDriver.message());
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);
        // Unlike the internet prompt, declining the GPS prompt still routes on, and only then does
        // the launch activity finish.
        assertEquals(MainScreenActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
