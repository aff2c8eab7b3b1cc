/*
 * Lets the user pick a point on a Google map and returns its address to the calling activity as a
 * result. A marker follows the camera centre, and each camera move restarts a three-second timer
 * that looks up the marker's address in the background and puts it in the marker title. Pressing
 * OK runs the same lookup with afterFinish set, which shows a progress dialog and, on success,
 * returns the OrderRoutePoint plus any index from the start intent before finishing. The location
 * client connects in onResume and disconnects in onPause, where any pending lookup is also
 * cancelled. The camera is centred on the device once, on the first location fix.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.Logger;
import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.PlaceApi;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.request.GetAddressByLocationRequest;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class MapGoogleActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener{
	private static final String TAG = MapGoogleActivity.class.getSimpleName();
	/**
	 * Chooses which lookup clickOk runs: true uses UpdateAdressFromOdessaTask, false uses
	 * UpdateAdressTask.
	 */
	public static final boolean IS_ODESSA = false;// false
	/**
	 * Result key for the chosen OrderRoutePoint; EXTRA_INDEX is read from the start intent and
	 * copied into the result.
	 */
	public static final String EXTRA_ADDRESS = "extra_address";
	public static final String EXTRA_INDEX = "extra_index";
	public static final String EXTRA_SHOW_NOTIFY = "extra_show_notify";
	
	/**
	 * Delay in milliseconds (3000) between the last camera move and the address lookup.
	 */
	private static final int UPDATE_ADRESS_TIME = 3*1000;
	/**
	 * Shared by every connection, registered in onConnected: updates about every 5 s, never faster
	 * than 16 ms, high accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			// Use high accuracy
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	private GoogleMap mMap;
	private LocationClient mLocationClient;
	/**
	 * Set after the first fix has centred the camera, so later fixes in onLocationChanged leave
	 * the camera where the user put it.
	 */
	private boolean mShowMyLocation;
	/**
	 * Created at (0,0) and then moved to each camera target; its position is what both lookups and
	 * clickOk send.
	 */
	private Marker mMarker;
	/**
	 * -1 means no index was passed, and then the result carries no EXTRA_INDEX.
	 */
	private int mIndex;
	/**
	 * Posts mUpdateAddressRunnable with a delay; created on the main thread, so the runnable and
	 * the task it starts run there.
	 */
	private final Handler fHandler = new Handler();
	protected AlertDialog alertDialog;
	protected AlertDialog alertDialogNotify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maps_activity);
		
		Intent intent = getIntent();
		mIndex = intent.hasExtra(EXTRA_INDEX)? intent.getIntExtra(EXTRA_INDEX, -1) : -1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, so a map that was not ready earlier is tried again; once mMap is
		// set the call does nothing.
		setUpMapIfNeeded();
		
		// Connect the client.
		setUpLocationClientIfNeeded();
		// Connects on each resume to match the disconnect in onPause; onConnected follows once the
		// connection is up.
		mLocationClient.connect();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		
		// Drops a lookup still waiting on the timer, so none starts while the activity is paused.
		fHandler.removeCallbacks(mUpdateAddressRunnable);
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// The Map is verified. It is now safe to manipulate the map.
				mMap.setMyLocationEnabled(true);
				mMap.setOnMapClickListener(this);
				mMap.setOnCameraChangeListener(this);
				
				// Only one marker is ever added; the title stays a placeholder until initMarker
				// replaces it.
				mMarker = mMap.addMarker(new MarkerOptions()
		          .position(new LatLng(0, 0))
		          .title(getString(R.string.address) + " ")
				  .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_man))
		          );
				
			}
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			// The activity serves as both the connection callbacks and the failure listener.
			mLocationClient = new LocationClient(
					getApplicationContext(), this, this); // OnConnectionFailedListener
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Uses the client's last location rather than the location argument and zooms to level 14,
		// only once.
		if (!mShowMyLocation) {
			if (mLocationClient != null && mLocationClient.isConnected()) {
				LatLng latLng = new LatLng(mLocationClient.getLastLocation().getLatitude(), mLocationClient.getLastLocation().getLongitude());
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
				mShowMyLocation = true;
			}
		}
		
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates are requested first, then the camera jumps to a known position if there is one.
		mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
		
		try {
			// Tries the client's last location first, then the map's my-location point; any
			// exception is logged, not rethrown.
			if (mLocationClient != null && mLocationClient.isConnected() && mLocationClient.getLastLocation() != null){
				LatLng latLng = new LatLng(mLocationClient.getLastLocation().getLatitude(), mLocationClient.getLastLocation().getLongitude());
				if (mMap != null) {
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));						
				} else {
					// The map may still be null here, so setup is retried before animating.
					setUpMapIfNeeded();
					if (mMap != null) {
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));						
					}
				}
			} else
				if (mMap != null && mMap.getMyLocation() != null){
					LatLng latLng = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
				}
		} catch (Exception e) {
			Logger.e(TAG, "onConnected", e);
		}
		
	}
	
	@Override
	public void onDisconnected() {
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));						
		} else {
			setUpMapIfNeeded();
			if (mMap != null) {
				mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));						
			}
		}
		
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		Log.e("DEBUG", "");
		// Keeps the marker and its info window on the camera target, which is the screen centre.
		mMarker.showInfoWindow();
		mMarker.setPosition(cameraPosition.target);
		
		// Removing before posting means a run of moves gives one lookup; moves at 0, 1 and 2 s
		// give a single lookup at 5 s.
		fHandler.removeCallbacks(mUpdateAddressRunnable);
		fHandler.postDelayed(mUpdateAddressRunnable, UPDATE_ADRESS_TIME);
	}
	
	Runnable mUpdateAddressRunnable = new Runnable() {
		public void run() {
			// Timer lookups pass false, so they only retitle the marker, and they always use
			// UpdateAdressTask whatever IS_ODESSA is.
			new UpdateAdressTask(false).execute(mMarker.getPosition());
		}
	};
	
	/**
	 * Turns a LatLng into an OrderRoutePoint through Services.GetAddressByLocation on a background
	 * thread, then either returns it as the activity result or shows it on the marker.
	 */
	public class UpdateAdressTask extends AsyncTaskEx<LatLng, Void, Services.ResponseAddressByLocation> {
		/**
		 * True: show a progress dialog, return the result and finish. False: silent marker update.
		 */
		private boolean afterFinish;
		
		public UpdateAdressTask(boolean afterFinish) {
			this.afterFinish = afterFinish;
		}
		
		@Override
		protected void onPreExecute() {
			if (afterFinish) {
				try {
					// A failure to show the dialog is ignored so the lookup still runs.
					showLoadingDialog(getString(R.string.define_location));
				} catch (Exception e) {}				
			}
		}

		protected Services.ResponseAddressByLocation doInBackground(LatLng... params) {
			GetAddressByLocationRequest request = new GetAddressByLocationRequest();
			// Only the first LatLng passed to execute is used.
			request.Latitude = params[0].latitude;
			request.Longitude = params[0].longitude;
			return Services.GetAddressByLocation(request);
		}

		@Override
		protected void onPostExecute(Services.ResponseAddressByLocation result) {
			try {
				// Runs before the null checks, so the progress dialog closes even when no address
				// comes back.
				hideAlertDialog();
			} catch (Exception e) {}
			
			// A null response or a null Context does nothing: the activity stays open and OK can
			// be pressed again.
			if (result != null) {
				OrderRoutePoint orderRoutePoint = result.Context;
				if (orderRoutePoint != null) {
					if (afterFinish) {
						Intent intent = new Intent();
						// The cast needs OrderRoutePoint to be Parcelable, or it throws
						// ClassCastException.
						intent.putExtra(EXTRA_ADDRESS, (Parcelable) orderRoutePoint);
						if (mIndex >= 0)
							intent.putExtra(EXTRA_INDEX, mIndex);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						initMarker(orderRoutePoint);
					}					
				}
			}

		}
	}
	
	/**
	 * Builds the title from the non-blank parts only; StreetName "Main", House "5" and a blank
	 * Porch give "Main, \n" + building string + " 5".
	 */
	private void initMarker(OrderRoutePoint orderRoutePoint) {
		if (mMarker != null) {
			StringBuilder stringBuilder = new StringBuilder();
			if (StringUtils.isNotBlank(orderRoutePoint.StreetName))
				stringBuilder.append(orderRoutePoint.StreetName);
			
			if (StringUtils.isNotBlank(orderRoutePoint.House))
				stringBuilder.append(", \n" + getString(R.string.building) + " " + orderRoutePoint.House);
			
			if (StringUtils.isNotBlank(orderRoutePoint.Porch))
				stringBuilder.append("\n" + getString(R.string.porch) + orderRoutePoint.Porch);
			
			// Hiding and showing again redraws an open info window with the new title.
			mMarker.hideInfoWindow();
			mMarker.setTitle(stringBuilder.toString());
			mMarker.showInfoWindow();
		}
		
	}
	
/**
 * Same flow as UpdateAdressTask, but geocodes through PlaceApi in Russian and builds an
 * OrderRoutePoint from the first result.
 */
public class UpdateAdressFromOdessaTask extends AsyncTaskEx<LatLng, Void, List<com.lanmenex.web.google.place.model.Address>> {
		
		private boolean afterFinish;
		
		public UpdateAdressFromOdessaTask(boolean afterFinish) {
			this.afterFinish = afterFinish;
		}
		
		@Override
		protected void onPreExecute() {
			if (afterFinish) {
				try {
					showLoadingDialog(getString(R.string.define_location));
				} catch (Exception e) {}				
			}
		}

		protected List<com.lanmenex.web.google.place.model.Address> doInBackground(LatLng... params) {
			return PlaceApi.geoCode(params[0].latitude, params[0].longitude, "ru");
		}

		@Override
		protected void onPostExecute(List<com.lanmenex.web.google.place.model.Address> result) {
			try {
				hideAlertDialog();
			} catch (Exception e) {}
			
			Intent intent = new Intent();
			// A null or empty list does nothing, and the activity stays open.
			if (result != null && result.size() != 0) {
				// The formatted address holds the street and the house separated by "_"
				String[] addressParts = result.get(0).getRouteAndStreetNumber().split("_");
				Logger.e("DEBUG", "Определение адреса", "street: " + StringUtils.defaultString(addressParts[0]));
				if (addressParts.length > 1)
					Logger.e("DEBUG", "Определение адреса", "house: " + StringUtils.defaultString(addressParts[1]));
				
				OrderRoutePoint orderRoutePoint = new OrderRoutePoint();
				// For "Lenina_12" the street is "Lenina" and the house "12"; without "_" only the
				// street is set.
				orderRoutePoint.setStreetName(addressParts[0]);
				if (addressParts.length > 1)
					orderRoutePoint.setHouse(addressParts[1]);
				
				if (orderRoutePoint != null) {
					if (afterFinish) {
						intent.putExtra(EXTRA_ADDRESS, (Parcelable) orderRoutePoint);
						if (mIndex >= 0)
							intent.putExtra(EXTRA_INDEX, mIndex);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						initMarker(orderRoutePoint);
					}
				}
					
			}

		}
	}

	/**
	 * Looks up the marker's current position with afterFinish true, so a successful result closes
	 * the activity.
	 */
	public void clickOk(View view) {
		LatLng latLng = mMarker.getPosition();
		if (IS_ODESSA)
			new UpdateAdressFromOdessaTask(true).execute(latLng);
		else
			new UpdateAdressTask(true).execute(latLng);
	}
	
	/**
	 * The reference is cleared only when the dialog was showing and got dismissed.
	 */
	public void hideAlertDialog() {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;		
			}
		}
	}
	
	public void hideAlertNotifyDialog() {
		if (alertDialogNotify != null) {
			if (alertDialogNotify.isShowing()) {
				alertDialogNotify.dismiss();
				alertDialogNotify = null;		
			}
		}
	}
	
	public void showLoadingDialog(String message) {
		hideAlertDialog();
		// Any earlier dialog is dismissed first; the new one is indeterminate and cannot be
		// cancelled by the user.
		alertDialog = ProgressDialog.show(this, "", StringUtils.defaultString(message), true, false);
	}

	/**
	 * Показать сообщение
	 * @param message
	 */
	public void showInfoDialog(@Nullable String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringUtils.defaultString(message))
		.setCancelable(true)
		.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// Kept in a field so hideAlertNotifyDialog can dismiss it in onDestroy.
		alertDialogNotify = builder.create();
		//Запускаем
		alertDialogNotify.show();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses both dialogs so none stays attached to the destroyed activity.
		hideAlertDialog();
		hideAlertNotifyDialog();
	}
}
