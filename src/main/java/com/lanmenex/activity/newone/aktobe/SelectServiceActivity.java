/*
 * Lets the user pick a country, then a city, then a service from lists fetched from the server,
 * and saves the chosen service's Url as the server address before moving on to SplashActivity.
 * Three tasks form a chain: countries load on start, then cities for the first country, then
 * services for the first city. Picking a country or city in a dialog reruns the later steps for
 * that pick. The button handlers and the tasks share the three lists, and a dialog opens only when
 * its list is non-empty. Save goes ahead only after a service with a non-blank Url has been
 * picked.
 */
package com.lanmenex.activity.newone.aktobe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lanmenex.activity.ActivityEx;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.StringUtils;
import com.melmetec.services.Services;
import com.melmetec.services.model.CountryMobileModel;
import com.melmetec.services.request.IdRequest;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceActivity extends ActivityBase {

    /**
     * The tasks below clear and refill these lists on the UI thread, and the Country, City and
     * Service dialogs read them in the same order.
     */
    private List<CountryMobileModel> mCountriesList = new ArrayList<>();
    private List<CountryMobileModel> mCitiesList = new ArrayList<>();
    private List<CountryMobileModel> mServicesList = new ArrayList<>();

    /**
     * Stays null until a service with a non-blank Url is picked, and the Save button checks it
     * before doing anything.
     */
    private CountryMobileModel mNewService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_select_service);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked service's Url becomes the server address. SplashActivity is then
                // started and this screen is finished, so Back does not come back here.
                if (mNewService != null) {
                    mClientPreferences.ServerAddress(mNewService.Url);
                    Intent intent = new Intent(SelectServiceActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                } else
                    showInfoDialog(R.string.need_select_service);
            }
        });

        findViewById(R.id.btnCountry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An empty list means countries have not loaded yet or the fetch returned nothing,
                // so only an info dialog is shown.
                if (mCountriesList.size() > 0) {
                    ArrayAdapter<CountryMobileModel> adapter = new ArrayAdapter<CountryMobileModel>(SelectServiceActivity.this,
                            R.layout.simple_dropdown_item_1line, mCountriesList);
                    showListDialog(R.string.select_country, adapter, new ActivityEx.OnItemClickDialogListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
                            // Picking a country refetches its cities. GetAllCitiesTask clears the
                            // city and service lists first, so services from the previous country
                            // are never offered. The button label changes at once, before the
                            // fetch ends.
                            new GetAllCitiesTask().execute(((CountryMobileModel) item).Id);

                            ((Button) v).setText(((CountryMobileModel) item).Name);
                        }
                    });
                } else
                    showInfoDialog(R.string.no_countries);
            }
        });

        findViewById(R.id.btnCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mCitiesList.size() > 0) {
                    ArrayAdapter<CountryMobileModel> adapter = new ArrayAdapter<CountryMobileModel>(SelectServiceActivity.this,
                            R.layout.simple_dropdown_item_1line, mCitiesList);
                    showListDialog(R.string.select_city, adapter, new ActivityEx.OnItemClickDialogListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
                            // Picking a city reloads only the services list, so the country and
                            // city lists stay as they are.
                            new GetAllServicesTask().execute(((CountryMobileModel) item).Id);
                            ((Button) v).setText(((CountryMobileModel) item).Name);
                        }
                    });
                } else
                    showInfoDialog(R.string.no_cities);
            }
        });

        findViewById(R.id.btnService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mServicesList.size() > 0) {
                    ArrayAdapter<CountryMobileModel> adapter = new ArrayAdapter<CountryMobileModel>(SelectServiceActivity.this,
                            R.layout.simple_dropdown_item_1line, mServicesList);
                    showListDialog(R.string.select_service, adapter, new ActivityEx.OnItemClickDialogListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
                            // A service without a Url cannot act as a server address, so it is
                            // rejected and any earlier mNewService is kept.
                            if (item != null && StringUtils.isNotBlank(((CountryMobileModel) item).Url)) {
                                mNewService = (CountryMobileModel) item;
                                // The service id is stored as soon as it is picked, before Save is
                                // pressed.
                                mClientPreferences.SelectedServiceId(mNewService.Id);
                                ((Button) v).setText(mNewService.Name);
                            } else
                                showInfoDialog(R.string.service_not_active);
                        }
                    });
                } else
                    showInfoDialog(R.string.no_services);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on a start while no countries are loaded, so returning to the screen keeps the
        // chosen country's cities.
        if (mCountriesList.isEmpty()) new GetAllCountriesTask().execute();
    }

    /**
     * Starts the chain: its result triggers GetAllCitiesTask, whose result triggers
     * GetAllServicesTask.
     */
    private class GetAllCountriesTask extends AsyncTaskEx<Void, Void, Services.ResponseAllCountries> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Services.ResponseAllCountries doInBackground(Void... params) {
            return Services.GetAllCountries(null);
        }

        @Override
        protected void onPostExecute(Services.ResponseAllCountries result) {
            // The list is cleared before the result is checked, so a failed or empty fetch leaves
            // it empty and the Country button shows no_countries.
            mCountriesList.clear();

            if (result != null && result.Context != null && result.Context.size() > 0) {
                mCountriesList.addAll(result.Context);
                // Preloads the cities for the first country, so the City button works without a
                // country being picked.
                new GetAllCitiesTask().execute(mCountriesList.get(0).Id);
            }
        }
    }

    private class GetAllCitiesTask extends AsyncTaskEx<Integer, Void, Services.ResponseAllCitiesByCountry> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Services.ResponseAllCitiesByCountry doInBackground(Integer... params) {
            // Only params[0] is used: the country id passed to execute.
            return Services.GetAllCitiesByCountry(new IdRequest(params[0]));
        }

        @Override
        protected void onPostExecute(Services.ResponseAllCitiesByCountry result) {
            mCitiesList.clear();
            mServicesList.clear();

            if (result != null && result.Context != null && result.Context.size() > 0) {
                mCitiesList.addAll(result.Context);
                // Preloads services for the first city. An empty city result stops the chain here
                // and leaves mServicesList empty.
                new GetAllServicesTask().execute(mCitiesList.get(0).Id);
            }
        }
    }

    private class GetAllServicesTask extends AsyncTaskEx<Integer, Void, Services.ResponseAllServicesByCity> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Services.ResponseAllServicesByCity doInBackground(Integer... params) {
            return Services.GetAllServicesByCity(new IdRequest(params[0]));
        }

        @Override
        protected void onPostExecute(Services.ResponseAllServicesByCity result) {
            // A null or empty result leaves the list empty, so the Service button shows
            // no_services.
            mServicesList.clear();

            if (result != null && result.Context != null && result.Context.size() > 0)
                mServicesList.addAll(result.Context);
        }
    }
}
