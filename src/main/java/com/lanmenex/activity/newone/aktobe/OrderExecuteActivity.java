/*
 * Follows one running taxi order on screen. An info tab, plus a map tab when Play services are
 * available, is paged through a ViewPager that TabsAdapter keeps in step with a TabHost. On a
 * fresh start the order is written to the local history table and an OrderExecuter is started and
 * stored on the Client singleton; after recreation that executer is reused. While the screen is
 * resumed, a broadcast receiver takes each status, switches between the waiting spinner and the
 * order info, passes the status to the fragments, and on cancel or completion closes the order and
 * leads to the main screen or rating. Cancelling goes through CancelOrderTask.
 */
package com.lanmenex.activity.newone.aktobe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.fragments.ExecuteMapGoogleFragment;
import com.lanmenex.activity.newone.aktobe.fragments.OrderExecuteFragment;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.StringUtils;
import com.melmetec.client.Client;
import com.melmetec.client.OrderExecuter;
import com.melmetec.greendao.HistoryAddress;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.Services;
import com.melmetec.services.model.ClientInfo;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderStatus;
import com.melmetec.services.model.OrderStatusEnum;
import com.melmetec.services.request.CancelOrderRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class OrderExecuteActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Upper bound on pages that TabsAdapter.addTab accepts; any further call returns without
     * adding.
     */
    private static final int MAX_TABS = 2;
    /**
     * Formats DateSupply for the extend-order question as hour:minute, weekday, day and month in
     * the default locale.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm EE, dd MMM");
    private LayoutInflater mInflater;
    private TabHost mTabHost;
    private View vOrderInfo;
    private View vWaitTaxi;
    private Button btnCancelOrder;
    private ImageView imgRotateProgress;
    private Animation myRotation;
    /**
     * Order handed over by the launching intent under "OrderInfoExtras"; when it is null, onCreate
     * neither writes history nor starts an executer.
     */
    private OrderInfo mOrderInfo;
    /**
     * Latest known status, read from the executer in onResume and replaced by each broadcast;
     * while it is null, onBackPressed leaves without asking.
     */
    private OrderStatus statusOrder;
    private OrderExecuteFragment mOrderExecuteFragment;
    private ExecuteMapGoogleFragment mExecuteMapGoogleFragment;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private boolean needSaveToHistory = true;
    private StatusOrderReceiver receiver;
    /**
     * Set once the order is canceled or executed, or a cancel request succeeded; then the cancel
     * button and Back leave the screen instead of asking to cancel.
     */
    private boolean orderClose;
    private OrderExecuter executer;
    /**
     * needShowExtendQuestion gates the extend dialog; showExtendQuestion records that it was
     * shown, so repeated statuses don't reopen it and onResume can show it again.
     */
    private boolean needShowExtendQuestion;
    private boolean showExtendQuestion;
    /**
     * Id of the history row written in onCreate, carried through saved state; 0 when no row was
     * written, which skips the history update and the rating screen.
     */
    private long mHistoryAddressId;
    /**
     * Makes the executed-order dialog and rating open once even if the final status is broadcast
     * again.
     */
    private boolean isRate;
    private ClientInfo clientInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_order_execute);
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfoExtras");
        myRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        mInflater = LayoutInflater.from(this);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        vWaitTaxi = findViewById(R.id.vWaitTaxi);
        vOrderInfo = findViewById(R.id.vOrderInfo);
        imgRotateProgress = (ImageView) findViewById(R.id.imgRotateProgress);
        // The spinner starts turning before any status arrives; the receiver stops it once a car
        // is known.
        imgRotateProgress.startAnimation(myRotation);

        btnCancelOrder = (Button) findViewById(R.id.btnCancelOrder);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabHost.setup();
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mOrderExecuteFragment = new OrderExecuteFragment();
        mOrderExecuteFragment.setOrder(mOrderInfo);
        mTabsAdapter.addTab(mTabHost.newTabSpec("1").setIndicator(addTabCreateInfoView(getString(R.string.tab_execute_info))), mOrderExecuteFragment);
        // The map tab is added only when checkPlayServices returns true; otherwise
        // mExecuteMapGoogleFragment stays null, which the receiver checks before using it.
        if (checkPlayServices()) {
            mExecuteMapGoogleFragment = new ExecuteMapGoogleFragment();
            mTabsAdapter.addTab(mTabHost.newTabSpec("2").setIndicator(addTabFromMapView(getString(R.string.tab_execute_map))), mExecuteMapGoogleFragment);
        }

        // On recreation the history row and executer already exist, so the id comes from the
        // bundle and the executer from the Client singleton, avoiding a second row.
        if (savedInstanceState != null) {
            mHistoryAddressId = savedInstanceState.getLong("HistoryAddressId");
            executer = Client.getInstance().getExecuter();
        } else if (mOrderInfo != null && mOrderInfo.Id != 0) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
            HistoryAddress historyAddress = new HistoryAddress();
            historyAddress.setAllInfo(mOrderInfo.toJSON());
            historyAddress.setDateCreate(new Date());
            historyAddress.setFavorite(false);
            historyAddress.setClosed(false);
            historyAddress.setRate(false);
            historyAddress.setPhone(Client.getInstance().getPhoneNumber());
            mHistoryAddressId = dataBaseHelper.addHistoryAddress(historyAddress);
            dataBaseHelper.close();
        }
        // Covers a fresh start and a recreation where the singleton no longer holds an executer;
        // the new one is published on Client so later recreations find it.
        if (executer == null && mOrderInfo != null) {
            executer = new OrderExecuter(this);
            executer.startExecute(mOrderInfo.Id);
            Client.getInstance().setExecuter(executer);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the history row id so the cancel and rating steps can still reach the row after
        // recreation.
        outState.putLong("HistoryAddressId", mHistoryAddressId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an executer there is no order to follow, so an error dialog is shown and
        // finishRunnable runs.
        if (executer == null) {
            showInfoDialog(R.string.internal_error, finishRunnable);
        } else {
            // Registered here and unregistered in onPause, so statuses reach this screen only
            // while it is in front.
            registerReceiver();
            executer.setNotifyEnable(false);
            if (executer.isTaxiNotFound()) {
                showTaxiNotFoundDialog();
            }
            // Catches up on a status that arrived while paused, since no receiver was listening
            // then.
            statusOrder = executer.getLastStatusOrder();
            if (needShowExtendQuestion) {
                if (showExtendQuestion) {
                    showExtendQuestionDialog();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Notifications come back on only while the order is still active; e.g. DrivenCustomer
        // turns them on, OrderExecuted leaves them off.
        if (executer != null && executer.isExecute() && statusOrder != null && statusOrder.Status != null
                && statusOrder.Status != OrderStatusEnum.OrderCanceled && statusOrder.Status != OrderStatusEnum.OrderExecuted) {
            executer.setNotifyEnable(true);
        }
        hideAlertDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelOrder:
                // Once closed, the button reads "to main" (set by the receiver) and just leaves.
                if (orderClose) {
                    onBackPressed();
                } else {
                    new CancelOrderTask().execute(mOrderInfo.Id);
                }
                break;
            default:
                // Any other view reporting clicks here opens the chat for this order.
                startActivity(new Intent(this, ChatActivity.class).putExtra("OrderIdExtras", mOrderInfo.Id));
        }
    }

    @Override
    public void onBackPressed() {
        if (executer != null) {
            executer.setNotifyEnable(false);
        }
        // No status known yet: leave without a question.
        if (statusOrder == null) {
            super.onBackPressed();
            return;
        }
        // For an active order Back asks first, with close-order wording for DrivenCustomer; Yes
        // starts CancelOrderTask, whose success sets orderClose and calls this again, which then
        // takes the plain path.
        if (!orderClose && (statusOrder.Status != OrderStatusEnum.OrderCanceled && statusOrder.Status != OrderStatusEnum.OrderExecuted)) {
            showQuestionDialog(getString(statusOrder.Status == OrderStatusEnum.DrivenCustomer ? R.string.close_order_question : R.string.cancel_order_question),
                    new Runnable() {
                        @Override
                        public void run() {
                            new CancelOrderTask().execute(mOrderInfo.Id);
                        }
                    }, null, getString(R.string.yes), getString(R.string.no), 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Notifications are switched off when the screen is destroyed.
        if (executer != null) {
            executer.setNotifyEnable(false);
        }
        super.onDestroy();
    }

    private void registerReceiver() {
        receiver = new StatusOrderReceiver();
        // Same action string that OrderExecuteService broadcasts its statuses under.
        registerReceiver(receiver, new IntentFilter("StatusOrderReceiverName"));
    }

    /**
     * One broadcast may carry a status, a taxi-not-found flag and a close-dialog flag; each part
     * is handled on its own.
     */
    private class StatusOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            OrderStatus status = intent.getParcelableExtra("StatusOrderExtras");
            if (status != null) {
                // Sound only on a real change into WentToCustomer, WaitingCustomer or
                // OrderCanceled; the first status after resume, while statusOrder is null, stays
                // silent.
                if (statusOrder != null && statusOrder.Status != status.Status
                        && (status.Status == OrderStatusEnum.WentToCustomer || status.Status == OrderStatusEnum.WaitingCustomer || status.Status == OrderStatusEnum.OrderCanceled)) {
                    playDefaultRington();
                }
                statusOrder = status;
                // NewOrder with a blank car model means no car is assigned yet; views are swapped
                // only when visibility differs, so the animation isn't restarted on every
                // broadcast.
                if (statusOrder.Status == OrderStatusEnum.NewOrder && StringUtils.isBlank(status.CarModel)) {
                    if (vWaitTaxi.getVisibility() == View.GONE) {
                        vOrderInfo.setVisibility(View.GONE);
                        imgRotateProgress.startAnimation(myRotation);
                        vWaitTaxi.setVisibility(View.VISIBLE);
                    }
                } else if (statusOrder.Status != OrderStatusEnum.OrderCanceled && vWaitTaxi.getVisibility() == View.VISIBLE) {
                    vOrderInfo.setVisibility(View.VISIBLE);
                    imgRotateProgress.clearAnimation();
                    vWaitTaxi.setVisibility(View.GONE);
                }
                if (mOrderExecuteFragment != null) {
                    mOrderExecuteFragment.updateUI(status);
                }
                if (mExecuteMapGoogleFragment != null) {
                    mExecuteMapGoogleFragment.setStatusOrder(status);
                }
                // The extend question is shown at most once while NewOrder or WentToCustomer with
                // a positive price; any other status resets the flag.
                if (((status.Status == OrderStatusEnum.NewOrder || status.Status == OrderStatusEnum.WentToCustomer) && (needShowExtendQuestion) && statusOrder.Price > 0f)) {
                    if (!showExtendQuestion) {
                        showExtendQuestionDialog();
                    }
                } else {
                    showExtendQuestion = false;
                }
                // Relies on status ids being ordered: from WaitingCustomer on, cancel is no longer
                // offered, and the button is never shown again here.
                if (status.Status.getId() >= OrderStatusEnum.WaitingCustomer.getId()) {
                    btnCancelOrder.setVisibility(View.GONE);
                }
                if (statusOrder.Status == OrderStatusEnum.OrderCanceled || statusOrder.Status == OrderStatusEnum.OrderExecuted) {
                    // Only a canceled order marks its history row closed, and only when a row id
                    // exists.
                    if (statusOrder.Status == OrderStatusEnum.OrderCanceled && mHistoryAddressId > 0) {
                        DataBaseHelper dataBaseHelper = new DataBaseHelper(OrderExecuteActivity.this);
                        HistoryAddress historyAddress = dataBaseHelper.getHistoryAddress(mHistoryAddressId);
                        historyAddress.setClosed(true);
                        dataBaseHelper.updateHistoryAddress(historyAddress);
                        dataBaseHelper.close();
                    }
                    // Together with orderClose this turns the cancel button into a way back to the
                    // main screen.
                    btnCancelOrder.setText(R.string.to_main_windows);
                    orderClose = true;
                    if (status.Status == OrderStatusEnum.OrderExecuted) {
                        if (!isRate) {
                            isRate = true;
                            final Runnable openRating = new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(OrderExecuteActivity.this, MainScreenActivity.class));
                                    goToRate(mOrderInfo);
                                }
                            };
                            showInfoDialog(getString(R.string.eOrderExecuted), openRating);
                        }
                    } else if (status.Status == OrderStatusEnum.OrderCanceled && (alertDialog == null || !alertDialog.isShowing())) {
                            showInfoDialog(R.string.order_canceled_by_dispatcher, new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(OrderExecuteActivity.this, MainScreenActivity.class));
                                    finish();
                                }
                          });
                    }
                }
            }
            // A taxi-not-found flag asks whether to keep searching, with a sound.
            boolean taxiNotFound = intent.getBooleanExtra("TaxiNotFoundExtras", false);
            if (taxiNotFound) {
                showTaxiNotFoundDialog();
                playDefaultRington();
            }
            boolean taxiNotFoundCloseDialog = intent.getBooleanExtra("TaxiNotFoundCloseDialogExtras", false);
            if (taxiNotFoundCloseDialog) {
                hideAlertDialog();
            }
        }

    }

    private void showExtendQuestionDialog() {
        // The flag is set before showing so the receiver won't reopen it. Confirm has no action;
        // Cancel runs onBackPressed, which asks the cancel question again. The text carries color
        // and model, price and supply time, or empty when DateSupply is null.
        showExtendQuestion = true;
        showQuestionDialog(
                getString(R.string.extend_order_question_format, StringUtils.defaultString(statusOrder.Color + " " + statusOrder.CarModel),
                        String.valueOf(statusOrder.Price), statusOrder.DateSupply != null ? sdf.format(statusOrder.DateSupply) : ""), null, new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, getString(R.string.confirm_order), getString(R.string.cancel_order), 0);
    }

    /**
     * Yes keeps the executer searching; No cancels the order.
     */
    public void showTaxiNotFoundDialog() {
        showQuestionDialog(getString(R.string.long_time_taxi_not_found_question), new Runnable() {
            @Override
            public void run() {
                executer.continueTaxiSearch();
            }
        }, new Runnable() {
            @Override
            public void run() {
                new CancelOrderTask().execute(mOrderInfo.Id);
            }
        }, getString(R.string.yes), getString(R.string.no), 0);
    }

    /**
     * Sends the cancel request off the main thread; any non-null response counts as success.
     */
    private class CancelOrderTask extends AsyncTaskEx<Integer, Void, Services.ResponseEmpty> {
        @Override
        protected Services.ResponseEmpty doInBackground(Integer... orderIds) {
            return Services.CancelOrder(new CancelOrderRequest(orderIds[0]));
        }

        @Override
        protected void onPostExecute(Services.ResponseEmpty responseEmpty) {
            super.onPostExecute(responseEmpty);
            // On a null response nothing changes: the order stays open and the button keeps its
            // role.
            if (responseEmpty != null) {
                orderClose = true;
                executer.stopExecute();
                // With orderClose already true, onBackPressed skips the question and leaves.
                onBackPressed();
            }
        }
    }

    /**
     * Opens rating only when a history row exists, then runs finishRunnable in every case.
     */
    private void goToRate(OrderInfo order) {
        if (mHistoryAddressId > 0) {
            Intent it = new Intent(this, RatingActivity.class);
            it.putExtra("OrderHistoryExtras", mHistoryAddressId);
            startActivity(it);
        }
        finishRunnable.run();
    }

    /**
     * Plays the device's default notification sound once.
     */
    private void playDefaultRington() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(this, notification);
        r.play();
    }

    /**
     * Builds the map tab's indicator from its own layout with the given title.
     */
    private View addTabFromMapView(String text) {
        View v = mInflater.inflate(R.layout.tab_from_map, null);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtTitle.setText(text);
        return v;
    }

    /**
     * Builds the info tab's indicator from its own layout with the given title.
     */
    private View addTabCreateInfoView(String text) {
        View v = mInflater.inflate(R.layout.tab_create_info, null);
        TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtTitle.setText(text);
        return v;
    }

    /**
     * Keeps TabHost and ViewPager in step: tapping a tab moves the pager and swiping a page
     * selects the tab. Tabs and fragments are appended together, so tab index equals page index.
     */
    public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        private final ArrayList<Fragment> mTabs = new ArrayList<Fragment>();

        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Fragment fragment) {
            if (mTabs.size() == MAX_TABS) {
                return;
            }
            // TabHost needs content for every tab; an empty view suffices because the ViewPager
            // shows the pages.
            tabSpec.setContent(new DummyTabFactory(mContext));
            mTabHost.addTab(tabSpec);
            mTabs.add(fragment);
            // Lets the ViewPager pick up the page just appended.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position);
        }

        @Override
        public void onTabChanged(String tabId) {
            // Tab index maps directly to page index because addTab appends both at once.
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Block focus on the tab widget while switching tabs so that
            // focus is not pulled out of the ViewPager.
            TabWidget widget = mTabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            // Previous focusability is restored once the tab is selected.
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Supplies the empty, zero-size view each tab gets as content.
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

    }
}
