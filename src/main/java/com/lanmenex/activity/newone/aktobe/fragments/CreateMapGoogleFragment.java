/*
 * Shows taxis on a Google map and lets the user filter them by state with three toggle buttons. A
 * self-rescheduling runnable on mUiHandler, posted by setState and onResume, runs
 * GetTaxiCoordinatesTask every 15 seconds once a taxi type is set. The task fetches coordinates in
 * the background, then on the UI thread reconciles them into mMarkerMap by removing, moving or
 * adding markers. setTaxiType supplies the type and the picture-id lookup, and must be called
 * before any fetch happens. Marker and map taps reach the host activity through OnActionListener,
 * and mSelectedMarker follows the chosen taxi across refreshes.
 */
package com.lanmenex.activity.newone.aktobe.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanmenex.activity.newone.aktobe.ActivityBase;
import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.StringUtils;
import com.melmetec.client.Client;
import com.melmetec.services.Services;
import com.melmetec.services.model.TaxiCoordinateItem;
import com.melmetec.services.model.TaxiStateEnum;
import com.melmetec.services.model.TaxiTypeModel;
import com.melmetec.services.model.TaxiTypePicturesEnum;
import com.melmetec.services.request.GetTaxiCoordinatesRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreateMapGoogleFragment extends Fragment implements View.OnClickListener, GoogleMap.OnMarkerClickListener {
    private static final String TAG = CreateMapGoogleFragment.class.getSimpleName();
    /**
     * Poll interval in milliseconds, so a loop posted now fetches again 15000 ms, that is 15
     * seconds, later.
     */
    private static final int UPDATE_TAXI_COORDINATES_PERIOD = 15000;
    private static final int DEFAULT_ZOOM_FOR_LOCATION = 15;
    /**
     * Single handler for the polling loop, so removeCallbacks on it cancels any pending run posted
     * by setState or onResume.
     */
    private final Handler mUiHandler = new Handler();
    private OnActionListener mOnActionListener;
    private ActivityBase activityBase;

    private TaxiTypeModel taxiType;
    /**
     * Taxi type to picture id. setTaxiType fills it and getMarkerBitmap reads it.
     */
    private Map<Integer, Integer> mTaxiTypeList = new HashMap<>();

    /**
     * Bit mask of selected TaxiStateEnum ids. setState toggles it, and each request sends it as it
     * stands.
     */
    private int taxiState;
    private boolean mFistMyLocation;
    /**
     * Marker last reported through selectCar. It is cleared on a map tap or when its taxi leaves
     * the results.
     */
    private Marker mSelectedMarker;
    private Marker mMyLocationMarker;
    /**
     * Each taxi marker on the map, keyed to the latest item received for it. The person marker is
     * never stored here.
     */
    private Map<Marker, TaxiCoordinateItem> mMarkerMap = new HashMap<>();
    private Runnable getTaxiCoordinatesRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop reschedules itself even while taxiType is null, so fetching starts on its
            // own once setTaxiType sets a type.
            if (taxiType != null) new GetTaxiCoordinatesTask().execute();
            mUiHandler.postDelayed(this, UPDATE_TAXI_COORDINATES_PERIOD);
        }
    };
    private View btnFreeCar, btnMyCar, btnCompanionCar;
    private ImageView imgMyCar, imgFreeCar, imgCompanionCar;
    private GoogleMap mMap;

    public interface OnActionListener {
        void selectCar(TaxiCoordinateItem taxi);

        void removeSelectedMarker();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the failure is only printed and
            // the listener stays null; every use of it checks for null.
            this.mOnActionListener = (OnActionListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fg_map_google, container, false);
        // Cached for createMap and for the error dialogs shown by the task.
        activityBase = (ActivityBase) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            btnCompanionCar = view.findViewById(R.id.btnCompanionCar);
            imgCompanionCar = (ImageView) view.findViewById(R.id.imgCompanionCar);
            // The companion button starts disabled but still gets a listener and its initial style
            // below.
            btnCompanionCar.setEnabled(false);

            btnMyCar = view.findViewById(R.id.btnMyCar);
            btnFreeCar = view.findViewById(R.id.btnFreeCar);
            imgFreeCar = (ImageView) view.findViewById(R.id.imgFreeCar);
            imgMyCar = (ImageView) view.findViewById(R.id.imgMyCar);

            btnFreeCar.setOnClickListener(this);
            btnMyCar.setOnClickListener(this);
            btnCompanionCar.setOnClickListener(this);
            // This runs before createMap. From an empty mask it sets the Free bits and shows that
            // button pressed, and it also posts the first poll.
            setState(TaxiStateEnum.Free);

            createMap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps a single loop chain running, even if a run was already
        // queued.
        mUiHandler.removeCallbacks(getTaxiCoordinatesRunnable);
        mUiHandler.post(getTaxiCoordinatesRunnable);
    }

    @Override
    public void onPause() {
        // Stops the polling loop while the screen is away; onResume starts it again.
        mUiHandler.removeCallbacks(getTaxiCoordinatesRunnable);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnFreeCar: {
                setState(TaxiStateEnum.Free);
                break;
            }
            case R.id.btnMyCar: {
                setState(TaxiStateEnum.Busy);
                break;
            }
            case R.id.btnCompanionCar: {
                setState(TaxiStateEnum.WaitingCompanion);
                break;
            }
        }
    }

    /**
     * Toggles one state in the mask, restyles that state's button and restarts polling.
     */
    private void setState(final TaxiStateEnum state) {
        // When the mask equals exactly this state's id, the click is ignored, so a lone selected
        // state cannot be cleared. For example, starting from 0, Free is set; a second tap on Free
        // then does nothing.
        if (taxiState != state.getId()) {
            taxiState ^= state.getId();

            switch (state) {
                case Free: {
                    // The pressed look is used when all of the state's bits are set after the
                    // toggle.
                    if ((taxiState & state.getId()) == state.getId()) {
                        btnFreeCar.setBackgroundResource(R.drawable.bg_taxi_status_pressed);
                        imgFreeCar.setImageResource(R.drawable.ic_free_car_pressed);
                    } else {
                        btnFreeCar.setBackgroundResource(R.drawable.bg_taxi_status);
                        imgFreeCar.setImageResource(R.drawable.ic_free_car);
                    }
                    break;
                }
                case Busy: {
                    if ((taxiState & state.getId()) == state.getId()) {
                        btnMyCar.setBackgroundResource(R.drawable.bg_taxi_status_pressed);
                        imgMyCar.setImageResource(R.drawable.ic_my_car_pressed);
                    } else {
                        btnMyCar.setBackgroundResource(R.drawable.bg_taxi_status);
                        imgMyCar.setImageResource(R.drawable.ic_my_car);
                    }
                    break;
                }
                case WaitingCompanion: {
                    if ((taxiState & state.getId()) == state.getId()) {
                        btnCompanionCar.setBackgroundResource(R.drawable.bg_taxi_status_pressed);
                        imgCompanionCar.setImageResource(R.drawable.ic_companion_car_pressed);
                    } else {
                        btnCompanionCar.setBackgroundResource(R.drawable.bg_taxi_status);
                        imgCompanionCar.setImageResource(R.drawable.ic_companion_car);
                    }
                    break;
                }
            }
            // Reposting restarts the loop, which fetches at once with the new mask and resets the
            // 15-second timer.
            mUiHandler.removeCallbacks(getTaxiCoordinatesRunnable);
            mUiHandler.post(getTaxiCoordinatesRunnable);
        }
    }

    private void createMap() {
        if (mMap == null) {
            // The map fragment is looked up in the activity's fragment manager. If getMap returns
            // null, no listeners are set, and the task later skips drawing because mMap stays
            // null.
            mMap = ((SupportMapFragment) activityBase.getSupportFragmentManager().findFragmentById(R.id.navigator_google_map)).getMap();

            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.setOnMarkerClickListener(this);
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A tap on empty map drops the selection, both for the listener and
                        // locally.
                        if (mOnActionListener != null) {
                            mOnActionListener.removeSelectedMarker();
                        }
                        mSelectedMarker = null;
                    }
                });
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // The first fix adds the person marker and animates to zoom 15. Later
                        // fixes only move that marker.
                        if (!mFistMyLocation) {
                            mFistMyLocation = true;
                            mMyLocationMarker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_man)));
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM_FOR_LOCATION));
                        } else {
                            mMyLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mMap != null) {
            // Teardown empties the map and the marker table and stops polling, so no pending run
            // starts a task after destruction.
            mMap.clear();
        }
        mMap = null;
        mMarkerMap.clear();
        mUiHandler.removeCallbacks(getTaxiCoordinatesRunnable);
        super.onDestroy();
    }

    /**
     * The comparison is by reference, so passing the same object again does nothing. The lookup is
     * refilled from the client's type list, and a later entry with the same TaxiType overwrites an
     * earlier one.
     */
    public void setTaxiType(final TaxiTypeModel taxiType) {
        if (this.taxiType != taxiType) {
            this.taxiType = taxiType;

            for (final TaxiTypeModel type : Client.getInstance().getClientInfo().TaxiTypeList)
                mTaxiTypeList.put(type.TaxiType, type.PictureId);
            // Fetches at once instead of waiting up to 15 seconds for the loop.
            new GetTaxiCoordinatesTask().execute();
        }
    }

    /**
     * Replaces the whole mask without restyling buttons. The next setState toggles bits starting
     * from this value.
     */
    public void setTaxiState(int state) {
        this.taxiState = state;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker not in the table, such as the person marker, yields null and is ignored.
        final TaxiCoordinateItem selectedTaxi = mMarkerMap.get(marker);

        if (selectedTaxi != null) {
            if (mOnActionListener != null) {
                mOnActionListener.selectCar(selectedTaxi);
                mSelectedMarker = marker;
            }
        }
        // Returning false lets the map run its default marker behaviour of moving the camera and
        // opening the info window.
        return false;
    }

    /**
     * Picks a marker icon from the taxi type's picture id. IsBusy chooses the _y or the _g
     * variant.
     */
    private BitmapDescriptor getMarkerBitmap(TaxiCoordinateItem taxi) {
        final Integer taxiPictureId = mTaxiTypeList.get(taxi.TaxiType);
        // Fallback is the default pin with hue 240 (blue), used when the type has no picture id in
        // mTaxiTypeList.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.defaultMarker(240.0f);

        if (taxiPictureId != null) {
            switch (TaxiTypePicturesEnum.valueOfInteger(taxiPictureId)) {
                case Economy: {
                    bitmap = BitmapDescriptorFactory.fromResource(taxi.IsBusy ? R.drawable.ic_m_econom_y : R.drawable.ic_m_econom_g);
                    break;
                }
                case Comfort: {
                    bitmap = BitmapDescriptorFactory.fromResource(taxi.IsBusy ? R.drawable.ic_m_comfort_y : R.drawable.ic_m_comfort_g);
                    break;
                }
                case CargoTaxi: {
                    bitmap = BitmapDescriptorFactory.fromResource(taxi.IsBusy ? R.drawable.ic_m_cargo_y : R.drawable.ic_m_cargo_g);
                    break;
                }
                case MicroBus: {
                    bitmap = BitmapDescriptorFactory.fromResource(taxi.IsBusy ? R.drawable.ic_m_microbus_y : R.drawable.ic_m_microbus_g);
                    break;
                }
                case Business: {
                    bitmap = BitmapDescriptorFactory.fromResource(taxi.IsBusy ? R.drawable.ic_m_busines_y : R.drawable.ic_m_busines_g);
                    break;
                }
                case Premium: {
                    bitmap = BitmapDescriptorFactory.fromResource(taxi.IsBusy ? R.drawable.ic_m_vip_y : R.drawable.ic_m_vip_g);
                    break;
                }

                // Any other picture enum value gets the generic "any" icons.
                default: {
                    bitmap = BitmapDescriptorFactory.fromResource(taxi.IsBusy ? R.drawable.ic_m_any_y : R.drawable.ic_m_any_g);
                }
            }
        }
        return bitmap;
    }

    /**
     * One fetch-and-redraw cycle, started by the polling runnable or by setTaxiType.
     */
    private class GetTaxiCoordinatesTask extends AsyncTaskEx<Void, Void, Services.ResponseTaxiCoordinates> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Services.ResponseTaxiCoordinates doInBackground(Void... params) {
            // Reads taxiType and taxiState at the moment the background work runs, not when
            // execute was called.
            return Services.GetTaxiCoordinates(new GetTaxiCoordinatesRequest(taxiType.TaxiType, taxiState));
        }

        @Override
        public void onPostExecute(Services.ResponseTaxiCoordinates result) {
            // A missing result or list shows an error dialog instead. The message depends on
            // whether the activity reports being online.
            if (result == null || result.Context == null) {
                if (activityBase.isOnline()) {
                    activityBase.showInfoDialog(R.string.services_connection_error);
                } else {
                    activityBase.showInfoDialog(R.string.connection_error);
                }
                return;
            }
            // Results are dropped when no map is available.
            if (mMap != null) {
                final List<TaxiCoordinateItem> list = result.Context;
                // With no markers yet there is nothing to reconcile, so the else branch just adds
                // everything.
                if (mMarkerMap.size() > 0) {
                    /*         удаляем пропавшие маркеры         */
                    for (Iterator<Marker> it = mMarkerMap.keySet().iterator(); it.hasNext(); ) {
                        // The loop goes through the iterator so entries can be removed while
                        // iterating the key set.
                        final Marker marker = it.next();
                        final TaxiCoordinateItem shownTaxi = mMarkerMap.get(marker);
                        if (shownTaxi != null && !shownTaxi.includes(list)) {  // если текущего маркера на карте нет в списке
                            if (mSelectedMarker != null) {
                                // If the vanished taxi is the selected one, the listener is told
                                // and the selection is cleared before the marker goes away.
                                if (marker.equals(mSelectedMarker)) {
                                    if (mOnActionListener != null) {
                                        mOnActionListener.removeSelectedMarker();
                                    }
                                    mSelectedMarker = null;
                                }
                            }
                            // The entry is removed from the table and the marker from the map, so
                            // the two stay in step.
                            it.remove();
                            marker.remove();
                        }
                    }
                    /*         перемещаем текущие маркеры или создаем новые         */
                    for (final TaxiCoordinateItem taxi : list) {
                        // getMarker consults mMarkerMap. A non-null marker is updated in place,
                        // and null means a new taxi.
                        final Marker marker = taxi.getMarker(mMarkerMap);
                        if (marker != null) {  // если маркер уже есть на карте
                            // проверяем, показано ли окно выделенного маркера
                            boolean isInfoWindowShown = false;
                            // Records whether the selected marker's info window is open before
                            // this marker is changed, so it can be reopened afterwards.
                            if (mSelectedMarker != null) {
                                isInfoWindowShown = mSelectedMarker.isInfoWindowShown();
                            }
                            marker.setPosition(new LatLng(taxi.Latitude, taxi.Longitude));
                            marker.setTitle(StringUtils.defaultString(taxi.CarModel));
                            marker.setIcon(getMarkerBitmap(taxi));
                            // Stores the fresh item under the same marker, so the next includes
                            // check and the next tap see current data.
                            mMarkerMap.put(marker, taxi);

                            if (isInfoWindowShown) {
                                mSelectedMarker.showInfoWindow();
                            }
                        } else {
                            // Taxi not shown yet, so a marker is created and recorded.
                            final Marker m = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(taxi.Latitude, taxi.Longitude))
                                    .title(StringUtils.defaultString(taxi.CarModel))
                                    .icon(getMarkerBitmap(taxi)));

                            mMarkerMap.put(m, taxi);
                        }
                    }
                } else {
                    // First load: every taxi gets a new marker.
                    for (final TaxiCoordinateItem taxi : list) {
                        final Marker m = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(taxi.Latitude, taxi.Longitude))
                                .title(StringUtils.defaultString(taxi.CarModel))
                                .icon(getMarkerBitmap(taxi)));

                        mMarkerMap.put(m, taxi);
                    }
                }
            }
        }
    }
}
