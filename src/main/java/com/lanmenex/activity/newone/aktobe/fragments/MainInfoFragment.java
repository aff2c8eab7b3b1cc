/*
 * Fragment for the main screen. Its history and settings labels open other activities, and its
 * taxi button opens a chooser of taxi types that leads to order creation. On resume it fetches
 * client info on a background task while a loading dialog is shown. It stores the result here and
 * in the Client singleton. It then handles a ban, offers an app update when the server version is
 * newer, and either restores a pending order or shows the chooser. The clientInfo, goToCreate and
 * intersity fields carry state between the click handlers, onResume and the tasks. Two more tasks
 * sync street and object lists into the local database by hash and request a phone call.
 */
package com.lanmenex.activity.newone.aktobe.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenex.activity.ActivityEx;
import com.lanmenex.activity.newone.aktobe.ActivityBase;
import com.lanmenex.activity.newone.aktobe.HistoryActivity;
import com.lanmenex.activity.newone.aktobe.MainScreenActivity;
import com.lanmenex.activity.newone.aktobe.MyApp;
import com.lanmenex.activity.newone.aktobe.OrderExecuteActivity;
import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.activity.newone.aktobe.SettingsActivity;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.model.Address;
import com.melmetec.client.Client;
import com.melmetec.client.ClientPreferences;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.Services;
import com.melmetec.services.model.ClientInfo;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.StreetList;
import com.melmetec.services.model.TaxiTypeEnum;
import com.melmetec.services.request.ClientInfoRequest;
import com.melmetec.services.request.GetStreetCityNewRequest;
import com.melmetec.services.request.MakeCallRequest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class MainInfoFragment extends Fragment {
	/**
	 * Pairs a taxi type with its localized label; toString returns that label, which is the text
	 * ArrayAdapter shows for each row of the chooser.
	 */
	private class TaxiTypeListItem {
		public final String desc;
		public final TaxiTypeEnum type;

		public TaxiTypeListItem(final TaxiTypeEnum type, final String desc) {
			this.type = type;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
	}

	private static final long GPS_TIMEOUT_MS = 5000;

	private ActivityBase activityBase;

	/**
	 * Set when the taxi button is pressed before client info has loaded, so the fetch opens the
	 * chooser when it finishes; cleared when consumed and on every resume.
	 */
	private boolean goToCreate;

	/**
	 * Sent to order creation as IntercityExtras; onResume resets it to false.
	 */
	private boolean intersity;

	private ClientPreferences mClientPreferences;

	private TextView lblHistory;
	private TextView lblSettings;

	private ImageView btnCauseTaxi;

	/**
	 * Null until GetClientInfoTask gets a response that passes its check; a non-null value means
	 * the button shows the chooser straight away instead of fetching.
	 */
	private ClientInfo clientInfo;

	@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.create_order_info, null);

			// The host must be an ActivityBase, otherwise this cast throws ClassCastException; the
			// dialogs and loading indicators used below all go through it.
			activityBase = (ActivityBase) getActivity();
			mClientPreferences = new ClientPreferences(activityBase);

			// Must run before the listeners are attached, since the three widget fields are null
			// until it does.
			findWidgets(view);

			lblHistory.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(activityBase, HistoryActivity.class));
				}
			});

			lblSettings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToSettings();
				}
			});

			btnCauseTaxi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// While client info is missing the fetch shows the taxi types when it arrives;
					// once it is loaded they are shown at once.
					if(clientInfo == null) {
						goToCreate = true;
						new GetClientInfoTask().execute();
					} else {
						showTaxiTypeDialog(getFullTaxiTypeList(clientInfo.TypeVisible));
					}
				}
			});

			return view;
		}

	private void findWidgets(View view) {
		lblHistory = (TextView) view.findViewById(R.id.lblHistory);
		lblSettings = (TextView) view.findViewById(R.id.lblSettings);

		btnCauseTaxi = (ImageView) view.findViewById(R.id.btnCauseTaxi);
	}

	@NonNull
	private List<TaxiTypeListItem> getFullTaxiTypeList(final int typeVisible) {
		final List<TaxiTypeListItem> list = new ArrayList<TaxiTypeListItem>(TaxiTypeEnum.values().length);
		for (TaxiTypeEnum taxiTypeEnum : TaxiTypeEnum.values()) {
			// A typeVisible of 0 shows every type; otherwise a type is kept when its id shares a
			// bit with the mask. For example, a mask of 6 keeps an id of 2 (2 & 6 = 2) and drops
			// an id of 1 (1 & 6 = 0).
			if ((typeVisible == 0) || ((taxiTypeEnum.getId() & typeVisible) != 0)) {
				list.add(new TaxiTypeListItem(taxiTypeEnum, taxiTypeEnum.getLocalized(activityBase)));
			}
		}
		return list;
	}

	@NonNull
	private List<TaxiTypeListItem> getShortTaxiTypeList(final int typeVisible) {
		final List<TaxiTypeListItem> list = new ArrayList<TaxiTypeListItem>(TaxiTypeEnum.values().length);

		list.add(new TaxiTypeListItem(TaxiTypeEnum.Any, TaxiTypeEnum.Any.getLocalized(activityBase)));

		if ((typeVisible == 0) || ((TaxiTypeEnum.Economy.getId() & typeVisible) != 0)) {
			list.add(new TaxiTypeListItem(TaxiTypeEnum.Economy, TaxiTypeEnum.Economy.getLocalized(activityBase)));
		}
		if ((typeVisible == 0) || ((TaxiTypeEnum.Comfort.getId() & typeVisible) != 0)) {
			list.add(new TaxiTypeListItem(TaxiTypeEnum.Comfort, TaxiTypeEnum.Comfort.getLocalized(activityBase)));
		}
		if ((typeVisible == 0) || ((TaxiTypeEnum.Premium.getId() & typeVisible) != 0)) {
			list.add(new TaxiTypeListItem(TaxiTypeEnum.Premium, TaxiTypeEnum.Premium.getLocalized(activityBase)));
		}

		return list;
	}

	private void goToCreateOrder(@NonNull final TaxiTypeEnum taxiType, boolean intersity) {
		Intent intent = new Intent(activityBase, MainScreenActivity.class);
		// MainScreenActivity reads these two extras back under the keys TaxiTypeExtras and
		// IntercityExtras.
		intent.putExtra("TaxiTypeExtras", taxiType);
		intent.putExtra("IntercityExtras", intersity);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clearing both flags keeps a chooser requested on an earlier visit from popping up after
		// returning to this screen.
		goToCreate = false;
		intersity = false;

		// Client info is fetched only while it is still missing, so once it has loaded it is not
		// refreshed on later resumes.
		if(clientInfo == null) {
			new GetClientInfoTask().execute();
		}
	}

	/**
	 * A null order is ignored; otherwise the order is handed to OrderExecuteActivity under
	 * OrderInfoExtras.
	 */
	public void repairOrder(OrderInfo orderInfo) {
		if (orderInfo != null) {
			Intent intent = new Intent(activityBase, OrderExecuteActivity.class);
			intent.putExtra("OrderInfoExtras", orderInfo);
			startActivity(intent);
		}
	}

	private void showTaxiTypeDialog(@NonNull final List<TaxiTypeListItem> list) {
		ArrayAdapter<TaxiTypeListItem> adapter = new ArrayAdapter<TaxiTypeListItem>(activityBase, R.layout.simple_dropdown_item_1line, list);
		activityBase.showListDialog(R.string.choose_taxi_type, adapter, new ActivityEx.OnItemClickDialogListener() {

			@Override
			public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
				TaxiTypeListItem taxiType = (TaxiTypeListItem) item;
				// A null item or a null type is only logged, and the dialog selection then does
				// nothing.
				if (taxiType == null) {
					Log.e("MainActivity", "showTaxiTypeDialog taxiType == null");
				} else {
					TaxiTypeEnum taxiTypeEnum = taxiType.type;
					if (taxiTypeEnum == null) {
						Log.e("MainActivity", "showTaxiTypeDialog TaxiTypeEnum == null");
					} else {
						// Uses the value of intersity at the moment of the click, not at the
						// moment the dialog was built.
						goToCreateOrder(taxiTypeEnum, intersity);
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			goToSettings();
			return true;
		default:
			// Menu items other than settings fall through to the default Fragment handling.
			return super.onOptionsItemSelected(item);
		}
	}

	private void goToSettings() {
		startActivity(new Intent(activityBase, SettingsActivity.class));
	}

	class GetStreetsAndObjects extends AsyncTaskEx<Address, Void, Void> {

		@Override
		public void onPreExecute() {
			activityBase.showLoadingDialog(R.string.wait);
		}

		@Override
		public Void doInBackground(Address... address) {
			// Opened for this run and closed after both syncs have finished.
			DataBaseHelper dataBaseHelper = new DataBaseHelper(activityBase);

			Services.ResponseGetStreetCity    responseGetStreetCity;

			// With no stored hash the full street list is fetched (request flag false) and the
			// hash is saved only once a non-blank hash and a non-null body have both arrived and
			// the rows are written, so a failed download leaves the hash blank and the next run
			// retries from scratch.
			if (StringUtils.isBlank(mClientPreferences.StreetsHash())) {
				responseGetStreetCity = com.melmetec.services.Services.GetStreetCity(new GetStreetCityNewRequest(false));

				if (responseGetStreetCity != null && responseGetStreetCity.Context != null && StringUtils.isNotBlank(responseGetStreetCity.Md5Hash)) {

					List<StreetList> responseStreetsList = responseGetStreetCity.Context;

					if (dataBaseHelper.addAllStreet(responseStreetsList)) mClientPreferences.StreetsHash(responseGetStreetCity.Md5Hash);

				}
			} else {
				// With a stored hash, a first request built with true is used only to compare
				// hashes; its Context must still be non-null to go on. When the hash differs, the
				// full list is fetched with false and the new hash is stored only after the rows
				// are written.
				responseGetStreetCity = com.melmetec.services.Services.GetStreetCity(new GetStreetCityNewRequest(true));

				if (responseGetStreetCity != null && responseGetStreetCity.Context != null && StringUtils.isNotBlank(responseGetStreetCity.Md5Hash)) {
					if (!mClientPreferences.StreetsHash().equals(responseGetStreetCity.Md5Hash)) {
						responseGetStreetCity = com.melmetec.services.Services.GetStreetCity(new GetStreetCityNewRequest(false));

						if (responseGetStreetCity != null && responseGetStreetCity.Context != null && StringUtils.isNotBlank(responseGetStreetCity.Md5Hash)) {

							// The new hash is stored only after the rows are written, so if
							// addAllStreet fails the next run fetches the list again.
							List<StreetList> responseStreetsList = responseGetStreetCity.Context;

							if (dataBaseHelper.addAllStreet(responseStreetsList)) mClientPreferences.StreetsHash(responseGetStreetCity.Md5Hash);

						}
					}
				}

			}

			// Objects follow the same hash scheme, with ObjectsHash and addAllBuildObject, and run
			// whatever the street sync did.
			if (StringUtils.isBlank(mClientPreferences.ObjectsHash())) {
				responseGetStreetCity = com.melmetec.services.Services.GetObjectCity(new GetStreetCityNewRequest(false));

				if (responseGetStreetCity != null && responseGetStreetCity.Context != null && StringUtils.isNotBlank(responseGetStreetCity.Md5Hash)) {

					List<StreetList> responseStreetsList = responseGetStreetCity.Context;

					if (dataBaseHelper.addAllBuildObject(responseStreetsList)) mClientPreferences.ObjectsHash(responseGetStreetCity.Md5Hash);

				}
			} else {
				responseGetStreetCity = com.melmetec.services.Services.GetObjectCity(new GetStreetCityNewRequest(true));

				if (responseGetStreetCity != null && responseGetStreetCity.Context != null && StringUtils.isNotBlank(responseGetStreetCity.Md5Hash)) {
					if (!mClientPreferences.ObjectsHash().equals(responseGetStreetCity.Md5Hash)) {
						responseGetStreetCity = com.melmetec.services.Services.GetObjectCity(new GetStreetCityNewRequest(false));

						if (responseGetStreetCity != null && responseGetStreetCity.Context != null && StringUtils.isNotBlank(responseGetStreetCity.Md5Hash)) {

							List<StreetList> responseStreetsList = responseGetStreetCity.Context;

							if (dataBaseHelper.addAllBuildObject(responseStreetsList)) mClientPreferences.ObjectsHash(responseGetStreetCity.Md5Hash);

						}
					}
				}

			}

			dataBaseHelper.close();

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Closes the loading dialog opened in onPreExecute.
			activityBase.hideAlertDialog();
		}
	}

	class GetClientInfoTask extends AsyncTaskEx<Address, Void, Services.ResponseClientInfo> {

		@Override
		public void onPreExecute() {
			activityBase.showLoadingDialog(R.string.wait);
		}

		@Override
		public Services.ResponseClientInfo doInBackground(Address... params) {
			// Runs off the UI thread; a null result is handled in onPostExecute.
			return Services.ClientInfo(new ClientInfoRequest());
		}

		@Override
		public void onPostExecute(Services.ResponseClientInfo response) {
			activityBase.hideAlertDialog();
			// A null response is reported as a service error when the device is online and as a
			// connection error when it is offline.
			if (response == null) {
				if (activityBase.isOnline()) {
					activityBase.showInfoDialog(R.string.services_connection_error);
				} else {
					activityBase.showInfoDialog(R.string.connection_error);
				}
			} else {
				// When the check fails, clientInfo stays null, so the next button press or resume
				// fetches again.
				if (!response.Check("ClientInfo")) {
					activityBase.showInfoDialog(R.string.services_fault);
				} else {
					clientInfo = response.Context;
					// Published to the Client singleton so that other screens can read the same
					// client info.
					Client.getInstance().setClientInfo(clientInfo);
					// A banned client gets a dialog that closes the activity, and the version check
					// and order restore below are skipped.
					if (clientInfo.IsBanned) {
						activityBase.showInfoDialog(getString(R.string.you_are_banned) + " " + StringUtils.defaultString(clientInfo.BannedDescription),
								new Runnable() {
									@Override
									public void run() {
										activityBase.finish();
									}
								});
						return;
					}

					// A pending order takes precedence over the chooser. goToCreate is cleared
					// before the chooser is shown so that it opens only once per request.
					Runnable continueRunnable = new Runnable() {
						@Override
						public void run() {
							if (clientInfo.OrderInfo != null) {
								repairOrder(clientInfo.OrderInfo);
							} else {
								if (goToCreate) {
									goToCreate = false;

									showTaxiTypeDialog(getFullTaxiTypeList(clientInfo.TypeVisible));
								}
							}
						}
					};

					// When the server reports a newer version than the installed APK, the update
					// question is shown. Its first runnable opens the store; continueRunnable is
					// passed second, alongside the cancel label, and only a run of that runnable
					// reaches the order and chooser steps.
					if (clientInfo.version > MyApp.getInstance().getApkVersion()) {
						activityBase.showQuestionDialog(R.string.new_apk_version_msg, new Runnable() {
							@Override
							public void run() {
								final String appName = activityBase.getPackageName();
								try {
									// Tries the market scheme first; when no activity handles it,
									// ActivityNotFoundException leads to the web store page for
									// the same package name.
									MainInfoFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
								} catch (ActivityNotFoundException anfe) {
									MainInfoFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
								}
							}
						}, continueRunnable, R.string.refresh, R.string.cancel);
					} else {
						continueRunnable.run();
					}
				}
			}
		}
	}

	class MakeCallTask extends AsyncTaskEx<String, Void, Void> {

		@Override
		protected Void doInBackground(String... phone) {
			// Calling the task with no argument throws, while a null first element is only logged.
			if (phone == null || phone.length == 0) {
				throw new RuntimeException("phone == null || phone.length == 0");
			}
			String p = phone[0];
			if (p == null) {
				Log.e("MakeCallTask", "phone == null");
			} else {
				// A null or failed response is only logged; this task shows no dialog and gives
				// the user no feedback.
				Services.ResponseEmpty response = Services.MakeCall(new MakeCallRequest(p));
				if (response == null) {
					Log.w("MakeCallTask", "response == null");
				} else if (!response.Check("MakeCall")) {
					Log.w("MakeCallTask", "MakeCall error");
				}
			}
			return null;
		}
	}
}
