/*
 * Shows the saved addresses from the local database and lets the user mark each as favourite or
 * delete it. The list is reloaded from DataBaseHelper on every resume and after every change. It
 * is loaded into the same list instance the MyAddressAdapter holds, and then the adapter is
 * notified. Tapping a row opens a two-item dialog whose first item depends on the address's
 * favorite flag.
 */
package com.lanmenex.activity.newone.aktobe;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lanmenex.activity.ActivityEx;
import com.melmetec.greendao.MyAddress;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.utils.MyAddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends ActivityBase {

	private View btnBack;
	private ListView lsAddress;
	private MyAddressAdapter adapter;
	private List<MyAddress> list;
	/**
	 * Both dialog adapters list the favourite action at index 0 and delete at index 1, which the
	 * switch in itemClick relies on.
	 */
	private ArrayAdapter<String> itemActionToFavoriteAdapter;
	private ArrayAdapter<String> itemActionDelFavoriteAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_activity);

		btnBack = findViewById(R.id.btnBack);
		lsAddress = (ListView) findViewById(R.id.lsAddress);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		lsAddress.setOnItemClickListener(itemClick);

		// The adapter keeps this instance, so updateList refills it in place instead of replacing
		// it.
		list = new ArrayList<MyAddress>();

		adapter = new MyAddressAdapter(this, R.layout.my_address_row, list);
		lsAddress.setAdapter(adapter);

		itemActionToFavoriteAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line);
		itemActionToFavoriteAdapter.add(getString(R.string.to_favorite));
		itemActionToFavoriteAdapter.add(getString(R.string.delete));
		itemActionDelFavoriteAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line);
		itemActionDelFavoriteAdapter.add(getString(R.string.remove_from_favorite));
		itemActionDelFavoriteAdapter.add(getString(R.string.delete));
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	/**
	 * Обновить список
	 */
	private void updateList() {
		// A helper is opened for each read and closed right after, and so are the helpers used for
		// updates and deletes.
		DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
		List<MyAddress> addresses = dataBaseHelper.getMyAddressList();
		dataBaseHelper.close();

		this.list.clear();
		this.list.addAll(addresses);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Нажатие на адрес в списке
	 */
	private final AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> listView, View view, int position, long id) {
			final MyAddress address = (MyAddress) listView.getItemAtPosition(position);

			// Favourites get the remove-from-favourite menu, and other addresses get the
			// add-to-favourite one.
			showListDialog("", address.getFavorite() ? itemActionDelFavoriteAdapter : itemActionToFavoriteAdapter,
					new ActivityEx.OnItemClickDialogListener() {
						@Override
						public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
							switch (position) {
							case 0:
								// Position 0 flips the flag, so one handler serves both menus.
								address.setFavorite(!address.getFavorite());
								DataBaseHelper dataBaseHelper = new DataBaseHelper(MyAddressActivity.this);
								dataBaseHelper.updateMyAddress(address);
								dataBaseHelper.close();
								// Reloads from the database so the row reflects the saved state.
								updateList();
								break;
							case 1:
								dataBaseHelper = new DataBaseHelper(MyAddressActivity.this);
								dataBaseHelper.deleteMyAddress(address);
								dataBaseHelper.close();
								updateList();
								break;
							default:
								// Both menus have exactly two items, so any other position is
								// treated as an error.
								throw new RuntimeException();
							}
						}
					});
		}
	};

}
