/*
 * Syncs the street list and the building-object list from the server into the local database on a
 * background task, then tells listeners through a local broadcast. Each start command launches a
 * GetStreetsAndObjects task. For each list, that task either downloads the full list when no hash
 * is stored, or first sends a request built with true and fetches the full list again only if the
 * returned Md5Hash differs from the stored one. The static status is DOWNLOAD while the task works
 * and is reset to DONE in onPostExecute, onCreate and onDestroy, so other classes can poll
 * getDownloadStatus.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.Logger;
import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.model.Address;
import com.melmetec.client.ClientPreferences;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.Services;
import com.melmetec.services.request.GetStreetCityNewRequest;

public class DownloaderService extends Service {
	
	private static final String TAG = DownloaderService.class.getSimpleName();
	
	public static enum DownloadStatus {
		DOWNLOAD,
		DONE,
		;
	}
	
	public final static String BROADCAST_ACTION = "DownloaderService_done";
	
	/**
	 * Static, so getDownloadStatus can read it without any instance of the service; onBind returns
	 * null, so no instance is handed out by binding.
	 */
	private static DownloadStatus mDownloadStatus = DownloadStatus.DONE;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, "onCreate");
		mClientPreferences = new ClientPreferences(this);
		mDownloadStatus = DownloadStatus.DONE;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		mDownloadStatus = DownloadStatus.DONE;
	}
	
	
	private ClientPreferences mClientPreferences;

	@Override
	public IBinder onBind(Intent intent) {
		Logger.d(TAG, "onBind");
		// Binding gives no interface; callers start the service and learn that it finished from
		// the BROADCAST_ACTION broadcast.
		return null;
	}

	public static DownloadStatus getDownloadStatus(){
		return mDownloadStatus;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, "onStartCommand");
		// Every call creates and runs a new task, so two start commands in a row start two syncs.
		new GetStreetsAndObjects().execute();
		return super.onStartCommand(intent, flags, startId);
	}
	
	class GetStreetsAndObjects extends AsyncTaskEx<Address, Void, Void> {

		@Override
		public void onPreExecute() {

		}

		@Override
		public Void doInBackground(Address... params) {
			// Set here on the worker thread rather than in the empty onPreExecute, so
			// getDownloadStatus still reports DONE until the task actually begins.
			mDownloadStatus = DownloadStatus.DOWNLOAD;
			Logger.d(TAG, "doInBackground");
			//STREET
			//empty db on first time
			if (StringUtils.isBlank(mClientPreferences.StreetsHash())) {
				// A blank stored hash means no street rows have been saved yet, so the full list
				// (false) is requested straight away without a hash check.
				GetStreetCityNewRequest request = new GetStreetCityNewRequest(false);
				
				Services.ResponseGetStreetCity result = Services.GetStreetCity(request);
				Logger.e(TAG, "doInBackground", "streets done");
				if (result != null && result.Context != null) {
					if (StringUtils.isNotBlank(result.Md5Hash)) {
						// The hash is saved only after the rows are written, so if addAllStreet
						// fails the next run fetches the list again.
						DataBaseHelper dataBaseHelper = new DataBaseHelper(DownloaderService.this);
						if (dataBaseHelper.addAllStreet(result.Context)) mClientPreferences.StreetsHash(result.Md5Hash);
						dataBaseHelper.close();
						Logger.e(TAG, "doInBackground", "addAllStreet done");
					} 
				}
			//update db
			} else {
				// With a hash already stored, this lighter request is sent first; only its Md5Hash
				// is used. Example: stored hash equals the returned one, so nothing is downloaded
				// or written.
				GetStreetCityNewRequest request = new GetStreetCityNewRequest(true);
				
				Services.ResponseGetStreetCity result = Services.GetStreetCity(request);
				
				if (result != null && result.Context != null) {
					if (StringUtils.isNotBlank(result.Md5Hash)) {
						if (!mClientPreferences.StreetsHash().equals(result.Md5Hash)) {
							//new request
							GetStreetCityNewRequest newRequest = new GetStreetCityNewRequest(false);
							
							// Reassigning result means the hash saved below comes from this full
							// response, not from the check response.
							result = Services.GetStreetCity(newRequest);
							if (result != null && result.Context != null) {
								if (StringUtils.isNotBlank(result.Md5Hash)) {
									DataBaseHelper dataBaseHelper = new DataBaseHelper(DownloaderService.this);
									if (dataBaseHelper.addAllStreet(result.Context)) mClientPreferences.StreetsHash(result.Md5Hash);
									dataBaseHelper.close();
								} 
							}
						}
					} 
				}
			}
			
			
			
			
			//BUILD OBJS
			//empty db on first time
			if (StringUtils.isBlank(mClientPreferences.ObjectsHash())) {
				// The object sync runs after the street sync whatever the street outcome was, and
				// it follows the same first-run-or-compare logic with its own ObjectsHash.
				GetStreetCityNewRequest request = new GetStreetCityNewRequest(false);
				
				// Objects use the same request type and response class as streets, and their list
				// is a List<StreetList> as well.
				Services.ResponseGetStreetCity result = Services.GetObjectCity(request);
				Logger.e(TAG, "doInBackground", "objects done");
				if (result != null && result.Context != null) {
					if (StringUtils.isNotBlank(result.Md5Hash)) {
						// As with streets, the hash is stored only once addAllBuildObject succeeds.
						DataBaseHelper dataBaseHelper = new DataBaseHelper(DownloaderService.this);
						if (dataBaseHelper.addAllBuildObject(result.Context)) mClientPreferences.ObjectsHash(result.Md5Hash);
						dataBaseHelper.close();
						Logger.e(TAG, "addAllBuildObject", "objects done");
					} 
				}
				//update db
			} else {
				GetStreetCityNewRequest request = new GetStreetCityNewRequest(true);
				
				// Same two-step check as for streets: compare the hash first, then download the
				// full object list only on a mismatch.
				Services.ResponseGetStreetCity result = Services.GetObjectCity(request);
				
				if (result != null && result.Context != null) {
					if (StringUtils.isNotBlank(result.Md5Hash)) {
						if (!mClientPreferences.ObjectsHash().equals(result.Md5Hash)) {
							//new request
							GetStreetCityNewRequest newRequest = new GetStreetCityNewRequest(false);
							
							result = Services.GetObjectCity(newRequest);
							if (result != null && result.Context != null) {
								if (StringUtils.isNotBlank(result.Md5Hash)) {
									DataBaseHelper dataBaseHelper = new DataBaseHelper(DownloaderService.this);
									if (dataBaseHelper.addAllBuildObject(result.Context)) mClientPreferences.ObjectsHash(result.Md5Hash);
									dataBaseHelper.close();
								} 
							}
						}
					} 
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns, so DONE is set before the
			// broadcast goes out.
			mDownloadStatus = DownloadStatus.DONE;
			Logger.e(TAG, "onPostExecute");
			Intent intent = new Intent(BROADCAST_ACTION);
			LocalBroadcastManager.getInstance(DownloaderService.this).sendBroadcast(intent);
			// Called without a start id, so the service stops as soon as this task finishes.
			stopSelf();
		}

	}
}
