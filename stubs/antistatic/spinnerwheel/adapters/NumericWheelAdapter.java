/*
 * Stand-in for the android-spinnerwheel library
 * (antistatic.spinnerwheel.adapters.NumericWheelAdapter), written for this app because no Maven
 * registry serves it. Items are the whole numbers minValue..maxValue, each shown with
 * String.format(format, value) in the TextView setItemTextResource names inside the layout
 * setItemResource names (a plain TextView when no layout is set).
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter {

	private final Context mContext;
	private final int mMinValue;
	private final int mMaxValue;
	private final String mFormat;
	private int mItemResource;
	private int mItemTextResource;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mContext = context;
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	/** Layout inflated for each item. */
	public void setItemResource(int itemResource) {
		mItemResource = itemResource;
	}

	/** Id of the TextView inside the item layout that shows the number. */
	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	/** Used by AbstractWheel. */
	public int getItemsCount() {
		return Math.max(0, mMaxValue - mMinValue + 1);
	}

	/**
	 * Used by AbstractWheel: the item view for index (0 = minValue), reusing convertView when
	 * given. Throws IllegalStateException when the item layout lacks the text view.
	 */
	public View getItem(int index, View convertView) {
		// No range check: an index outside the items shows minValue + index, where the library
		// returns null.
		View view = convertView;
		if (view == null) {
			if (mItemResource != 0) {
				view = LayoutInflater.from(mContext).inflate(mItemResource, null);
			} else {
				TextView textView = new TextView(mContext);
				textView.setGravity(Gravity.CENTER);
				view = textView;
			}
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		View textView = mItemTextResource != 0 ? view.findViewById(mItemTextResource) : view;
		if (!(textView instanceof TextView)) {
			throw new IllegalStateException("No TextView 0x" + Integer.toHexString(mItemTextResource)
					+ " in wheel item layout 0x" + Integer.toHexString(mItemResource));
		}
		int value = mMinValue + index;
		((TextView) textView).setText(mFormat != null ? String.format(mFormat, value) : Integer.toString(value));
		return view;
	}
}
