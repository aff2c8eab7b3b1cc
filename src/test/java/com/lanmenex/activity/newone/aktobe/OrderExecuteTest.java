/*
 * Runs real orders on AppDriver's TaxiServer through OrderExecuteActivity, OrderExecuteService and
 * OrderExecuter. Each test records the orders it creates and the pollers it starts, and the @After
 * hook reaches each poller's Timer by reflection, cancels it, and then cancels every recorded
 * order. A receiver registered on "StatusOrderReceiverName" collects the broadcast statuses. The
 * waits mix looper time (AppDriver.run, idleFor) for the app's own delays with real-time waits
 * (runUntil, Thread.sleep) for HTTP answers, so the two must not be swapped.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.melmetec.client.OrderExecuter;
import com.melmetec.greendao.HistoryAddress;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.model.OrderStatus;
import com.melmetec.services.model.OrderStatusEnum;
import com.melmetec.services.request.CancelOrderRequest;
import com.melmetec.services.request.CreateOrderRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import taxiserver.TaxiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order watched, cancelled, notified, chatted on and rated, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderExecuteTest {
    private static final String PHONE = "77022223344";
    /**
     * TaxiType ids passed to order(); CARGO is the 4 that the cargo form sends, and the no-car
     * tests use it.
     */
    private static final int ANY = 64, CARGO = 4;
    private Application app;
    private TaxiServer server;
    /**
     * Static, so the warm-up in signedIn runs at most once while the class stays loaded.
     */
    private static boolean warm;
    private final List<Integer> orders = new ArrayList<>();
    private final List<Object> pollers = new ArrayList<>();  // the order screens and services a test started

    @Before
    public void signedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppDriver.server();
        AppDriver.signIn(PHONE);
        AppDriver.locationOn();
        Services.init(app);
        // The notification sound is given 1000 ms of media info; without it the shadow player has
        // nothing to load for that URI.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  // a phone with a notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (!warm) Robolectric.buildActivity(OrderExecuteActivity.class).setup().destroy();  // loads the screen's classes before an order's real-time polls start
        warm = true;
    }

    /** A test's real-time polls must not run on into the next test's receivers, nor its orders keep cars busy. */
    @After
    public void stopPolling() throws Exception {
        for (Object poller : pollers) {
            // An activity keeps its Timer on its executer, while a service or a bare OrderExecuter
            // holds "timer" itself.
            Timer timer = (Timer) AppDriver.field(poller instanceof OrderExecuteActivity ? AppDriver.field(poller, "executer") : poller, "timer");
            // null when that poller never started polling.
            if (timer != null) timer.cancel();
        }
        for (int id : orders) Services.CancelOrder(new CancelOrderRequest(id));
    }

    /** An order to its end: status, car, driver marker, ClientInformed, history row; OrderExecuted opens the rating. */
    @Test
    public void orderRunsToItsEndAndTheTripIsRated() throws Exception {
        Intent intent = order(ANY);
        int id = ((OrderInfo) intent.getSerializableExtra("OrderInfoExtras")).Id;
        // Built but not set up, so the receiver below is registered before the first status is
        // broadcast.
        ActivityController<OrderExecuteActivity> controller = screen(intent);
        OrderExecuteActivity activity = controller.get();
        List<String> seen = new ArrayList<>();  // the status label and the driver marker after each status the screen took
        Handler main = new Handler(Looper.getMainLooper());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent status) {
                // Posting defers the reading until the current broadcast delivery is done, so the
                // label and the marker show what the screen made of that status.
                main.post(() -> seen.add(AppDriver.text(activity, R.id.lblStatusOrder) + (driverMarker(activity) != null ? " +driver" : "")));
            }
        }, new IntentFilter("StatusOrderReceiverName"));
        controller.setup();
        // Up to 30000 ms of real time for the server to bring the car.
        AppDriver.runUntil(() -> activity.findViewById(R.id.vCarArrived).getVisibility() == View.VISIBLE, 30000);
        activity.findViewById(R.id.btnOrderStatus).performClick();  // ClientInformed: the server moves on at once
        AppDriver.runUntil(() -> app.getString(R.string.eOrderExecuted).equals(AppDriver.message()), 30000);
        // seen.toString() is the failure message, so a failure prints the whole status sequence;
        // the marker is shown while the driver is on the way but not once the customer is
        // informed.
        assertTrue(seen.toString(), seen.contains(app.getString(R.string.driver_go) + " +driver"));
        assertTrue(seen.toString(), seen.contains(app.getString(R.string.eDrivenCustomer)));
        assertFalse(seen.toString(), seen.contains(app.getString(R.string.eInformedCustomer) + " +driver"));
        assertEquals(app.getString(R.string.eOrderExecuted), seen.get(seen.size() - 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vOrderInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vWaitTaxi).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vOrderStatus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCancelOrder).getVisibility());
        assertFalse("- - -".equals(AppDriver.text(activity, R.id.tvCarModel)));
        // The history row holds the order's full info, which parses back to this order's id.
        HistoryAddress row = new DataBaseHelper(app).getHistoryAddressList().get(0);
        assertEquals(PHONE, row.getPhone());
        assertEquals(id, OrderInfo.parse(row.getAllInfo()).Id);

        AppDriver.press(Dialog.BUTTON_NEGATIVE);
        // The rating screen is started first and the main screen second, so the two reads must
        // stay in this order.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        RatingActivity rating = (RatingActivity) AppDriver.launch(rate);
        ((RatingBar) rating.findViewById(R.id.ratingDriver)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.ratingSys)).setRating(5);
        ((EditText) rating.findViewById(R.id.editComment)).setText("Спасибо");
        rating.findViewById(R.id.btnOk).performClick();
        AppDriver.runUntil(() -> app.getString(R.string.your_review_add).equals(AppDriver.message()), 10000);
        // The server records the rating under the order id.
        assertEquals(4, server.rating(id).get("DriverRating").getAsInt());
        assertEquals(5, server.rating(id).get("SysRating").getAsInt());
        assertEquals("Спасибо", server.rating(id).get("Comment").getAsString());
        // The history row is marked rated after the review is sent.
        assertTrue(new DataBaseHelper(app).getHistoryAddress(row.getId()).getRate());
    }

    /** With no car for the order, 180 s bring the question and 45 s more cancel the order by itself. */
    @Test
    public void noTaxiFoundAsksThenCancelsTheOrder() throws Exception {
        Intent intent = order(CARGO);
        int id = ((OrderInfo) intent.getSerializableExtra("OrderInfoExtras")).Id;
        OrderExecuteActivity activity = screen(intent).setup().get();
        // A cargo order stays in the accepted state because no car takes it.
        AppDriver.runUntil(() -> app.getString(R.string.order_accepted).equals(AppDriver.text(activity, R.id.lblStatusOrder)), 10000);
        assertTrue(activity.findViewById(R.id.vWaitTaxi).isShown());
        AppDriver.run(180000);
        assertEquals(app.getString(R.string.long_time_taxi_not_found_question), AppDriver.message());
        AppDriver.run(45000);
        // After 45000 ms more the question is gone without an answer.
        assertNull(AppDriver.message());
        AppDriver.runUntil(() -> app.getString(R.string.order_canceled_by_dispatcher).equals(AppDriver.message()), 10000);
        // The server's status for the order is 7, the same value the cancel button leads to in the
        // next test.
        assertEquals(7, (int) server.orderStatus(id));
        // The history row is closed once the order is cancelled.
        assertTrue(new DataBaseHelper(app).getHistoryAddressList().get(0).getClosed());
    }

    /** Back asks first ("No" keeps the order); btnCancelOrder cancels it on the server and closes the screen. */
    @Test
    public void backAsksAndCancelButtonCancels() throws Exception {
        Intent intent = order(ANY);
        int id = ((OrderInfo) intent.getSerializableExtra("OrderInfoExtras")).Id;
        OrderExecuteActivity activity = screen(intent).setup().get();
        AppDriver.runUntil(() -> !AppDriver.text(activity, R.id.lblStatusOrder).isEmpty(), 10000);
        activity.onBackPressed();
        assertEquals(app.getString(R.string.cancel_order_question), AppDriver.message());
        // "No" keeps the order, so the screen stays open.
        AppDriver.press(Dialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnCancelOrder).performClick();
        // The cancel goes over HTTP, so this is a real-time wait.
        AppDriver.runUntil(activity::isFinishing, 10000);
        assertEquals(7, (int) server.orderStatus(id));
    }

    /** In the background the status comes as a notification; its tap opens AndroidNotification, which restarts the app. */
    @Test
    public void inTheBackgroundStatusesComeAsNotifications() throws Exception {
        Intent intent = order(ANY);
        ActivityController<OrderExecuteActivity> controller = screen(intent).setup();
        OrderExecuteActivity activity = controller.get();
        AppDriver.runUntil(() -> !AppDriver.text(activity, R.id.lblStatusOrder).isEmpty(), 10000);
        // Paused, the screen shows its status as one notification instead.
        controller.pause();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        // The count stays at 1 while a later status rings, so the new notification replaces the
        // first one rather than adding another.
        AppDriver.runUntil(() -> notifications.size() == 1 && notifications.getAllNotifications().get(0).sound != null, 10000);  // a new status rings
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(notification.extras.getString(Notification.EXTRA_TEXT).isEmpty());

        // The pending intent's saved intent is replayed into AndroidNotification as the tap would
        // deliver it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        AndroidNotification opened = Robolectric.buildActivity(AndroidNotification.class, tap).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened.isFinishing());
        controller.resume();
        // Resuming the screen clears the notification.
        assertEquals(0, notifications.size());
    }

    /** The running order's chat button opens ChatActivity, which shows the driver's message and sends one. */
    @Test
    public void chatWithTheDriverOfTheRunningOrder() throws Exception {
        Intent intent = order(ANY);
        int id = ((OrderInfo) intent.getSerializableExtra("OrderInfoExtras")).Id;
        OrderExecuteActivity activity = screen(intent).setup().get();
        ViewGroup info = (ViewGroup) activity.findViewById(R.id.vOrderInfo);
        AppDriver.runUntil(info::isShown, 10000);
        // The second child of vOrderInfo is the chat button; the intent it starts carries the
        // order id.
        info.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, open.getIntExtra("OrderIdExtras", 0));
        // Posted before ChatActivity is created, so the driver's message is there for its first
        // load.
        server.postDriverMessage(id, "Подъезжаю");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = controller.get();
        AppDriver.runUntil(() -> chat.listMessage.getAdapter().getCount() == 1, 10000);
        chat.editMessage.setText("Выхожу");
        chat.btnSend.performClick();
        AppDriver.runUntil(() -> chat.listMessage.getAdapter().getCount() == 2, 10000);
        View row = chat.listMessage.getAdapter().getView(1, null, chat.listMessage);
        assertEquals(app.getString(R.string.i_am), ((TextView) row.findViewById(R.id.lblName)).getText().toString());
        assertEquals("Выхожу", ((TextView) row.findViewById(R.id.lblMessage)).getText().toString());
        // Destroyed at the end; ChatActivity is not in pollers.
        controller.destroy();
    }

    /** OrderExecuteService started with an order id polls and broadcasts each status until the order ends. */
    @Test
    public void serviceBroadcastsTheOrderStatus() throws Exception {
        int id = ((OrderInfo) order(ANY).getSerializableExtra("OrderInfoExtras")).Id;
        List<OrderStatusEnum> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(((OrderStatus) intent.getParcelableExtra("StatusOrderExtras")).Status);
            }
        }, new IntentFilter("StatusOrderReceiverName"));
        ServiceController<OrderExecuteService> service = Robolectric.buildService(OrderExecuteService.class,
                new Intent(app, OrderExecuteService.class).putExtra("OrderIdExtras", id)).create();
        service.get().setNotifyEnable(true, null);  // before any status has come
        // Recorded so the @After hook cancels the service's timer.
        pollers.add(service.startCommand(0, 1).get());
        AppDriver.runUntil(() -> got.contains(OrderStatusEnum.WentToCustomer), 15000);
        // The first broadcast is NewOrder, and one notification is up because notifications were
        // enabled before it came.
        assertEquals(OrderStatusEnum.NewOrder, got.get(0));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        Services.CancelOrder(new CancelOrderRequest(id));
        // Cancelling on the server leads to a final OrderCanceled broadcast.
        AppDriver.runUntil(() -> got.get(got.size() - 1) == OrderStatusEnum.OrderCanceled, 10000);
        int count = got.size();
        Thread.sleep(4000);
        // After 4000 ms of real time, run(0) delivers anything that has been posted, and the count
        // must not change.
        AppDriver.run(0);
        assertEquals(count, got.size());  // polling stopped at the end state
    }

    /** A screen opened without an order shows the error, and Back closes it. */
    @Test
    public void screenWithoutAnOrderClosesOnBack() {
        OrderExecuteActivity activity = Robolectric.buildActivity(OrderExecuteActivity.class).setup().get();
        // The activity was built with no extras, so there is no order to watch.
        assertEquals(app.getString(R.string.internal_error), AppDriver.message());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A recreated screen (e.g. rotated) keeps its one history row and the running executer. */
    @Test
    public void recreatedScreenKeepsItsHistoryRowAndExecuter() throws Exception {
        ActivityController<OrderExecuteActivity> controller = screen(order(ANY)).setup();
        // Fetched by reflection so that the instance can be compared after recreate.
        Object executer = AppDriver.field(controller.get(), "executer");
        controller.recreate();
        assertSame(executer, AppDriver.field(controller.get(), "executer"));
        List<HistoryAddress> rows = new DataBaseHelper(app).getHistoryAddressList();
        // Recreation adds no second history row, and the new activity keeps the first row's id.
        assertEquals(1, rows.size());
        assertEquals(rows.get(0).getId(), AppDriver.field(controller.get(), "mHistoryAddressId"));
    }

    /** Creates an order on the server as CreateOrderFragment does; returns the intent that opens its screen. */
    private Intent order(int taxiType) {
        CreateOrderRequest request = new CreateOrderRequest();
        request.TaxiType = taxiType;
        request.CarCount = 1;
        request.PassengersCount = 1;
        request.OrderRoutePoints = Arrays.asList(point(1, "пр.Абилкайыр хана", "10"), point(3, "ул.Братьев Жубановых", "5"));
        // The response's Context is the new id; it is stored on the request, which the tests read
        // back as OrderInfo.
        request.Id = Services.CreateOrder(request).Context;
        orders.add(request.Id);
        // The request itself is the extra that the screen reads.
        return new Intent(app, OrderExecuteActivity.class).putExtra("OrderInfoExtras", request);
    }

    private static OrderRoutePoint point(int streetId, String street, String house) {
        OrderRoutePoint point = new OrderRoutePoint();
        point.StreetId = streetId;
        point.StreetName = street;
        point.House = house;
        point.Porch = "";
        return point;
    }

    private ActivityController<OrderExecuteActivity> screen(Intent intent) {
        ActivityController<OrderExecuteActivity> controller = Robolectric.buildActivity(OrderExecuteActivity.class, intent);
        // Recorded before setup so the @After hook can stop this screen's executer timer even if
        // setup fails.
        pollers.add(controller.get());
        return controller;
    }

    private static Marker driverMarker(OrderExecuteActivity activity) {
        // Reaches the driver marker through two private fields: the map fragment, then its marker.
        return (Marker) AppDriver.field(AppDriver.field(activity, "mExecuteMapGoogleFragment"), "mDriverMarker");
    }

    /** A next order started on the same watcher while the last one still waits gets its own not-found timeout. */
    @Test
    public void nextOrderOnTheSameWatcherGetsItsOwnTaxiSearch() throws Exception {
        OrderExecuter executer = new OrderExecuter(app);
        pollers.add(executer);
        executer.startExecute(((OrderInfo) order(CARGO).getSerializableExtra("OrderInfoExtras")).Id);
        AppDriver.runUntil(() -> executer.getLastStatusOrder() != null, 10000);
        // The same executer is restarted with a second order while the first is still searching.
        executer.startExecute(((OrderInfo) order(CARGO).getSerializableExtra("OrderInfoExtras")).Id);
        AppDriver.runUntil(() -> executer.getLastStatusOrder() != null, 10000);
        // 180 s of looper time from the second start; isTaxiNotFound shows that the second order
        // got its own timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertTrue(executer.isTaxiNotFound());
    }

    /** An auto-cancel the server refuses is tried again after the poll period, not at once. */
    @Test
    public void refusedAutoCancelIsTriedAgainAfterAPause() throws Exception {
        OrderExecuter executer = new OrderExecuter(app);
        pollers.add(executer);
        executer.startExecute(1);  // an order the server does not know: it refuses to cancel it
        // The search is continued before the clock moves, so the 180 + 45 s auto-cancel path runs.
        executer.continueTaxiSearch();
        int cancels = server.calls("CancelOrder");
        // 225 s of looper time reach the auto-cancel, which the server refuses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180 + 45));
        AppDriver.runUntil(() -> server.calls("CancelOrder") == cancels + 1, 10000);
        for (int i = 0; i < 50; i++) {  // a second of real time, none of the app's
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still one call after a second of real time with the looper idled, so the refusal did not
        // retry at once.
        assertEquals(cancels + 1, server.calls("CancelOrder"));
        // After 3000 ms of looper time the second attempt is made.
        AppDriver.run(3000);
        AppDriver.runUntil(() -> server.calls("CancelOrder") == cancels + 2, 10000);
    }

    /** An order status and a route point come back from a parcel with their null fields still null. */
    @Test
    public void nullFieldsSurviveAParcel() {
        OrderRoutePoint sent = point(5, "пр.Абилкайыр хана", "10");
        Parcel parcel = Parcel.obtain();
        // Two objects are written one after the other into the same parcel; the position is reset,
        // and they are read back in that order.
        new OrderStatus().writeToParcel(parcel, 0);
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // An empty OrderStatus comes back with Status still null.
        assertNull(OrderStatus.CREATOR.createFromParcel(parcel).Status);
        OrderRoutePoint point = OrderRoutePoint.CREATOR.createFromParcel(parcel);
        assertEquals(5, (int) point.StreetId);
        // HouseId and ObjectId were never set, and they come back null rather than zero.
        assertNull(point.HouseId);
        assertNull(point.ObjectId);
        parcel.recycle();
    }
}
