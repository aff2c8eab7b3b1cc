/*
 * Hosts MainInfoFragment inside a bare ActivityBase and checks where its controls lead. The taxi
 * button opens a list dialog with one row per TaxiTypeEnum value, and a choice starts
 * MainScreenActivity carrying that type; the history and settings labels open their own screens.
 * The second test creates an order for the signed-in client through Services before the fragment
 * is shown. The fragment's client-info load then finds that order and resumes it in
 * OrderExecuteActivity, and the finally block cancels it on the server.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.lanmenex.activity.newone.aktobe.fragments.MainInfoFragment;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.model.TaxiTypeEnum;
import com.melmetec.services.request.CancelOrderRequest;
import com.melmetec.services.request.CreateOrderRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main-info fragment in a plain ActivityBase host. */
@RunWith(RobolectricTestRunner.class)
public class MainInfoTest {
    /**
     * The Robolectric application for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void taxiTypeDialogHistoryAndSettingsOpenTheirScreens() throws Exception {
        // signIn happens inside host() before the activity is built, so the host and fragment
        // start as this phone's client.
        ActivityBase host = host("77051110020");
        show(host);
        // Loading client info with no pending order starts nothing on its own, so each screen
        // asserted below comes from a click.
        assertNull(shadowOf(host).getNextStartedActivity());

        host.findViewById(R.id.btnCauseTaxi).performClick();
        ListView types = (ListView) AppDriver.dialog().findViewById(android.R.id.list);
        // One row per enum constant, so adding a taxi type adds a row.
        assertEquals(TaxiTypeEnum.values().length, types.getCount());
        // Row 2 maps to CargoTaxi, as the extra assertion below pins down; changing the enum's
        // order or the list's order would break it.
        types.performItemClick(null, 2, 2);
        Intent create = shadowOf(host).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), create.getComponent().getClassName());
        // The chosen type travels to the main screen as a serializable extra under
        // "TaxiTypeExtras".
        assertEquals(TaxiTypeEnum.CargoTaxi, create.getSerializableExtra("TaxiTypeExtras"));

        host.findViewById(R.id.lblHistory).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.lblSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clientsPendingOrderIsResumed() throws Exception {
        ActivityBase host = host("77051110021");
        CreateOrderRequest request = new CreateOrderRequest();
        // A minimal order: an economy type and a single pickup point made of a street id and a
        // house.
        request.TaxiType = TaxiTypeEnum.Economy.getId();
        OrderRoutePoint from = new OrderRoutePoint();
        from.StreetId = 2;
        from.House = "5";
        request.OrderRoutePoints = Arrays.asList(from);
        // The response's Context carries the new order's id, used both to match the resumed extra
        // and to cancel the order afterwards.
        int id = Services.CreateOrder(request).Context;
        try {
            show(host);
            Intent resume = shadowOf(host).getNextStartedActivity();
            assertEquals(OrderExecuteActivity.class.getName(), resume.getComponent().getClassName());
            // The resumed screen receives the order as an OrderInfo extra whose Id matches the one
            // just created.
            assertEquals(id, ((OrderInfo) resume.getSerializableExtra("OrderInfoExtras")).Id);
        } finally {
            // Runs even when an assertion fails, so the order does not stay open on the server for
            // later tests.
            Services.CancelOrder(new CancelOrderRequest(id));
        }
    }

    /**
     * Signs the phone in first, then builds ActivityBase through create, start and resume.
     */
    private ActivityBase host(String phone) throws Exception {
        AppDriver.signIn(phone);
        return Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    /** Adds the fragment as a host would and lets its client info load. */
    private static void show(ActivityBase host) throws Exception {
        // android.R.id.content attaches the fragment to the activity's root view; the 2000 ms of
        // looper time lets the client-info answer arrive and be applied before the caller asserts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainInfoFragment()).commit();
        AppDriver.run(2000);
    }
}
