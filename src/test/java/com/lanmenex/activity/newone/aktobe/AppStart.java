package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the server stand-in runs on this machine, the launcher activity is
 * found through the manifest's MAIN/LAUNCHER intent and started, and each screen that the app then
 * opens is shown in turn: its name, its visible texts and any dialog are printed, and its
 * screenshot is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Upper bound on screens followed, so a screen that keeps starting another one cannot loop
     * forever.
     */
    private static final int MAX_SCREENS = 5;

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in at " + AppDriver.server().url());
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.locationOn();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Null when the manifest declares no MAIN/LAUNCHER activity in this package; the next line
        // would then throw.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        // Stops when a screen starts no further activity or after MAX_SCREENS screens. Each screen
        // is driven 5 seconds before it is shown.
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Activity activity = AppDriver.launch(intent);
            AppDriver.run(5000);
            show(activity, screen);
            // Only the next started activity is followed. Any others it started are not shown.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        // The number prefix sorts screenshots in the order the screens opened, e.g.
        // "1-<class>.png", "2-<class>.png".
        File file = new File("target/screens/" + screen + "-" + name + ".png");
        AppDriver.screenshot(activity.getWindow().getDecorView(), file);
        System.out.println("Screen " + screen + ": " + name + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("  texts: " + AppDriver.texts(activity.getWindow().getDecorView()));
        Dialog dialog = AppDriver.dialog();
        if (dialog != null) System.out.println("  dialog: " + AppDriver.texts(dialog.getWindow().getDecorView()));
        System.out.println("  screenshot: " + file);
    }
}
