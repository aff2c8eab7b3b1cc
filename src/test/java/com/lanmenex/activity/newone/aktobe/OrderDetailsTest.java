/*
 * Covers the detail screens the order form opens before it sends an order: performer prices, cargo
 * weight and time, and intercity time. It also checks how the main screen turns each screen's
 * result into an order opened in OrderExecuteActivity. main() signs in and waits for the pickup
 * suggestions, send() fills the pickup, asks the cost and presses the order button, and
 * orderAfter() feeds the detail screen's result back and then cancels the order it produced. Two
 * tests need no server: a cargo time picked just after midnight, and the price adapter's check
 * boxes.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melmetec.services.Services;
import com.melmetec.services.model.PricePerfList;
import com.melmetec.services.request.CancelOrderRequest;
import com.melmetec.services.request.CreateOrderRequest;
import com.melmetec.utils.PricePerfAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the order form opens before it sends an order, and how the answer is used. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {
    /**
     * The Robolectric application for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void priceButtonShowsPerformerPricesAndOrdersTheChosenTaxi() throws Exception {
        // With the server's price-button flag on, the order button leads to PerfPriceActivity; the
        // finally block switches it off again so later tests order directly.
        AppDriver.server().priceButton(true);
        try {
            Activity main = main("77051110015", new Intent());
            Intent started = send(main);
            assertEquals(PerfPriceActivity.class.getName(), started.getComponent().getClassName());

            Activity perf = AppDriver.launch(started);
            ListView list = (ListView) perf.findViewById(R.id.lsPerfPrice);
            // The adapter is only set once the prices arrive over HTTP.
            AppDriver.runUntil(() -> list.getAdapter() != null, 10000);
            int last = list.getAdapter().getCount() - 1;
            PricePerfList chosen = (PricePerfList) list.getAdapter().getItem(last);
            // The row's Name serves as the failure message; the row is usable only with a taxi id
            // and a positive price.
            assertTrue(chosen.Name, chosen.TaxisId != null && chosen.Price > 0);
            list.getAdapter().getView(last, null, list).findViewById(R.id.btnCauseTaxi).performClick();

            CreateOrderRequest order = orderAfter(main, started, perf);
            // The created order carries the taxi of the row whose button was pressed.
            assertEquals(chosen.TaxisId, order.TaxiId);
        } finally {
            AppDriver.server().priceButton(false);
        }
    }

    @Test
    public void cargoTaxiAsksWeightAndOrdersForItsTime() throws Exception {
        Activity main = main("77051110016", new Intent());
        ViewGroup types = (ViewGroup) main.findViewById(R.id.vTaxiTypes);
        for (int i = 0; i < types.getChildCount(); i++)
            if (AppDriver.texts(types.getChildAt(i)).contains("Грузовое")) types.getChildAt(i).performClick();
        Intent started = send(main);
        assertEquals(CargoTaxiDetailActivity.class.getName(), started.getComponent().getClassName());

        Activity cargo = AppDriver.launch(started);
        cargo.findViewById(R.id.btnCauseTaxi).performClick();
        // Ordering with an empty weight shows a message and keeps the screen open instead of
        // returning a result.
        assertEquals(app.getString(R.string.specify_weight), AppDriver.message());
        assertFalse(cargo.isFinishing());
        ((EditText) cargo.findViewById(R.id.editWeight)).setText("300");
        cargo.findViewById(R.id.btnCauseTaxi).performClick();

        CreateOrderRequest order = orderAfter(main, started, cargo);
        // The cargo choice arrives at the server as type 4, and the order is sent as a pre-order.
        assertEquals(4, order.TaxiType);
        assertTrue(order.IsPreOrder);
        // The order's supply time is the one the cargo screen put into its result under
        // "DateSupplyExtras".
        assertEquals(shadowOf(cargo).getResultIntent().getSerializableExtra("DateSupplyExtras"), order.DateSupply);
    }

    /** Late in the evening, a supply time picked after midnight is tomorrow's and can be ordered. */
    @Test
    public void cargoTimeAfterMidnightIsTomorrow() {
        TimeZone zone = TimeZone.getDefault();
        // offset is the 23:55 time of day (86100000 ms) minus the current UTC time of day; for
        // example, at 10:00 UTC (36000000 ms) it is 50100000.
        long day = 24 * 3600000L, offset = (23 * 60 + 55) * 60000L - System.currentTimeMillis() % day;
        // Adding a day keeps the value positive, and the ±half-day shift brings it into [-12 h, 12
        // h): (50100000 + 86400000 + 43200000) % 86400000 − 43200000 = −36300000, so the local
        // clock reads 23:55 of the previous day.
        TimeZone.setDefault(new SimpleTimeZone((int) ((offset + day + day / 2) % day - day / 2), "23:55 now"));
        try {
            Activity cargo = Robolectric.buildActivity(CargoTaxiDetailActivity.class).setup().get();
            ((EditText) cargo.findViewById(R.id.editWeight)).setText("300");
            cargo.findViewById(R.id.btnDateSupply).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);  // the default, 00:06, picked again
            cargo.findViewById(R.id.btnCauseTaxi).performClick();
            // Finishing shows the time was accepted; a time after midnight is taken as tomorrow's
            // rather than refused as past.
            assertTrue(cargo.isFinishing());
        } finally {
            // The real default zone is restored even when the test fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void intercityOrderTakesItsTime() throws Exception {
        // The extra makes the form route to the intercity screen.
        Activity main = main("77051110017", new Intent().putExtra("IntercityExtras", true));
        Intent started = send(main);
        assertEquals(IntercityTaxiDetailActivity.class.getName(), started.getComponent().getClassName());

        Activity intercity = AppDriver.launch(started);
        // The intercity screen needs no input here, and one press finishes it with a result.
        intercity.findViewById(R.id.btnCauseTaxi).performClick();

        CreateOrderRequest order = orderAfter(main, started, intercity);
        assertTrue(order.IsPreOrder);
        assertEquals(shadowOf(intercity).getResultIntent().getSerializableExtra("DateSupplyExtras"), order.DateSupply);
    }

    /** The main screen for a verified phone, started with the given intent's extras. */
    private Activity main(String phone, Intent intent) throws Exception {
        AppDriver.signIn(phone);
        AppDriver.locationOn();
        Activity main = AppDriver.launch(intent.setClass(app, MainScreenActivity.class));
        AppDriver.startService();
        AutoCompleteTextView from = (AutoCompleteTextView) main.findViewById(R.id.editAddressFrom);
        // Up to 20000 ms for the pickup street suggestions, which show the service's data has
        // loaded.
        AppDriver.runUntil(() -> from.getAdapter().getCount() > 0, 20000);
        return main;
    }

    /** Fills the pickup, asks the cost, presses the order button; the screen it opens. */
    private static Intent send(Activity main) throws Exception {
        ((EditText) main.findViewById(R.id.editAddressFrom)).setText("пр. Абилкайыр хана");
        ((EditText) main.findViewById(R.id.editBuildingFrom)).setText("10");
        main.findViewById(R.id.btnCostCalculate).performClick();
        // 1000 ms of looper time for the cost answer before ordering.
        AppDriver.run(1000);
        main.findViewById(R.id.btnCauseTaxi).performClick();
        // What gets started is a detail screen, not yet the order itself.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Hands the finished screen's result to the main screen; the order it then created (cancelled again). */
    private static CreateOrderRequest orderAfter(Activity main, Intent started, Activity done) throws Exception {
        assertTrue(done.isFinishing());
        // Feeds the result to the main screen's onActivityResult, matched to the request by the
        // started intent.
        shadowOf(main).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // peek leaves the intent queued so that getNextStartedActivity below returns it.
        AppDriver.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderExecuteActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds the CreateOrderRequest, now with the server's order id.
        CreateOrderRequest order = (CreateOrderRequest) next.getSerializableExtra("OrderInfoExtras");
        // The order is cancelled at once so it does not stay open on the server.
        assertNotNull(Services.CancelOrder(new CancelOrderRequest(order.Id)));
        return order;
    }

    /** A price row's check box keeps its own item's choice when the row is reused or made anew. */
    @Test
    public void priceRowsKeepEachItemsChoice() {
        PricePerfList first = new PricePerfList(), second = new PricePerfList();
        PricePerfAdapter adapter = new PricePerfAdapter(app, Arrays.asList(first, second), null);
        FrameLayout parent = new FrameLayout(app);
        View row = adapter.getView(0, null, parent);
        // Checks item 0's box through its row.
        row.findViewById(R.id.cbSelected).performClick();
        // Reusing the same row view for item 1 must not move the choice to it.
        adapter.getView(1, row, parent);
        assertEquals(Arrays.asList(first), adapter.getSelectedItem());

        // After selecting all, a newly built row for item 1 shows its box checked.
        adapter.setSelectedAll();
        assertTrue(((CheckBox) adapter.getView(1, null, parent).findViewById(R.id.cbSelected)).isChecked());
        assertEquals(Arrays.asList(first, second), adapter.getSelectedItem());
    }
}
