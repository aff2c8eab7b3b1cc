/*
 * Polls the status of one order every 3 seconds on a Timer thread once started with an order id.
 * Each status is stored, shown as a notification when it changes and notifications are on, and
 * broadcast inside the app under "StatusOrderReceiverName" with extra "StatusOrderExtras". Polling
 * stops by itself on OrderCanceled or OrderExecuted. Bound clients reach the instance through
 * LocalBinder to read the last status or switch notifications.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.lanmenex.utils.OldLogger;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderStatus;
import com.melmetec.services.model.OrderStatusEnum;
import com.melmetec.services.request.GetOrderStatusRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class OrderExecuteService extends Service {

    /**
     * Poll period; the first poll runs at once.
     */
    private static final long UPDATE_ORDER_PERIOD_MS = 3000;
    private final IBinder binder = new LocalBinder();
    private Timer timer;
    private OrderStatus lastStatusOrder;
    private NotificationManager mNotificationManager;
    /**
     * True between startExecute and stopExecute.
     */
    private boolean isExecute;
    private boolean notifyEnable;
    /**
     * Last status value seen, used to notify only on a change.
     */
    private OrderStatusEnum lastOrderStatus;
    /**
     * Fixed id, so each notification replaces the previous one.
     */
    private int notyfiId = 76844765;
    /**
     * Tap action given by setNotifyEnable; null falls back to opening AndroidNotification.
     */
    private PendingIntent pendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        stopExecute();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent or a zero or missing order id starts nothing.
        if (intent != null) {
            final int orderId = intent.getIntExtra("OrderIdExtras", 0);
            if (orderId != 0) {
                startExecute(orderId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startExecute(final int orderId) {
        // A new start cancels the old timer, so only one order is polled at a time.
        if (isExecute) {
            stopExecute();
        }
        timer = new Timer("Timer - OrderExecuteService");
        timer.schedule(new UpdateStatusOrderTask(orderId), 0, UPDATE_ORDER_PERIOD_MS);
        isExecute = true;
        OldLogger.d("OrderExecuteService", "startExecute - " + orderId);
    }

    private void stopExecute() {
        if (timer != null) {
            timer.cancel();
        }
        // A cancelled Timer can't be reused, so startExecute always builds a new one.
        timer = null;
        hideNotify();
        isExecute = false;
        OldLogger.d("OrderExecuteService", "stopExecute");
    }

    /**
     * Runs on the timer thread. Order matters: store, notify on change, stop on a final status,
     * then broadcast, so the final status still reaches listeners. E.g. WentToCustomer to
     * WaitingCustomer gives a sound notification if enabled.
     */
    private void newStatusOrder(final @NonNull OrderStatus status) {
        lastStatusOrder = status;
        if (lastOrderStatus == null || lastOrderStatus != status.Status) {
            if (notifyEnable) {
                showNotify(true);
            }
            lastOrderStatus = status.Status;
        }
        if (status.Status == OrderStatusEnum.OrderCanceled || status.Status == OrderStatusEnum.OrderExecuted) {
            stopExecute();
        }
        final Intent intent = new Intent("StatusOrderReceiverName");
        // Restricts the broadcast to this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra("StatusOrderExtras", status);
        sendBroadcast(intent);
    }

    @Nullable
    public OrderStatus getLastStatusOrder() {
        return lastStatusOrder;
    }

    public void setNotifyEnable(final boolean notifyEnable, final PendingIntent pendingIntent) {
        this.notifyEnable = notifyEnable;
        this.pendingIntent = pendingIntent;
        // Enabling with a known status shows a silent notification at once; disabling, or enabling
        // before any status, removes it.
        if (notifyEnable && lastStatusOrder != null) {
            showNotify(false);
        } else {
            hideNotify();
        }
    }

    private void showNotify(final boolean soundNotify) {
        // Needs lastStatusOrder set; newStatusOrder sets it first and setNotifyEnable checks it.
        final String message = lastStatusOrder.Status.getLocalized(this);
        // build notification
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(message);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        if (soundNotify) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        // intent triggered when the notification is selected
        final Intent notifyIntent = new Intent(this, AndroidNotification.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final int uniqueId = 459798118;
        // FLAG_UPDATE_CURRENT reuses one PendingIntent for the fixed request code.
        final PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, uniqueId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent != null ? pendingIntent : notifyPendingIntent);
        if (notyfiId != 0) {
            mNotificationManager.cancel(notyfiId);
        }
        final Notification notification = mBuilder.build();
        mNotificationManager.notify(notyfiId, notification);
        // Vibrates for one second only on status-change notifications.
        if (soundNotify) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
        }
    }

    private void hideNotify() {
        if (notyfiId != 0) {
            mNotificationManager.cancel(notyfiId);
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in this package can obtain the service instance.
         */
        OrderExecuteService getService() {
            return OrderExecuteService.this;
        }
    }

    private class UpdateStatusOrderTask extends TimerTask {
        private final int orderId;

        public UpdateStatusOrderTask(final int orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            // Blocking call on the timer thread; a null response or failed check is skipped and
            // the next tick tries again.
            final Services.ResponseGetOrderStatus response = Services.GetOrderStatus(new GetOrderStatusRequest(orderId));
            if (response != null && response.Check("GetStatusOrder")) {
                final OrderStatus orderStatus = response.Context;
                if (orderStatus != null) {
                    newStatusOrder(orderStatus);
                }
            }
        }
    }

}
