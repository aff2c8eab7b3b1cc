/*
 * Shows saved places in a list, building each row's text from address, building and porch, and
 * showing a favorite marker when the row layout has one. The caller chooses the layout resource.
 */
package com.melmetec.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.utils.StringUtils;
import com.melmetec.greendao.MyAddress;

import java.util.List;

public class MyAddressAdapter extends ArrayAdapter<MyAddress> {

	private int layoutRes;

	private LayoutInflater inflater;

	public MyAddressAdapter(Context context, int layoutResourceId,
			List<MyAddress> list) {
		super(context, layoutResourceId, list);
		this.layoutRes = layoutResourceId;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			view = inflater.inflate(layoutRes, parent, false);
		} else {
			view = convertView;
		}

		MyAddress model = getItem(position);

		// With a blank address the text is cleared, so a recycled row keeps no old value.
		if (StringUtils.isNotBlank(model.getAddress())) {
			// Example: address "Main St 5", building "2" and porch "3" give "Main St 5 " +
			// building_short + "2 " + porch_short + "3". Blank parts are left out.
			String value = model.getAddress();

			if (StringUtils.isNotBlank(model.getBuilding()))
				value += " "
						+ getContext().getString(R.string.building_short)
						+ model.getBuilding();

			if (StringUtils.isNotBlank(model.getPorch()))
				value += " " + getContext().getString(R.string.porch_short)
						+ model.getPorch();

			TextView lblAddress = (TextView) view
					.findViewById(android.R.id.text1);

			lblAddress.setText(value);
		} else {
			((TextView) view.findViewById(android.R.id.text1)).setText("");
		}

		// lblFavorite is looked up per row and may be missing from the chosen layout, in which
		// case the flag is simply not shown.
		View lblFavorite = view.findViewById(R.id.lblFavorite);
		if (lblFavorite != null) {
			lblFavorite.setVisibility(model.getFavorite() ? View.VISIBLE
					: View.GONE);
		}

		return view;
	}
}
