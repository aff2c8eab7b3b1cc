package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetec.client.Client;
import com.melmetec.client.ClientPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import taxiserver.TaxiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way its host would: the server stand-in on this machine with
 * the app pointed at it, the main looper driven while background tasks answer, and screens read
 * back as their visible texts.
 */
public class AppDriver {
    /**
     * Static, so one server serves every test in the JVM.
     */
    private static TaxiServer server;

    /** The server stand-in, started once on a free port; the directory service points at it. */
    public static TaxiServer server() throws Exception {
        if (server == null) {
            // Port 0, the default without the taxiserver.port property, lets the system pick a
            // free port.
            server = TaxiServer.start(Integer.getInteger("taxiserver.port", 0));
            // Only the first call sets the property. Later calls reuse it.
            System.setProperty("services.oneServiceUrl", server.url() + "PNDMobileClientApiJson.svc/");
        }
        return server;
    }

    /** Turns the device's location providers on, as on a phone with GPS on. */
    public static void locationOn() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are on, so a check for either finds location enabled.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Lets the app's clock run for the given time while background tasks and the server work. */
    public static void run(long millis) throws InterruptedException {
        // Takes millis/100 + 1 steps: run(1000) advances the looper 1.1 s in 11 steps.
        for (long t = 0; t <= millis; t += 100) {
            // The real pause lets background threads and the server progress between looper steps.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the app until the condition holds; fails after the given real time. */
    public static void runUntil(Callable<Boolean> condition, long millis) throws Exception {
        // The limit is real time, not looper time.
        long end = System.currentTimeMillis() + millis;
        // Returns at once when the condition already holds.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            // Runs only tasks already due and does not advance the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity that an intent names, through its whole start-up. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be dismissed already, and then null is returned.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog on top (else its first text), or null when none shows. */
    public static String message() {
        if (dialog() == null) return null;
        TextView message = (TextView) dialog().findViewById(android.R.id.message);
        // get(0) throws when a dialog without a message shows no text at all.
        return message != null ? message.getText().toString() : texts(dialog().getWindow().getDecorView()).get(0);
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog on top. */
    public static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        // Idling runs whatever the click posted before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that show in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks ancestors, so hidden subtrees are skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws a window's views into a PNG file. */
    public static void screenshot(View root, File file) throws Exception {
        // Each side is at least 1 because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The list of the list dialog on top (the app's own list_layout or an AlertDialog's). */
    public static ListView list() {
        ListView list = (ListView) dialog().findViewById(android.R.id.list);
        return list != null ? list : ((AlertDialog) dialog()).getListView();
    }

    /** Picks a row of the list dialog on top, as a tap on it would. */
    public static void pick(int position) {
        // No row view is passed, and the position also serves as the row id.
        list().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the button that opens a picker until its list holds the item (the lists load from the
     * server), then picks it; returns the items the picker listed.
     */
    public static String choose(Activity activity, int button, String item) throws Exception {
        List<String> items = new ArrayList<>();
        // Each round opens the picker afresh, since its list may still be loading from the server.
        runUntil(() -> {
            items.clear();
            activity.findViewById(button).performClick();
            ListView list = dialog() instanceof AlertDialog ? list() : null;
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
            // Closes a picker without the item, so the next click doesn't stack a second dialog.
            if (!items.contains(item)) dialog().dismiss();
            return items.contains(item);
        }, 10000);
        // The index in items matches the adapter row, because items was filled in adapter order.
        pick(items.indexOf(item));
        return items.toString();
    }

    /** A user signed in with this phone, verified, whose service is the server stand-in. */
    public static void signIn(String phone) throws Exception {
        ClientPreferences preferences = new ClientPreferences(RuntimeEnvironment.getApplication());
        // Points the app's server address at the local server.
        preferences.ServerAddress(server().url());
        preferences.SelectedServiceId(101); // Такси Актобе, active in data.json
        Client.getInstance().setPhoneNumber(phone);
        Client.getInstance().setPhoneNumberVerified(true);
    }

    /** A private field of an object of the app or the framework, looked up through its superclasses. */
    public static Object field(Object owner, String name) {
        // Searches from the object's own class upward, so a field that hides one in a superclass
        // wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (ReflectiveOperationException e) {
                // declared further up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }

    /** The text of a TextView on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Creates and starts the next service the app asked for (startService), as the system would. */
    public static Service startService() throws ClassNotFoundException {
        // Each call consumes the next started-service intent, in the order the app started them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).get();
    }
}
