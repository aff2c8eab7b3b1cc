/*
 * Builds the main ordering screen, where a TabHost and a ViewPager are kept in step by
 * TabsAdapter: the order form is always page 0, and the map page is added only when
 * checkPlayServices() returns true. On start, while no client info is held, it asks the server
 * whether the selected service is active, and only then loads client info. That result stores the
 * currency and performers, fills the horizontal strip of taxi types, and may end the screen for a
 * banned client, offer an app update or reopen an unfinished order. The current taxi type is
 * pushed to both fragments. The fragments call back through selectCar, orderCost and
 * enableCreateOrder to drive the create-order button.
 */
package com.lanmenex.activity.newone.aktobe;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.fragments.CreateMapGoogleFragment;
import com.lanmenex.activity.newone.aktobe.fragments.CreateOrderFragment;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.model.Address;
import com.melmetec.client.Client;
import com.melmetec.services.Services;
import com.melmetec.services.Services.ResponseBoolean;
import com.melmetec.services.Services.ResponseClientInfo;
import com.melmetec.services.model.ClientInfo;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.TaxiCoordinateItem;
import com.melmetec.services.model.TaxiTypeModel;
import com.melmetec.services.model.TaxiTypePicturesEnum;
import com.melmetec.services.request.ClientInfoRequest;
import com.melmetec.services.request.IdRequest;
import com.melmetec.sql.HelperFactory;

import garin.artemiy.quickaction.library.QuickAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Главная активность<br/>
 * Содержит:<br/>
 * - фрагмент "Создание заказа"<br/>
 * - фрагмент "Из карты"<br/>
 * <br/>
 * 
 */
public class MainScreenActivity extends ActivityBase implements
		View.OnClickListener,
		CreateMapGoogleFragment.OnActionListener, CreateOrderFragment.OnActionListener {
	/**
	 * Кол-во поддерживаемых табов
	 */
	private final static int MAX_TABS = 2;

	private TabHost mTabHost;
	private ViewPager mViewPager;
	/**
	 * Pages and tabs share one index order, so page 0 is always the order form and page 1, when
	 * present, is the map.
	 */
	private TabsAdapter mTabsAdapter;

	/**
	 * Scroll container wrapping vTaxiTypes, moved by the previous/next buttons and by
	 * scrollToTaxiType.
	 */
	private HorizontalScrollView mTaxiTypeScroll;

	/**
	 * Информация о клиенте
	 */
	private ClientInfo clientInfo;

	/**
	 * Виды
	 */
	private Button btnCreateOrder;

	/**
	 * Фрагменты
	 */
	private CreateMapGoogleFragment mCreateMapGoogleFragment;
	private CreateOrderFragment mCreateOrderFragment;

	private LinearLayout vTaxiTypes;
	/**
	 * The first type of the loaded list until the user taps another tile; tiles are compared with
	 * it by TaxiType to decide which one is highlighted.
	 */
	private TaxiTypeModel mCurrentTaxiType;
	private LayoutInflater mInflater;
	/**
	 * Null means no particular car is chosen, so the button offers any free car; set only by
	 * selectCar for a car that is not busy.
	 */
	private Integer mSelectedTaxiId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_main);

		/** Запускаем сервис загрузки */
		startService(new Intent(this, DownloaderService.class));

		// Used to inflate both tab indicators and every taxi-type tile and popup.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		this.btnCreateOrder = (Button) findViewById(R.id.btnCreateOrder);
		this.vTaxiTypes = (LinearLayout) findViewById(R.id.vTaxiTypes);
		this.mTaxiTypeScroll = (HorizontalScrollView) findViewById(R.id.hsTaxiTypes);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mTabHost.setup();

		// The constructor registers the adapter with the pager and as listener on both the pager
		// and the tab host, so the views must be looked up first.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		this.mCreateOrderFragment = new CreateOrderFragment();

		// Added first so the order form gets index 0, which the btnCreateOrder handler switches
		// to.
		mTabsAdapter.addTab(mTabHost.newTabSpec("1").setIndicator(
				this.addTabCreateInfoView(getString(R.string.tab_create_info))), mCreateOrderFragment);

		try {
			if (checkPlayServices()) {
				// When the check fails, no map page is created and this field stays null, which
				// every null check on it below relies on. Selecting page 1 sets the tab host's
				// current tab, and onTabChanged then moves the pager.
				this.mCreateMapGoogleFragment = new CreateMapGoogleFragment();
				mTabsAdapter.addTab(mTabHost.newTabSpec("2").setIndicator(
						this.addTabFromMapView(getString(R.string.tab_create_from_map))), mCreateMapGoogleFragment);

				// переключаемся на вкладку карты
				this.mTabsAdapter.onPageSelected(1);
			}
		} catch (Exception e) {
		};
	}

	@Override
	protected void onStart() {
		super.onStart();

		// clientInfo is set only by a successful GetClientInfoTask, so once it is loaded, later
		// starts skip both server requests.
		if (this.clientInfo == null) {
			// First step of the chain: service check, then client info load in its onPostExecute.
			new IsServiceAvailableTask().execute(mClientPreferences.SelectedServiceId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// Checked on every resume; with no stored phone number the user is sent to the splash
		// screen and this activity is closed.
		if(StringUtils.isBlank(Client.getInstance().getPhoneNumber())){
			this.startActivity(new Intent(this, SplashActivity.class));
			this.finish();
		}
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.previous:
			// fullScroll jumps to the very start or end of the taxi-type strip rather than by one
			// tile.
			this.mTaxiTypeScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainScreenActivity.this.mTaxiTypeScroll.fullScroll(View.FOCUS_LEFT);
				}
			}, 100);
			break;

		case R.id.next:
			this.mTaxiTypeScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainScreenActivity.this.mTaxiTypeScroll.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100);
			break;

		case R.id.btnCreateOrder:

			// While the map page is visible the button only brings the order form into view; the
			// order is requested only from the order form page.
			if (mCreateMapGoogleFragment != null && mCreateMapGoogleFragment.isMenuVisible()) {
				mViewPager.setCurrentItem(0, true);
			} else if (mCreateOrderFragment != null) {				
				// Passes null when no car is chosen from the map.
				this.mCreateOrderFragment.causeTaxiClick(this.mSelectedTaxiId);
			}

			break;
		case R.id.btnSettings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.lblHistory:
			startActivity(new Intent(this, HistoryActivity.class));
			break;
		}
	}

	/**
	 * Resets the label to the plain "any free" text, without a cost, and drops the chosen car.
	 */
	public void removeSelectedMarker() {
		this.btnCreateOrder.setText(R.string.get_any_free);
		this.mSelectedTaxiId = null;
	}

	@Override
	public void selectCar(TaxiCoordinateItem taxi) {

		// Tapping a busy car clears any earlier choice instead of selecting it.
		if (taxi.IsBusy) {
			this.removeSelectedMarker();
		} else {
			this.mSelectedTaxiId = taxi.TaxiId;
			this.btnCreateOrder.setText(R.string.get_selected_car);

			if (this.mCreateOrderFragment != null) {
				// Asks the order form to work out the cost for the new choice; orderCost is the
				// callback that shows a cost on the button.
				this.mCreateOrderFragment.costCalculateClick();
			}
		}
	}

	@Override
	public void orderCost(String cost) {
		// The label wording follows whether a particular car is chosen; the currency comes from
		// preferences.
		if (this.mSelectedTaxiId == null) {
			this.btnCreateOrder.setText(getString(R.string.get_any_free_cost, this.mClientPreferences.Currency(), cost));
		} else {
			this.btnCreateOrder.setText(getString(R.string.get_selected_car_cost, this.mClientPreferences.Currency(), cost));
		}
	}

	@Override
	public void enableCreateOrder(boolean state) {
		this.btnCreateOrder.setEnabled(state);
	}

	/**
	 * Заполняем уровень виды машин
	 * 
	 * @param list
	 */
	private void fillTaxiTypes(@NonNull List<TaxiTypeModel> list) {

		// A null or empty list leaves the existing strip and current type untouched.
		if (list == null || list.size() < 1) {
			return;
		}

		// The strip is rebuilt from scratch on each call.
		vTaxiTypes.removeAllViews();

		// The first type becomes current and is pushed to the fragments before any tile is built,
		// so the loop can highlight it.
		setCurrentTaxiType(list.get(0));

		for (final TaxiTypeModel it : list) {

			final RelativeLayout taxiTypeView = (RelativeLayout) this.mInflater.inflate(R.layout.taxi_type_item, null);

			// если выбранный тип такси
			if (it.TaxiType == this.mCurrentTaxiType.TaxiType) {
				taxiTypeView.setBackgroundResource(R.drawable.bg_post_locate_instructions);
			}

			final ImageView imgTaxiIcon = (ImageView) taxiTypeView.findViewById(R.id.imgTaxiIcon);
			TextView tvTaxiName = (TextView) taxiTypeView.findViewById(R.id.tvTaxiName);
			tvTaxiName.setText(it.Name);
			// The model is stored as the tag so scrollToTaxiType can find this tile with
			// findViewWithTag.
			taxiTypeView.setTag(it);

			RelativeLayout taxiTypeInfoView = (RelativeLayout) this.mInflater.inflate(R.layout.taxi_type_info_item, null);

			TextView tvTaxiInfoName = (TextView) taxiTypeInfoView.findViewById(R.id.tvTaxiName);
			final ImageView imgTaxiInfoIcon = (ImageView) taxiTypeInfoView.findViewById(R.id.imgTaxiIcon);
			TextView tvTaxiMaxPassCount = (TextView) taxiTypeInfoView.findViewById(R.id.tvTaxiMaxPassCount);
			tvTaxiInfoName.setText(it.Name);
			// Each type also gets a detail view shown in a popup when its tile is tapped.
			tvTaxiMaxPassCount.setText(getString(R.string.max_pass_count, it.MaxPassengers));

			// Tariff rows use the currency saved in preferences; GetClientInfoTask saves it before
			// calling this method.
			if (it.TariffInfo != null) {

				TextView tvStartPrice = (TextView) taxiTypeInfoView.findViewById(R.id.tvStartPrice);
				TextView tvPriceKm = (TextView) taxiTypeInfoView.findViewById(R.id.tvPriceKm);
				TextView tvPriceMin = (TextView) taxiTypeInfoView.findViewById(R.id.tvPriceMin);
				TextView tvPriceMinWait = (TextView) taxiTypeInfoView.findViewById(R.id.tvPriceMinWait);

				tvStartPrice.setText(getString(R.string.start_price, this.mClientPreferences.Currency(), it.TariffInfo.StartPrice));
				tvPriceKm.setText(getString(R.string.price_km, this.mClientPreferences.Currency(), it.TariffInfo.PriceKm));
				tvPriceMin.setText(getString(R.string.price_min, this.mClientPreferences.Currency(), it.TariffInfo.PriceMin));
				tvPriceMinWait.setText(getString(R.string.price_min_wait, this.mClientPreferences.Currency(), it.TariffInfo.PriceWaitMin));
			} else {
				// Without tariff data the whole tariff block is hidden rather than left blank.
				View vTariffInfo = taxiTypeInfoView.findViewById(R.id.vTariffInfo);
				vTariffInfo.setVisibility(View.GONE);
			}

			// One popup is made per tile and reused on every tap of that tile.
			final QuickAction quickAction = new QuickAction(this, R.style.PopupAnimation, taxiTypeInfoView, taxiTypeInfoView);

			taxiTypeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					/*
					 * Если выбираем другой тип такси, то обнуляем фон
					 * остальных видов
					 */
					if (it.TaxiType != MainScreenActivity.this.mCurrentTaxiType.TaxiType) {
						// Clearing every tile before highlighting the tapped one keeps exactly one
						// tile highlighted.
						for (int i = 0; i < MainScreenActivity.this.vTaxiTypes.getChildCount(); i++) {
							MainScreenActivity.this.vTaxiTypes.getChildAt(i).setBackgroundResource(R.color.transparent_color);
						}

						taxiTypeView.setBackgroundResource(R.drawable.bg_post_locate_instructions);

						// перемещаем текщий вид в видимую часть
						MainScreenActivity.this.scrollToTaxiType(it);
						// устанавливаем текущий вид
						setCurrentTaxiType(it);
					}

					// The popup icon is set on each tap; tapping the already current type still
					// shows the popup.
					MainScreenActivity.this.setTaxiViewIcon(imgTaxiInfoIcon, it);

					quickAction.show(MainScreenActivity.this.mViewPager);
				}
			});

			this.setTaxiViewIcon(imgTaxiIcon, it);

			vTaxiTypes.addView(taxiTypeView);
		}
	}

	/**
	 * Устанавливаем текущий вид такси
	 * 
	 * @param it
	 */
	private void setCurrentTaxiType(TaxiTypeModel it) {
		// Only fragments that exist receive the type; the map fragment is skipped when no map page
		// was added.
		this.mCurrentTaxiType = it;

		if (this.mCreateMapGoogleFragment != null) {
			this.mCreateMapGoogleFragment.setTaxiType(this.mCurrentTaxiType);
		}

		if (this.mCreateOrderFragment != null) {
			this.mCreateOrderFragment.setTaxiType(this.mCurrentTaxiType);
		}
	}

	/**
	 * Перемещаем текщий вид в видимую часть
	 * 
	 * @param taxiType
	 */
	private void scrollToTaxiType(final TaxiTypeModel taxiType) {
		// Posted to the scroll view's queue, so child widths are read when the runnable runs, not
		// when the tile is tapped.
		this.mTaxiTypeScroll.post(new Runnable() {
			@Override
			public void run() {
				View viewWithTag = MainScreenActivity.this.vTaxiTypes.findViewWithTag(taxiType);
				int width = 0;

				// Sums the widths of the tiles before the target; for widths 120, 150 and 130 with
				// the target third, the scroll offset is 270. If no tile carries the tag, all
				// widths are summed and the strip scrolls to its end.
				int count = MainScreenActivity.this.vTaxiTypes.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = MainScreenActivity.this.vTaxiTypes.getChildAt(i);
					if (child == viewWithTag) {
						break;
					}
					width += child.getWidth();
				}
				MainScreenActivity.this.mTaxiTypeScroll.smoothScrollTo(width, 0);
			}
		});
	}

	/**
	 * Устанавливаем изображение вида машины
	 * 
	 * @param img
	 * @param it
	 */
	private void setTaxiViewIcon(ImageView img, TaxiTypeModel it) {
		// Any picture value not listed below gets the generic taxi icon.
		switch (TaxiTypePicturesEnum.valueOfInteger(it.PictureId)) {
		case Economy:
			img.setImageResource(R.drawable.ic_taxi_econom);
			break;
		case Comfort:
			img.setImageResource(R.drawable.ic_taxi_comfort);
			break;
		case CargoTaxi:
			img.setImageResource(R.drawable.ic_taxi_cargo);
			break;
		case MicroBus:
			img.setImageResource(R.drawable.ic_taxi_microbus);
			break;
		case Business:
			img.setImageResource(R.drawable.ic_taxi_business);
			break;
		case Premium:
			img.setImageResource(R.drawable.ic_taxi_vip);
			break;
		default:
			img.setImageResource(R.drawable.ic_taxi_any);
			break;
		}
	}

	/**
	 * A null order is ignored; otherwise it is passed to the order screen under the extra key
	 * "OrderInfoExtras".
	 */
	public void repairOrder(OrderInfo info) {
		if (info != null) {
			Intent intent = new Intent(this, OrderExecuteActivity.class);
			intent.putExtra("OrderInfoExtras", info);
			startActivity(intent);
		}
	}

	// ========================================================
	/**
	 * Вкладка "Из карты"
	 * 
	 * @param text
	 * @return
	 */
	private View addTabFromMapView(String text) {
		// Custom indicator view for the map tab, titled with the given text.
		View view = this.mInflater.inflate(R.layout.tab_from_map, null);
		TextView title = (TextView) view.findViewById(R.id.txtTitle);
		title.setText(text);
		return view;
	}

	/**
	 * Вкладка "Создание заказа"
	 * 
	 * @param text
	 * @return
	 */
	private View addTabCreateInfoView(String text) {
		// Custom indicator view for the order form tab, titled with the given text.
		View view = this.mInflater.inflate(R.layout.tab_create_info, null);
		TextView title = (TextView) view.findViewById(R.id.txtTitle);
		title.setText(text);
		return view;
	}

	// ========================================================

	public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		/**
		 * Fragments in page order; each index is also the index of the matching tab.
		 */
		private final ArrayList<Fragment> mTabs = new ArrayList<Fragment>();

		/**
		 * TabHost requires content for every tab, so each tab gets an empty view while the real
		 * content lives in the pager.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			// Pages are managed by the activity's support FragmentManager.
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Fragment fragment) {

			// At most MAX_TABS (2) tabs are kept; a third addTab call is silently dropped.
			if (mTabs.size() == MAX_TABS)
				return;

			// Tab and fragment are appended together, keeping tab index and page index equal.
			tabSpec.setContent(new DummyTabFactory(mContext));
			mTabHost.addTab(tabSpec);
			mTabs.add(fragment);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same fragment instances the activity holds, so its fields refer to the
			// pages actually shown.
			return mTabs.get(position);
		}

		/**
		 * Меняем страницу по нажатию на вкладку
		 */
		@Override
		public void onTabChanged(String tabId) {
			// The tab id is ignored; the position comes from the tab host.
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Меняем вкладку
		 */
		@Override
		public void onPageSelected(int position) {
			// Устанавливаем выбранный таб
			TabWidget widget = mTabHost.getTabWidget();
			// Blocks focus from moving into the tab widget's children while the current tab
			// changes, then restores the earlier focus setting.
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// This fires onTabChanged, which sets the pager to the same position.
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	class GetClientInfoTask extends AsyncTaskEx<Address, Void, ResponseClientInfo> {
		@Override
		public void onPreExecute() {
			// Shown during the request and dismissed by hideAlertDialog in onPostExecute.
			MainScreenActivity.this.showLoadingDialog(R.string.wait);
		}

		@Override
		public ResponseClientInfo doInBackground(Address... params) {
			// The request carries the company logo hash code stored in preferences.
			return Services.ClientInfo(new ClientInfoRequest(mClientPreferences.CompanyLogoHashCode()));
		}

		@Override
		public void onPostExecute(ResponseClientInfo result) {

			hideAlertDialog();

			// A null result means no answer; isOnline chooses between a server error message and a
			// connection error message.
			if (result == null) {
				if (isOnline()) {
					showInfoDialog(R.string.services_connection_error);
				} else {
					showInfoDialog(R.string.connection_error);
				}
			} else {
				// A failed check shows a service fault and stores nothing, so the next onStart
				// runs the whole chain again.
				if (!result.Check("ClientInfo")) {
					showInfoDialog(R.string.services_fault);
				} else {
					// From here on onStart no longer starts the server requests.
					MainScreenActivity.this.clientInfo = result.Context;

					Client.getInstance().setClientInfo(clientInfo);
					if (clientInfo.PerfList != null) {
						try {
							// Performers are stored for the current city; a database error is
							// rethrown unchecked.
							HelperFactory.getHelper().getPerformersDao().addPerformer(clientInfo.PerfList, mClientPreferences.CurrentCity());
						} catch (SQLException e) {
							throw new RuntimeException(e);
						}
					}
					// Saved before fillTaxiTypes, which formats tariff prices with this currency.
					mClientPreferences.Currency(clientInfo.Currency);

					fillTaxiTypes(clientInfo.TaxiTypeList);

					/** если забанин выходим приложения */
					if (clientInfo.IsBanned) {
						// A banned client sees the reason and the activity closes once the dialog
						// is dismissed; return skips the update prompt and order restoring, though
						// the taxi types are already filled.
						showInfoDialog(getString(R.string.you_are_banned) + " " + StringUtils.defaultString(clientInfo.BannedDescription), new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
						return;
					}

					/** После всех действий нужно восстановить заказ */
					Runnable continueRunnable = new Runnable() {
						@Override
						public void run() {
							// Reopens an unfinished order sent by the server, if any.
							if (MainScreenActivity.this.clientInfo.OrderInfo != null) {
								repairOrder(MainScreenActivity.this.clientInfo.OrderInfo);
							}

						}
					};

					// A server version above the installed APK version prompts for an update; the
					// prompt gets both the store-opening runnable and continueRunnable, while an
					// up-to-date app runs continueRunnable at once.
					if (clientInfo.version > MyApp.getInstance().getApkVersion()) {
						showQuestionDialog(R.string.new_apk_version_msg, new Runnable() {
							@Override
							public void run() {
								final String appName = getPackageName();// your
																		// package
																		// name
								try {
									// Tries the market: link first and falls back to the web store
									// page when no app can handle it.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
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

	/**
	 * Проверяет, активен ли сервис
	 */
	private class IsServiceAvailableTask extends AsyncTaskEx<Integer, Void, ResponseBoolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ResponseBoolean doInBackground(Integer... params) {
			// params[0] is the selected service id read from preferences in onStart.
			return Services.IsServiceActive(new IdRequest(params[0]));
		}

		@Override
		protected void onPostExecute(ResponseBoolean result) {

			// A null result or null flag does nothing: no dialog and no client info load.
			if (result != null && result.Context != null) {
				if (!result.Context) {
					// An inactive service sends the user to settings and closes this screen.
					showInfoDialog(R.string.service_not_active, new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(MainScreenActivity.this, SettingsActivity.class));
							finish();
						}
					});
				} else {
					// Client info is loaded only if it is still absent.
					if (clientInfo == null) {
						new GetClientInfoTask().execute();
					}
				}
			}
		}
	}
}
