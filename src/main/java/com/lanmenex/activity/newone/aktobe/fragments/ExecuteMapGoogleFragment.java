/*
 * Shows the user's own location and the driver's position on a Google map while an order runs.
 * createMap runs once the view exists: it adds a person marker at the first location fix and moves
 * it afterwards. setStatusOrder is called from outside with each order status; it places, moves or
 * removes the driver marker and frames the camera on whichever markers exist. Both depend on mMap,
 * so a status that arrives while the map is missing is stored but not drawn.
 */
package com.lanmenex.activity.newone.aktobe.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanmenex.activity.newone.aktobe.ActivityBase;
import com.lanmenex.activity.newone.aktobe.R;
import com.melmetec.services.model.OrderStatus;
import com.melmetec.services.model.OrderStatusEnum;

public class ExecuteMapGoogleFragment extends Fragment {
    private static final String TAG = ExecuteMapGoogleFragment.class.getSimpleName();
    private static final int DEFAULT_ZOOM_FOR_LOCATION = 15;
    private ActivityBase activityBase;
    /**
     * Set by the first location fix. After that, fixes only move mMyLocationMarker.
     */
    private boolean mFistMyLocation;
    /**
     * Last status received, kept even when it could not be drawn.
     */
    private OrderStatus statusOrder;

    private Marker mDriverMarker;
    private Marker mMyLocationMarker;

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fg_execute_map_google, container, false);
        activityBase = (ActivityBase) getActivity();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            createMap();
        }
    }

    private void createMap() {

        if (mMap == null) {
            // Same lookup as the taxi map. If getMap returns null, neither markers nor camera
            // moves happen.
            mMap = ((SupportMapFragment) activityBase.getSupportFragmentManager().findFragmentById(R.id.navigator_google_map)).getMap();

            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // The first fix adds the person marker and zooms to 15 there. Later fixes
                        // move it.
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
        // The map is cleared and released so later status updates return early.
        if (mMap != null) {
            mMap.clear();
        }
        mMap = null;
        super.onDestroy();
    }

    /**
     * The status is stored before the null checks, so it is kept even when nothing is drawn.
     */
    public void setStatusOrder(OrderStatus status) {
        this.statusOrder = status;
        if (status == null || mMap == null) {
            return;
        }
        // From DrivenCustomer onwards, by enum id, the driver marker is removed and the person
        // marker gets the on-order icon.
        if (status.Status.getId() >= OrderStatusEnum.DrivenCustomer.getId()) {
            if (mDriverMarker != null) {
                mDriverMarker.remove();
                mDriverMarker = null;
            }

            if (mMyLocationMarker != null) {
                mMyLocationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_man_on_order));
            }
        } else if (mDriverMarker == null) {
            mDriverMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(status.Latitude, status.Longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_driver)));
        } else {
            mDriverMarker.setPosition(new LatLng(status.Latitude, status.Longitude));
        }

        // Camera: with one marker it zooms to 15 on that marker; with both it fits their bounds.
        // With neither it does not move.
        if (mMyLocationMarker == null && mDriverMarker != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mDriverMarker.getPosition(), DEFAULT_ZOOM_FOR_LOCATION));
        } else if (mMyLocationMarker != null && mDriverMarker == null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationMarker.getPosition(), DEFAULT_ZOOM_FOR_LOCATION));
        } else if (mMyLocationMarker != null && mDriverMarker != null) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mMyLocationMarker.getPosition());
            builder.include(mDriverMarker.getPosition());

            final LatLngBounds bounds = builder.build();
            // The 50-pixel padding keeps both markers clear of the map edges.
            final int padding = 50; // в пикселях
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);
        }
    }

}
