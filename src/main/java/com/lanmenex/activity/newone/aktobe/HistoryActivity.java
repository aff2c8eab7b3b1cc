/*
 * Shows past order addresses from the local database and lets the user mark an address as a
 * favorite or order again from it. The list is read again in every onResume, so changes made on
 * other screens appear when the user comes back. Tapping a row opens a two-item dialog. The click
 * handler uses the position of each item: 0 toggles the favorite, with a limit of five favorites,
 * and 1 opens the main screen with that history id.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melmetec.greendao.HistoryAddress;
import com.melmetec.history.HistoryAddressListAdapter;
import com.melmetec.services.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends ActivityBase {

	/**
	 * The cap is checked only when an address is being made a favorite; removing a favorite is
	 * allowed at any count.
	 */
	private static final int MAX_HISTORY_ADDRESS_FOVARITE = 5;
	private ListView listHistory;
	private HistoryAddressListAdapter adapterHistoryList;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_layout);
		listHistory = (ListView) findViewById(R.id.listHistory);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// load from db
		DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
		List<HistoryAddress> historyAddressList = dataBaseHelper.getHistoryAddressList();
		// The helper is closed as soon as the list is read; the adapter keeps only the list of
		// entities.
		dataBaseHelper.close();

		adapterHistoryList = new HistoryAddressListAdapter(this, historyAddressList);
		listHistory.setAdapter(adapterHistoryList);
		listHistory.setOnItemClickListener(clickListener);
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final HistoryAddress item = (HistoryAddress) parent.getItemAtPosition(position);
			//show dialog
			List<String> action = new ArrayList<String>();
			// The label follows the current state, and a null favorite counts as not favorite. The
			// order of these two adds fixes what cases 0 and 1 mean in the handler below.
			action.add((item.getFavorite() != null && item.getFavorite()) ? getString(R.string.remove_from_favorite) : getString(R.string.to_favorite));
			action.add(getString(R.string.repeat_order));
			ArrayAdapter<String> adapterAction = new ArrayAdapter<String>(HistoryActivity.this, R.layout.simple_dropdown_item_1line, action);
			AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
			builder.setAdapter(adapterAction, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: {
						DataBaseHelper dataBaseHelper = new DataBaseHelper(HistoryActivity.this);
						// limit favorite 5
						if (dataBaseHelper.getNumFavoriteHistoryAddress() >= MAX_HISTORY_ADDRESS_FOVARITE && (item.getFavorite() == null || !item.getFavorite())) {
							dialog.dismiss();
							showInfoDialog(R.string.limit_favorite_message);
						} else {
							// Null is treated as false, so toggling an address with no flag yet
							// makes it a favorite.
							final boolean wasFavorite = item.getFavorite() != null ? item.getFavorite() : false;
							item.setFavorite(!wasFavorite);
							dataBaseHelper.updateHistoryAddress(item);										
							// Redraws the list from the adapter's data without reading the
							// database again.
							adapterHistoryList.notifyDataSetChanged();
						}
						dataBaseHelper.close();

						break;
					}
					case 1: {
						final Intent intent = new Intent(HistoryActivity.this, MainScreenActivity.class);
						// The history id goes under the "OrderHistoryExtras" key for
						// MainScreenActivity.
						intent.putExtra("OrderHistoryExtras", item.getId());
						startActivity(intent);
						finishRunnable.run();
						break;
					}

					}
				}
			});
			builder.create().show();
		}
	};
}
