/*
 * Tracks the device position through the GPS and network providers of LocationManager, signals
 * each fix through a caller-supplied Runnable, and lets the caller read the best recent fix
 * afterwards. The constructor records once which providers are enabled. startUpdating registers
 * both listeners and, in single-update mode, a timeout on the Handler. The listeners set
 * per-provider done flags, run the callback and may stop tracking. getCurrentLocation reads only
 * providers that have delivered a fix since the last startUpdating, so it returns null until then.
 */
package com.lanmenex.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class GpsGetter {
    private static final String TAG = GpsGetter.class.getSimpleName();

    /**
     * На сколько данные GPS могут быть старше данных сети, чтобы всё ещё использовался GPS
     */
    private static final long GPS_MAX_DT_TIME_MS = 4000;

    /**
     * Минимальное время между обновлением координат
     */
    private static final long GPS_MIN_TIME_MS = 2000;

    private boolean singleUpdate;
    private boolean start;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * timeout runs there and the object must be created on a thread that has a Looper.
     */
    private final Handler handle = new Handler();

    private final LocationManager mng;

    /**
     * Read once in the constructor, so a provider switched on or off later is not seen by this
     * instance; the static locationIsEnable queries afresh.
     */
    private final boolean gpsEnable;
    /**
     * Set by the GPS listener, cleared only by startUpdating and left untouched by stopUpdating,
     * so fixes stay readable after tracking stops.
     */
    private boolean gpsDone;

    private final boolean netEnable;
    private boolean netDone;

    private Runnable callback;

    private long timeout;
    private boolean useNetForSingleUpdate;

    public GpsGetter(Context context) {
        mng = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Construction fails outright when the system returns no location service.
        if (mng == null)
            throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

        gpsEnable = mng.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d(TAG, "GPS \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + (gpsEnable ? "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" : "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));

        netEnable = mng.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d(TAG, "NET \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + (netEnable ? "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" : "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
    }

    private final LocationListenerEx netListner = new LocationListenerEx() {
        @Override
        public void onLocationChanged(Location location) {
            netDone = true;

            // A network fix runs the callback only if the caller asked for it, GPS is off, or
            // timeout is 0. Example: GPS on, timeout 10000, useNetForSingleUpdate false leaves the
            // callback waiting for GPS or the timeout.
            if ((callback != null) && (useNetForSingleUpdate || !gpsEnable || (timeout == 0)))
                callback.run();

            // With timeout 0 and GPS on, network fixes keep running the callback without stopping;
            // tracking is stopped here only in single-update mode when GPS is off or network
            // answers are allowed.
            if (singleUpdate && (!gpsEnable || useNetForSingleUpdate))
                stopUpdating();
        }
    };

    private final LocationListenerEx gpsListner = new LocationListenerEx() {
        @Override
        public void onLocationChanged(Location location) {
            gpsDone = true;

            // Every GPS fix runs the callback, and in single-update mode the first one also ends
            // tracking and cancels the pending timeout.
            if (callback != null)
                callback.run();

            if (singleUpdate)
                stopUpdating();
        }
    };

    private final Runnable timeoutRunnable = () -> {
        // The start check skips the callback if a listener has already stopped tracking; otherwise
        // the caller is told once even without a fix, and getCurrentLocation may then return a
        // network fix or null.
        if (start && (callback != null))
            callback.run();
        stopUpdating();
        Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
    };

    /**
     * Стартует отслеживание координат
     * @param singleUpdate Обновится только один раз (и остановится)
     * @param callback Колбек на получение координат
     * @param timeout Время, после которого при singleUpdate=true отслеживание остановится
     * @param useNetForSingleUpdate При SingleUpdate=true, вернет колбек взятый из сети
     */
    public void startUpdating(boolean singleUpdate, @Nullable Runnable callback, long timeout, boolean useNetForSingleUpdate) {
        if (start)
            return;

        // With no provider enabled the callback runs at once, nothing is registered and start
        // stays false.
        if (!gpsEnable && !netEnable) {
            if (callback != null)
                callback.run();
            return;
        }

        this.singleUpdate = singleUpdate;
        this.callback = callback;
        this.timeout = timeout;
        this.useNetForSingleUpdate = useNetForSingleUpdate;

        // Cleared so that getCurrentLocation ignores fixes from an earlier run until a provider
        // answers again.
        gpsDone = false;
        netDone = false;

        if (gpsEnable)
            mng.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME_MS, 0, gpsListner);
        if (netEnable)
            mng.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPS_MIN_TIME_MS, 0, netListner);

        // The timeout is scheduled only in single-update mode with a positive value; continuous
        // tracking runs until stopUpdating.
        if (singleUpdate && (timeout > 0)) // Если не будет решения, то закроем поиск
            handle.postDelayed(timeoutRunnable, timeout);

        start = true;
    }

    /**
     * Removes both listeners and any pending timeout, so a stopped run cannot fire the callback
     * later.
     */
    public void stopUpdating() {
        mng.removeUpdates(gpsListner);
        mng.removeUpdates(netListner);
        start = false;

        handle.removeCallbacks(timeoutRunnable);
    }

    /**
     * Получить текущую локацию
     * @return null если GPS до этого не запрашивался, либо не работает GPS/NET модуль
     */
    @Nullable
    public Location getCurrentLocation() {
        // Returns null before any provider has answered since the last startUpdating.
        if (!gpsDone && !netDone)
            return null;

        Location locGps = null;
        Location locNet = null;
        if (gpsDone)
            locGps = mng.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (netDone)
            locNet = mng.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (locGps != null) {
            if (locNet != null) {
                long time = System.currentTimeMillis();
                long dtGps = time - locGps.getTime(); // (текущее время) - (время последнего обновления)
                long dtNet = time - locNet.getTime();

                // GPS is preferred unless it is more than 4000 ms older than the network fix.
                // Example: dtGps 10000, dtNet 2000 gives 6000 > 2000, so network wins; dtGps 5000
                // gives 1000, so GPS wins.
                if ((dtGps - GPS_MAX_DT_TIME_MS) > dtNet) // Данные GPS заметно старее данных сети
                    return locNet;

                // Возвращаем провайдер, которому больше доверяем
                return locGps;
            }
            return locGps;
        }

        return locNet;
    }

    /**
     * @return Среди всех провайдеров хотя бы один включен
     */
    public boolean locationIsEnable() {
        return gpsEnable || netEnable;
    }

    /**
     * Есть ли у устройства модуль GPS и включен ли он
     */
    public boolean gpsIsEnable() {
        return gpsEnable;
    }

    /**
     * Checks providers directly, without building a tracker, and yields false when the location
     * service is missing.
     */
    public static boolean locationIsEnable(@NonNull Context context) {
        LocationManager mng = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mng == null)
            return false;

        boolean gpsEnable = mng.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netEnable = mng.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnable || netEnable;
    }
}
