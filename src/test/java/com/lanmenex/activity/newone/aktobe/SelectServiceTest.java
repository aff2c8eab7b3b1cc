/*
 * Drives SelectServiceActivity against AppDriver's server. AppDriver.choose picks country, city
 * and service and returns the offered list as text. Saving a chosen service writes the server url
 * into ClientPreferences, finishes the activity and starts the next one. That activity is
 * launched, and a known phone gets straight to MainScreenActivity. The second test shows that save
 * with no service, and the choice of an inactive service, leave the stored address empty and start
 * nothing.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.melmetec.client.Client;
import com.melmetec.client.ClientPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taxiserver.TaxiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing country, city and taxi service, saved as the server address. */
@RunWith(RobolectricTestRunner.class)
public class SelectServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chosenServiceBecomesTheServerAddress() throws Exception {
        TaxiServer server = AppDriver.server();
        Activity select = AppDriver.launch(new Intent(app, SelectServiceActivity.class));
        // Gives the activity time to load its lists from the server before the buttons are used.
        AppDriver.run(1000);

        // Both countries are offered; choosing Россия narrows the city list to Оренбург and then
        // the service list to one entry.
        assertEquals("[Казахстан, Россия]", AppDriver.choose(select, R.id.btnCountry, "Россия"));
        assertEquals("[Оренбург]", AppDriver.choose(select, R.id.btnCity, "Оренбург"));
        assertEquals("[Оренбург Такси]", AppDriver.choose(select, R.id.btnService, "Оренбург Такси"));
        assertEquals("Оренбург Такси", ((Button) select.findViewById(R.id.btnService)).getText().toString());
        select.findViewById(R.id.btnSave).performClick();

        // The saved address of the chosen service is exactly the server's url.
        assertEquals(server.url(), new ClientPreferences(app).ServerAddress());
        assertTrue(select.isFinishing());
        // The restarted launcher talks to the chosen server: a known phone is let in.
        AppDriver.locationOn();
        // Launches the activity that save started; it now reads the address just saved.
        Activity splash = AppDriver.launch(shadowOf(select).getNextStartedActivity());
        AppDriver.run(4000);
        assertEquals("Такси Актобе", AppDriver.text(splash, R.id.tvCompanyName)); // CNL of the server's client info
        ((EditText) splash.findViewById(R.id.etPhoneNumber)).setText("77011234567");
        splash.findViewById(R.id.btnRegister).performClick();
        AppDriver.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        assertEquals(MainScreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Client.getInstance().isNumberVerified());
    }

    @Test
    public void inactiveServiceAndSaveWithoutServiceAreRefused() throws Exception {
        AppDriver.server();
        Activity select = AppDriver.launch(new Intent(app, SelectServiceActivity.class));
        AppDriver.run(1000);

        // Save with nothing chosen is refused with need_select_service.
        select.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.need_select_service), AppDriver.message());
        // Both Актобе services are offered, but the second is inactive and choosing it only shows
        // service_not_active.
        assertEquals("[Такси Актобе, Актобе Экспресс]", AppDriver.choose(select, R.id.btnService, "Актобе Экспресс"));
        assertEquals(app.getString(R.string.service_not_active), AppDriver.message());
        select.findViewById(R.id.btnSave).performClick();
        // The refused choice is not saved, so the address stays empty and no activity starts.
        assertEquals("", new ClientPreferences(app).ServerAddress());
        assertEquals(null, shadowOf(select).getNextStartedActivity());
    }
}
