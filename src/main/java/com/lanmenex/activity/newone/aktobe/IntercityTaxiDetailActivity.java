/*
 * Lets the user pick a pickup time of day for an intercity order and returns it to the caller as a
 * Date under "DateSupplyExtras". The picker starts from the incoming Date, or from now plus eleven
 * minutes. A chosen hour earlier than the current hour means tomorrow, both in getSelectedTime and
 * in the date label. The result is returned with RESULT_OK only if checkAndMessage finds more than
 * ten minutes between now and the chosen time.
 */
package com.lanmenex.activity.newone.aktobe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IntercityTaxiDetailActivity extends ActivityBase {
	
	/**
	 * Lead time in minutes, used both for the default picker time and for the check in
	 * checkAndMessage.
	 */
	private static final int MINIMAL_MINUTS_TO_DATE_SUPPLY = 10;
	private ImageButton btnBack;
	private Button btnCauseTaxi;
	/**
	 * Formats the abbreviated month and the day for the label shown when the order falls on the
	 * next day.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("MMM d", Locale.getDefault());
	private TextView lblOrderOfDate;
	
	private TimePicker tpDateSupply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intercity_detail_activity);
		findWidget();
		
		Date dateSupply = (Date) getIntent().getSerializableExtra("DateSupplyExtras");
		if (dateSupply != null) {
            // Only the hour and minute of the incoming Date are kept; its day is dropped and
            // worked out again in getSelectedTime.
            tpDateSupply.setCurrentHour(dateSupply.getHours());
            tpDateSupply.setCurrentMinute(dateSupply.getMinutes());
        }
		tpDateSupply.setIs24HourView(true);
		// The minimum-lead time below is the default when DateSupplyExtras gives no time.
		if (dateSupply == null) {
		// minimal time = now + MINIMAL_MINUTS_TO_DATE_SUPPLY + 1 minute
		Calendar c = Calendar.getInstance();
        // The extra minute keeps the default above the strict limit; seconds are not reset, so the
        // default still passes the check if the user confirms within about a minute.
        c.add(Calendar.MINUTE, MINIMAL_MINUTS_TO_DATE_SUPPLY+1);
        tpDateSupply.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tpDateSupply.setCurrentMinute(c.get(Calendar.MINUTE));
        }
        tpDateSupply.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				final Calendar today = Calendar.getInstance();
				final int currentHour = today.get(Calendar.HOUR_OF_DAY);
				
				// Compares hours only. Example: at 14:30, picking 13:00 shows the label with
				// tomorrow's date, but 14:10 shows nothing and stays today.
				if (currentHour > hourOfDay) {
					lblOrderOfDate.setVisibility(View.VISIBLE);
					lblOrderOfDate.setText(getString(R.string.order_of_date_format, df.format(getSelectedTime().getTime())));
				} else {
					lblOrderOfDate.setVisibility(View.GONE);
				}
			}
		});
        
        
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnCauseTaxi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkAndMessage()) {
					final Intent intent = new Intent();
					intent.putExtra("DateSupplyExtras", getSelectedTime().getTime());
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		});
	}

	private void findWidget() {
		tpDateSupply = (TimePicker) findViewById(R.id.tpDateSupply);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		lblOrderOfDate = (TextView) findViewById(R.id.lblOrderOfDate);
		btnCauseTaxi = (Button) findViewById(R.id.btnCauseTaxi);
	}
	
	protected boolean checkAndMessage() {
		boolean valid = true;
		final Calendar c = getSelectedTime();
		// The limit is converted to milliseconds. Example: at 14:30, picking 14:38 gives about 8
		// minutes, so the dialog is shown; picking 14:10 gives a negative difference and is
		// rejected the same way.
		if (c.getTimeInMillis() - System.currentTimeMillis() <= MINIMAL_MINUTS_TO_DATE_SUPPLY * 60 * 1000L) {
			showInfoDialog(getString(R.string.date_supply_hint_format, MINIMAL_MINUTS_TO_DATE_SUPPLY));
			valid = false;
		}
		return valid;
	}


	protected Calendar getSelectedTime() {
		final int hour = tpDateSupply.getCurrentHour();
		final int minuts = tpDateSupply.getCurrentMinute();
		final Calendar c = Calendar.getInstance();
		// Same rule as the label: an earlier hour moves to tomorrow, while an earlier minute in
		// the current hour stays today.
		if (c.get(Calendar.HOUR_OF_DAY) > hour) {
			c.add(Calendar.DATE, 1);
		}
		// Seconds and milliseconds keep the current clock values, since only the hour and minute
		// are set.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minuts);
		return c;
	}

}
