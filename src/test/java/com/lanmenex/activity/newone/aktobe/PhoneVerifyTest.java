/*
 * Drives SplashActivity through AppDriver against a TaxiServer whose url is written into
 * ClientPreferences before launch. Setup waits until the auth layout is visible. Each test then
 * types a phone with register() and clicks register. A new phone moves to a second activity that
 * requests an SMS code, takes one wrong code and then the right one, and ends at
 * MainScreenActivity. A malformed phone and a blocked phone both stay on the splash with a
 * message.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmetec.client.Client;
import com.melmetec.client.ClientPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taxiserver.TaxiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Verifying the phone number from the launcher's auth field. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TaxiServer server;
    private Activity splash;

    @Before
    public void showAuthField() throws Exception {
        // The server has to exist before its url is saved, and the url has to be saved before the
        // splash starts, so that the app's requests reach it.
        server = AppDriver.server();
        new ClientPreferences(app).ServerAddress(server.url());
        AppDriver.locationOn();
        splash = AppDriver.launch(new Intent(app, SplashActivity.class));
        // Gives the splash time to reach its auth form; the assertion below fails the setup if the
        // auth layout is still hidden.
        AppDriver.run(4000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.vAuthLayout).getVisibility());
    }

    @Test
    public void newPhoneGoesThroughTheSmsCode() throws Exception {
        // Adds up to 999999 to a fixed base, e.g. nanoTime ending in 123456 gives 77050123456.
        // Each run then aims at a number the server has not registered, and isKnown at the end
        // checks that the flow registered it.
        String phone = String.valueOf(77050000000L + System.nanoTime() % 1000000);
        register(phone);
        AppDriver.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        // The activity the splash started is launched by hand, and it must show the typed phone.
        Activity verify = AppDriver.launch(shadowOf(splash).getNextStartedActivity());
        assertEquals(phone, ((TextView) verify.findViewById(R.id.editPhone)).getText().toString());

        verify.findViewById(R.id.btnSendPhone).performClick();
        AppDriver.runUntil(() -> verify.findViewById(R.id.layoutCode).getVisibility() == View.VISIBLE, 5000);
        String code = server.smsCode(phone);
        ((EditText) verify.findViewById(R.id.editCode)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        verify.findViewById(R.id.btnCheckCode).performClick();
        AppDriver.runUntil(() -> app.getString(R.string.invalid_code).equals(AppDriver.message()), 5000);
        // After one wrong try the label reports 2 attempts left, and the number stays unverified.
        assertEquals(app.getString(R.string.attempts_remaining_format, 2), ((TextView) verify.findViewById(R.id.lblCodeNumTry)).getText().toString());
        assertFalse(Client.getInstance().isNumberVerified());

        ((EditText) verify.findViewById(R.id.editCode)).setText(code);
        verify.findViewById(R.id.btnCheckCode).performClick();
        AppDriver.runUntil(() -> shadowOf(verify).peekNextStartedActivity() != null, 5000);
        // The right code leads straight to MainScreenActivity and marks the number verified on
        // both sides.
        assertEquals(MainScreenActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Client.getInstance().isNumberVerified());
        assertTrue(server.isKnown(phone));
    }

    @Test
    public void malformedAndBlockedPhonesAreRefused() throws Exception {
        // A malformed phone is refused at once, so the message is read with no wait; the blocked
        // phone below needs the server's answer and is polled for.
        register("12-34");
        assertEquals(app.getString(R.string.not_valid_phone_msg), AppDriver.message());

        register("77770000000");
        AppDriver.runUntil(() -> app.getString(R.string.phone_is_blocked_msg).equals(AppDriver.message()), 5000);
        assertFalse(Client.getInstance().isNumberVerified());
        // Neither refusal starts another activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    private void register(String phone) {
        ((EditText) splash.findViewById(R.id.etPhoneNumber)).setText(phone);
        splash.findViewById(R.id.btnRegister).performClick();
    }
}
