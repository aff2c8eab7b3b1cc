/*
 * Renders HistoryAddress rows for a list view, one row per saved trip. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag, formats the creation date, and parses the
 * stored allInfo text with OrderInfo.parse into route points. The first point becomes the pickup
 * line, and every later point is appended to the destination label, one point per line. A favorite
 * marker is shown only when the entity's Boolean favorite is true.
 */
package com.melmetec.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.utils.StringUtils;
import com.melmetec.greendao.HistoryAddress;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderRoutePoint;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoryAddressListAdapter extends ArrayAdapter<HistoryAddress> {
	/**
	 * Day.month plus 24-hour time with no year, so a date of 7 March 14:05 shows as "07.03 14:05".
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
	
	/**
	 * Holds the four labels looked up once at inflation, so a recycled row skips findViewById on
	 * every bind.
	 */
	static class ViewHolder {
		public TextView lblDateCreate;
		public TextView lblFavorite;
		public TextView lblAddressFrom;
		public TextView lblAddressTo;
	}

	public HistoryAddressListAdapter(Context context, List<HistoryAddress> addresses) {
		// The layout id given to ArrayAdapter is the same one getView inflates itself, so the base
		// class's own view creation is never used.
		super(context, R.layout.history_address_row, addresses);
	}

	/**
	 * Rows are recycled, so every field is set on every call; a null date clears the label.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every convertView passed back here was inflated by this adapter
		// from a LinearLayout root.
		LinearLayout rowView = (LinearLayout) convertView;
		ViewHolder viewHolder;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) super.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false so the parent only supplies layout params; the list view
			// attaches the returned row itself.
			rowView = (LinearLayout) inflater.inflate(R.layout.history_address_row, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.lblDateCreate = (TextView) rowView.findViewById(R.id.lblDateCreate);
			viewHolder.lblFavorite = (TextView) rowView.findViewById(R.id.lblFavorite);
			viewHolder.lblAddressFrom = (TextView) rowView.findViewById(R.id.lblAddressFrom);
			viewHolder.lblAddressTo = (TextView) rowView.findViewById(R.id.lblAddressTo);

			rowView.setTag(viewHolder);
		} else {
			// The tag was set when this row was first inflated, so a recycled row always carries
			// its holder.
			viewHolder = (ViewHolder) rowView.getTag();
		}

		HistoryAddress address = getItem(position);

		if (address.getDateCreate() != null)
			viewHolder.lblDateCreate.setText(df.format(address.getDateCreate()));
		else
			viewHolder.lblDateCreate.setText("");

		// Assumes allInfo parses to a route point list; an empty one shows as not given.
		List<OrderRoutePoint> orderRoutePoints = OrderInfo.parse(address.getAllInfo()).OrderRoutePoints;
		// A first point with a blank street falls back to the placeholder even if house or porch
		// are set. Otherwise, for a street "Lenina", house "5" and porch "2", the text is
		// "Lenina", then a space, building_short and "5", then a space, porch_short and "2"; a
		// blank house or porch drops its part.
		if (!orderRoutePoints.isEmpty() && StringUtils.isNotBlank(orderRoutePoints.get(0).StreetName)) {
			String street = orderRoutePoints.get(0).StreetName;

			if (StringUtils.isNotBlank(orderRoutePoints.get(0).House))
				street += " " + getContext().getString(R.string.building_short) + orderRoutePoints.get(0).House;

			if (StringUtils.isNotBlank(orderRoutePoints.get(0).Porch))
				street += " " + getContext().getString(R.string.porch_short) + orderRoutePoints.get(0).Porch;

			viewHolder.lblAddressFrom.setText(street);
		} else {
			viewHolder.lblAddressFrom.setText(R.string.temp_string);
		}

		// The second point becomes the first line of lblAddressTo. A null StreetName here shows
		// as nothing.
		if (orderRoutePoints.size() > 1) {
			String street = StringUtils.defaultString(orderRoutePoints.get(1).StreetName);

			if (StringUtils.isNotBlank(orderRoutePoints.get(1).House))
				street += " " + getContext().getString(R.string.building_short) + orderRoutePoints.get(1).House;

			if (StringUtils.isNotBlank(orderRoutePoints.get(1).Porch))
				street += " " + getContext().getString(R.string.porch_short) + orderRoutePoints.get(1).Porch;

			viewHolder.lblAddressTo.setText(street);
		} else {
			viewHolder.lblAddressTo.setText(R.string.temp_string);
		}

		// Points from index 2 onward are appended one at a time by reading the label's current
		// text. Because a size above 2 implies the branch above already wrote point 1, the
		// accumulation starts from that point, not from the placeholder; four points end as point
		// 1, point 2 and point 3 on separate lines.
		if (orderRoutePoints.size() > 2) {
			for (int i = 0; i < orderRoutePoints.size() - 2; i++) {
				String street = viewHolder.lblAddressTo.getText().toString() + "\n";
				street += StringUtils.defaultString(orderRoutePoints.get(i + 2).StreetName);
				if (StringUtils.isNotBlank(orderRoutePoints.get(i + 2).House))
					street += " " + getContext().getString(R.string.building_short) + orderRoutePoints.get(i + 2).House;
				if (StringUtils.isNotBlank(orderRoutePoints.get(i + 2).Porch))
					street += " " + getContext().getString(R.string.porch_short) + orderRoutePoints.get(i + 2).Porch;
				viewHolder.lblAddressTo.setText(street);
			}
		}

		// A null favorite counts as not favorite; GONE also removes the marker's space from the
		// row.
		if (address.getFavorite() != null && address.getFavorite()) {
			viewHolder.lblFavorite.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.lblFavorite.setVisibility(View.GONE);
		}

		return rowView;
	}
}
