/*
 * Shows PricePerfList items as rows, each with a checkbox, a name, a two-decimal price and a
 * button. Checked state lives in a SparseBooleanArray keyed by adapter position, not in the row
 * views, so a recycled row is redrawn with the state of the position it now shows. Each row's
 * checkbox and button carry their current position as a view tag, set on every bind. This lets the
 * listeners, created once per inflated row, find the right entry. setSelectedAll and setRemoveAll
 * rewrite that state and refresh the list, getSelectedItem reads it back, and button clicks pass
 * the row's item to the IPrivateCauseTaxis callback.
 */
package com.melmetec.utils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.utils.StringUtils;
import com.melmetec.services.model.PricePerfList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PricePerfAdapter extends ArrayAdapter<PricePerfList> {

    private static class ViewHolder {
        public CheckBox cbSelected;
        public TextView lblName;
        public TextView lblPrice;

        public Button btnCauseTaxi;
    }

    /**
     * Checked flags keyed by position, not by item, so they stay with positions if the underlying
     * list changes; an absent key reads as false.
     */
    private SparseBooleanArray cheched = new SparseBooleanArray();
    private final IPrivateCauseTaxis privateCauseTaxis;

    public PricePerfAdapter(final Context context,
                          List<PricePerfList> objects,
                          final IPrivateCauseTaxis privateCauseTaxis) {
        super(context, R.layout.perf_price_row, objects);
        this.privateCauseTaxis = privateCauseTaxis;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) super
                    .getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.perf_price_row, parent, false);
            holder = new ViewHolder();
            holder.cbSelected = (CheckBox) row.findViewById(R.id.cbSelected);
            holder.lblName = (TextView) row.findViewById(R.id.lblName);
            holder.lblPrice = (TextView) row.findViewById(R.id.lblPrice);
            holder.btnCauseTaxi = (Button) row.findViewById(R.id.btnCauseTaxi);

            // Listeners are attached only when a row is first inflated, so they read the position
            // from the tag instead of capturing the position parameter, which would go stale after
            // recycling.
            holder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Integer position = (Integer) buttonView.getTag();
                    cheched.put(position, isChecked);
                }
            });
            holder.btnCauseTaxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    // The tag set on the button at bind time picks the item, so a recycled row
                    // reports the item it currently displays.
                    privateCauseTaxis.causeTaxis(getItem(position));
                }
            });

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        PricePerfList item = getItem(position);
        holder.lblName.setText(StringUtils.defaultString(item.Name));
        // For example, a price of 12.5 shows as "12.50", or "12,50" in a locale that uses a
        // decimal comma.
        holder.lblPrice.setText(String.format(Locale.getDefault(), "%.2f", item.Price));
        // Tag is set before setChecked, so the listener fired by setChecked stores the new
        // item's own state under its own position.
        holder.cbSelected.setTag(Integer.valueOf(position));
        // Positions never stored read as false, so new rows start unchecked.
        holder.cbSelected.setChecked(cheched.get(position));
        holder.btnCauseTaxi.setTag(Integer.valueOf(position));
        return row;
    }

    /**
     * Marks each position from 0 to getCount() - 1; notifyDataSetChanged rebinds the visible rows
     * so their checkboxes reflect the new state.
     */
    public void setSelectedAll() {
        cheched.clear();
        for (int i = 0; i< getCount(); i++) {
            cheched.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void setRemoveAll() {
        cheched.clear();
        notifyDataSetChanged();
    }

    /**
     * Walks positions in order, so items come back in list order; returns an empty list when
     * nothing is checked.
     */
    public List<PricePerfList> getSelectedItem() {
        List<PricePerfList> result = new ArrayList<>();
        for (int i = 0; i< getCount(); i++) {
            if (cheched.get(i)) {
                result.add(getItem(i));
            }
        }
        return result;
    }

    public interface IPrivateCauseTaxis {
        void causeTaxis(PricePerfList pricePerfList);
    }
}
