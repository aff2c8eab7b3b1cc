/*
 * Signs in a known phone with AppDriver.signIn before each test, and puts back the default Locale
 * captured at construction after each one. Tests open SettingsActivity either from
 * MainScreenActivity's settings button or directly. They work its dialogs with AppDriver.pick,
 * press and choose. Results are read back from Client.getInstance(), ClientPreferences, the
 * performers DAO and the city changes the server records. The cases cover a save with a new phone
 * and service, which restarts at the splash; invalid, blocked and unverified phones; favourites
 * and city change from client info; and the empty branches when no client info exists.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmetec.client.Client;
import com.melmetec.client.ClientPreferences;
import com.melmetec.services.request.ClientInfoRequest;
import com.melmetec.sql.HelperFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (phone and name, language, not-speak, city, favourite services, service change, my addresses). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Captured when the test instance is built, before any test changes the language.
     */
    private final Locale locale = Locale.getDefault();
    private ClientPreferences preferences;

    @Before
    public void verifiedUser() throws Exception {
        AppDriver.signIn("77011234567");
        preferences = new ClientPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void settingsSaveNameLanguageNotSpeakAndNewServiceRestartAtSplash() throws Exception {
        Activity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.findViewById(R.id.btnSettings).performClick();
        // Built from the intent the main screen started so it gets the same extras. The controller
        // is kept so the activity can be paused before a second one is built.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity settings = controller.get();

        settings.findViewById(R.id.btnChangeLocale).performClick();
        AppDriver.pick(1); // English
        // Choosing a language first shows change_language_msg.
        assertEquals(settings.getString(R.string.change_language_msg), AppDriver.message());
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);
        // After the dialog closes, both Client and a newly built ClientInfoRequest carry "en".
        assertEquals("en", Client.getInstance().getLanguage());
        assertEquals("en", new ClientInfoRequest(0).Locale);
        // Checked again on the rebuilt activity at the end of the test.
        settings.findViewById(R.id.cbNotSpeak).performClick();

        AppDriver.choose(settings, R.id.btnCity, "Алматы");
        AppDriver.choose(settings, R.id.btnService, "Алматы Такси");
        ((TextView) settings.findViewById(R.id.etName)).setText("Гульнара");
        ((TextView) settings.findViewById(R.id.etPhoneNumber)).setText("+77022223344");
        settings.findViewById(R.id.btnSave).performClick();
        // Save with a new phone and service completes asynchronously; poll until the number is
        // verified.
        AppDriver.runUntil(() -> Client.getInstance().isNumberVerified(), 10000);
        assertEquals("77022223344", Client.getInstance().getPhoneNumber());
        assertEquals("Гульнара", Client.getInstance().getClientName());
        assertTrue(Client.getInstance().isNumberVerified());

        // Closing the next dialog stores the new service address and restarts the app.
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);
        // Unlike SelectServiceActivity's save, this address has "PNDMobileClientApiJson.svc"
        // appended to the server url.
        assertEquals(AppDriver.server().url() + "PNDMobileClientApiJson.svc", preferences.ServerAddress());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart at SplashActivity must clear the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        controller.pause();
        // A freshly built settings screen must show the not-speak and English choices made above.
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cbNotSpeak)).isChecked());
        assertEquals(again.getString(R.string.current_language_format, "English"),
                ((TextView) again.findViewById(R.id.lblCurrentLocale)).getText().toString());
    }

    @Test
    public void saveAndServiceBranches() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.choose(settings, R.id.btnService, "Актобе Экспресс");
        assertEquals(settings.getString(R.string.service_not_active), AppDriver.message());
        // Dismisses the inactive-service message so the save below shows its own.
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);

        save(settings, "1234");
        // A four-digit phone is refused at once and the signed-in phone is kept.
        assertEquals(settings.getString(R.string.not_valid_phone_msg), AppDriver.message());
        assertEquals("77011234567", Client.getInstance().getPhoneNumber());
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);

        save(settings, "77770000000");
        String blocked = settings.getString(R.string.phone_is_blocked_msg);
        // The blocked check goes through the server, so the message is polled for.
        AppDriver.runUntil(() -> blocked.equals(AppDriver.message()), 10000);
        assertFalse(settings.isFinishing());  // the error stays to be read
        assertFalse(Client.getInstance().isNumberVerified());

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A new phone the server accepts finishes the screen and is stored, but it stays
        // unverified.
        save(settings, "77055550007");
        AppDriver.runUntil(settings::isFinishing, 10000);
        assertEquals("77055550007", Client.getInstance().getPhoneNumber());
        assertFalse(Client.getInstance().isNumberVerified());
        assertEquals(null, Client.getInstance().getClientName());
    }

    @Test
    public void changeCityAndFavoritePerformersFromClientInfo() throws Exception {
        Activity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Cities and performers come from client info, so wait until it has loaded; the last test
        // shows the empty branches without it.
        AppDriver.runUntil(() -> Client.getInstance().getClientInfo() != null, 10000);
        main.findViewById(R.id.btnSettings).performClick();
        Activity settings = AppDriver.launch(shadowOf(main).getNextStartedActivity());

        // All three performers start checked, and the dialog lists them between its message and
        // OK.
        assertEquals("{0=true, 1=true, 2=true}", favorites(settings));
        assertEquals(Arrays.asList(settings.getString(R.string.select_favorite_performer_msg), "Такси Актобе", "Грузотакси",
                "Бизнес Авто", "OK"), AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()));
        AppDriver.pick(1);
        AppDriver.press(DialogInterface.BUTTON_POSITIVE);
        // Unchecking row 1 (Грузотакси) and confirming leaves rows 0 and 2, and two favourites in
        // the DAO.
        assertEquals("{0=true, 2=true}", favorites(settings));
        assertEquals(2, HelperFactory.getHelper().getPerformersDao().getFavoritePerformer("").size());
        AppDriver.dialog().dismiss();

        // Earlier changes are counted so the new ones can be found by index. With 3 earlier
        // changes, wait for 5 and read index 4.
        int changes = AppDriver.server().cityChanges().size();
        AppDriver.choose(settings, R.id.btnChangeCity, "Алматы");
        AppDriver.choose(settings, R.id.btnChangeCity, "Актобе");
        assertEquals(settings.getString(R.string.current_city_format, "Актобе"), AppDriver.text(settings, R.id.lblCity));
        AppDriver.runUntil(() -> AppDriver.server().cityChanges().size() == changes + 2, 10000);
        // The second change, back to Актобе, must record Алматы as the city it left.
        JsonObject change = AppDriver.server().cityChanges().get(changes + 1);
        assertEquals("Актобе", change.get("CitySelected").getAsString());
        assertEquals("Алматы", change.get("CityOriginal").getAsString());
    }

    @Test
    public void noCitiesAndNoPerformersWithoutClientInfo() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no client info the city label shows an empty city, and the city and performer
        // buttons give only messages.
        assertEquals(settings.getString(R.string.current_city_format, ""), AppDriver.text(settings, R.id.lblCity));
        settings.findViewById(R.id.btnChangeCity).performClick();
        assertEquals(settings.getString(R.string.no_cities), AppDriver.message());
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);
        settings.findViewById(R.id.btnFavoritePerformer).performClick();
        assertEquals(settings.getString(R.string.favorite_perf_empty_msg), AppDriver.message());
    }

    /** Opens Избранные службы; its rows take their checks once laid out. */
    private static String favorites(Activity settings) throws Exception {
        settings.findViewById(R.id.btnFavoritePerformer).performClick();
        AppDriver.run(200);
        // Checked rows as their toString(), e.g. "{0=true, 2=true}".
        return AppDriver.list().getCheckedItemPositions().toString();
    }

    /**
     * Always types the name "Имя", so only the phone differs between saves.
     */
    private static void save(Activity settings, String phone) {
        ((TextView) settings.findViewById(R.id.etName)).setText("Имя");
        ((TextView) settings.findViewById(R.id.etPhoneNumber)).setText(phone);
        settings.findViewById(R.id.btnSave).performClick();
    }
}
