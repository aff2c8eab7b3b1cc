package com.lanmenex.activity.newone.aktobe.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.lanmenex.activity.ActivityEx;
import com.lanmenex.activity.newone.aktobe.ActivityBase;
import com.lanmenex.activity.newone.aktobe.CargoTaxiDetailActivity;
import com.lanmenex.activity.newone.aktobe.DownloaderService;
import com.lanmenex.activity.newone.aktobe.IntercityTaxiDetailActivity;
import com.lanmenex.activity.newone.aktobe.MapGoogleActivity;
import com.lanmenex.activity.newone.aktobe.OrderExecuteActivity;
import com.lanmenex.activity.newone.aktobe.PerfPriceActivity;
import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.activity.newone.aktobe.SettingsActivity;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.Logger;
import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.PlaceApi;
import com.lanmenex.web.google.place.model.Address;
import com.melmetec.client.Client;
import com.melmetec.greendao.HistoryAddress;
import com.melmetec.greendao.MyAddress;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.Services;
import com.melmetec.services.model.ClientCities;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderOptionsEnum;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.model.StreetList;
import com.melmetec.services.model.TaxiTypeEnum;
import com.melmetec.services.model.TaxiTypeModel;
import com.melmetec.services.request.CreateOrderRequest;
import com.melmetec.services.request.GetAddressByLocationRequest;
import com.melmetec.services.request.GetPerfPriceRequest;
import com.melmetec.utils.Constant;
import com.melmetec.utils.MyAddressAdapter;
import com.melmetec.utils.WaitGpsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The fragment is its own listener for clicks, location fixes, Play services connection events,
 * pickup focus changes and option check changes, so "this" is passed to each of those widgets and
 * to the LocationClient.
 */
public class CreateOrderFragment extends Fragment implements View.OnClickListener,
		LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Form views, bound in onCreateView; every method that touches them assumes that method has
	 * already run.
	 */
	public TextView lblCityName;

	public Button btnCauseTaxi;

	public ViewGroup layoutCarCount;

	public Button btnCarCount;

	public SeekBar sbCarCount;

	public TextView lblCarCount;

	public AutoCompleteTextView editAddressFrom;

	public EditText editBuildingFrom;

	public EditText editPorchFrom;

	public AutoCompleteTextView editAddressTo;

	public EditText editBuildingTo;

	public EditText editPorchTo;

	public EditText editNote;

	public CheckBox cbBigTrunk;

	public CheckBox cbChildSeat;

	public CheckBox cbCreditCard;

	public CheckBox cbPets;

	public CheckBox cbCity;

	public CheckBox cbCondicioner;

	public CheckBox cbCurer;

	public CheckBox cbTable;

	public CheckBox cbNonCash;

	public CheckBox cbEnglish;

	public CheckBox cbReservation;

	public ViewGroup layoutDateSupply;

	public Button btnDateSupply;

	public Button btnTimeSupply;

	public ViewGroup layoutTaxiOptions;

	public Button btnCostCalculate;

	public Spinner spTaxiType;

	/**
	 * Host activity, cast in onCreateView; dialogs, database helpers, intents and runOnUiThread
	 * all go through it.
	 */
	private ActivityBase activityBase;

	/**
	 * Main-thread handler used for the delayed scrolls and for posting finishRunnable.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * True from the start of CreateOrderTask until its result arrives; createOrder checks it so a
	 * second tap cannot send a second order while one is pending.
	 */
	private boolean mIsCreateOrder;
	/**
	 * CreateOrderTask holds both locks while it builds and sends the order request.
	 */
	private final Lock addressFromComplite = new ReentrantLock();
	private final Lock addressToComplite = new ReentrantLock();

	/**
	 * Street and object name lists, loaded in onCreateView and replaced by the download receiver;
	 * every address lookup matches names against them ignoring case.
	 */
	private List<StreetList> mStreetLists;
	private List<StreetList> mBuildObjectsLists;

	/**
	 * Becomes the TaxiId of the created order; causeTaxiClick sets it, and the first taxi picked
	 * on the price screen replaces it.
	 */
	private Integer mSelectedTaxiId;

	/**
	 * Created lazily in onResume and connected only by showGpsWaiting.
	 */
	private LocationClient mLocationClient;

	/**
	 * Set by the first location fix so that later fixes are ignored; nothing in this class resets
	 * it, so one fragment instance looks up its address once.
	 */
	private boolean mLocationDetected = false;

	/**
	 * Starts true and is cleared when a history order is restored or when the wait dialog is first
	 * shown, so the GPS lookup starts at most once.
	 */
	private boolean mIsNeedGpsAddress = true;

	private WaitGpsDialog gpsDialog;

	/**
	 * Order parsed from the history record, used only to prefill the form.
	 */
	private OrderInfo mOrderInfo;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which screen
	 * returned.
	 */
	private static final int CARGO_TAXI_DETAILS_REQUEST_CODE = 4;
	private static final int INTERCITY_DETAILS_REQUEST_CODE = 3;

	private static final int GET_PERF_PRICE_REQUEST_CODE = 5;

	private static final int SHOW_ON_MAP_ADDRESS_FROM_REQUEST_CODE = 1;

	private static final int SHOW_ON_MAP_ADDRESS_TO_REQUEST_CODE = 2;

	/**
	 * Static, so it is shared by every instance of this fragment; it is rebuilt in onCreateView
	 * and by the download receiver and is given to every address field, extra rows included.
	 */
	private static ArrayAdapter<String> sAdapter;

	private TimePickerDialog timePicker;
	private DatePickerDialog datePicker;

	/**
	 * Formats for the date and time button labels, in the device locale.
	 */
	private final SimpleDateFormat dfDate = new SimpleDateFormat("dd.MM.yyyy",
			Locale.getDefault());
	private final SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm",
			Locale.getDefault());

	/**
	 * Local broadcast that the receiver listens for between onResume and onPause.
	 */
	private final IntentFilter intentFilter = new IntentFilter("DownloaderService_done");

	/**
	 * Pickup time shown on the date and time buttons; makeOrder sends it only when cbReservation
	 * is checked.
	 */
	private Date dateSupply;

	private View vPassCount;

	/**
	 * Its current index is sent as the passenger count, because every adapter set on it starts at
	 * 0.
	 */
	private AbstractWheel whPassCount;

	/**
	 * Set by the host through setTaxiType; makeOrder dereferences it, so it must be set before an
	 * order is created.
	 */
	private TaxiTypeModel taxiType;

	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the extra destination rows in route order, each tagged with its ViewHolder.
	 */
	private LinearLayout mLlAddressTo;

	/**
	 * Minimum lead time, in minutes, that a reservation must have when the order button is
	 * pressed.
	 */
	private static final int MINIMAL_MINUTS_TO_DATE_SUPPLY = 10;
	private HistoryAddress mHistoryAddress;

	private ClientCities city;

	private OnActionListener mOnActionListener;

	private View mRootView;
	
	protected static final long GPS_TIMEOUT_MS = 6000;

	/**
	 * mGetPerfPriceTask is the price task in flight, kept so that a newer calculation can cancel
	 * it; mGetPerfPriceRequest is the last request built, handed to the performer-price screen.
	 */
	private GetPerfPriceTask mGetPerfPriceTask;
	private GetPerfPriceRequest mGetPerfPriceRequest;

	@Override
	public void onAttach(Activity activity) {
		// If the host does not implement OnActionListener, the cast fails, the trace is printed
		// and the listener stays null, so price and button-enable callbacks are then skipped.
		super.onAttach(activity);
		try {
			mOnActionListener = (OnActionListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mRootView = mLayoutInflater.inflate(R.layout.fm_create_order, null);
		// The host must be an ActivityBase; otherwise this cast throws.
		activityBase = (ActivityBase) getActivity();
		if (mRootView != null) {
			lblCityName = (TextView) findViewById(R.id.lblCityName);
			btnCauseTaxi = (Button) findViewById(R.id.btnCauseTaxi);
			layoutCarCount = (ViewGroup) findViewById(R.id.layoutCarCount);
			btnCarCount = (Button) findViewById(R.id.btnCarCount);
			sbCarCount = (SeekBar) findViewById(R.id.sbCarCount);
			lblCarCount = (TextView) findViewById(R.id.lblCarCount);
			editAddressFrom = (AutoCompleteTextView) findViewById(R.id.editAddressFrom);
			editBuildingFrom = (EditText) findViewById(R.id.editBuildingFrom);
			editPorchFrom = (EditText) findViewById(R.id.editPorchFrom);
			editAddressTo = (AutoCompleteTextView) findViewById(R.id.editAddressTo);
			editBuildingTo = (EditText) findViewById(R.id.editBuildingTo);
			editPorchTo = (EditText) findViewById(R.id.editPorchTo);
			editNote = (EditText) findViewById(R.id.editNote);
			cbBigTrunk = (CheckBox) findViewById(R.id.cbBigTrunk);
			cbChildSeat = (CheckBox) findViewById(R.id.cbChildSeat);
			cbCreditCard = (CheckBox) findViewById(R.id.cbCreditCard);
			cbNonCash = (CheckBox) findViewById(R.id.cbNonCash);
			cbPets = (CheckBox) findViewById(R.id.cbPets);
			cbEnglish = (CheckBox) findViewById(R.id.cbEnglish);
			cbCity = (CheckBox) findViewById(R.id.cbCity);
			cbCondicioner = (CheckBox) findViewById(R.id.cbCondicioner);
			cbCurer = (CheckBox) findViewById(R.id.cbCurer);
			cbTable = (CheckBox) findViewById(R.id.cbTable);
			cbReservation = (CheckBox) findViewById(R.id.cbReservation);
			layoutDateSupply = (ViewGroup) findViewById(R.id.layoutDateSupply);
			layoutTaxiOptions = (ViewGroup) findViewById(R.id.layoutTaxiOptions);
			btnCostCalculate = (Button) findViewById(R.id.btnCostCalculate);
			btnDateSupply = (Button) findViewById(R.id.btnDateSupply);
			btnTimeSupply = (Button) findViewById(R.id.btnTimeSupply);
			
			// Each option box reports to onCheckedChanged, which recalculates the price; the
			// listener on cbReservation is replaced further down.
			cbBigTrunk.setOnCheckedChangeListener(this);
			cbChildSeat.setOnCheckedChangeListener(this);
			cbCreditCard.setOnCheckedChangeListener(this);
			cbNonCash.setOnCheckedChangeListener(this);
			cbPets.setOnCheckedChangeListener(this);
			cbEnglish.setOnCheckedChangeListener(this);
			cbCity.setOnCheckedChangeListener(this);
			cbCondicioner.setOnCheckedChangeListener(this);
			cbCurer.setOnCheckedChangeListener(this);
			cbTable.setOnCheckedChangeListener(this);
			cbReservation.setOnCheckedChangeListener(this);			

			vPassCount = findViewById(R.id.vPassCount);
			whPassCount = (AbstractWheel) findViewById(R.id.whPassCount);

			// The wheel starts with a single item, 0; setTaxiType installs the real range once a
			// taxi type with more than one seat arrives.
			NumericWheelAdapter passCountAdapter = new NumericWheelAdapter(
					activityBase, 0, 0, "%d");
			passCountAdapter.setItemResource(R.layout.wheel_text_centered);
			passCountAdapter.setItemTextResource(R.id.text);
			whPassCount.setViewAdapter(passCountAdapter);
			whPassCount.setCurrentItem(1, true);

			mLlAddressTo = (LinearLayout) findViewById(R.id.llAddressTo);

			// The database progress row stays visible unless the download is already done, and
			// then the receiver hides it.
			if (DownloaderService.getDownloadStatus() == DownloaderService.DownloadStatus.DONE) {
				findViewById(R.id.llProgressDB).setVisibility(View.GONE);
			}

			findViewById(R.id.btnAddAddressTo).setOnClickListener(this);
			findViewById(R.id.btnRemoveAddressTo).setOnClickListener(this);
			findViewById(R.id.btnAdditionally).setOnClickListener(this);

			{
				// The history id comes from the host intent and defaults to 0 when the extra is
				// absent.
				DataBaseHelper dataBaseHelper = new DataBaseHelper(activityBase);
				mStreetLists = dataBaseHelper.getStreetsList();
				mBuildObjectsLists = dataBaseHelper.getBuildObjectList();
				mHistoryAddress = dataBaseHelper.getHistoryAddress(activityBase.getIntent().getLongExtra("OrderHistoryExtras", 0));
				dataBaseHelper.close();
			}

			btnCauseTaxi.setOnClickListener(this);

			findViewById(R.id.btnBack).setOnClickListener(this);

			findViewById(R.id.btnShowOnMapAddressFrom).setOnClickListener(this);
			findViewById(R.id.btnShowOnMapAddressTo).setOnClickListener(this);

			{
				DataBaseHelper dataBaseHelper = new DataBaseHelper(activityBase);
				String[] streetsArray = dataBaseHelper.getStreetsListArray();
				String[] buildObjectArray = dataBaseHelper
						.getBuildObjectListArray();
				dataBaseHelper.close();
				// Suggestions list streets first and objects after them; with 3 streets and 2
				// objects, the array has 5 entries and the objects are at positions 3 and 4.
				final String[] all = new String[streetsArray.length
						+ buildObjectArray.length];
				System.arraycopy(streetsArray, 0, all, 0, streetsArray.length);
				System.arraycopy(buildObjectArray, 0, all, streetsArray.length,
						buildObjectArray.length);

				sAdapter = new ArrayAdapter<String>(activityBase,
						android.R.layout.simple_dropdown_item_1line, all);
			}

			// Object names get a trailing "*" and need no building number
			editAddressFrom.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Calling setText inside this method runs the watcher again; on that second
					// pass the text ends with "*", so the building field is disabled, and the loop
					// no longer matches because the name now carries the marker.
					editBuildingFrom.setEnabled(!s.toString().endsWith("*"));
					for (StreetList streetList : mBuildObjectsLists) {
						if (streetList.Name.equalsIgnoreCase(s.toString())) {
							editAddressFrom.setText(streetList.Name + "*");
							break;
						}
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// Pickup focus changes go to onFocusChange, so the price is recalculated when the
			// field gains or loses focus.
			editAddressFrom.setOnFocusChangeListener(this);

			editAddressFrom
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Picking a suggestion recalculates the price at once.
							costCalculateClick();
						}
					});
			
			editAddressTo
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							costCalculateClick();
						}
					});

			editAddressTo.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Same object marking as the pickup field, applied to the main destination.
					editBuildingTo.setEnabled(!s.toString().endsWith("*"));
					for (StreetList streetList : mBuildObjectsLists) {
						if (streetList.Name.equalsIgnoreCase(s.toString())) {
							editAddressTo.setText(streetList.Name + "*");
							break;
						}
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// The main destination recalculates on both gaining and losing focus.
			editAddressTo
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							costCalculateClick();
						}
					});

			editAddressFrom.setAdapter(sAdapter);
			editAddressTo.setAdapter(sAdapter);

			// The car-count panel starts hidden, and its label reads 1 to match SeekBar progress
			// 0.
			layoutCarCount.setVisibility(View.GONE);
			lblCarCount.setText(String.valueOf(1));
			btnCarCount.setSelected(false);
			btnCarCount.setOnClickListener(this);
			sbCarCount
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onProgressChanged(SeekBar seekBar,
								int progress,
								boolean fromUser) {
							lblCarCount.setText(String.valueOf(progress + 1));
						}
					});

			layoutDateSupply.setVisibility(View.GONE);
			// The pickers are built with placeholder values; setOptionDateSupply below moves them
			// to the real pickup time.
			datePicker = new DatePickerDialog(activityBase, datePickListner,
					1900, 1, 1);
			timePicker = new TimePickerDialog(activityBase, timePickListner, 1,
					1, true);

			// The default pickup time is 11 minutes ahead, one more than the minimum of 10, so it
			// passes the lead-time check in causeTaxiClick only while less than a minute has gone
			// by.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, 11);
			setOptionDateSupply(c.getTime());
			btnDateSupply.setOnClickListener(this);
			btnTimeSupply.setOnClickListener(this);
			// A CompoundButton keeps one listener, so this replaces the fragment listener set
			// above: toggling reservation only shows or hides the date row and does not
			// recalculate the price.
			cbReservation
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							layoutDateSupply
									.setVisibility(isChecked ? View.VISIBLE
											: View.GONE);
						}
					});

			btnCostCalculate.setOnClickListener(this);

			// A passed-in order fills the form; an empty route leaves the addresses blank. Points
			// beyond the second become extra destination rows, and GPS lookup is turned off so the
			// restored pickup address is kept.
			if (mHistoryAddress != null)
				mOrderInfo = OrderInfo.parse(mHistoryAddress.getAllInfo());
			if (mOrderInfo != null) {
				editNote.setText(StringUtils.defaultString(mOrderInfo.Note));
				cbBigTrunk.setChecked(OrderOptionsEnum.BigTrunk
						.checkMask(mOrderInfo.OrderOptionMask));
				cbChildSeat.setChecked(OrderOptionsEnum.ChildSeat
						.checkMask(mOrderInfo.OrderOptionMask));
				cbCreditCard.setChecked(OrderOptionsEnum.CreditCard
						.checkMask(mOrderInfo.OrderOptionMask));
				cbNonCash.setChecked(OrderOptionsEnum.NonCash
						.checkMask(mOrderInfo.OrderOptionMask));
				cbPets.setChecked(OrderOptionsEnum.Pets
						.checkMask(mOrderInfo.OrderOptionMask));
				cbEnglish.setChecked(OrderOptionsEnum.English
						.checkMask(mOrderInfo.OrderOptionMask));
				cbCity.setChecked(OrderOptionsEnum.Gorod
						.checkMask(mOrderInfo.OrderOptionMask));
				cbCondicioner.setChecked(OrderOptionsEnum.Condiceoner
						.checkMask(mOrderInfo.OrderOptionMask));
				cbCurer.setChecked(OrderOptionsEnum.Curer
						.checkMask(mOrderInfo.OrderOptionMask));
				cbTable.setChecked(OrderOptionsEnum.Table
						.checkMask(mOrderInfo.OrderOptionMask));

				dateSupply = mOrderInfo.DateSupply;

				List<OrderRoutePoint> orderRoutePoints = mOrderInfo.OrderRoutePoints;

				if (orderRoutePoints.size() > 0) {
					editAddressFrom.setText(StringUtils
							.defaultString(orderRoutePoints.get(0).StreetName));
					editBuildingFrom.setText(StringUtils
							.defaultString(orderRoutePoints.get(0).House));
					editPorchFrom.setText(StringUtils
							.defaultString(orderRoutePoints.get(0).Porch));
				}

				if (orderRoutePoints.size() > 1) {
					editAddressTo.setText(StringUtils
							.defaultString(orderRoutePoints.get(1).StreetName));
					editBuildingTo.setText(StringUtils
							.defaultString(orderRoutePoints.get(1).House));
					editPorchTo.setText(StringUtils
							.defaultString(orderRoutePoints.get(1).Porch));
				}

				// For example, 4 route points give two extra rows, filled from points 2 and 3.
				if (orderRoutePoints.size() > 2) {
					int extraStopCount = orderRoutePoints.size() - 2;
					for (int i = 0; i < extraStopCount; i++) {
						addAddressTo(orderRoutePoints.get(i + 2));
					}
				}

				mIsNeedGpsAddress = false;
			}

			// Map buttons are hidden when Play Store or Play services is missing, so the map
			// screen can only be opened from a supported device.
			if (!isSupportGoogleMap()) {
				findViewById(R.id.btnShowOnMapAddressFrom)
						.setVisibility(View.GONE);
				findViewById(R.id.btnShowOnMapAddressTo)
						.setVisibility(View.GONE);
			}
		}
		return mRootView;
	}

	public void setTaxiType(TaxiTypeModel taxiType) {
		// The check compares references, so passing the same object again does nothing. Before
		// onCreateView the wheel is null and only the type is stored. With MaxPassengers 4, the
		// wheel shows items 0 to 4 and starts at 1, and the listener turns a choice of 0 back into
		// 1. With one seat or fewer, the wheel is hidden but keeps its space and its previous
		// adapter.
		if (this.taxiType != taxiType) {
			this.taxiType = taxiType;
			if (whPassCount != null) {
				if (this.taxiType.MaxPassengers > 1) {
					NumericWheelAdapter passCountAdapter = new NumericWheelAdapter(
							activityBase, 0, this.taxiType.MaxPassengers, "%d");
					passCountAdapter.setItemResource(R.layout.wheel_text_centered);
					passCountAdapter.setItemTextResource(R.id.text);
					whPassCount.setViewAdapter(passCountAdapter);
					whPassCount.setCurrentItem(1, true);

					whPassCount.addChangingListener(new OnWheelChangedListener() {

						@Override
						public void onChanged(AbstractWheel wheel, int oldValue,
								int newValue) {
							if (newValue == 0)
								whPassCount.setCurrentItem(1, true);
						}
					});

					vPassCount.setVisibility(View.VISIBLE);
				} else {
					vPassCount.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The client must exist before the fragment becomes visible, because showGpsWaiting does
		// nothing without it.
		setUpLocationClientIfNeeded();

		// Without a stored phone number the settings screen opens instead, and the saved-address
		// buttons and the download receiver are left unset on this pass.
		if (StringUtils.isBlank(Client.getInstance().getPhoneNumber())) {
			Intent intent = new Intent(activityBase, SettingsActivity.class);
			intent.putExtra("FinishAfterCompliteExtras", true);
			startActivity(intent);
		} else {
			try {

				Button btnMyAddressFrom = (Button) findViewById(R.id.btnMyAddressFrom);
				Button btnMyAddressTo = (Button) findViewById(R.id.btnMyAddressTo);

				DataBaseHelper dataBaseHelper = new DataBaseHelper(activityBase);
				final List<MyAddress> myAddresses = dataBaseHelper
						.getMyAddressList();
				dataBaseHelper.close();

				// Saved-address buttons appear only when at least one saved address exists; each
				// opens a list dialog, and a choice fills street, building and porch.
				if (myAddresses.size() > 0) {

					final MyAddressAdapter adapter = new MyAddressAdapter(
							activityBase, R.layout.simple_dropdown_item_1line,
							myAddresses);

					btnMyAddressFrom.setVisibility(View.VISIBLE);
					btnMyAddressTo.setVisibility(View.VISIBLE);
					btnMyAddressFrom.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activityBase.showListDialog("", adapter,
									new ActivityEx.OnItemClickDialogListener() {

										@Override
										public void onItemClick(
												BaseAdapter adapter,
												int position, long id, Object tag) {
											MyAddress myAddress = (MyAddress) tag;
											editAddressFrom.setText(StringUtils
													.defaultString(myAddress
															.getAddress()));
											editBuildingFrom
													.setText(StringUtils
															.defaultString(myAddress
																	.getBuilding()));
											editPorchFrom.setText(StringUtils
													.defaultString(myAddress
															.getPorch()));
										}
									});
						}
					});
					btnMyAddressTo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							activityBase.showListDialog("", adapter,
									new ActivityEx.OnItemClickDialogListener() {

										@Override
										public void onItemClick(
												BaseAdapter adapter,
												int position, long id, Object tag) {
											MyAddress myAddress = (MyAddress) tag;
											editAddressTo.setText(StringUtils
													.defaultString(myAddress
															.getAddress()));
											editBuildingTo
													.setText(StringUtils
															.defaultString(myAddress
																	.getBuilding()));
											editPorchTo.setText(StringUtils
													.defaultString(myAddress
															.getPorch()));
										}
									});
						}
					});
				} else {
					btnMyAddressFrom.setVisibility(View.GONE);
					btnMyAddressTo.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				Log.e("CreateOrderActivity", "Exception:", ex);
			}
			// Registered here and removed in onPause, so list reloads only happen while the
			// fragment is resumed.
			LocalBroadcastManager
					.getInstance(activityBase)
					.registerReceiver(receiver, intentFilter);
		}
	}

	private void setUpLocationClientIfNeeded() {
		// The client is created once and reused; connecting is left to showGpsWaiting.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(activityBase, this, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLocationDetecting();
		LocalBroadcastManager.getInstance(activityBase)
				.unregisterReceiver(receiver);
	}

	private void stopLocationDetecting() {
		// The two steps are guarded separately, so a failing disconnect still lets the dialog be
		// dismissed.
		try {
			if (mLocationClient != null) {
				mLocationClient.disconnect();
			}
		} catch (Exception ex) {
		}
		try {
			if (gpsDialog != null) {
				gpsDialog.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Once connected, updates are requested with REQUEST, and fixes arrive in
		// onLocationChanged.
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix is used; its coordinates go to UpdateAdressTask, whose result also
		// stops location updates.
		if (!mLocationDetected) {
			mLocationDetected = true;
			LatLng latLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			new UpdateAdressTask().execute(latLng);
		}
	}

	/**
	 * Fetches a price estimate in the background; onPreExecute registers the task as current so
	 * that costCalculateClick can cancel it.
	 */
	private class GetPerfPriceTask extends
			AsyncTaskEx<GetPerfPriceRequest, Void, String> {

		@Override
		protected void onPreExecute() {
			mGetPerfPriceTask = this;
		}

		@Override
		protected String doInBackground(GetPerfPriceRequest... params) {
			// Missing parameters and every exception end as a null result, so a failed request
			// just produces no callback.
			String result = null;
			try {
				if (params == null || params.length == 0)
					throw new RuntimeException();
				Services.ResponseString response = Services
						.GetPerfPrice(params[0]);
				if (response.Context == null)
					result = null;
				else
					result = response.Context;
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-blank response text is passed to the host unchanged as the price.
			mGetPerfPriceTask = null;
			if (mOnActionListener != null && StringUtils.isNotBlank(result)) {
				mOnActionListener.orderCost(result);
			}
		}
	}

	/**
	 * Builds a price request from the form and starts a new price task, cancelling the previous
	 * one. Route points are the pickup, then the main destination if its street text is not blank,
	 * then each extra row in order. A name that matches a street sets StreetId, and a name that
	 * matches an object (after dropping a trailing "*") sets ObjectId, takes the object's spelling
	 * and sends no house.
	 */
	public void costCalculateClick() {

		GetPerfPriceRequest request = new GetPerfPriceRequest();

		String addressFrom = editAddressFrom.getText().toString();
		String buildingFrom = editBuildingFrom.getText().toString();
		String porchFrom = editPorchFrom.getText().toString();
		String addressTo = editAddressTo.getText().toString();
		String buildingTo = editBuildingTo.getText().toString();
		String porchTo = editPorchTo.getText().toString();

		int childCount = mLlAddressTo.getChildCount();

		List<OrderRoutePoint> orderRoutePoints = new ArrayList<OrderRoutePoint>();

		boolean isObject = false;

		OrderRoutePoint orderRoutePointFrom = new OrderRoutePoint();
		orderRoutePointFrom.StreetName = addressFrom;
		// Street matching uses the raw text, so a marked object name such as "Mall*" does not
		// match a street called "Mall".
		for (StreetList streetList : mStreetLists) {
			if (streetList.Name.equalsIgnoreCase(addressFrom)) {
				orderRoutePointFrom.StreetId = streetList.Id;
				orderRoutePointFrom.StreetName = streetList.Name;
				break;
			}
		}
		String addressFromObject = addressFrom;
		// A trailing "*" is dropped before object matching, so "Mall*" is looked up as "Mall"; a
		// lone "*" is kept as it is.
		if(addressFrom.endsWith("*")) {
			if(addressFrom.length()>1) {
				addressFromObject = addressFrom.substring(0,
						addressFrom.length() - 1);
			}
		}
		for (StreetList streetList : mBuildObjectsLists) {
			if (streetList.Name.equalsIgnoreCase(addressFromObject)) {
				orderRoutePointFrom.ObjectId = streetList.Id;
				orderRoutePointFrom.StreetName = streetList.Name;
				isObject = true;
				break;
			}
		}
		// Objects carry no house number, so the building text is ignored for them.
		orderRoutePointFrom.House = isObject ? null : buildingFrom;
		orderRoutePointFrom.Porch = porchFrom;
		OrderRoutePoint orderRoutePointTo = new OrderRoutePoint();
		orderRoutePointTo.StreetName = addressTo;
		isObject = false;
		for (StreetList streetList : mStreetLists) {
			if (streetList.Name.equalsIgnoreCase(addressTo)) {
				orderRoutePointTo.StreetId = streetList.Id;
				orderRoutePointTo.StreetName = streetList.Name;
				break;
			}
		}
		String addressToObject = addressTo;
		if(addressTo.endsWith("*")) {
			if(addressTo.length()>1) {
				addressToObject = addressTo.substring(0,
						addressTo.length() - 1);
			}
		}
		for (StreetList streetList : mBuildObjectsLists) {
			if (streetList.Name.equalsIgnoreCase(addressToObject)) {
				orderRoutePointTo.ObjectId = streetList.Id;
				orderRoutePointTo.StreetName = streetList.Name;
				isObject = true;
				break;
			}
		}
		orderRoutePointTo.House = isObject ? null : buildingTo;
		orderRoutePointTo.Porch = porchTo;

		orderRoutePoints.add(orderRoutePointFrom);

		// Without a main destination the route has only the pickup point and any extra rows.
		if (StringUtils.isNotBlank(orderRoutePointTo.StreetName)) {
			orderRoutePoints.add(orderRoutePointTo);
		}

		for (int i = 0; i < childCount; i++) {

			OrderRoutePoint extraRoutePoint = new OrderRoutePoint();

			View view = mLlAddressTo.getChildAt(i);
			ViewHolder holder = (ViewHolder) view.getTag();

			addressTo = holder.editAddressTo.getText().toString();
			buildingTo = holder.editBuildingTo.getText().toString();
			porchTo = holder.editPorchTo.getText().toString();

			extraRoutePoint.StreetName = addressTo;

			// A blank extra row, or an enabled building field left empty, ends the method: no
			// request is sent and mGetPerfPriceRequest keeps the previous request.
			if(StringUtils.isBlank(addressTo) || (holder.editBuildingTo.isEnabled() && buildingTo.length()== 0))
				return;
			
			
			for (StreetList streetList : mStreetLists) {
				if (streetList.Name.equalsIgnoreCase(addressTo)) {
					extraRoutePoint.StreetId = streetList.Id;
					extraRoutePoint.StreetName = streetList.Name;
					break;
				}
			}
			
			addressToObject = addressTo;
			if(addressTo.endsWith("*")) {
				if(addressTo.length()>1) {
					addressToObject = addressTo.substring(0,
							addressTo.length() - 1);
				}
			}
			
			isObject = false;
			for (StreetList streetList : mBuildObjectsLists) {
				if (streetList.Name.equalsIgnoreCase(addressToObject)) {
					extraRoutePoint.ObjectId = streetList.Id;
					extraRoutePoint.StreetName = streetList.Name;
					isObject = true;
					break;
				}
			}

			extraRoutePoint.House = isObject ? null : buildingTo;
			extraRoutePoint.Porch = porchTo;

			orderRoutePoints.add(extraRoutePoint);
		}
		
		// TaxiType is set only when a type is known; otherwise the field keeps the request's
		// default.
		if(taxiType!=null) request.TaxiType = taxiType.TaxiType;
		
		request.OrderRoutePoints = orderRoutePoints
				.toArray(new OrderRoutePoint[orderRoutePoints.size()]);

		// Each checked option adds its id bit to the mask, so the server receives every selected
		// option in one integer.
		request.OrderOptions = 0;
		if (cbBigTrunk.isChecked())
			request.OrderOptions |= OrderOptionsEnum.BigTrunk.getId();
		if (cbChildSeat.isChecked())
			request.OrderOptions |= OrderOptionsEnum.ChildSeat.getId();
		if (cbCreditCard.isChecked())
			request.OrderOptions |= OrderOptionsEnum.CreditCard.getId();
		if (cbNonCash.isChecked())
			request.OrderOptions |= OrderOptionsEnum.NonCash.getId();
		if (cbPets.isChecked())
			request.OrderOptions |= OrderOptionsEnum.Pets.getId();
		if (cbEnglish.isChecked())
			request.OrderOptions |= OrderOptionsEnum.English.getId();
		if (cbCity.isChecked())
			request.OrderOptions |= OrderOptionsEnum.Gorod.getId();
		if (cbCondicioner.isChecked())
			request.OrderOptions |= OrderOptionsEnum.Condiceoner.getId();
		if (cbCurer.isChecked())
			request.OrderOptions |= OrderOptionsEnum.Curer.getId();
		if (cbTable.isChecked())
			request.OrderOptions |= OrderOptionsEnum.Table.getId();
		
		
		// Only the latest request matters, so a pending task is cancelled before the new one
		// starts.
		if (mGetPerfPriceTask != null) {
			mGetPerfPriceTask.cancel(true);
			mGetPerfPriceTask = null;
		}
		// Stored for the performer-price screen, which receives it in causeTaxiClick.
		mGetPerfPriceRequest = request;
		new GetPerfPriceTask().execute(request);
	}

	public final void causeTaxiClick(Integer taxiTypeId) {
		// Stores the taxi id, then checks the form in order: pickup street, pickup building
		// (unless the field is disabled for an object), main destination building when a
		// destination is entered, reservation lead time, then each extra row. The first failure
		// shows a dialog and stops.
		mSelectedTaxiId = taxiTypeId;

		if (editAddressFrom.getText().length() == 0) {
			activityBase.showInfoDialog(R.string.enter_address_from);
			return;
		}

		if (editBuildingFrom.isEnabled()
				&& editBuildingFrom.getText().length() == 0) {
			editBuildingFrom.requestFocus();
			activityBase.showInfoDialog(R.string.enter_building_from);
			return;
		}

		if (StringUtils.isNotBlank(editAddressTo.getText())) {
			if (editBuildingTo.isEnabled()
					&& StringUtils.isBlank(editBuildingTo.getText())) {
				editBuildingTo.requestFocus();
				activityBase.showInfoDialog(R.string.enter_building_to);
				return;
			}
		}

		// For example, a reservation 9 minutes ahead gives 540000 ms, below the 600000 ms minimum,
		// so the lead-time hint is shown.
		if (cbReservation.isChecked()
				&& dateSupply != null
				&& (dateSupply.getTime() - System.currentTimeMillis()) < 1000 * 60
						* MINIMAL_MINUTS_TO_DATE_SUPPLY) {
			activityBase
					.showInfoDialog(getString(
							R.string.date_supply_hint_format,
							MINIMAL_MINUTS_TO_DATE_SUPPLY));
			return;
		}

		View view = null;

		int childCount = mLlAddressTo.getChildCount();
		// Unlike the main destination, an extra row must have a street, and its building is also
		// required unless the field is disabled.
		for (int i = 0; i < childCount; i++) {
			view = mLlAddressTo.getChildAt(i);
			ViewHolder holder = (ViewHolder) view.getTag();

			String addressTo = holder.editAddressTo.getText().toString();
			String buildingTo = holder.editBuildingTo.getText().toString();

			if (StringUtils.isBlank(addressTo)) {
				activityBase.showInfoDialog(R.string.enter_address_to);
				holder.editAddressTo.requestFocus();
				return;
			}

			if (holder.editBuildingTo.isEnabled()
					&& buildingTo.length() == 0) {
				holder.editBuildingTo.requestFocus();
				activityBase.showInfoDialog(R.string.enter_building_to);
				return;
			}
		}
		
		// Cargo and intercity orders take their details first, and a service with PriceButton
		// shows the performers' prices first; each result then creates the order.
		if (taxiType != null && taxiType.TaxiType == TaxiTypeEnum.CargoTaxi.getId()) {
			startActivityForResult(new Intent(activityBase, CargoTaxiDetailActivity.class), CARGO_TAXI_DETAILS_REQUEST_CODE);
		} else if (activityBase.getIntent().getBooleanExtra("IntercityExtras", false)) {
			startActivityForResult(new Intent(activityBase, IntercityTaxiDetailActivity.class), INTERCITY_DETAILS_REQUEST_CODE);
		} else if (Client.getInstance().getClientInfo() != null && Client.getInstance().getClientInfo().PriceButton) {
			startActivityForResult(new Intent(activityBase, PerfPriceActivity.class)
					.putExtra("GetPerfPriceRequestExtras", mGetPerfPriceRequest), GET_PERF_PRICE_REQUEST_CODE);
		} else {
			createOrder();
		}
		
	}

	/**
	 * Opens the map to pick the pickup point. When maps are unsupported, a toast names the first
	 * missing part: Play Store, then Play services, else the device.
	 */
	private void showOnMapAddressFromClick() {

		if (isSupportGoogleMap()) {
			Intent intent = new Intent(activityBase, MapGoogleActivity.class);
			intent.putExtra("extra_show_notify", true);
			startActivityForResult(intent, SHOW_ON_MAP_ADDRESS_FROM_REQUEST_CODE);
		} else if (!isGooglePlayInstalled()) {
			Toast.makeText(
					activityBase,
					"Для отображения карт необходимо установить Google Play (Android Market)",
					Toast.LENGTH_SHORT).show();
		} else if (!isGooglePlayServicesAvailable()) {
			Toast.makeText(
					activityBase,
					"Для отображения карт необходимо установить Google Play Services из Google Play (Android Market)",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activityBase, "Ваше устройство не поддерживает Google карты", Toast.LENGTH_SHORT).show();
		}
	}

	private void showOnMapAddressToClick(int index) {
		if (isSupportGoogleMap()) {
			Intent intent = new Intent(activityBase, MapGoogleActivity.class);
			intent.putExtra("extra_show_notify", false);
			// Only extra rows pass an index; the main destination passes -1, so no index extra is
			// sent and the result fills the main fields.
			if (index >= 0) {
				intent.putExtra("extra_index", index);
			}
			startActivityForResult(intent, SHOW_ON_MAP_ADDRESS_TO_REQUEST_CODE);
		} else if (!isGooglePlayInstalled()) {
			Toast.makeText(
					activityBase,
					"Для отображения карт необходимо установить Google Play (Android Market)",
					Toast.LENGTH_SHORT).show();
		} else if (!isGooglePlayServicesAvailable()) {
			Toast.makeText(
					activityBase,
					"Для отображения карт необходимо установить Google Play Services из Google Play (Android Market)",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activityBase, "Ваше устройство не поддерживает Google карты", Toast.LENGTH_SHORT).show();
		}

	}

	private void setOptionDateSupply(Date dateSupply) {
		// Stores the pickup time, refreshes both button labels and moves both pickers to it.
		// Date.getYear counts from 1900, hence the +1900, and getMonth is zero-based like the
		// month the DatePickerDialog takes.
		this.dateSupply = dateSupply;
		btnDateSupply.setText(dfDate.format(dateSupply));
		btnTimeSupply.setText(dfTime.format(dateSupply));
		Calendar c = Calendar.getInstance();
		c.setTime(dateSupply);
		datePicker.updateDate(dateSupply.getYear() + 1900,
				dateSupply.getMonth(), c.get(Calendar.DAY_OF_MONTH));
		timePicker.updateTime(dateSupply.getHours(), dateSupply.getMinutes());
	}

	private DatePickerDialog.OnDateSetListener datePickListner = new DatePickerDialog.OnDateSetListener() {
		// Keeps the time of day from the current pickup time and replaces only year, month and
		// day.
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {

			Calendar c = Calendar.getInstance();
			if (dateSupply != null)
				c.setTime(dateSupply);

			c.set(year, month, day);
			setOptionDateSupply(c.getTime());

		}
	};

	private TimePickerDialog.OnTimeSetListener timePickListner = new TimePickerDialog.OnTimeSetListener() {
		// Keeps the date and seconds from the current pickup time and replaces hour and minute.
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

			Calendar c = Calendar.getInstance();
			if (dateSupply != null)
				c.setTime(dateSupply);

			c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c.set(Calendar.MINUTE, minute);
			setOptionDateSupply(c.getTime());

			setOptionDateSupply(dateSupply);
		}
	};

	/**
	 * Runs when the download broadcast arrives: a background thread reloads the street and object
	 * lists, then on the UI thread builds a new suggestion adapter and sets it on the main fields
	 * and every extra row. The progress row is shown first and hidden at the end, including after
	 * a failure.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					activityBase.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.llProgressDB).setVisibility(
									View.VISIBLE);
						}
					});
					try {
						DataBaseHelper dataBaseHelper = new DataBaseHelper(
								activityBase);
						mStreetLists = dataBaseHelper.getStreetsList();
						mBuildObjectsLists = dataBaseHelper.getBuildObjectList();

						String[] streetsArray = dataBaseHelper
								.getStreetsListArray();

						String[] buildObjectArray = dataBaseHelper
								.getBuildObjectListArray();

						dataBaseHelper.close();
						// The merged array keeps the same order as in onCreateView: streets first,
						// objects after.
						final String[] all = new String[streetsArray.length
								+ buildObjectArray.length];
						System.arraycopy(streetsArray, 0, all, 0,
								streetsArray.length);
						System.arraycopy(buildObjectArray, 0, all,
								streetsArray.length, buildObjectArray.length);

						activityBase.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sAdapter = new ArrayAdapter<String>(
										activityBase,
										android.R.layout.simple_dropdown_item_1line,
										all);
								editAddressFrom.setAdapter(sAdapter);
								editAddressTo.setAdapter(sAdapter);

								int childCount = mLlAddressTo.getChildCount();
								if (childCount > 0) {
									View view = null;
									for (int i = 0; i < childCount; i++) {
										view = mLlAddressTo.getChildAt(i);
										ViewHolder holder = (ViewHolder) view
												.getTag();
										holder.editAddressTo
												.setAdapter(sAdapter);
									}
								}
							}
						});
					} catch (Exception ex) {
						Logger.e("CreateOrderActivity", "onReceive", ex);
					}
					activityBase.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.llProgressDB).setVisibility(
									View.GONE);
						}
					});
				}
			}).start();
		}
	};

	/**
	 * The wait dialog's manual-entry action stops location updates and closes the dialog, leaving
	 * the pickup for the user to type.
	 */
	private View.OnClickListener manuallyEnterClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			stopLocationDetecting();
		}
	};

	/**
	 * Sends the order. onPreExecute marks the order as pending, shows the loading dialog and asks
	 * the host to disable its button; onPostExecute undoes all three before it reports the
	 * outcome.
	 */
	private class CreateOrderTask extends
			AsyncTaskEx<Void, Void, Services.ResponseInteger> {

		private CreateOrderRequest request;

		@Override
		protected void onPreExecute() {
			mIsCreateOrder = true;
			activityBase.showLoadingDialog(R.string.wait);
			
			if(mOnActionListener != null) {
				mOnActionListener.enableCreateOrder(false);
			}
		}

		@Override
		protected Services.ResponseInteger doInBackground(Void... params) {
			addressFromComplite.lock();
			addressToComplite.lock();
			try {
				// The request is kept in the task so that onPostExecute can add the returned id
				// and pass it on.
				request = makeOrder();
				Services.ResponseInteger response = null;
				if (request != null) {
					response = Services.CreateOrder(request);
				}
				return response;
			} finally {
				addressFromComplite.unlock();
				addressToComplite.unlock();
			}
		}

		@Override
		protected void onPostExecute(Services.ResponseInteger result) {
			activityBase.hideAlertDialog();
			mIsCreateOrder = false;
			if(mOnActionListener != null) {
				mOnActionListener.enableCreateOrder(true);
			}
			
			// With no response, the dialog depends on connectivity: a services error when the
			// device is online, a connection error when it is not.
			if (result == null) {
				if (activityBase.isOnline()) {
					activityBase.showInfoDialog(R.string.services_connection_error);
				} else {
					activityBase.showInfoDialog(R.string.connection_error);
				}
			} else {
				// A failed check, or a missing or zero id, counts as a failed order.
				if (!result.Check("CreateOrder") || result.Context == null
						|| result.Context == 0) {
					activityBase.showInfoDialog(R.string.create_order_error);
				} else {
					{
						Intent intent = new Intent(activityBase,
								OrderExecuteActivity.class);
						// The new id is written into the same request object, which is then passed
						// to OrderExecuteActivity.
						request.Id = result.Context;
						intent.putExtra("OrderInfoExtras", request);
						startActivity(intent);						
					}
				}
			}
		}
	}

	private void createOrder() {
		// Does nothing while an order is pending or when the pickup street is empty.
		if (!mIsCreateOrder && editAddressFrom.getText().length() != 0) {
			new CreateOrderTask().execute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case SHOW_ON_MAP_ADDRESS_FROM_REQUEST_CODE:
			try {
				if (data.hasExtra("extra_address")) {
					OrderRoutePoint orderRoutePoint = data
							.getParcelableExtra("extra_address");

					if (orderRoutePoint == null) {
						break;
					}

					// The street match sets the name and house first; an object match then
					// overrides the name, disables the building field and leaves the method.
					for (StreetList streetList : mStreetLists) {
						if (orderRoutePoint.StreetId != null && streetList.Id == orderRoutePoint.StreetId) {
							editAddressFrom.setText(streetList.Name);
							editBuildingFrom.setText(orderRoutePoint.House);
							break;
						}
					}

					for (StreetList streetList : mBuildObjectsLists) {
						if (orderRoutePoint.ObjectId != null && streetList.Id == orderRoutePoint.ObjectId) {
							editAddressFrom.setText(streetList.Name);
							editBuildingFrom.setEnabled(false);
							return;
						}
					}
				}
			} catch (Exception ex) {
				Logger.e("CreateOrderActivity.onActivityResult", "Exception: "
						+ ex.toString());
			}
			break;
		case SHOW_ON_MAP_ADDRESS_TO_REQUEST_CODE:
			try {
				if (data.hasExtra("extra_address")) {
					if (data.hasExtra("extra_index")) {
						int index = data.getIntExtra("extra_index", 0);
						int childCount = mLlAddressTo.getChildCount();

						// The row index was captured when the map opened; if that row no longer
						// exists, the result is dropped.
						if (index >= childCount)
							return;

						View view = mLlAddressTo.getChildAt(index);
						ViewHolder holder = (ViewHolder) view.getTag();

						OrderRoutePoint orderRoutePoint = data
								.getParcelableExtra("extra_address");

						if (orderRoutePoint == null) {
							break;
						}

						for (StreetList streetList : mStreetLists) {
							if (orderRoutePoint.StreetId != null && streetList.Id == orderRoutePoint.StreetId) {
								holder.editAddressTo.setText(streetList.Name);
								holder.editBuildingTo
										.setText(orderRoutePoint.House);
								break;
							}
						}

						for (StreetList streetList : mBuildObjectsLists) {
							if (orderRoutePoint.ObjectId != null && streetList.Id == orderRoutePoint.ObjectId) {
								holder.editAddressTo.setText(streetList.Name);
								holder.editBuildingTo.setEnabled(false);
								return;
							}
						}

					} else {
						OrderRoutePoint orderRoutePoint = data
								.getParcelableExtra("extra_address");

						if (orderRoutePoint == null) {
							break;
						}

						for (StreetList streetList : mStreetLists) {
							if (orderRoutePoint.StreetId != null && streetList.Id == orderRoutePoint.StreetId) {
								editAddressTo.setText(streetList.Name);
								editBuildingTo.setText(orderRoutePoint.House);
								break;
							}
						}

						for (StreetList streetList : mBuildObjectsLists) {
							if (orderRoutePoint.ObjectId != null && streetList.Id == orderRoutePoint.ObjectId) {
								editAddressTo.setText(streetList.Name);
								editBuildingTo.setEnabled(false);
								return;
							}
						}

					}
				}
			} catch (Exception ex) {
				Logger.e("CreateOrderActivity.onActivityResult", "Exception: "
						+ ex.toString());
			}
			break;
		case GET_PERF_PRICE_REQUEST_CODE:
			try {
				// The order has one TaxiId, so the first chosen taxi is ordered; performer ids have
				// no field in the order.
				ArrayList<Integer> taxis = data.getIntegerArrayListExtra("TaxisListIdExtras");
				// An empty selection keeps the taxi id already set; the order is created either
				// way.
				if (!taxis.isEmpty())
					mSelectedTaxiId = taxis.get(0);
				createOrder();

			} catch (Exception ex) {
				Logger.e("CreateOrderActivity.onActivityResult", "Exception: "
						+ ex.toString());
			}
			break;
		case CARGO_TAXI_DETAILS_REQUEST_CODE:
		case INTERCITY_DETAILS_REQUEST_CODE:
			try {
				dateSupply = (Date) data
						.getSerializableExtra("DateSupplyExtras");

				// A missing date is thrown so that it is logged, and no order is created.
				if (dateSupply == null)
					throw new RuntimeException();

				// makeOrder sends the date only for a reservation.
				setOptionDateSupply(dateSupply);
				cbReservation.setChecked(true);
				createOrder();

			} catch (Exception ex) {
				Logger.e("CreateOrderActivity.onActivityResult", "Exception: "
						+ ex.toString());
			}
			break;
		case Constant.FINISH_ME_REQUEST_CODE_FOR_RESULT:
			try {
				// Posted rather than run directly, so finish happens after this callback returns.
				uiHandler.post(finishRunnable);

			} catch (Exception ex) {
				Logger.e("CreateOrderActivity.onActivityResult", "Exception: "
						+ ex.toString());
			}
			break;
		}
	}

	/**
	 * Closes the host activity if it is still attached.
	 */
	protected Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			if(activityBase!=null) {
				activityBase.finish();
			}
		}
	};

	@Nullable
	private CreateOrderRequest makeOrder() {
		CreateOrderRequest request = new CreateOrderRequest();

		// Taken from the current taxi type, so setTaxiType must have been called.
		request.TaxiType = taxiType.TaxiType;
		request.TaxiId = mSelectedTaxiId;

		String addressFrom = editAddressFrom.getText().toString();
		String buildingFrom = editBuildingFrom.getText().toString();
		String porchFrom = editPorchFrom.getText().toString();
		String addressTo = editAddressTo.getText().toString();
		String buildingTo = editBuildingTo.getText().toString();
		String porchTo = editPorchTo.getText().toString();

		int childCount = mLlAddressTo.getChildCount();

		List<OrderRoutePoint> orderRoutePoints = new ArrayList<OrderRoutePoint>();

		boolean isObject = false;

		OrderRoutePoint orderRoutePointFrom = new OrderRoutePoint();
		orderRoutePointFrom.StreetName = addressFrom;
		for (StreetList streetList : mStreetLists) {
			if (streetList.Name.equalsIgnoreCase(addressFrom)) {
				orderRoutePointFrom.StreetId = streetList.Id;
				orderRoutePointFrom.StreetName = streetList.Name;
				break;
			}
		}
		String addressFromObject = addressFrom;
		// A trailing "*" (the object marker) is dropped before object matching. A lone "*" is kept.
		if (addressFrom.endsWith("*") && addressFrom.length() > 1) {
			addressFromObject = addressFrom.substring(0,
					addressFrom.length() - 1);
		}
		for (StreetList streetList : mBuildObjectsLists) {
			if (streetList.Name.equalsIgnoreCase(addressFromObject)) {
				orderRoutePointFrom.ObjectId = streetList.Id;
				orderRoutePointFrom.StreetName = streetList.Name;
				isObject = true;
				break;
			}
		}
		orderRoutePointFrom.House = isObject ? null : buildingFrom;
		orderRoutePointFrom.Porch = porchFrom;
		OrderRoutePoint orderRoutePointTo = new OrderRoutePoint();
		orderRoutePointTo.StreetName = addressTo;
		// For the main destination, unlike costCalculateClick, isObject is reset only after the
		// street loop; the street loop does not read it, so the result is the same.
		for (StreetList streetList : mStreetLists) {
			if (streetList.Name.equalsIgnoreCase(addressTo)) {
				orderRoutePointTo.StreetId = streetList.Id;
				orderRoutePointTo.StreetName = streetList.Name;
				break;
			}
		}
		isObject = false;
		String addressToObject = addressTo;
		if (addressTo.endsWith("*") && addressTo.length() > 1) {
			addressToObject = addressTo.substring(0, addressTo.length() - 1);
		}
		for (StreetList streetList : mBuildObjectsLists) {
			if (streetList.Name.equalsIgnoreCase(addressToObject)) {
				orderRoutePointTo.ObjectId = streetList.Id;
				orderRoutePointTo.StreetName = streetList.Name;
				isObject = true;
				break;
			}
		}
		orderRoutePointTo.House = isObject ? null : buildingTo;
		orderRoutePointTo.Porch = porchTo;

		orderRoutePoints.add(orderRoutePointFrom);

		if (StringUtils.isNotBlank(orderRoutePointTo.StreetName)) {
			orderRoutePoints.add(orderRoutePointTo);
		}

		for (int i = 0; i < childCount; i++) {

			OrderRoutePoint extraRoutePoint = new OrderRoutePoint();

			View view = mLlAddressTo.getChildAt(i);
			ViewHolder holder = (ViewHolder) view.getTag();

			addressTo = holder.editAddressTo.getText().toString();
			buildingTo = holder.editBuildingTo.getText().toString();
			porchTo = holder.editPorchTo.getText().toString();

			extraRoutePoint.StreetName = addressTo;
			for (StreetList streetList : mStreetLists) {
				if (streetList.Name.equalsIgnoreCase(addressTo)) {
					extraRoutePoint.StreetId = streetList.Id;
					extraRoutePoint.StreetName = streetList.Name;
					break;
				}
			}
			isObject = false;
			addressToObject = addressTo;
			if (addressTo.endsWith("*") && addressTo.length() > 1) {
				addressToObject = addressTo
						.substring(0, addressTo.length() - 1);
			}
			for (StreetList streetList : mBuildObjectsLists) {
				if (streetList.Name.equalsIgnoreCase(addressToObject)) {
					extraRoutePoint.ObjectId = streetList.Id;
					extraRoutePoint.StreetName = streetList.Name;
					isObject = true;
					break;
				}
			}

			extraRoutePoint.House = isObject ? null : buildingTo;
			extraRoutePoint.Porch = porchTo;

			orderRoutePoints.add(extraRoutePoint);
		}

		request.OrderRoutePoints = orderRoutePoints;

		request.Note = editNote.getText().toString();

		request.OrderOptionMask = 0;
		if (cbBigTrunk.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.BigTrunk.getId();
		if (cbChildSeat.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.ChildSeat.getId();
		if (cbCreditCard.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.CreditCard.getId();
		if (cbNonCash.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.NonCash.getId();
		if (cbPets.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.Pets.getId();
		if (cbEnglish.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.English.getId();
		if (cbCity.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.Gorod.getId();
		if (cbCondicioner.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.Condiceoner.getId();
		if (cbCurer.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.Curer.getId();
		if (cbTable.isChecked())
			request.OrderOptionMask |= OrderOptionsEnum.Table.getId();

		request.DateSupply = cbReservation.isChecked() ? dateSupply : null;
		request.IsPreOrder = cbReservation.isChecked();

		// The SeekBar is zero-based, so progress 0 sends one car and progress 2 sends three. The
		// car-count label follows the same rule.
		request.CarCount = sbCarCount.getProgress() + 1;
		// The wheel index is the passenger count, since its adapter starts at 0; a wheel left at 1
		// sends one passenger.
		request.PassengersCount = whPassCount.getCurrentItem();

		return request;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCostCalculate:
			costCalculateClick();
			break;
		case R.id.btnTimeSupply:
			timePicker.show();
			break;
		case R.id.btnAdditionally:
			onAdditionallyBtnClick((Button) v);
			break;
		case R.id.btnBack:
			uiHandler.post(finishRunnable);
			break;
		case R.id.btnShowOnMapAddressFrom:
			showOnMapAddressFromClick();
			break;
		case R.id.btnShowOnMapAddressTo:
			showOnMapAddressToClick(-1);
			break;
		case R.id.btnDateSupply:
			datePicker.show();
			break;
		case R.id.btnRemoveAddressTo:
			removeAddressTo();
			break;
		case R.id.btnAddAddressTo:
			addAddressTo();
			break;
		case R.id.btnCauseTaxi:
			// Uses the id already stored, so the main order button keeps whatever taxi was
			// selected last.
			causeTaxiClick(mSelectedTaxiId);
			break;
		case R.id.btnCarCount:
			onBtnCarCountClick(v);
			break;
		}
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if(menuVisible) {
			showGpsWaiting();
		} else {
			if (gpsDialog != null && gpsDialog.isShowing()) {
				gpsDialog.dismiss();
			}
		}
	}

	private void onBtnCarCountClick(View v) {
		// Toggles the panel through the button's selected state. The scroll waits 100 ms so that
		// the panel is laid out before the view scrolls to the bottom.
		boolean selected = !v.isSelected();
		v.setSelected(selected);
		if (selected) {
			layoutCarCount.setVisibility(View.VISIBLE);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ScrollView scrollMain = (ScrollView) findViewById(R.id.scrollMain);
					scrollMain.fullScroll(View.FOCUS_DOWN);
				}
			}, 100);
		} else {
			layoutCarCount.setVisibility(View.GONE);
		}
	}

	private void onAdditionallyBtnClick(Button btn) {
		// Expands or collapses the option panel and swaps the arrow icon to match; the short delay
		// again lets layout finish before scrolling.
		if (layoutTaxiOptions.getVisibility() == View.GONE) {
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_up, 0);
			layoutTaxiOptions.setVisibility(View.VISIBLE);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ScrollView scrollMain = (ScrollView) findViewById(R.id.scrollMain);
					scrollMain.smoothScrollTo(0, 50);
				}
			}, 100);
		} else {
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_down, 0);
			layoutTaxiOptions.setVisibility(View.GONE);
		}
	}

	private View findViewById(int id) {
		// Looks inside the inflated root, so it only works after onCreateView.
		return mRootView.findViewById(id);
	}

	/**
	 * Kept as the tag of each extra destination row; costCalculateClick, causeTaxiClick,
	 * makeOrder, the receiver and onActivityResult read a row's fields through it.
	 */
	private static class ViewHolder {
		public AutoCompleteTextView editAddressTo;
		public EditText editBuildingTo;
		public EditText editPorchTo;
		public ImageButton btnShowOnMapAddressTo;
		public Button btnMyAddressTo;
		public int position;
	}

	private void addAddressTo(final OrderRoutePoint orderRoutePoint) {
		// Adds an extra destination row prefilled from a route point. rowIndex is the row's
		// position at creation and is what the map button sends back.
		final int rowIndex = mLlAddressTo.getChildCount();
		View view = mLayoutInflater.inflate(R.layout.address_to, null);
		final ViewHolder holder = new ViewHolder();
		holder.position = rowIndex;
		holder.editAddressTo = (AutoCompleteTextView) view
				.findViewById(R.id.editAddressTo);
		holder.editBuildingTo = (EditText) view
				.findViewById(R.id.editBuildingTo);
		holder.editPorchTo = (EditText) view.findViewById(R.id.editPorchTo);
		holder.btnShowOnMapAddressTo = (ImageButton) view
				.findViewById(R.id.btnShowOnMapAddressTo);
		holder.btnShowOnMapAddressTo.setTag(rowIndex);
		holder.btnMyAddressTo = (Button) view.findViewById(R.id.btnMyAddressTo);

		DataBaseHelper dataBaseHelper = new DataBaseHelper(activityBase);
		final List<MyAddress> myAddresses = dataBaseHelper.getMyAddressList();
		dataBaseHelper.close();

		if (myAddresses.size() > 0) {
			holder.btnMyAddressTo.setVisibility(View.VISIBLE);
			final MyAddressAdapter adapter = new MyAddressAdapter(activityBase,
					R.layout.simple_dropdown_item_1line, myAddresses);
			holder.btnMyAddressTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activityBase.showListDialog("", adapter,
							new ActivityEx.OnItemClickDialogListener() {

								@Override
								public void onItemClick(BaseAdapter adapter,
										int position, long id, Object tag) {
									MyAddress myAddress = (MyAddress) tag;
									holder.editAddressTo
											.setText(StringUtils
													.defaultString(myAddress
															.getAddress()));
									holder.editBuildingTo
											.setText(StringUtils
													.defaultString(myAddress
															.getBuilding()));
									holder.editPorchTo.setText(StringUtils
											.defaultString(myAddress.getPorch()));									
								}
							});
				}
			});
		} else {
			holder.btnMyAddressTo.setVisibility(View.GONE);
		}

		// The text is set before the watcher is attached, so a prefilled object name is not given
		// the "*" marker and its building field stays enabled.
		holder.editAddressTo.setText(orderRoutePoint.StreetName);
		holder.editBuildingTo.setText(orderRoutePoint.House);
		holder.editPorchTo.setText(orderRoutePoint.Porch);

		holder.editAddressTo.setAdapter(sAdapter);

		// Same object marking as the main fields: a full object name gets "*" appended and
		// disables this row's building field.
		holder.editAddressTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				holder.editBuildingTo.setEnabled(!s.toString().endsWith("*"));
				for (StreetList streetList : mBuildObjectsLists) {
					if (streetList.Name.equalsIgnoreCase(s.toString())) {
						holder.editAddressTo.setText(streetList.Name + "*");
						break;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Each row recalculates the price on focus change and when a suggestion is picked, like
		// the main destination.
		holder.editAddressTo
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						costCalculateClick();
					}
				});
		holder.editAddressTo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						costCalculateClick();
					}
				});
		
		holder.btnShowOnMapAddressTo
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showOnMapAddressToClick(rowIndex);
					}
				});

		view.setTag(holder);

		mLlAddressTo.addView(view);

		// With at least one extra row, the remove button is shown.
		findViewById(R.id.btnRemoveAddressTo).setVisibility(View.VISIBLE);
	}

	private void addAddressTo() {
		// Adds an empty extra destination row with the same wiring as the prefilled version.
		final int rowIndex = mLlAddressTo.getChildCount();
		View view = mLayoutInflater.inflate(R.layout.address_to, null);
		final ViewHolder holder = new ViewHolder();
		holder.position = rowIndex;
		holder.editAddressTo = (AutoCompleteTextView) view
				.findViewById(R.id.editAddressTo);
		holder.editBuildingTo = (EditText) view
				.findViewById(R.id.editBuildingTo);
		holder.editPorchTo = (EditText) view.findViewById(R.id.editPorchTo);
		holder.btnShowOnMapAddressTo = (ImageButton) view
				.findViewById(R.id.btnShowOnMapAddressTo);
		holder.btnShowOnMapAddressTo.setTag(rowIndex);
		holder.btnMyAddressTo = (Button) view.findViewById(R.id.btnMyAddressTo);

		DataBaseHelper dataBaseHelper = new DataBaseHelper(activityBase);
		final List<MyAddress> myAddresses = dataBaseHelper.getMyAddressList();
		dataBaseHelper.close();

		if (myAddresses.size() > 0) {
			final MyAddressAdapter adapter = new MyAddressAdapter(activityBase,
					R.layout.simple_dropdown_item_1line, myAddresses);
			holder.btnMyAddressTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					activityBase.showListDialog("", adapter,
							new ActivityEx.OnItemClickDialogListener() {

								@Override
								public void onItemClick(BaseAdapter adapter,
										int position, long id, Object tag) {
									MyAddress myAddress = (MyAddress) tag;
									holder.editAddressTo
											.setText(StringUtils
													.defaultString(myAddress
															.getAddress()));
									holder.editBuildingTo
											.setText(StringUtils
													.defaultString(myAddress
															.getBuilding()));
									holder.editPorchTo.setText(StringUtils
											.defaultString(myAddress.getPorch()));
								}
							});
				}
			});
		} else {
			holder.btnMyAddressTo.setVisibility(View.GONE);
		}
		holder.editAddressTo.setAdapter(sAdapter);
		holder.editAddressTo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				holder.editBuildingTo.setEnabled(!s.toString().endsWith("*"));
				for (StreetList streetList : mBuildObjectsLists) {
					if (streetList.Name.equalsIgnoreCase(s.toString())) {
						holder.editAddressTo.setText(streetList.Name + "*");
						break;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		holder.editAddressTo
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						costCalculateClick();
					}
				});
		holder.editAddressTo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						costCalculateClick();
					}
				});

		holder.btnShowOnMapAddressTo
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showOnMapAddressToClick(rowIndex);
					}
				});

		view.setTag(holder);

		mLlAddressTo.addView(view);

		findViewById(R.id.btnRemoveAddressTo).setVisibility(View.VISIBLE);
	}

	private void removeAddressTo() {
		// Removes only the last row, so each remaining row's captured index still equals its
		// position. It hides the remove button when no rows remain and recalculates the price.
		int childCount = mLlAddressTo.getChildCount();
		if (childCount > 0) {
			mLlAddressTo.removeView(mLlAddressTo.getChildAt(childCount - 1));
			if (mLlAddressTo.getChildCount() == 0) {
				findViewById(R.id.btnRemoveAddressTo).setVisibility(View.GONE);
			}
			costCalculateClick();
		}
	}

	private boolean isSupportGoogleMap() {
		// Maps need both an installed Play Store and available Play services.
		return isGooglePlayInstalled() && isGooglePlayServicesAvailable();
	}

	private boolean isGooglePlayInstalled() {
		// The store counts as installed only when its package is found and its label is not
		// "Market"; the Play services status must also be SUCCESS.
		PackageManager pm = activityBase.getPackageManager();
		boolean playStoreInstalled = false;
		try {
			PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
			String label = (String) info.applicationInfo.loadLabel(pm);
			playStoreInstalled = (label != null && !label.equals("Market"));
		} catch (PackageManager.NameNotFoundException e) {
			playStoreInstalled = false;
		}
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityBase);
		if(!playStoreInstalled || statusCode != ConnectionResult.SUCCESS){
			return false;
		} else {
			return true;
		}
	}
	
	private boolean isGooglePlayServicesAvailable() {
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityBase);
		if (statusCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	/**
	 * Reverse geocoding through PlaceApi. The first result's route-and-number text is split on "_"
	 * into street and house, then matched by name, streets first and objects after.
	 */
	public class UpdateAdressFromOdessaTask extends AsyncTaskEx<LatLng, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(LatLng... params) {			
			return PlaceApi.geoCode(params[0].latitude, params[0].longitude, Client.getInstance().getLanguage());
		}
		
		@Override
		protected void onPostExecute(List<Address> result) {
			stopLocationDetecting();
			
			if (result != null && result.size()!=0) {
				String resultAddress = result.get(0).getRouteAndStreetNumber();		
				String[] addressParts = resultAddress.split("_");

				OrderRoutePoint orderRoutePoint = new OrderRoutePoint();
				orderRoutePoint.setStreetName(addressParts[0]);
				if(addressParts.length > 1)
					orderRoutePoint.setHouse(addressParts[1]);
				if (orderRoutePoint == null) {
					return;
				}
				for (StreetList streetList : mStreetLists) {
					if (streetList.Name.equalsIgnoreCase(orderRoutePoint.StreetName)) {
						editAddressFrom.setText(streetList.Name);
						editBuildingFrom.setText(orderRoutePoint.House);
						break;
					}
				}

				for (StreetList streetList : mBuildObjectsLists) {
					if (streetList.Name.equalsIgnoreCase(orderRoutePoint.StreetName)) {
						editAddressFrom.setText(streetList.Name);
						editBuildingFrom.setEnabled(false);
						return;
					}
				}
			}
		}
	}	
	
	/**
	 * Asks the order service for the address at the given coordinates and fills the pickup fields
	 * by matching the returned street or object id against the loaded lists. Location updates stop
	 * however the request ends.
	 */
	public class UpdateAdressTask extends
			AsyncTaskEx<LatLng, Void, Services.ResponseAddressByLocation> {

		@Override
		protected Services.ResponseAddressByLocation doInBackground(LatLng... params) {
			GetAddressByLocationRequest request = new GetAddressByLocationRequest();
			request.Latitude = params[0].latitude;
			request.Longitude = params[0].longitude;
			return Services.GetAddressByLocation(request);
		}

		@Override
		protected void onPostExecute(Services.ResponseAddressByLocation result) {
			stopLocationDetecting();
			if (result == null) {
				return;
			}
			OrderRoutePoint orderRoutePoint = result.Context;
			if (orderRoutePoint == null) {
				return;
			}
			if (orderRoutePoint.StreetId != null) {
				for (StreetList streetList : mStreetLists) {
					if (streetList.Id == orderRoutePoint.StreetId) {
						editAddressFrom.setText(streetList.Name);
						editBuildingFrom.setText(orderRoutePoint.House);
						break;
					}
				}
			}
			if (orderRoutePoint.ObjectId != null) {
				for (StreetList streetList : mBuildObjectsLists) {
					if (orderRoutePoint.ObjectId != null && streetList.Id == orderRoutePoint.ObjectId) {
						editAddressFrom.setText(streetList.Name);
						editBuildingFrom.setEnabled(false);
						break;
					}
				}
			}
		}
	}	

	private void showGpsWaiting() {
		// Runs only once the location client exists and a GPS address is still wanted; the flag is
		// cleared before connecting, so later visibility changes do not start a second lookup.
		if (mLocationClient != null && mIsNeedGpsAddress) {
			gpsDialog = new WaitGpsDialog(activityBase, manuallyEnterClick);
			mIsNeedGpsAddress = false;
			mLocationClient.connect();
			
			gpsDialog.setMessage(R.string.wait_determine_your_location);
			gpsDialog.show();
		}
	}
	
	/**
	 * Shared high-accuracy request; only the first fix it produces is used.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
		.setInterval(1000) // 1 сек.
		.setFastestInterval(16) // 16ms = 60fps
		.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		costCalculateClick();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		costCalculateClick();
	}	

	/**
	 * Implemented by the host activity: orderCost receives the price text, and enableCreateOrder
	 * turns the order button off and on around order creation.
	 */
	public interface OnActionListener {
		void orderCost(String orderCost);
		
		void enableCreateOrder(boolean enable);
	}	

}
