/*
 * Verifies the user's phone number in two steps, showing one of three panels: number entry
 * (Phone), SMS code entry (Code) or a blocked notice (Block). sendPhone checks the server URL and
 * number, stores the number in Client as unverified and runs CheckPhoneTask, whose result moves to
 * Code or Block or completes at once. checkCode runs CheckPhoneBySMSTask, which marks the number
 * verified on success and otherwise updates the attempts left, possibly returning to Phone or
 * Block. The current state is saved across recreation and reapplied in onPostCreate.
 */
package com.lanmenex.activity.newone.aktobe;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.OldLogger;
import com.lanmenex.utils.StringUtils;
import com.melmetec.client.Client;
import com.melmetec.client.ClientPreferences;
import com.melmetec.services.Services;
import com.melmetec.services.model.AuthInfo;
import com.melmetec.services.request.CheckPhoneBySMSRequest;
import com.melmetec.services.request.CheckPhoneRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;

public class PhoneVerifyActivity extends ActivityBase implements View.OnClickListener {
	@SuppressWarnings("MagicNumber")
	private enum eViewState {
		Phone, Code, Block
	}

	private ViewGroup mLlayoutPhoneNumber;
	private EditText mEtPhoneNumber;
	private ViewGroup mLlayoutVerificationCode;
	private EditText mEtVerificationCode;
	private ViewGroup mLlNumberBlocked;
	private TextView mTvCodeNumTries;
	private boolean mIsMakeFinishAfterComplite;
	private View vUrl;

	/** Текущие количество попыток ввода */
	@Nullable
	private Integer mCodeTriesNumber;

	/** Текущие количество попыток ввода */
	@Nullable
	private Integer mPhoneTriesNumber;

	/** текущие состояние */
	private eViewState mCurrentState = eViewState.Phone;

	/** Шаблон для проверки номера телефона */
	private Pattern mValidRegEx = Pattern.compile("\\d{5,12}");

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_verify_activity);
		mLlayoutPhoneNumber = (ViewGroup) findViewById(R.id.layoutPhone);
		mEtPhoneNumber = (EditText) findViewById(R.id.editPhone);
		mLlayoutVerificationCode = (ViewGroup) findViewById(R.id.layoutCode);
		mEtVerificationCode = (EditText) findViewById(R.id.editCode);
		vUrl = findViewById(R.id.vUrl);
		// Prefills the server field from preferences; sendPhone reads it back and makes it the
		// Services base URL.
		ClientPreferences clientPreferences = new ClientPreferences(this);
		EditText editUrl = (EditText) this.findViewById(R.id.editUrl);
		editUrl.setText(clientPreferences.ServerAddress());

		mTvCodeNumTries = (TextView) findViewById(R.id.lblCodeNumTry);
		mLlNumberBlocked = (ViewGroup) findViewById(R.id.layoutBlock);
		findViewById(R.id.btnSendPhone).setOnClickListener(this);
		findViewById(R.id.btnCheckCode).setOnClickListener(this);
		mIsMakeFinishAfterComplite = getIntent().getBooleanExtra("FinishAfterCompliteExtras", false);

		setFilters();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved by enum name and mapped back with valueOf, so renaming a constant would break
		// restoring saved state.
		outState.putString("mCurrentState", mCurrentState.name());
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentState = eViewState.valueOf(savedInstanceState.getString("mCurrentState"));
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Applied once the saved state is restored, so a resume keeps the typed number and code.
		changeCurrentState(mCurrentState);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btnSendPhone:
				sendPhone();
				break;
			case R.id.btnCheckCode:
				checkCode();
				break;
			default:
				break;
		}
	}

	/**
	 * Установка текущего состояния
	 */
	private void changeCurrentState(final eViewState state) {
		// Every panel is hidden and the code field cleared first, so exactly one panel is visible
		// after the switch and any partly typed code is lost on every state change.
		mCurrentState = state;
		mLlayoutPhoneNumber.setVisibility(View.GONE);
		mLlayoutVerificationCode.setVisibility(View.GONE);
		mLlNumberBlocked.setVisibility(View.GONE);
		mEtVerificationCode.setText("");
		switch (state) {
			case Phone:
				// Entering Phone refills the number field, replacing what was typed, and puts the
				// cursor at its end.
				final String phone = getMyNumber();
				mEtPhoneNumber.setText(phone);
				mEtPhoneNumber.setSelection(phone.length());
				mLlayoutPhoneNumber.setVisibility(View.VISIBLE);
				setCodeTriesNumber(null);
				break;
			case Code:
				mLlayoutVerificationCode.setVisibility(View.VISIBLE);
				// Shows the last known code attempts count, which stays null (label hidden) until
				// CheckPhoneBySMSTask reports one.
				setCodeTriesNumber(mCodeTriesNumber);
				break;
			case Block:
				mLlNumberBlocked.setVisibility(View.VISIBLE);
				setCodeTriesNumber(null);
				break;
			default:
				break;
		}
	}

	/**
	 * Получение собственного номера телефона
	 *
	 * @return - номер телефона
	 */
	private String getMyNumber() {
		// Prefers the number stored in Client; otherwise it takes the SIM line number with every
		// non-digit removed, so "+1 (555) 010" becomes "1555010", and falls back to a fixed
		// default when that is blank.
		String phone = Client.getInstance().getPhoneNumber();
		if (phone == null) {
			final TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			phone = tel.getLine1Number();
			if (phone != null) {
				phone = Pattern.compile("\\D").matcher(phone).replaceAll("");
			}
			if (StringUtils.isBlank(phone)) {
				phone = "357";
			}
		}
		return phone;
	}

	/** Заверщение регистрации */
	private void phoneVerifyComplite() {
		// Finishes after starting the main screen so Back from there does not return to
		// verification.
		startActivity(new Intent(this, MainScreenActivity.class));
		finish();
	}

	/**
	 * Отображение количество попыток проверки кода
	 *
	 * @param num - количество
	 */
	private void setCodeTriesNumber(@Nullable Integer num) {
		// Also stores the value, so passing null in Phone or Block forgets the count.
		mCodeTriesNumber = num;
		if (num == null) {
			mTvCodeNumTries.setVisibility(View.GONE);
		} else {
			mTvCodeNumTries.setVisibility(View.VISIBLE);
			mTvCodeNumTries.setText(getString(R.string.attempts_remaining_format, num));
		}
	}

	// #region Metods
	private void sendPhone() {
		// The URL must be non-empty; it is applied to Services before any request, and checkCode
		// relies on it having been set here.
		String url = ((TextView) findViewById(R.id.editUrl)).getText().toString();
		if (url.length() == 0) {
			Toast.makeText(this, R.string.incorrect_ip, Toast.LENGTH_SHORT).show();
		} else {
			Services.setBaseUrl(url);
			final String phone = mEtPhoneNumber.getText().toString();
			final Matcher match = mValidRegEx.matcher(phone);
			// find() succeeds on any run of 5 digits; since the input filter allows at most 12
			// digits, this means 5 to 12 digits are needed: "1234" is rejected, "12345" accepted.
			if (match.find()) {
				// The number is saved as unverified before the request, so a failed check leaves
				// it stored but unverified.
				Client.getInstance().setPhoneNumber(phone);
				Client.getInstance().setPhoneNumberVerified(false);
				new CheckPhoneTask().execute(phone);
				hideKeyboard();
			} else {
				showInfoDialog(R.string.not_valid_phone_msg);
			}
		}
	}

	/** Отправка проверочного кода на сервер */
	private void checkCode() {
		final String phone = mEtPhoneNumber.getText().toString();
		final String code = mEtVerificationCode.getText().toString();
		// A blank number or code is ignored without any message.
		if (StringUtils.isNotBlank(phone) && StringUtils.isNotBlank(code)) {
			new CheckPhoneBySMSTask().execute(phone, code);
			hideKeyboard();
		}
	}

	@Override
	public void onBackPressed() {
		// Phone and Block leave the activity; Code stays and only returns to number entry if the
		// user answers yes.
		if (mCurrentState != null) {
			switch (mCurrentState) {
				case Phone:
					super.onBackPressed();
					break;
				case Block:
					super.onBackPressed();
					break;
				case Code:
					showQuestionDialog(R.string.enter_phone_number_again, new Runnable() {
						@Override
						public void run() {
							changeCurrentState(eViewState.Phone);
						}
					}, null, R.string.yes, R.string.no);
					break;
				default:
					break;
			}
		}
	}

	/** Установка фильтров на поля ввода */
	private void setFilters() {
		// The new filter goes first and the field's existing filters are shifted one place along
		// so they are kept.
		InputFilter[] filters = new InputFilter[mEtPhoneNumber.getFilters().length + 1];
		for (int i = 0; i < mEtPhoneNumber.getFilters().length; i++)
			filters[i + 1] = mEtPhoneNumber.getFilters()[i];
		filters[0] = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Only insertions and replacements are checked; a deletion (end == start) passes,
				// since returning null accepts the change.
				if (end > start) {

					String destTxt = dest.toString();
					// Builds the text as it would read after the edit; if it is not 0 to 12
					// digits, returning "" cancels the whole insertion. Example: pasting "6a"
					// after "12345" gives "123456a", so nothing is inserted.
					String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end)
							+ destTxt.substring(dend);
					if (!resultingTxt.matches("\\d{0,12}")) {
						return "";
					}
				}
				return null;
			}
		};
		mEtPhoneNumber.setFilters(filters);

		filters = new InputFilter[mEtVerificationCode.getFilters().length + 1];
		for (int i = 0; i < mEtVerificationCode.getFilters().length; i++)
			filters[i + 1] = mEtVerificationCode.getFilters()[i];
		filters[0] = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (end > start) {

					String destTxt = dest.toString();
					String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end)
							+ destTxt.substring(dend);
					// Same check for the code field with a 4-digit limit, so a fifth digit is
					// refused.
					if (!resultingTxt.matches("\\d{0,4}")) {
						return "";
					}
				}
				return null;
			}
		};
		mEtVerificationCode.setFilters(filters);
	}
	// #endregion

	// #region Internal Class
	private class CheckPhoneBySMSTask extends AsyncTaskEx<String, Void, Services.ResponseInteger> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.wait);
		}

		@Override
		protected Services.ResponseInteger doInBackground(final String... params) {
			// Bad parameters give null, which onPostExecute reports as a connection error.
			Services.ResponseInteger response = null;
			if (params == null || params.length < 2 || StringUtils.isBlank(params[0])
					|| StringUtils.isBlank(params[1])) {
				OldLogger.e("CheckPhoneBySMSTask", "doInBackground bad params");
			} else {
				final CheckPhoneBySMSRequest request = new CheckPhoneBySMSRequest(params[0], params[1]);
				response = Services.CheckPhoneBySMS(request);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final Services.ResponseInteger result) {
			hideAlertDialog();
			if (result == null) {
				// A null result is told apart by connectivity: services error when online,
				// connection error when offline.
				if (isOnline())
					showInfoDialog(R.string.services_connection_error);
				else
					showInfoDialog(R.string.connection_error);
			} else if (!result.Check("CheckPhoneBySMS")) {
				showInfoDialog(R.string.invalid_code);
				mEtVerificationCode.setText("");
				// Context carries the code attempts left, shown in the label.
				setCodeTriesNumber(result.Context);
				// At zero attempts code entry ends: Block if mPhoneTriesNumber is also 0,
				// otherwise back to Phone, which hides the attempts label.
				if (result.Context != null && result.Context == 0) {
					if (mPhoneTriesNumber != null && mPhoneTriesNumber == 0) {
						changeCurrentState(eViewState.Block);
					} else {
						changeCurrentState(eViewState.Phone);
					}
				}
			} else {
				// Stores the number currently in the field, now marked verified, before leaving
				// for the main screen.
				Client.getInstance().setPhoneNumber(mEtPhoneNumber.getText().toString());
				Client.getInstance().setPhoneNumberVerified(true);
				phoneVerifyComplite();
			}
		}
	}

	private class CheckPhoneTask extends AsyncTaskEx<String, Void, Services.ResponseCheckClient> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.wait);
		}

		@Override
		protected Services.ResponseCheckClient doInBackground(final String... params) {
			Services.ResponseCheckClient response = null;
			if (params == null || params.length == 0 || StringUtils.isBlank(params[0])) {
				OldLogger.e("CheckPhoneTask", "doInBackground bad params");
			} else {
				final String phoneNumber = params[0];
				final CheckPhoneRequest request = new CheckPhoneRequest(phoneNumber);
				response = Services.CheckPhone(request);
			}
			return response;
		}

		@Override
		protected void onPostExecute(final Services.ResponseCheckClient result) {
			hideAlertDialog();
			if (result == null) {
				if (isOnline())
					showInfoDialog(R.string.services_connection_error);
				else
					showInfoDialog(R.string.connection_error);
			} else if (!result.Check("CheckPhone")) {
				// A failed Check goes straight to the blocked panel.
				changeCurrentState(eViewState.Block);
			} else {
				AuthInfo authInfo = result.Context;
				// IsAuth means the number is already verified, so the code step is skipped. Not
				// authorized with SmsRemain >= 0 (0 included) leads to code entry. A null AuthInfo
				// or negative SmsRemain blocks.
				if (authInfo != null && authInfo.IsAuth) {
					Client.getInstance().setPhoneNumber(mEtPhoneNumber.getText().toString());
					Client.getInstance().setPhoneNumberVerified(true);
					phoneVerifyComplite();
				} else if (authInfo != null && !authInfo.IsAuth && authInfo.SmsRemain >= 0) {
					changeCurrentState(eViewState.Code);
				} else {
					changeCurrentState(eViewState.Block);
				}
			}
		}
	}
	// #endregion
}
