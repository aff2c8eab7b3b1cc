/*
 * Stands in for a spinner using a plain TextView. A click on the view builds a new dialog with a
 * ListView over the current adapter, and picking a row closes it, notifies the item listener and
 * stores the position. The stored position and the adapter are the shared state; update() keeps
 * the position valid and writes the chosen item's toString() into the TextView.
 */
package com.melmetec.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.R;

/**
 * Библиотека-замена для спинера
 */
public class CustomSpinner {

	/** Общий контекст */
	private final Context context;
	/** TextView который выводит результат */
	private final TextView view;
	/** Обработчик клика */
	private AdapterView.OnItemClickListener itemListener;
	/**
	 * Index of the shown item in adapter, or -1 when nothing can be shown; update() keeps it in
	 * range.
	 */
	private int currentPosition;
	private ListAdapter adapter;
	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);

			LayoutInflater inflater = (LayoutInflater) CustomSpinner.this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = inflater.inflate(R.layout.list_layout, null,
					false);
			builder.setView(dialogView);

			final AlertDialog dialog = builder.create();

			ListView list = (ListView) dialogView.findViewById(android.R.id.list);
			list.setAdapter(adapter);

			// Scrolls the new list to the current choice, and is skipped when nothing is selected.
			if (currentPosition != -1) {
				list.setSelection(currentPosition);
			}

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see android.widget.AdapterView.OnItemClickListener#
				 * onItemClick (android.widget.AdapterView, android.view.View,
				 * int, long)
				 */
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The listener runs before setSelection, so during its call the TextView still
					// shows the previous item.
					dialog.dismiss();
					if (itemListener != null)
						itemListener.onItemClick(parent, view, position, id);
					setSelection(position);
				}
			});

			dialog.show();
		}
	};

	/**
	 * CustomSpinner
	 * 
	 * @param context
	 *            Общий контекст
	 * @param view
	 *            TextView в котором будет выводится информация
	 */
	public CustomSpinner(Context context, TextView view) {
		this.context = context;
		this.view = view;
		view.setOnClickListener(viewClick);
		update();
	}

	public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
		itemListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// A new adapter restarts at the first item, and update() turns this into -1 when the
		// adapter is empty.
		currentPosition = 0;
		update();
	}

	private void update() {
		// Trace: with three items and currentPosition 5, the position falls back to 0. With a null
		// or empty adapter it becomes -1 and the placeholder text is shown.
		if (adapter == null || adapter.isEmpty()) {
			currentPosition = -1;
		} else if (currentPosition >= adapter.getCount()) {
			if (adapter.getCount() == 0)
				currentPosition = -1;
			else
				currentPosition = 0;
		}

		if (adapter == null || currentPosition == -1) {
			view.setText(R.string.temp_string);
			currentPosition = -1;
			return;
		}

		Object item = adapter.getItem(currentPosition);
		if (item != null)
			view.setText(item.toString());
		else
			view.setText("");
	}

	/**
	 * Selecting from code does not call the item listener.
	 */
	public void setSelection(int position) {
		this.currentPosition = position;
		update();
	}

	public int getCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	public Object getItemAtPosition(int position) {
		return adapter != null && position < adapter.getCount() ? adapter
				.getItem(position) : null;
	}
}
