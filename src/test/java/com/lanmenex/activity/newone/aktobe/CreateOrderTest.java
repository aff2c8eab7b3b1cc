/*
 * Drives the main screen's order form under Robolectric and checks what the server recorded. Each
 * test calls start first, which signs in a phone, launches the app through its splash screen and
 * runs the street sync, then operates the form's views by id. serverOrder reads the active order
 * back through Services.ClientInfo, and route flattens its points into a short string for the
 * checks. The map tests read the map fragment's private marker map by reflection, and the @After
 * hook cancels any order a test leaves active on the server.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanmenex.activity.newone.aktobe.fragments.CreateMapGoogleFragment;
import com.melmetec.greendao.MyAddress;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.model.TaxiCoordinateItem;
import com.melmetec.services.request.CancelOrderRequest;
import com.melmetec.services.request.ClientInfoRequest;
import com.melmetec.services.request.CreateOrderRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order form on the main screen, its cost, a car picked on the map, the send. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest {
    /**
     * Set by start and read by v, text and click; calling any of these helpers before start throws
     * NullPointerException, because main is still null.
     */
    private Application app;
    private FragmentActivity main;

    /**
     * The form is filled from four sources in turn (a location fix, a suggestion, a tap on the map
     * and a saved address), plus the options, and the order the server then holds is checked field
     * by field.
     */
    @Test
    public void formFillsFromLocationAutocompleteMapAndMyAddresses() throws Exception {
        start("77050000001", new MyAddress(null, "ул. Айтеке би", "12", "3", "77050000001", false));
        ((TabHost) v(android.R.id.tabhost)).setCurrentTab(0);
        // This is checked before locate is called, while the app still has no fix and is waiting
        // for one.
        assertEquals("Определяем ваше местоположение…", AppDriver.message());
        locate(50.276, 57.15);
        // runUntil polls the looper for up to 5000 ms until the fix has filled the house with "1";
        // the street is read only after that.
        AppDriver.runUntil(() -> text(R.id.editBuildingFrom).equals("1"), 5000);
        assertEquals("ул. Маресьева", text(R.id.editAddressFrom));
        assertNull(AppDriver.dialog());

        // Picking a suggestion fills the destination from the list, and the house field is then
        // turned off for that entry.
        pickTo("ж/д");
        assertEquals("Ж/д вокзал*", text(R.id.editAddressTo));
        assertFalse(v(R.id.editBuildingTo).isEnabled());

        // A stop row is added to llAddressTo, and its map button starts MapGoogleActivity.
        // Robolectric only records that start, so the test takes the intent and builds the map
        // activity itself.
        click(R.id.btnAddAddressTo);
        ViewGroup stops = (ViewGroup) v(R.id.llAddressTo);
        stops.getChildAt(0).findViewById(R.id.btnShowOnMapAddressTo).performClick();
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        MapGoogleActivity map = Robolectric.buildActivity(MapGoogleActivity.class, mapIntent).setup().get();
        // The map tap followed by OK makes the map activity finish with a result. receiveResult
        // passes that result to main the way onActivityResult would, and run(100) lets the form
        // apply it to the first stop.
        map.onMapClick(new LatLng(50.2985, 57.153));
        clickText(map.getWindow().getDecorView(), "ОК");
        AppDriver.runUntil(map::isFinishing, 5000);
        shadowOf(main).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppDriver.run(100);
        assertEquals("ТРЦ Керуен Сити*", ((TextView) stops.getChildAt(0).findViewById(R.id.editAddressTo)).getText().toString());

        // The second stop comes from the saved-address list, where pick(0) takes the first entry;
        // the one address start stored gives the last point in the route. A third stop is then
        // added and removed, which leaves two rows.
        click(R.id.btnAddAddressTo);
        stops.getChildAt(1).findViewById(R.id.btnMyAddressTo).performClick();
        AppDriver.pick(0);
        click(R.id.btnAddAddressTo);
        click(R.id.btnRemoveAddressTo);
        assertEquals(2, stops.getChildCount());

        click(R.id.btnAdditionally);
        click(R.id.cbChildSeat);
        click(R.id.cbNonCash);
        click(R.id.cbReservation);
        // A reservation for tomorrow at 12:30 stays clear of the 10-minute lower bound that
        // formRefusesMissingAddressesAndAnEarlyReservation checks.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 12);
        tomorrow.set(Calendar.MINUTE, 30);
        reserve(tomorrow);
        assertEquals("12:30", text(R.id.btnTimeSupply));
        ((AbstractWheel) v(R.id.whPassCount)).setCurrentItem(3, true);
        click(R.id.btnCarCount);
        ((SeekBar) v(R.id.sbCarCount)).setProgress(1);
        assertEquals("2", text(R.id.lblCarCount));
        ((TextView) v(R.id.editNote)).setText("Домофон 12");

        // The order has been sent once the form queues the start of the next activity. peek leaves
        // that intent in the queue.
        click(R.id.btnCauseTaxi);
        AppDriver.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        OrderInfo order = serverOrder();
        // The route reads pickup first, then the stops in form order. Object points show their id,
        // street points show street id and house, and the saved address's porch 3 adds "/3".
        assertEquals("street 5 1, object 1, object 3, street 7 12/3", route(order));
        assertEquals(2 | 8, order.OrderOptionMask);
        assertTrue(order.IsPreOrder);
        // Both times are cut to whole minutes (ms / 60000), because the pickers set only the hour
        // and minute, and the seconds from Calendar.getInstance would otherwise differ.
        assertEquals(tomorrow.getTimeInMillis() / 60000, order.DateSupply.getTime() / 60000);
        assertEquals(3, order.PassengersCount); // the number the wheel shows
        assertEquals(2, order.CarCount);
        assertEquals("Домофон 12", order.Note);
    }

    @Test
    public void costFollowsTheFormOnTheOrderButton() throws Exception {
        // The cost shows on the order button after one press of btnCostCalculate. Each later
        // change to the destination, the taxi class or an option recalculates it without another
        // press.
        start("77050000002");
        formByHand();
        ((TextView) v(R.id.editAddressFrom)).setText("ул. Маресьева");
        ((TextView) v(R.id.editBuildingFrom)).setText("1");
        click(R.id.btnCostCalculate);
        AppDriver.runUntil(() -> text(R.id.btnCreateOrder).equals("Заказать любую свободную (400 ₸)"), 5000);
        pickTo("ж/д");
        // The test waits for the previous amount to leave the button before checking the exact new
        // one. Otherwise the check could read the old text.
        AppDriver.runUntil(() -> !text(R.id.btnCreateOrder).contains("400"), 5000);
        assertEquals("Заказать любую свободную (556.94 ₸)", text(R.id.btnCreateOrder));
        ((ViewGroup) v(R.id.vTaxiTypes)).getChildAt(1).performClick();
        click(R.id.btnAdditionally);
        click(R.id.cbBigTrunk);
        AppDriver.runUntil(() -> !text(R.id.btnCreateOrder).contains("556.94"), 5000);
        assertEquals("Заказать любую свободную (696.17 ₸)", text(R.id.btnCreateOrder));
    }

    /**
     * Picking a car marker changes the order button's text, and the picked car's TaxiId goes out
     * with the order. The test then follows that car while it is busy, free, hidden or shown.
     */
    @Test
    public void carPickedOnTheMapGoesOutAsTheOrdersTaxiId() throws Exception {
        start("77050000003");
        ViewGroup types = (ViewGroup) v(R.id.vTaxiTypes);
        // The last taxi-type child switches the pager to page 1. The fragment is found by the tag
        // FragmentPagerAdapter gives a page, "android:switcher:<pager id>:<position>".
        types.getChildAt(types.getChildCount() - 1).performClick();
        CreateMapGoogleFragment map = (CreateMapGoogleFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        @SuppressWarnings("unchecked")
        Map<Marker, TaxiCoordinateItem> cars = (Map<Marker, TaxiCoordinateItem>) AppDriver.field(map, "mMarkerMap");
        // The test waits until a car whose TaxiType is not 1 is shown. At that point no shown car
        // is busy.
        AppDriver.runUntil(() -> cars.values().stream().anyMatch(car -> car.TaxiType != 1), 5000);
        assertFalse(cars.values().stream().anyMatch(car -> car.IsBusy));
        // The first marker in the map's iteration order is used; any free car will do.
        Marker picked = cars.keySet().iterator().next();
        map.onMarkerClick(picked);
        assertEquals("Заказать выбранную машину", text(R.id.btnCreateOrder));
        ((GoogleMap.OnMapClickListener) AppDriver.field(AppDriver.field(map, "mMap"), "mOnMapClickListener")).onMapClick(new LatLng(50.28, 57.16));
        assertEquals("Заказать любую свободную", text(R.id.btnCreateOrder));
        map.onMarkerClick(picked);

        // The order goes out only on the second press, after the pickup has been entered by hand.
        // The TaxiId assert then ties the sent order to the picked car.
        click(R.id.btnCreateOrder);
        formByHand();
        ((TextView) v(R.id.editAddressFrom)).setText("ул. Маресьева");
        ((TextView) v(R.id.editBuildingFrom)).setText("1");
        click(R.id.btnCreateOrder);
        AppDriver.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        assertEquals(Integer.valueOf(cars.get(picked).TaxiId), serverOrder().TaxiId);

        // Once the picked car has the order it leaves the marker map, and the button falls back to
        // any free car. btnMyCar then brings busy cars onto the map: tapping a free car selects
        // it, and tapping a busy one does not.
        AppDriver.run(15000);
        AppDriver.runUntil(() -> !cars.containsKey(picked), 5000);
        assertEquals("Заказать любую свободную", text(R.id.btnCreateOrder));
        click(R.id.btnMyCar);
        AppDriver.runUntil(() -> cars.values().stream().anyMatch(car -> car.IsBusy), 5000);
        map.onMarkerClick(markerOf(cars, false));
        assertEquals("Заказать выбранную машину", text(R.id.btnCreateOrder));
        map.onMarkerClick(markerOf(cars, true));
        assertEquals("Заказать любую свободную", text(R.id.btnCreateOrder));

        // a shown car that changes state keeps its marker, and a tap follows its new state
        OrderInfo order = serverOrder();
        // get() throws if the ordered car has no marker, so the car must still be shown at this
        // point.
        Marker ordered = cars.entrySet().stream().filter(car -> order.TaxiId.equals(car.getValue().TaxiId)).findFirst().get().getKey();
        Services.CancelOrder(new CancelOrderRequest(order.Id)); // the car is free again
        AppDriver.run(15000);
        AppDriver.runUntil(() -> !cars.get(ordered).IsBusy, 5000);
        map.onMarkerClick(ordered);
        assertEquals("Заказать выбранную машину", text(R.id.btnCreateOrder));
    }

    @Test
    public void orderButtonSendsTheFormAndOpensTheOrderScreen() throws Exception {
        // Pressing the order button with no pickup keeps the pager on page 0 and starts nothing.
        // After a fix near the station the pickup is an object point, and the press sends the
        // order and opens the order screen with it.
        start("77050000004");
        // The saved-address button stays hidden because this phone has no saved addresses yet.
        assertEquals(View.GONE, v(R.id.btnMyAddressFrom).getVisibility());
        click(R.id.btnCreateOrder);
        assertEquals(0, ((ViewPager) v(R.id.pager)).getCurrentItem());
        assertNull(shadowOf(main).peekNextStartedActivity());
        locate(50.2935, 57.1535);
        AppDriver.runUntil(() -> text(R.id.editAddressFrom).equals("Ж/д вокзал*"), 5000);
        click(R.id.btnCreateOrder);
        AppDriver.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        // getNextStartedActivity removes the intent from the queue, unlike peek. The OrderInfo
        // extra carries the same Id the server holds.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderExecuteActivity.class.getName(), next.getComponent().getClassName());
        OrderInfo order = (OrderInfo) next.getSerializableExtra("OrderInfoExtras");
        assertEquals(serverOrder().Id, order.Id);
        assertEquals("object 1", route(order));

        // my addresses made meanwhile show their buttons when the form comes back
        DataBaseHelper db = new DataBaseHelper(app);
        db.addMyAddress(new MyAddress(null, "ул. Айтеке би", "12", "3", "77050000004", false));
        db.close();
        // Pausing and resuming through the activity's own Instrumentation runs its onPause and
        // onResume. The form then reads the saved addresses again and shows both address buttons.
        Instrumentation instrumentation = (Instrumentation) AppDriver.field(main, "mInstrumentation");
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        AppDriver.run(100);
        assertEquals(View.VISIBLE, v(R.id.btnMyAddressFrom).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.btnMyAddressTo).getVisibility());
    }

    @Test
    public void formRefusesMissingAddressesAndAnEarlyReservation() throws Exception {
        // The checks run in the order the form reports faults: missing pickup address, then pickup
        // house, destination house, empty extra stop and a reservation only 5 minutes ahead. The
        // pickup is changed to the station before the destination check, since that entry needs no
        // house. Each refusal sends nothing.
        start("77050000005");
        formByHand();
        refused("Укажите адрес подачи");
        ((TextView) v(R.id.editAddressFrom)).setText("ул. Маресьева");
        refused("Укажите дом подачи");
        ((TextView) v(R.id.editAddressFrom)).setText("ж/д вокзал");
        ((TextView) v(R.id.editAddressTo)).setText("ул. Айтеке би");
        refused("Укажите дом назначения");
        ((TextView) v(R.id.editBuildingTo)).setText("5");
        click(R.id.btnAddAddressTo);
        refused("Укажите адрес назначения");
        click(R.id.btnRemoveAddressTo);
        click(R.id.btnAdditionally);
        click(R.id.cbReservation);
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        reserve(soon);
        refused("Время подачи должно быть не раньше чем через 10 минут");

        click(R.id.cbReservation);
        ((TextView) v(R.id.editAddressFrom)).setText("Ж/д вокзалы");
        ((TextView) v(R.id.editBuildingFrom)).setText("5");
        click(R.id.btnCauseTaxi);
        AppDriver.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        // The typed pickup matches no street or object, so it goes out with a null StreetId and
        // house 5.
        assertEquals("street null 5, street 7 5", route(serverOrder()));
    }

    /**
     * Runs after every test and cancels the signed-in phone's active order, if it has one. When no
     * order exists the server's OrderInfo is null and nothing is sent.
     */
    @After
    public void cancelOrder() {
        OrderInfo order = serverOrder();
        if (order != null) Services.CancelOrder(new CancelOrderRequest(order.Id));
    }

    /** Starts the app from its launcher as a verified user, with the Play Store on the device
     * and the given addresses saved, runs the street sync the main screen starts and waits for the
     * dictionaries and the taxi classes. */
    private void start(String phone, MyAddress... mine) throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.signIn(phone);
        AppDriver.locationOn();
        // A package named com.android.vending is registered in the shadow package manager.
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(vending);
        DataBaseHelper db = new DataBaseHelper(app);
        for (MyAddress address : mine) db.addMyAddress(address);
        db.close();
        // The launcher intent opens the splash screen. After 4000 ms of looper time the splash has
        // started the next activity, which is launched here as main.
        Activity splash = AppDriver.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppDriver.run(4000);
        main = (FragmentActivity) AppDriver.launch(shadowOf(splash).getNextStartedActivity());
        // Robolectric only records the service start that main queued, so DownloaderService is
        // built and its onStartCommand is run by hand.
        Robolectric.buildService(DownloaderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The wait ends once the pickup field has suggestions and the taxi-type row has children,
        // or it gives up after 10000 ms.
        AppDriver.runUntil(() -> ((AutoCompleteTextView) v(R.id.editAddressFrom)).getAdapter().getCount() > 0
                && ((ViewGroup) v(R.id.vTaxiTypes)).getChildCount() > 0, 10000);
    }

    /** Goes to the order form and, in the location wait, chooses to enter the address by hand. */
    private void formByHand() {
        ((TabHost) v(android.R.id.tabhost)).setCurrentTab(0);
        // A dialog must be open at this point; otherwise dialog() returns null and getWindow()
        // throws.
        clickText(AppDriver.dialog().getWindow().getDecorView(), "Ввести вручную");
    }

    /** Types into "to" and taps the first suggestion. */
    private void pickTo(String typed) throws Exception {
        // run(500) gives the field time to filter on the typed text. The first row of the private
        // mPopup list is then clicked as if tapped.
        AutoCompleteTextView to = (AutoCompleteTextView) v(R.id.editAddressTo);
        to.setText(typed);
        AppDriver.run(500);
        to.showDropDown();
        ((ListPopupWindow) AppDriver.field(to, "mPopup")).getListView().performItemClick(null, 0, 0);
    }

    /** Sends the form and expects it refused with the message, no order made. */
    private void refused(String message) throws InterruptedException {
        // A refused send queues no activity start, and that is what peek checks afterwards.
        click(R.id.btnCauseTaxi);
        AppDriver.run(500);
        assertEquals(message, AppDriver.message());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /**
     * Returns the first car in the map's iteration order whose IsBusy matches. It fails with an
     * AssertionError when the map holds no such car.
     */
    private static Marker markerOf(Map<Marker, TaxiCoordinateItem> cars, boolean busy) {
        for (Map.Entry<Marker, TaxiCoordinateItem> car : cars.entrySet()) if (car.getValue().IsBusy == busy) return car.getKey();
        throw new AssertionError("no " + (busy ? "busy" : "free") + " car");
    }

    /** Sets the reservation's date and time with the form's pickers. */
    private void reserve(Calendar when) {
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed
        // unchanged. The date and the time are each confirmed with the positive button.
        click(R.id.btnDateSupply);
        ((DatePickerDialog) AppDriver.dialog()).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
        AppDriver.press(DialogInterface.BUTTON_POSITIVE);
        click(R.id.btnTimeSupply);
        ((TimePickerDialog) AppDriver.dialog()).updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        AppDriver.press(DialogInterface.BUTTON_POSITIVE);
    }

    private View v(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
    }

    /**
     * Searches the view tree depth-first and clicks every Button with exactly this text, not just
     * the first one, since the search does not stop on a match.
     */
    private static void clickText(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
    }

    /**
     * The fix is stamped with the current time so that it counts as fresh. Robolectric's
     * LocationManager shadow then delivers it to the app.
     */
    private static void locate(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** The active order the server holds for this phone, as it took it in CreateOrder. */
    private static OrderInfo serverOrder() {
        // ClientInfoRequest carries no phone here, so the order returned is the signed-in user's.
        return Services.ClientInfo(new ClientInfoRequest()).Context.OrderInfo;
    }

    /**
     * Points are joined with ", ". An ObjectId of 1 gives "object 1", while street 7, house 12 and
     * porch "3" give "street 7 12/3". A null or empty porch adds nothing.
     */
    private static String route(OrderInfo order) {
        StringBuilder s = new StringBuilder();
        for (OrderRoutePoint p : order.OrderRoutePoints)
            s.append(s.length() > 0 ? ", " : "").append(p.ObjectId != null ? "object " + p.ObjectId : "street " + p.StreetId + " " + p.House)
                    .append(p.Porch != null && !p.Porch.isEmpty() ? "/" + p.Porch : "");
        return s.toString();
    }

    /**
     * The map fragment asks for cars only while main is resumed. An order made while main is
     * paused leaves the markers unchanged for 20 s, and after resume the car that took the order
     * disappears.
     */
    @Test
    public void mapAsksForCarsOnlyWhileTheScreenShows() throws Exception {
        start("77050000006");
        CreateMapGoogleFragment map = (CreateMapGoogleFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        @SuppressWarnings("unchecked")
        Map<Marker, TaxiCoordinateItem> cars = (Map<Marker, TaxiCoordinateItem>) AppDriver.field(map, "mMarkerMap");
        AppDriver.runUntil(() -> !cars.isEmpty(), 5000);
        int shown = cars.size();
        Instrumentation instrumentation = (Instrumentation) AppDriver.field(main, "mInstrumentation");
        instrumentation.callActivityOnPause(main);
        CreateOrderRequest request = new CreateOrderRequest();
        request.TaxiType = 1;
        OrderRoutePoint from = new OrderRoutePoint();
        from.StreetId = 2;
        from.House = "5";
        request.OrderRoutePoints = Arrays.asList(from);
        // CreateOrder is called directly, so no form is involved; its Context is the new order's
        // id, which is cancelled at the end.
        int id = Services.CreateOrder(request).Context; // a free car on the map takes it
        AppDriver.run(20000);
        assertEquals(shown, cars.size());

        instrumentation.callActivityOnResume(main);
        AppDriver.runUntil(() -> cars.size() == shown - 1, 5000);
        Services.CancelOrder(new CancelOrderRequest(id)); // the car is free again
    }
}
