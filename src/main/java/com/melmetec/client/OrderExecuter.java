/*
 * Follows one taxi order by polling its status every 3 seconds on a Timer thread and turning each
 * reply into "StatusOrderReceiverName" broadcasts, a single status-bar notification and sounds.
 * Data runs from startExecute through UpdateStatusOrderTask into newStatusOrder, which compares
 * the reply with the previous one, updates the notification and broadcasts it. While the status
 * stays NewOrder, runnables posted on a Handler first announce that no taxi was found and later
 * cancel the order through CancelOrderTask, which retries on failure. The Timer thread and the
 * Handler's thread share orderId, isExecute, the last-status fields and taxiNotFound. The object
 * must be built on a thread with a Looper, since the Handler binds to it.
 */
package com.melmetec.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanmenex.activity.newone.aktobe.AndroidNotification;
import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.gps.GpsGetter;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.OldLogger;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderStatus;
import com.melmetec.services.model.OrderStatusEnum;
import com.melmetec.services.request.CancelOrderRequest;
import com.melmetec.services.request.GetOrderStatusRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class OrderExecuter 
{
	/**
	 * Period of the status poll; it is also the delay before a failed auto-cancel is retried.
	 */
	private static final long UPDATE_ORDER_PERIOD_MS = 3000;
	/**
	 * Time the order may stay NewOrder before taxi-not-found is raised, 180 seconds.
	 */
	private static final long TAXI_FIND_TIMEOUT_MS = 180000;
	/**
	 * Extra wait after taxi-not-found before the order is cancelled, so the auto-cancel fires 225
	 * seconds after NewOrder was first seen unless continueTaxiSearch restarts the wait.
	 */
	private static final long CLOSE_ORDER_TAXI_FIND_TIMEOUT_MS = 45000;
	
	private GpsGetter gps;
	private Timer timer;
	private Handler handler;
	private boolean notifyEnable;
	private boolean isExecute;
	/**
	 * Read by the poll task and the cancel runnables when they run, so they act on whatever order
	 * is current at that moment.
	 */
	private int orderId;
	/**
	 * Status seen at the last change; newStatusOrder compares against it to react only to
	 * transitions, while lastStatusOrder holds the whole latest reply.
	 */
	private OrderStatusEnum lastOrderStatus;
	private OrderStatus lastStatusOrder;
	private final Context context;

	private final NotificationManager mNotificationManager;
	/**
	 * One fixed id, so each showNotify replaces the previous notification instead of adding
	 * another.
	 */
	private int notyfiId = 76844765;
	
	/**
	 * Set while taxi-not-found is shown; showNotify then uses the not-found text instead of the
	 * status text.
	 */
	private boolean taxiNotFound;
	/**
	 * Seconds left in the safe-close countdown; zero or below means no countdown.
	 */
	private long safeCloseTime = 0;

	private boolean performerChange;
	private boolean performerChangeNotify = false;
	private boolean needShowExtendQuestion;
	
	public OrderExecuter(Context context)
	{
		this.context = context;
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		handler = new Handler();
		gps = new GpsGetter(context);
	}
	
	/**
	 * Restarting with another order stops the old timer first, so only one poll loop ever runs,
	 * and forgets the old order's status and price.
	 */
	public void startExecute(int orderId)
	{
		if(isExecute)
			stopExecute();
		
		this.orderId = orderId;
		lastOrderStatus = null;
		lastStatusOrder = null;
		timer = new Timer("Timer - OrderExecuteService");
		// Delay 0 polls at once, then every 3 seconds on the Timer's own thread.
		timer.schedule(new UpdateStatusOrderTask(), 0, UPDATE_ORDER_PERIOD_MS);
		gps.startUpdating(false, null, 0, false);
		isExecute = true;
		OldLogger.d("OrderExecuteService", "startExecute - " + orderId);
	}
	
	public void stopExecute()
	{
		if(timer != null)
			timer.cancel();
		
		timer = null;
		
		// Both timeout runnables and a pending cancel retry are removed so no cancel can fire for
		// an order that is no longer watched.
		handler.removeCallbacks(taxiNotFoundCloseOrderRunnable);
		handler.removeCallbacks(taxiNotFoundTimeoutRunnable);	
		handler.removeCallbacks(cancelOrderRetryRunnable);
		
		gps.stopUpdating();
		isExecute = false;

		OldLogger.d("OrderExecuteService", "stopExecute");
	}

	/**
	 * Fires TAXI_FIND_TIMEOUT_MS after continueTaxiSearch: tells receivers no taxi was found, arms
	 * the auto-cancel, and alerts by a notification with sound or, when notifications are off, by
	 * the default ringtone.
	 */
	private Runnable taxiNotFoundTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			taxiNotFound = true;
			Intent intent = new Intent("StatusOrderReceiverName");
			intent.putExtra("TaxiNotFoundExtras", true);
			context.sendBroadcast(intent);
			handler.postDelayed(taxiNotFoundCloseOrderRunnable, CLOSE_ORDER_TAXI_FIND_TIMEOUT_MS);
			if(notifyEnable)
				showNotify(true);
			else
				playDefaultRington();
		}
	};
		
	/**
	 * Ends the not-found wait: tells receivers to close the not-found dialog and cancels the
	 * current order on the server.
	 */
	private Runnable taxiNotFoundCloseOrderRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent("StatusOrderReceiverName");
			intent.putExtra("TaxiNotFoundCloseDialogExtras", true);
			context.sendBroadcast(intent);

			taxiNotFound = false;
			new CancelOrderTask().execute(orderId);
		}
	};

	/**
	 * Tries the auto-cancel again after a failed one.
	 */
	private Runnable cancelOrderRetryRunnable = new Runnable() {
		@Override
		public void run() {
			new CancelOrderTask().execute(orderId);
		}
	};

	/**
	 * Runs on the Timer thread for each successful poll. Example: polls NewOrder, NewOrder,
	 * WentToCustomer arm the 180-second search timer once on the first, change nothing on the
	 * second, and drop both taxi-not-found runnables on the third.
	 */
	private void newStatusOrder(@NonNull OrderStatus status)
	{
		Log.e("DEBUG", "newStatusOrder !!!! status: "+status);
		Log.e("DEBUG", "newStatusOrder !!!! lastStatusOrder: "+(lastStatusOrder != null ? lastStatusOrder.Status : "null"));
		
		// The first reply never rings because lastStatusOrder is still null.
		if(lastStatusOrder != null && lastStatusOrder.Price != status.Price )
			playDefaultRington();
		
		lastStatusOrder = status;
		
		if(lastOrderStatus == null || lastOrderStatus != status.Status)
		{
			if(notifyEnable)
			{
				// These four statuses alert with sound and vibration; other changes only update
				// the text.
				if(status.Status == OrderStatusEnum.NewOrder || 
						status.Status == OrderStatusEnum.WentToCustomer || 
						status.Status == OrderStatusEnum.WaitingCustomer || 
						status.Status == OrderStatusEnum.OrderCanceled)
					showNotify(true);
				else				
					showNotify(false);
				
				// OrderExecuted still got the silent update above, then removes it.
				if(status.Status == OrderStatusEnum.OrderExecuted)
					hideNotify();
			}
			// Only a transition into NewOrder starts the search timer; repeated NewOrder polls
			// leave it running.
			if(status.Status == OrderStatusEnum.NewOrder)
				continueTaxiSearch();
			else
			{
				// Any other status drops pending not-found and auto-cancel runnables and clears
				// the not-found flag.
				taxiNotFound = false;
				handler.removeCallbacks(taxiNotFoundTimeoutRunnable);
				handler.removeCallbacks(taxiNotFoundCloseOrderRunnable);
				Log.e("DEBUG", "removeCallbacks !!!!");
			}
			
			if(status.Status == OrderStatusEnum.DrivenCustomer)
				gps.stopUpdating();
			
			lastOrderStatus = status.Status;
		}

		// Checked on every poll, not only on change; stopExecute cancels the Timer, so this poll
		// is the last one.
		if(status.Status == OrderStatusEnum.OrderCanceled || status.Status == OrderStatusEnum.OrderExecuted)
		{
			Log.e("DEBUG", "stopExecute !!!!");
			stopExecute();
		}
			
		
		// Broadcast on every poll, changed or not, with the full status object.
		Intent intent = new Intent("StatusOrderReceiverName");
		intent.putExtra("StatusOrderExtras", status);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Callable from outside to keep waiting after taxi-not-found: drops a pending auto-cancel,
	 * clears the flag and restarts the 180-second wait.
	 */
	public void continueTaxiSearch()
	{
		Log.e("DEBUG", "continueTaxiSearch !!!!");
		
		handler.removeCallbacks(taxiNotFoundCloseOrderRunnable);
		taxiNotFound = false;
		
		handler.postDelayed(taxiNotFoundTimeoutRunnable, TAXI_FIND_TIMEOUT_MS);
	}
	
	@Nullable
	public OrderStatus getLastStatusOrder()
	{
		return lastStatusOrder;
	}

	/**
	 * Enabling shows a silent notification at once, or hides it if no order is being watched;
	 * disabling removes it.
	 */
	public void setNotifyEnable(boolean enable)
	{
		notifyEnable = enable;
		
		if(enable)
		{
			showNotify(false);
		}
		else		
		{
			hideNotify();
		}
	}
	
	private class UpdateStatusOrderTask extends TimerTask
	{
		@Override
		public void run()
		{
			// A null response, a failed Check or a null status skips this tick without touching
			// any state.
			GetOrderStatusRequest request = new GetOrderStatusRequest(orderId);
			Services.ResponseGetOrderStatus response = Services.GetOrderStatus(request);
			if (response != null && response.Check("GetOrderStatus")) 
			{
				OrderStatus status = response.Context;
				if(status != null)
				{
					newStatusOrder(status);
				}
			}
		}
	};
	
	/**
	 * Cancels the order in the background. A failed call or a null reply tries again after the
	 * poll period, until the order is no longer watched.
	 */
	private class CancelOrderTask extends AsyncTaskEx<Integer, Void, Services.ResponseEmpty>
	{						
		private Integer id;
		
		@Override
		protected Services.ResponseEmpty doInBackground(Integer... params) {
			id = params[0];
			return Services.CancelOrder(new CancelOrderRequest(id));
		}
		
		@Override
		protected void onPostExecute(Services.ResponseEmpty result) 
		{
			// Retries only while watching and only for the same order, so switching orders or
			// stopping ends the retry loop.
			if((result==null || !result.Check("CancelOrder")) && isExecute && id == orderId)
				handler.postDelayed(cancelOrderRetryRunnable, UPDATE_ORDER_PERIOD_MS);//retry if fall
		}
	}

	@ SuppressWarnings("deprecation")
	private void showNotify(boolean playSound)
	{
		// Without a watched order any shown notification is removed instead.
		if(!isExecute)
			hideNotify();
		else
		{
			String msg = "";
			// Text priority: not-found text, then the localized status, with WentToCustomer
			// replaced by one of two fixed messages; with no status yet the text is empty.
			if(taxiNotFound)
			{
				msg = context.getString(R.string.long_time_taxi_not_found_short_msg);
			}
			else if(lastStatusOrder != null && lastStatusOrder.Status != null)
			{
				msg = lastStatusOrder.Status.getLocalized(context);

				if(lastStatusOrder != null && lastStatusOrder.Status == OrderStatusEnum.WentToCustomer) {

					if(needShowExtendQuestion)
						msg = context.getString(R.string.confirm_order_msg);
					else
						msg = context.getString(R.string.order_accepted);
				}


			}
			
			// Lights and vibration come from defaults every time; sound is added only when
			// playSound is true.
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle(context.getString(R.string.app_name))
			        .setContentText(msg)
			        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
			
			if(playSound){
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
				  
			Intent resultIntent = new Intent(context,AndroidNotification.class);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates
			// it each time.
			mBuilder.setContentIntent(PendingIntent.getActivity(context,459798118, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT));
			      
			// Builds the notification and issues it.
			if(notyfiId != 0)
				mNotificationManager.cancel(notyfiId);
		
			// Cancelling first makes the notification be posted anew rather than updated in place.
			mNotificationManager.notify(notyfiId, mBuilder.build());
			if(playSound)
			{
				// An extra one-second vibration on top of the default pattern when sound is
				// wanted.
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(1000);
			}
		}
	}

	private void hideNotify()
	{
		if(notyfiId != 0)
			mNotificationManager.cancel(notyfiId);
	}

	public boolean isTaxiNotFound()
	{
		return taxiNotFound;
	}

	/**
	 * True while the countdown has seconds left.
	 */
	public boolean isSafeClose()
	{
		return safeCloseTime > 0;
	}

	public long getSafeCloseSecond()
	{
		return safeCloseTime;
	}

	/**
	 * Counts safeCloseTime down once a second while the status is WentToCustomer, broadcasting the
	 * seconds left.
	 */
	private class SafeCloseRunnable implements Runnable {

		@Override
		public void run()
		{
			// Post-decrement tests the old value: from 2 it broadcasts 1, then 0, then the next
			// run sees 0, stops and leaves -1.
			if(safeCloseTime-- != 0 && lastOrderStatus == OrderStatusEnum.WentToCustomer)
			{
				Intent intent = new Intent("StatusOrderReceiverName");
				intent.putExtra("SafeCloseSecondExtras", safeCloseTime);
				context.sendBroadcast(intent);
				handler.postDelayed(this, 1 * 1000);
			}
		}
	};

	/**
	 * Plays the default notification sound outside any notification; used for price changes and
	 * for taxi-not-found when notifications are off.
	 */
	private void playDefaultRington()
	{
	    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    Ringtone r = RingtoneManager.getRingtone(context, notification);
	    r.play();
	}
	
	public boolean isExecute()
	{
		return isExecute;
	}		
	
}
