/*
 * Collects cargo details for a taxi order (weight, goods note, load size and supply time) and
 * returns them to the caller as result extras. Initial values are read from the same extra keys it
 * returns, so the screen can be reopened to edit an earlier choice. The supply time is held in one
 * Date, filled lazily with now plus eleven minutes, changed through a 24-hour time picker and
 * shown as HH:mm on a button. Confirming checks that the time is at least ten minutes ahead and
 * the weight is non-zero before returning.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.lanmenex.utils.OldLogger;
import com.lanmenex.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CargoTaxiDetailActivity
        extends ActivityBase {

    private final SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private EditText editWeight, editGoodsNote;
    private Button btnCauseTaxi, btnDateSupply;
    private Spinner spinnerLoadSize;
    private ImageButton btnBack;
    private Date dateSupply;
    private TimePickerDialog datePicker;
    /**
     * Minimum lead time, in minutes, between now and the supply time.
     */
    private static final int MINIMAL_MINUTS_TO_DATE_SUPPLY = 10;

    /**
     * Keeps today's date and replaces only the hour and minute; an hour earlier than now is moved to
     * tomorrow, as in IntercityTaxiDetailActivity.
     */
    private final TimePickerDialog.OnTimeSetListener datePickCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar c = Calendar.getInstance();
            // Example: at 22:15, picking 07:30 gives tomorrow at 07:30; at 14:50, picking 14:20
            // keeps today's date because the hours are equal, and confirming later shows the
            // lead-time hint.
            if (c.get(Calendar.HOUR_OF_DAY) > hourOfDay) c.add(Calendar.DATE, 1);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            setDateSupply(c.getTime());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cargo_taxi_details_activity);
        // Widgets must be found before setDateSupply, whose updateUI writes to the date button.
        findWidget();
        Date date = (Date) getIntent().getSerializableExtra("DateSupplyExtras");
        if (date != null) setDateSupply(date);

        // Opens on the current supply hour and minute, in 24-hour mode.
        datePicker = new TimePickerDialog(this, datePickCallback, getDateSupply().getHours(), getDateSupply().getMinutes(), true);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.load_size)
        );

        adapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
        spinnerLoadSize.setAdapter(adapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CargoTaxiDetailActivity.this.finish();
            }
        });

        btnCauseTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                // The current time is cut to whole minutes. Example: now 12:00:40 becomes
                // 12:00:00, and a supply time of 12:09 is 540000 ms ahead, under 600000, so the
                // hint is shown.
                if ((getDateSupply().getTime() - c.getTime().getTime()) < (MINIMAL_MINUTS_TO_DATE_SUPPLY * 60 * 1000))
                    showInfoDialog(getString(R.string.date_supply_hint_format, MINIMAL_MINUTS_TO_DATE_SUPPLY));
                else {
                    int weight = 0;

                    try {
                        // Empty or non-numeric text throws, is logged and leaves weight at 0.
                        weight = Integer.valueOf(editWeight.getText().toString());
                    } catch (Exception e) {
                        OldLogger.d("CargoTaxiDetailActivity", "causeTaxi Exception:", e);
                    }

                    // Only 0 is refused; any other parsed integer, negative included, is returned.
                    if (weight == 0) showInfoDialog(R.string.specify_weight);
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("WeightExtras", weight);
                        intent.putExtra("GoodsNoteExtras", editGoodsNote.getText().toString());
                        // The spinner position is sent 1-based; onCreate maps it back by
                        // subtracting one.
                        intent.putExtra("LoadSizeExtras", spinnerLoadSize.getSelectedItemPosition() + 1);
                        intent.putExtra("DateSupplyExtras", getDateSupply());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        btnDateSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = getDateSupply();
                // Resyncs the picker with the stored time before showing it.
                datePicker.updateTime(date.getHours(), date.getMinutes());
                datePicker.show();
            }
        });

        int loadSize = getIntent().getIntExtra("LoadSizeExtras", 0);
        int weight = getIntent().getIntExtra("WeightExtras", 0);
        String goodsNote = getIntent().getStringExtra("GoodsNoteExtras");
        // Values outside 1 to the item count leave the spinner's default selection.
        if (loadSize > 0 && loadSize <= spinnerLoadSize.getCount()) spinnerLoadSize.setSelection(loadSize - 1);
        if (weight != 0) editWeight.setText(String.valueOf(weight));
        editGoodsNote.setText(StringUtils.defaultString(goodsNote));
    }

    private void findWidget() {
        btnCauseTaxi = (Button) findViewById(R.id.btnCauseTaxi);
        editGoodsNote = (EditText) findViewById(R.id.editGoodsNote);
        spinnerLoadSize = (Spinner) findViewById(R.id.spinnerLoadSize);
        editWeight = (EditText) findViewById(R.id.editWeight);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnDateSupply = (Button) findViewById(R.id.btnDateSupply);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    private void setDateSupply(Date date) {
        dateSupply = date;
        updateUI();
    }

    private Date getDateSupply() {
        // Lazy default of now plus 11 minutes, one more than the minimum, so an untouched time
        // passes the confirm check if the user confirms promptly.
        if (dateSupply == null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, MINIMAL_MINUTS_TO_DATE_SUPPLY+1);
            dateSupply = c.getTime();
        }
        return dateSupply;
    }

    private void updateUI() {

        btnDateSupply.setText(df.format(getDateSupply()));
    }
}
