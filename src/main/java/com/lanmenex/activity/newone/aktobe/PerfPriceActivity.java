/*
 * Shows a list of price entries fetched in the background and hands the entries the user picks
 * back to the calling activity. onCreate requires a serialized GetPerfPriceRequest extra and
 * starts GetPerfPriceTask, whose onPostExecute builds the adapter; until then mAdapter is null, so
 * the button handlers check it first. Picks come either from the adapter's selected items through
 * the "cause taxi" button or as one item through the adapter callback. Both paths end in
 * causeTaxi, which splits the entries into id lists, sets RESULT_OK and finishes.
 */
package com.lanmenex.activity.newone.aktobe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanmenex.thread.AsyncTaskEx;
import com.melmetec.services.Services;
import com.melmetec.services.model.PricePerfList;
import com.melmetec.services.request.GetPerfPriceRequest;
import com.melmetec.services.request.PerfPriceRequest;
import com.melmetec.utils.PricePerfAdapter;

import java.util.ArrayList;
import java.util.List;

public class PerfPriceActivity extends ActivityBase implements android.view.View.OnClickListener {

	private ListView mLvPerfPrice;
	private PricePerfAdapter mAdapter;
	/**
	 * Callback given to the adapter; it wraps the single tapped item in a one-element list so it
	 * follows the same result path as the multi-selection button.
	 */
	public PricePerfAdapter.IPrivateCauseTaxis mPrivateCauseTaxis = new PricePerfAdapter.IPrivateCauseTaxis() {
		@Override
		public void causeTaxis(PricePerfList item) {
			List<PricePerfList> perf = new ArrayList<>(1);
			perf.add(item);
			causeTaxi(perf);
		}
	};

	@SuppressWarnings("boxing")
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.perf_price_activity);
		mLvPerfPrice = (ListView) findViewById(R.id.lsPerfPrice);

		findViewById(R.id.btnSelectAll).setOnClickListener(this);
		findViewById(R.id.btnDeselectAll).setOnClickListener(this);
		findViewById(R.id.btnCauseTaxi).setOnClickListener(this);

		// The extra is mandatory; without it the activity fails at once instead of running the
		// task with a null request.
		if (!getIntent().hasExtra("GetPerfPriceRequestExtras")) throw new RuntimeException();

		final GetPerfPriceRequest request = (GetPerfPriceRequest) getIntent().getSerializableExtra("GetPerfPriceRequestExtras");

		new GetPerfPriceTask().execute(request);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btnSelectAll:
				onSelectAllClick();
				break;
			case R.id.btnDeselectAll:
				onDeselecAllClick();
				break;
			case R.id.btnCauseTaxi:
				onCauseTaxiClick();
				break;
			default:
				break;
		}
	}

	private void onCauseTaxiClick() {
		// mAdapter stays null until a load succeeds, so clicks before then or after a failed load
		// do nothing.
		if (mAdapter != null) {
			causeTaxi(mAdapter.getSelectedItem());
		}
	}

	private void onDeselecAllClick() {
		if (mAdapter != null) mAdapter.setRemoveAll();
	}

	private void onSelectAllClick() {
		if (mAdapter != null) mAdapter.setSelectedAll();
	}

	/**
	 * Each entry adds at most one id: PerfId wins when both are set, and entries with neither are
	 * dropped. Example: [{PerfId 3}, {TaxisId 7}, {PerfId 5, TaxisId 9}] gives perf ids [3, 5] and
	 * taxis ids [7]. An empty list still returns RESULT_OK with two empty lists.
	 */
	private void causeTaxi(final List<PricePerfList> perf) {
		final ArrayList<Integer> perfIds = new ArrayList<>();
		final ArrayList<Integer> taxisIds = new ArrayList<>();
		for (final PricePerfList it : perf) {
			if (it.PerfId != null) {
				perfIds.add(it.PerfId);
			} else if (it.TaxisId != null) {
				taxisIds.add(it.TaxisId);
			}
		}
		final Intent intent = new Intent();
		intent.putIntegerArrayListExtra("PerfListIdExtras", perfIds);
		intent.putIntegerArrayListExtra("TaxisListIdExtras", taxisIds);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class GetPerfPriceTask extends AsyncTaskEx<GetPerfPriceRequest, Void, List<PricePerfList>> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.wait);
		}

		@Override
		protected List<PricePerfList> doInBackground(final GetPerfPriceRequest... params) {
			// The request is taken as a precondition. No order exists yet, so the prices are asked
			// for OrderId 0, the order being formed.
			if (params == null || params.length == 0) throw new RuntimeException();

			final Services.ResponsePerfPrice response = Services.PerfPrice(new PerfPriceRequest());
			// No response and a failed Check both yield null, so onPostExecute handles them the
			// same way.
			return response != null && response.Check("PerfPrice") ? response.Context : null;
		}

		@Override
		protected void onPostExecute(final List<PricePerfList> result) {
			// Closes the loading dialog opened in onPreExecute before either outcome is shown.
			hideAlertDialog();
			if (result == null) {
				// On failure no list is built; finishRunnable is passed to the dialog along with
				// the message.
				showInfoDialog(R.string.cost_calculate_impossible, finishRunnable);
			} else {
				mAdapter = new PricePerfAdapter(PerfPriceActivity.this, result, mPrivateCauseTaxis);
				mLvPerfPrice.setAdapter(mAdapter);
			}
		}
	}
}
