/*
 * Shows a taxi order while it is being carried out. The host must pass the order through setOrder
 * before the view is created; onViewCreated then fills in the pickup address, one row per
 * destination, the note and the options, or shows an internal-error dialog that closes the
 * activity. The host calls updateUI again and again with OrderStatus snapshots, which refresh the
 * status text, price, supply time and car details. The status button first reports the client as
 * informed through a background task, and after that leaves for the main screen.
 */
package com.lanmenex.activity.newone.aktobe.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.ActivityBase;
import com.lanmenex.activity.newone.aktobe.MainScreenActivity;
import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.Logger;
import com.lanmenex.utils.StringUtils;
import com.melmetec.client.ClientPreferences;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderOptionsEnum;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.model.OrderStatus;
import com.melmetec.services.model.OrderStatusEnum;
import com.melmetec.services.request.ClientInformedRequest;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OrderExecuteFragment extends Fragment {
    private ActivityBase activityBase;
    private ClientPreferences mClientPreferences;

    public View layoutPrice;
    public ImageView imgCurrency;
    public TextView lblPrice;

    public TextView tvCarModel;
    public TextView tvCarColor;
    public TextView tvCarNumber;

    public TextView lblStatusOrder;
    public TextView lblTaxiModel;
    public TextView lblDateCreate;
    public TextView lblDateComing;
    public TextView lblStreetFrom;
    public TextView lblHouseFrom;
    public TextView lblPorchFrom;
    public TextView lblAddressTo;
    public TextView lblNote;
    public TextView lblOptions;

    private static final String TAG = OrderExecuteFragment.class.getSimpleName();
    
    /**
     * Formats only hour and minute with a fixed US locale, and each instance has its own
     * formatter.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * One formatter is shared by every instance and uses the device's default locale, so the day
     * and month names follow the phone language.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm EE, dd MMM");
    /**
     * Placeholder shown wherever the server sent no value.
     */
    private String defaultString = "- - -";
    
    
    /**
     * Set through setOrder and read in onViewCreated and clientInformed. It must be set before the
     * view is created, or the error dialog is shown instead.
     */
    private OrderInfo mOrderInfo;
    /**
     * Kept from onCreateView so that onViewCreated can inflate one row per destination.
     */
    private LayoutInflater mLayoutInflater;
    public ViewGroup layoutInProcess;
    private View vCarArrived;
    private View vOrderStatus;
    private Button btnOrderStatus;
    /**
     * Makes the switch from the status panel to the car-arrived panel happen only once, even
     * though WaitingCustomer arrives in every later status update.
     */
    private boolean waitingCustomer;
    /**
     * Stays false until ClientInformedTask completes. After that, a button click leaves the screen
     * instead of sending the request again.
     */
    private boolean isClientInformed;
    private boolean isRate;
    private boolean safeClose;
    private long safeCloseSecond;
    private LinearLayout mLlAddressTo;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_order_execute, null);
        
        mLayoutInflater = inflater;
        // The host activity must extend ActivityBase, otherwise this cast throws.
        activityBase = (ActivityBase) getActivity();
        mClientPreferences = new ClientPreferences(activityBase);
        
        // findWidget reads the currency from mClientPreferences, so it has to run after the
        // preferences are created above.
        findWidget(rootView);
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // An order with Id 0 is treated as no order at all.
        if (mOrderInfo != null && mOrderInfo.Id != 0) {
        
            List<OrderRoutePoint> orderRoutePoints = mOrderInfo.OrderRoutePoints;
            // The first route point is the pickup. A blank street falls back to a placeholder
            // string, while a blank porch or house hides its view instead.
            if (orderRoutePoints.size() > 0) {
                if (StringUtils.isNotBlank(orderRoutePoints.get(0).StreetName))
                    lblStreetFrom.setText(orderRoutePoints.get(0).StreetName);
                else
                    lblStreetFrom.setText(R.string.temp_string);
                
                if (StringUtils.isNotBlank(orderRoutePoints.get(0).Porch))
                    lblPorchFrom.setText(orderRoutePoints.get(0).Porch);
                else
                    lblPorchFrom.setVisibility(View.GONE);
                
                if (StringUtils.isNotBlank(orderRoutePoints.get(0).House))
                    lblHouseFrom.setText(orderRoutePoints.get(0).House);
                else
                    lblHouseFrom.setVisibility(View.GONE);
            } else {
                lblStreetFrom.setText(R.string.temp_string);
            }
            
            // Every point after the first is a destination and gets its own inflated row; for
            // example, three points give two rows. The container is cleared first so that
            // recreating the view does not duplicate the rows.
            if (orderRoutePoints.size() > 1) {
                mLlAddressTo.removeAllViews();
                for (int i = 1; i < orderRoutePoints.size(); i++) {
                    View v = mLayoutInflater.inflate(R.layout.order_address_to, null);
                    
                    ViewHolder holder = new ViewHolder();
                    holder.editAddressTo = (TextView) v.findViewById(R.id.editAddressTo);
                    holder.editBuildingTo = (TextView) v.findViewById(R.id.editBuildingTo);
                    holder.editPorchTo = (TextView) v.findViewById(R.id.editPorchTo);
                    
                    if (StringUtils.isNotBlank(orderRoutePoints.get(i).StreetName))
                        holder.editAddressTo.setText(orderRoutePoints.get(i).StreetName);
                    else
                        holder.editAddressTo.setText(R.string.temp_string);
                    
                    if (StringUtils.isNotBlank(orderRoutePoints.get(i).Porch))
                        holder.editPorchTo.setText(orderRoutePoints.get(i).Porch);
                    else
                        holder.editPorchTo.setVisibility(View.GONE);
                    
                    if (StringUtils.isNotBlank(orderRoutePoints.get(i).House))
                        holder.editBuildingTo.setText(orderRoutePoints.get(i).House);
                    else
                        holder.editBuildingTo.setVisibility(View.GONE);
                    
                    mLlAddressTo.addView(v);
                }
            }
            
            
            // A blank note, or no options (getOptionsDescription returns null), leaves the
            // layout's default text in place.
            if (StringUtils.isNotBlank(mOrderInfo.Note)) {
                lblNote.setText(mOrderInfo.Note);
            }
            String options = getOptionsDescription(mOrderInfo);
            
            if(StringUtils.isNotBlank(options)) {
                lblOptions.setText(options);
            }
            
            // The price stays hidden until updateUI reports a positive price.
            layoutPrice.setVisibility(View.GONE);
        } else {
            // A missing order ends the screen: when the dialog is dismissed, finishRunnable closes
            // the host activity.
            activityBase.showInfoDialog(R.string.internal_error, finishRunnable);
        }
    }
    
    public void setOrder(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }
    
    private void findWidget(View view) {
        layoutPrice = view.findViewById(R.id.layoutPrice);
        
        imgCurrency = (ImageView)view.findViewById(R.id.imgCurrency);
        lblPrice = (TextView)view.findViewById(R.id.lblPrice);
        tvCarModel = (TextView)view.findViewById(R.id.tvCarModel);
        tvCarColor = (TextView)view.findViewById(R.id.tvCarColor);
        tvCarNumber = (TextView)view.findViewById(R.id.tvCarNumber);
        
        
        lblStatusOrder = (TextView)view.findViewById(R.id.lblStatusOrder);
        lblTaxiModel = (TextView)view.findViewById(R.id.lblTaxiModel);
        lblDateCreate = (TextView)view.findViewById(R.id.lblDateCreate);
        lblDateComing = (TextView)view.findViewById(R.id.lblDateComing);
        // The pickup fields use the same ids as the destination rows. They resolve here to the
        // fragment's own views because the rows are only added later, in onViewCreated.
        lblStreetFrom = (TextView) view.findViewById(R.id.editAddressTo);
        lblHouseFrom = (TextView) view.findViewById(R.id.editBuildingTo);
        lblPorchFrom = (TextView) view.findViewById(R.id.editPorchTo);
        lblAddressTo = (TextView)view.findViewById(R.id.lblAddressTo);
        lblNote = (TextView)view.findViewById(R.id.lblNote);
        layoutInProcess = (ViewGroup)view.findViewById(R.id.layoutInProcess);
        lblOptions =  (TextView)view.findViewById(R.id.lblOptions);
        mLlAddressTo = (LinearLayout)view.findViewById(R.id.llAddressTo);
        
        vOrderStatus = view.findViewById(R.id.vOrderStatus);
        vCarArrived = view.findViewById(R.id.vCarArrived);
        btnOrderStatus = (Button) view.findViewById(R.id.btnOrderStatus);

        // Maps the stored currency symbol to its icon; any symbol not listed falls back to the
        // ruble icon.
        switch (mClientPreferences.Currency()) {
            case "р":
                imgCurrency.setImageResource(R.drawable.ic_cur_rub);
                break;
            case "$":
                imgCurrency.setImageResource(R.drawable.ic_cur_dollar);
                break;
            case "₸":
                imgCurrency.setImageResource(R.drawable.ic_cur_tenge);
                break;
            case "€":
                imgCurrency.setImageResource(R.drawable.ic_cur_euro);
                break;
            case "₴":
                imgCurrency.setImageResource(R.drawable.ic_cur_grn);
                break;
            default:
                imgCurrency.setImageResource(R.drawable.ic_cur_rub);
                break;
        }

        // The first click (or any click before the task completes) sends the client-informed
        // request. After the task has completed, a click opens the main screen and finishes this
        // activity.
        btnOrderStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClientInformed)
                    clientInformed();
                else {
                    startActivity(new Intent(activityBase, MainScreenActivity.class));
                    finishRunnable.run();
                }
            }
        });
    }
    
    /**
     * Applies one status snapshot to the screen. A snapshot that arrives while the fragment is not
     * resumed is dropped and only logged, in the same way as a null one.
     */
    public void updateUI(final OrderStatus status) {
        if(status != null && isResumed()) {
            if (status.Status != null) {
                Logger.e("DEBUG", "updateUI", "statusOrder: " + status.Status);

                // The localized enum text is the default. NewOrder and WentToCustomer replace it
                // with their own strings, and some states also recolor the label.
                String statusMessage = status.Status.getLocalized(getActivity());
                Logger.e("DEBUG", "updateUI", "statusMessage 1: " + statusMessage);

                if (status.Status == OrderStatusEnum.NewOrder) {
                    statusMessage = getString(R.string.order_accepted);
                    Logger.e("DEBUG", "updateUI", "statusMessage 2: " + statusMessage);
                } else if (status.Status == OrderStatusEnum.WentToCustomer) {
                    statusMessage = getString(R.string.driver_go);
                    Logger.e("DEBUG", "updateUI", "statusMessage 3: " + statusMessage);

                    lblStatusOrder.setTextColor(getResources().getColor(R.color.text_orange));
                } else if (status.Status == OrderStatusEnum.WaitingCustomer) {
                    lblStatusOrder.setTextColor(getResources().getColor(R.color.text_grin));
                } else if (status.Status == OrderStatusEnum.OrderCanceled || status.Status == OrderStatusEnum.OrderExecuted) {
                    btnOrderStatus.setVisibility(View.GONE);

                    activityBase.showInfoDialog(statusMessage, new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(activityBase, MainScreenActivity.class));
                            finishRunnable.run();
                        }
                    });
                }

                Logger.e("DEBUG", "updateUI", "statusMessage !!!: " + statusMessage);
                lblStatusOrder.setText(statusMessage);
            }
            
            // A price of zero or less hides the price block, so a status with Price 0 never shows
            // "0".
            if(status.Price > 0) {
                layoutPrice.setVisibility(View.VISIBLE);
                lblPrice.setText(StringUtils.defaultString(String.valueOf(status.Price), defaultString));
            } else {
                layoutPrice.setVisibility(View.GONE);
            }
            
            // Both labels show the supply time. The short one keeps its old text when the time is
            // missing, while the long one, with weekday and date, falls back to the placeholder.
            if(status.DateSupply != null) {
                lblDateCreate.setText(dateFormat.format(status.DateSupply));
            }
            
            if(status.DateSupply != null) {
                lblDateComing.setText(sdf.format(status.DateSupply));
            } else {
                lblDateComing.setText(defaultString);
            }
            
            // When both Color and CarModel are missing, this builds a single space " ". That
            // counts as blank, so the placeholder is shown instead.
            String auto = StringUtils.defaultString(status.Color) 
                    + " " 
                    + StringUtils.defaultString(status.CarModel);
            
            if(StringUtils.isBlank(auto)) {
                auto = defaultString;
            }
            
            lblTaxiModel.setText(auto);

            if(StringUtils.isNotBlank(status.CarModel))
                tvCarModel.setText(status.CarModel);
            else
                tvCarModel.setText(defaultString);

            if(StringUtils.isNotBlank(status.Color))
                tvCarColor.setText(status.Color);
            else
                tvCarColor.setText(defaultString);

            if(StringUtils.isNotBlank(status.StateNum))
                tvCarNumber.setText(status.StateNum);
            else
                tvCarNumber.setText(defaultString);

            // The switch only goes one way: nothing in this class shows the status panel again
            // once the car-arrived panel is up.
            if(status.Status == OrderStatusEnum.WaitingCustomer) {
                if(!waitingCustomer) {
                    waitingCustomer = true;
                    vOrderStatus.setVisibility(View.GONE);
                    vCarArrived.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Logger.e(TAG, "updateUI", "status == null");
        }
    }
    
    private static class ViewHolder {
        public TextView editAddressTo;
        public TextView editPorchTo;
        public TextView editBuildingTo;
    }

    /**
     * Sends the current order's id to the service; the button text changes only after the task
     * completes.
     */
    private void clientInformed() {
        new ClientInformedTask().execute(mOrderInfo.Id);
    }

    /**
     * activityBase is only assigned in onCreateView, so the check keeps a run before that from
     * failing.
     */
    protected Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (activityBase != null)
                activityBase.finish();
        }
    };

    /**
     * Builds a comma-separated list of the options set in the order's bit mask. Every option
     * except BigTrunk is added with a leading ", ", which is removed at the end when BigTrunk is
     * absent. For example, ChildSeat and Pets give ", childSeat, pets", which becomes "childSeat,
     * pets". An empty result gives null.
     */
    private String getOptionsDescription(OrderInfo orderInfo) {
        StringBuilder description = new StringBuilder();

        if (OrderOptionsEnum.BigTrunk.checkMask(orderInfo.OrderOptionMask))
            description.append(getString(R.string.bigFrunk));

        if (OrderOptionsEnum.ChildSeat.checkMask(orderInfo.OrderOptionMask))
            description.append(", " + getString(R.string.childSeat));

        if (OrderOptionsEnum.CreditCard.checkMask(orderInfo.OrderOptionMask))
            description.append(", " + getString(R.string.creditCard));

        if (OrderOptionsEnum.NonCash.checkMask(orderInfo.OrderOptionMask))
            description.append(", " + getString(R.string.nonCash));

        if (OrderOptionsEnum.Pets.checkMask(orderInfo.OrderOptionMask))
            description.append(", " + getString(R.string.pets));

        if (description.indexOf(", ") == 0)
            description.delete(0, 2);

        return description.length() == 0 ? null : description.toString();
    }

    /**
     * Takes the order id as its single parameter. Once the call completes, it marks the client as
     * informed and relabels the button, so the next click closes the screen.
     */
    private class ClientInformedTask extends AsyncTaskEx<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            Services.ClientInformed(new ClientInformedRequest(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            isClientInformed = true;
            btnOrderStatus.setText(R.string.eNewOrder);
        }
    }
    
}
