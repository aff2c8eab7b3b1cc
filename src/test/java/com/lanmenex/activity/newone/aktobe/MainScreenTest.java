/*
 * Covers MainScreenActivity as reached from the launcher after the splash: its two-page pager and
 * tab labels, the taxi-type strip built from the ClientInfo answer, one type's tariff popup, and
 * the strip's scroll arrows. The other tests steer the ClientInfo answer through
 * ClientPreferences: an inactive selected service, a blocked phone, and a TaxiServer started on a
 * copy of data.json whose version is raised to 2 so that the app offers an update. answer() waits
 * for the first AlertDialog that is not a ProgressDialog, because ProgressDialog extends
 * AlertDialog and is on screen while the answer loads.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melmetec.client.ClientPreferences;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.request.CreateOrderRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import taxiserver.TaxiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its taxi classes and tariffs from ClientInfo, and the ban / update / resume branches. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensMainScreenWithTaxiClassesAndTariffPopup() throws Exception {
        AppDriver.signIn("77011234567");
        AppDriver.locationOn();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher is resolved rather than named, just as in LaunchTest.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity splash = AppDriver.launch(intent);
        // 4000 ms of looper time covers the splash delay, so the next started intent is the main
        // screen, which is then launched in turn.
        AppDriver.run(4000);
        Activity main = AppDriver.launch(shadowOf(splash).getNextStartedActivity());
        LinearLayout strip = main.findViewById(R.id.vTaxiTypes);
        // The strip only gets children once ClientInfo answers, so the test waits up to 10000 ms
        // for that.
        AppDriver.runUntil(() -> strip.getChildCount() > 0, 10000);

        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Current item 1 means the screen opens on the second of its two pages.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppDriver.texts(main.findViewById(android.R.id.tabhost)).containsAll(Arrays.asList("Заказ", "На карте")));
        // An exact list, so the order of the strip's labels is asserted along with their names.
        assertEquals(Arrays.asList("Эконом", "Комфорт", "Грузовое", "Микроавтобус", "Бизнес", "Премиум", "Любое"), AppDriver.texts(strip));

        // Child 1 is the second taxi type; its popup lists that type's seat count and fares as
        // given in the ClientInfo answer.
        strip.getChildAt(1).performClick();
        AppDriver.run(200);
        // The shadow application returns the most recent popup shown anywhere in the app.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("Комфорт", "Пассажиров: до 4", "Посадка: 500.00 ₸", "Километр: 100.00 ₸",
                "Минута: 25.00 ₸", "Минута ожидания: 20.00 ₸"), AppDriver.texts(popup.getContentView()));

        // the strip's arrows and the settings button, joined through android:onClick in ac_main
        HorizontalScrollView scroll = main.findViewById(R.id.hsTaxiTypes);
        scroll.setSmoothScrollingEnabled(false); // no frames are drawn here to run the scroll animation
        main.findViewById(R.id.next).performClick();
        AppDriver.run(200);
        // "Next" scrolls to the far end, where scrollX equals the strip's width minus the
        // viewport's; for example, a 900 px strip in a 600 px scroll view gives 300.
        assertEquals(strip.getWidth() - scroll.getWidth(), scroll.getScrollX());
        main.findViewById(R.id.previous).performClick();
        AppDriver.run(200);
        // "Previous" brings the strip back to its start.
        assertEquals(0, scroll.getScrollX());
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inactiveServiceSendsTheClientToSettings() throws Exception {
        AppDriver.signIn("77011234567");
        new ClientPreferences(app).SelectedServiceId(102); // Актобе Экспресс, inactive in data.json
        Activity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Waits for the ClientInfo dialog rather than for a fixed time, because the answer comes
        // over HTTP.
        answer();
        assertEquals(app.getString(R.string.service_not_active), AppDriver.message());
        AppDriver.press(DialogInterface.BUTTON_NEGATIVE);
        // Declining the inactive-service message opens settings, so another service can be chosen,
        // and closes the main screen.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannedClientIsToldSoAndTheScreenClosesEvenWithANewerVersion() throws Exception {
        // Even with a newer version on offer, the blocked-phone message is the dialog shown.
        TaxiServer server = newerVersionServer();
        try {
            AppDriver.signIn("77770000000");
            // Points the client at this server, so ClientInfo is served from the edited data.
            new ClientPreferences(app).ServerAddress(server.url());
            Activity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
            AlertDialog dialog = answer();
            // Only the first text of the dialog's view tree is compared, since the tree also holds
            // the button labels.
            assertEquals(Collections.singletonList("Ваш номер заблокирован Номер заблокирован диспетчером"),
                    AppDriver.texts(dialog.getWindow().getDecorView()).subList(0, 1));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppDriver.run(100);
            // After one looper pass, declining the block message leaves the main screen finishing.
            assertTrue(main.isFinishing());
        } finally {
            // Stopped in finally so the server does not outlive a failing test.
            server.stop();
        }
    }

    @Test
    public void newerVersionOffersTheStoreAndDecliningResumesTheActiveOrder() throws Exception {
        TaxiServer server = newerVersionServer();
        try {
            AppDriver.signIn("77022223344");
            new ClientPreferences(app).ServerAddress(server.url());
            Activity first = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
            AlertDialog question = answer();
            assertEquals("Вышла новая версия приложения. Обновить?", AppDriver.texts(question.getWindow().getDecorView()).get(0));
            // Accepting the update opens the store's details page for this package.
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.run(100);
            Intent store = shadowOf(first).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
            // Accepting starts only the store intent, with no second screen after it.
            assertNull(shadowOf(first).getNextStartedActivity());

            CreateOrderRequest order = new CreateOrderRequest();
            OrderRoutePoint from = new OrderRoutePoint();
            from.StreetId = 1;
            from.House = "10";
            order.TaxiType = 1;
            order.OrderRoutePoints = Collections.singletonList(from);
            // Created through Services for this phone after the first screen, so the second
            // screen's ClientInfo has an active order to report.
            int orderId = Services.CreateOrder(order).Context;

            Activity second = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
            // Declining the update lets the main screen carry on to the active order it found.
            answer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppDriver.run(100);
            Intent resume = shadowOf(second).getNextStartedActivity();
            assertEquals(OrderExecuteActivity.class.getName(), resume.getComponent().getClassName());
            assertEquals(orderId, ((OrderInfo) resume.getSerializableExtra("OrderInfoExtras")).Id);
        } finally {
            server.stop();
        }
    }

    /** A server stand-in that reports version 2, newer than the installed app. */
    private static TaxiServer newerVersionServer() throws Exception {
        JsonObject data;
        // data.json is read from the classpath, beside the TaxiServer class.
        try (InputStream in = TaxiServer.class.getResourceAsStream("data.json")) {
            data = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        data.addProperty("version", 2);
        // TaxiServer.start takes a file path, so the edited JSON is written to a temporary file.
        File file = File.createTempFile("data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed, and callers reach the server through url() rather than a fixed port.
        return TaxiServer.start(0, file.getPath());
    }

    /** The dialog that the ClientInfo answer brings up. */
    private static AlertDialog answer() throws Exception {
        // The 10000 ms limit bounds the wait for the network answer; the check on the type
        // excludes the loading ProgressDialog.
        AppDriver.runUntil(() -> AppDriver.dialog() instanceof AlertDialog && !(AppDriver.dialog() instanceof ProgressDialog), 10000);
        return (AlertDialog) AppDriver.dialog();
    }
}
