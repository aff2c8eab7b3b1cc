/*
 * Shows a splash screen with the cached company logo and name. After a three second delay it runs
 * a queue of startup steps: an internet check, a location check, and then one routing step. That
 * step opens service selection, goes straight to the main screen, or reveals the phone entry form.
 * When a server address is stored, a background request refreshes the client info and the cached
 * branding while the delay runs. The phone form validates the number, sends it to the server, and
 * moves on to the main screen, the SMS verification screen or an error dialog.
 */
package com.lanmenex.activity.newone.aktobe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.OldLogger;
import com.lanmenex.utils.QueueTask;
import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.model.Address;
import com.melmetec.client.Client;
import com.melmetec.services.Services;
import com.melmetec.services.model.AuthInfo;
import com.melmetec.services.request.CheckPhoneRequest;
import com.melmetec.services.request.ClientInfoRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends ActivityBase implements View.OnClickListener {

	private EditText etPhoneNumber;
	private View vAuthLayout;
	private View vLogo;
	private ImageView imgLogo;
	private TextView tvCompanyName;
	/**
	 * Delay in milliseconds between onStart and the start of the startup queue.
	 */
	private static final long SPLASH_DELAY = 3000;
	private Handler mUiHandler = new Handler();
	private final QueueTask qTasks = new QueueTask();
	/**
	 * Used with matches(), so a match needs the entire text: "12345" passes, while "1234", "12
	 * 345" and a 13 digit entry fail.
	 */
	private Pattern mValidRegEx = Pattern.compile("\\d{5,12}");

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_splash);
		// The base URL must be set before GetClientInfoTask, started in onStart, calls Services.
		Services.setBaseUrl(mClientPreferences.ServerAddress());

		vAuthLayout = findViewById(R.id.vAuthLayout);
		vLogo = findViewById(R.id.vLogo);
		etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);

		// Shows branding cached by an earlier GetClientInfoTask at once; the task redraws it if
		// the server returns newer data.
		if (StringUtils.isNotBlank(mClientPreferences.CompanyLogoBase64())) {
			byte[] logoBytes = Base64.decode(
					mClientPreferences.CompanyLogoBase64(), Base64.DEFAULT);
			Bitmap logoBitmap = BitmapFactory.decodeByteArray(logoBytes,
					0, logoBytes.length);
			imgLogo.setImageBitmap(logoBitmap);
		}
		
		if (StringUtils.isNotBlank(mClientPreferences.CompanyName())) {
			tvCompanyName.setText(mClientPreferences.CompanyName());
		}

		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phone = s.toString();
				// Removes one leading '+' per callback; setText fires this watcher again, so "++7"
				// becomes "+7" and then "7".
				if (phone.length() > 0 && phone.charAt(0) == '+') {
					etPhoneNumber.setText(phone.length() > 1 ? phone
							.substring(1) : "");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Order of addTask is the run order: the internet check, then location, then one routing
		// step.
		qTasks.addTask(new checkInternetTask());
		qTasks.addTask(new checkGpsTask());
		if (StringUtils.isNotBlank(mClientPreferences.ServerAddress())) {
			// Runs outside the queue, in parallel with the splash delay, so the routing step does
			// not wait for it.
			new GetClientInfoTask().execute();
			if (MyApp.getInstance().getClient().isNumberVerified())
				qTasks.addTask(new phoneVerified());
			else
				qTasks.addTask(new showAuthField());
		} else {
			qTasks.addTask(new selectService());
		}

		// The queue starts only after SPLASH_DELAY, giving the splash and the client info request
		// time before any dialog or navigation.
		mUiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				qTasks.start();
			}
		}, SPLASH_DELAY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the pending queue start, so a stopped activity does not begin the checks or
		// navigate.
		mUiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister: {
			sendPhone();
			break;
		}
		default:
			break;
		}
	}

	private void sendPhone() {
		String phone = etPhoneNumber.getText().toString();
		Matcher match = mValidRegEx.matcher(phone);
		// The whole entry must be 5 to 12 digits.
		if (match.matches()) {
			// The number is stored as unverified before the server call; only CheckPhoneTask sets
			// it verified when the server reports it as authorised.
			Client.getInstance().setPhoneNumber(phone);
			Client.getInstance().setPhoneNumberVerified(false);
			new CheckPhoneTask().execute(phone);
			hideKeyboard();
		} else {
			showInfoDialog(R.string.not_valid_phone_msg);
		}
	}

	private void phoneVerifyComplite() {
		// Finishing removes the splash from the back stack, so back from the main screen does not
		// return here.
		startActivity(new Intent(SplashActivity.this, MainScreenActivity.class));
		finish();
	}

	private class selectService extends QueueTask.Task {

		@Override
		public void onExecute() {
			startActivity(new Intent(SplashActivity.this,
					SelectServiceActivity.class));
			finish();
		}
	}

	private class phoneVerified extends QueueTask.Task {

		@Override
		public void onExecute() {
			phoneVerifyComplite();
		}
	}

	private class showAuthField extends QueueTask.Task {

		@Override
		public void onExecute() {
			// Does not call executeNextTask, so the queue stops here and the register button
			// drives what follows.
			vAuthLayout.setVisibility(View.VISIBLE);
		}
	}

	private class checkInternetTask extends QueueTask.Task {

		@Override
		public void onExecute() {
			// Offline shows a dialog: exit finishes the activity and turning it on opens settings;
			// neither choice calls executeNextTask.
			if (!isOnline()) {
				showQuestionDialog(R.string.turn_on_inet, new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					}
				}, new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, R.string.turn_on, R.string.exit);
			} else {
				executeNextTask();
			}
		}
	}

	private class checkGpsTask extends QueueTask.Task {

		@Override
		public void onExecute() {
			LocationManager locMan = (LocationManager) getSystemService(LOCATION_SERVICE);
			// The dialog appears when either the GPS or the network provider is off; "proceed"
			// continues the queue regardless, and a null manager skips the check.
			if (locMan != null
					&& (!locMan
							.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| !locMan
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
				showQuestionDialog(R.string.turn_on_gps, new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}, new Runnable() {

					@Override
					public void run() {
						executeNextTask();
					}
				}, R.string.turn_on, R.string.proceed);
			} else
				executeNextTask();
		}
	}

	private class CheckPhoneTask extends
			AsyncTaskEx<String, Void, Services.ResponseCheckClient> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.wait);
		}

		@Override
		protected Services.ResponseCheckClient doInBackground(String... params) {
			// Returning null makes onPostExecute show a connection error instead of calling the
			// server with an empty number.
			if (params == null || params.length == 0 || StringUtils.isBlank(params[0])) {
				OldLogger
						.e("CheckPhoneTask", "doInBackground bad params");
				return null;
			}
			String phoneNumber = params[0];
			return Services.CheckPhone(new CheckPhoneRequest(phoneNumber));
		}

		@Override
		protected void onPostExecute(Services.ResponseCheckClient result) {
			hideAlertDialog();
			if (result == null) {
				// A null result while online is reported as a service error; while offline it is
				// reported as a connection error.
				if (isOnline())
					showInfoDialog(R.string.services_connection_error);
				else
					showInfoDialog(R.string.connection_error);
			} else if (!result.Check("CheckPhone"))
				showInfoDialog(R.string.phone_is_blocked_msg);

			else {
				AuthInfo authInfo = result.Context;
				// An authorised number goes straight to the main screen. Otherwise SmsRemain 0
				// still allows verification, while -1 or a null context falls through to the
				// blocked message.
				if (authInfo != null && authInfo.IsAuth) {
					// Reads the field again instead of the number sent, so it holds whatever text
					// is in the field when the response arrives.
					Client.getInstance().setPhoneNumber(
							etPhoneNumber.getText().toString());
					Client.getInstance().setPhoneNumberVerified(true);
					phoneVerifyComplite();
				} else if (authInfo != null && authInfo.SmsRemain >= 0) {
					// A new number goes on to the SMS code check while attempts remain.
					startActivity(new Intent(SplashActivity.this, PhoneVerifyActivity.class));
					finish();
				} else {
					showInfoDialog(R.string.phone_is_blocked_msg);
				}
			}
		}
	}

	class GetClientInfoTask extends AsyncTaskEx<Address, Void, Services.ResponseClientInfo> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public Services.ResponseClientInfo doInBackground(Address... params) {
			// Sends the cached logo hash code with the request.
			return Services.ClientInfo(new ClientInfoRequest(mClientPreferences.CompanyLogoHashCode()));
		}

		@Override
		public void onPostExecute(Services.ResponseClientInfo result) {
			if (result != null && result.Context != null) {
				Client.getInstance().setClientInfo(
						result.Context);

				// Currency is stored from every non-null context, but branding is stored only when
				// the name and logo model is present.
				mClientPreferences.Currency(result.Context.Currency);
				if(result.Context.CompanyNameAndLogoModel != null) {
					mClientPreferences.CompanyLogoHashCode(result.Context.CompanyNameAndLogoModel.CompanyLogoHashCode);
					mClientPreferences.CompanyName(result.Context.CompanyNameAndLogoModel.CompanyName);
					mClientPreferences.CompanyLogoBase64(result.Context.CompanyNameAndLogoModel.CompanyLogoBase64);
					// Decodes and shows the logo the same way as onCreate, so the new branding
					// appears without reopening the screen.
					if (StringUtils.isNotBlank(mClientPreferences.CompanyLogoBase64())) {
						byte[] logoBytes = Base64.decode(
								mClientPreferences.CompanyLogoBase64(), Base64.DEFAULT);
						Bitmap logoBitmap = BitmapFactory.decodeByteArray(logoBytes,
								0, logoBytes.length);
						imgLogo.setImageBitmap(logoBitmap);
					}

					if (StringUtils.isNotBlank(mClientPreferences.CompanyName())) {
						tvCompanyName.setText(mClientPreferences.CompanyName());
					}
				}
			}
		}
	}
}
