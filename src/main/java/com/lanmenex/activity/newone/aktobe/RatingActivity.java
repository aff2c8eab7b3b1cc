/*
 * Lets the user rate a past order stored in the local database and sends the ratings through
 * Services.SetRating. onCreate loads the history entry by id and finishes at once if it is missing
 * or already rated. For closed entries only the system rating is shown and sent, with the other
 * ratings sent as 0. When the server accepts the rating, the task marks the entry rated locally,
 * so the screen will not open for it again.
 */
package com.lanmenex.activity.newone.aktobe;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.lanmenex.utils.StringUtils;
import com.melmetec.greendao.HistoryAddress;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.Services;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.request.SetRatingRequest;

public class RatingActivity extends ActivityBase {

	private HistoryAddress mHistoryAddress;
	/**
	 * True for closed entries: only ratingSys is read and the other three ratings stay 0.
	 */
	private boolean onlySys;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_activity);

		// A missing extra gives id 0; a failed lookup yields null, which finishes the activity
		// below.
		long id = getIntent().getLongExtra("OrderHistoryExtras", 0);
		DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
		mHistoryAddress = dataBaseHelper.getHistoryAddress(id);
		// Closed right after the lookup; the task opens its own helper when it has to write.
		dataBaseHelper.close();

		// finish() does not end onCreate, so the rest sits in the else branch to avoid setting up
		// a closing screen.
		if (mHistoryAddress == null || mHistoryAddress.getRate()) {
			finish();
		} else {
			if (mHistoryAddress.getClosed()) {
				onlySys = true;
				findViewById(R.id.layoutDriver).setVisibility(View.GONE);
				findViewById(R.id.layoutOperator).setVisibility(View.GONE);
				findViewById(R.id.layoutTaxis).setVisibility(View.GONE);
			} else {
				onlySys = false;
			}

			findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int ratingDispatcher = 0;
					int ratingDriver = 0;
					int ratingTaxis = 0;

					if (!onlySys) {
						// getRating returns a float that is cut to an int, so 3.5 stars is sent as
						// 3.
						ratingDispatcher = (int) ((RatingBar) findViewById(R.id.ratingOperator)).getRating();
						ratingDriver = (int) ((RatingBar) findViewById(R.id.ratingDriver)).getRating();
						ratingTaxis = (int) ((RatingBar) findViewById(R.id.ratingTaxis)).getRating();
					}
					int ratingSys = (int) ((RatingBar) findViewById(R.id.ratingSys)).getRating();

					String comment = ((EditText) findViewById(R.id.editComment)).getText().toString();

					SetRatingRequest request = new SetRatingRequest();
					OrderInfo orderInfo = OrderInfo.parse(mHistoryAddress.getAllInfo());
					request.Comment = comment;
					request.OrderId = orderInfo.Id;
					// Uses the first route point, so the parsed order needs at least one; null
					// parts become empty via defaultString, e.g. street "Main", house null, porch
					// "2" gives "Main  2".
					request.OrderInfo = StringUtils.defaultString(orderInfo.OrderRoutePoints.get(0).StreetName) + " "
									+ StringUtils.defaultString(orderInfo.OrderRoutePoints.get(0).House) + " "
									+ StringUtils.defaultString(orderInfo.OrderRoutePoints.get(0).Porch);
					request.PerformerRating = ratingDispatcher;
					request.TaxisRating = ratingTaxis;
					request.DriverRating = ratingDriver;
					request.SysRating = ratingSys;
					// The loading dialog is opened here rather than in the task; onPostExecute
					// closes it.
					showLoadingDialog(R.string.wait);
					new setRatingTask().execute(request);
				}
			});
			findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private class setRatingTask extends AsyncTask<SetRatingRequest, Void, Services.ResponseEmpty> {

		@Override
		protected Services.ResponseEmpty doInBackground(SetRatingRequest... params) {
			return Services.SetRating(params[0]);
		}

		@Override
		protected void onPostExecute(Services.ResponseEmpty result) {
			hideAlertDialog();
			// No response and a failed Check get the same message, and the entry stays unrated so
			// the user can send again.
			if (result == null || !result.Check("SetRating")) {
				showInfoDialog(R.string.your_review_not_add);
			} else {
				showInfoDialog(R.string.your_review_add, finishRunnable);
				DataBaseHelper dataBaseHelper = new DataBaseHelper(RatingActivity.this);
				// Marking the entry rated makes onCreate finish at once the next time it is
				// opened.
				mHistoryAddress.setRate(true);
				dataBaseHelper.updateHistoryAddress(mHistoryAddress);
				dataBaseHelper.close();
			}
		}
	}
}
