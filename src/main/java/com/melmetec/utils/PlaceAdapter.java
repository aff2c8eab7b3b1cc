/*
 * Lists place results as rows of name and icon, fetching icons by URL through one
 * DrawableLazyDownloader shared by every instance, and recycling rows through a ViewHolder kept in
 * the view tag.
 */
package com.melmetec.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.utils.DrawableLazyDownloader;
import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.google.place.model.Address;

import java.util.List;

public class PlaceAdapter extends ArrayAdapter<Address> {
	
	/**
	 * Created once in the static block and shared by every PlaceAdapter.
	 */
	private static final DrawableLazyDownloader downloader;
	
	/**
	 * Same list that is passed to the superclass; getView reads rows from it by position.
	 */
	private List<Address> items;

	static {
		downloader = new DrawableLazyDownloader();
	}

	public PlaceAdapter(Context context, List<Address> objects) {
		super(context, R.layout.places_row, objects);
		this.items = objects;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) super.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			row = inflater.inflate(R.layout.places_row, parent, false);

			holder = new ViewHolder();
			// Lookups happen only for a newly inflated row; recycled rows reuse the holder from
			// the tag.
			holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
			holder.lblName = (TextView) row.findViewById(R.id.lblName);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Address item = items.get(position);
		holder.lblName.setText(StringUtils.defaultString(item.getName()));
		
		String url = item.getIconUrl();
		final ImageView img = holder.imgIcon;
		// With no URL the image is reset, so a recycled row keeps no old icon.
		if (url != null && StringUtils.isNotBlank(url) && img != null) {
			// With a non-blank URL, the load goes to the shared downloader along with the
			// transparent drawable. The img null checks let a layout without imgIcon still render
			// names.
			downloader.loadDrawable(url, img,
					getContext().getResources().getDrawable(
							R.drawable.transparent_shape));
		} else if (img != null) {
			img.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.transparent_shape));
		}

		return row;
	}


	/**
	 * ViewHolder для строки места
	 */
	private static class ViewHolder {
		public ImageView imgIcon;
		public TextView lblName;
	}
}
