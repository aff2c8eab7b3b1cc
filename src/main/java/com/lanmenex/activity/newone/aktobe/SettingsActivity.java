/*
 * Settings screen: edits the client's name and phone and checks them with the server, switches the
 * current city from the client's own city list, changes the app language, saves the
 * NotSpeakPreferences flag and marks favourite performers in the local database. It also picks a
 * new server service through the same country, city and service task chain used by
 * SelectServiceActivity. onCreate wires the buttons. Each onStart reloads countries, each onResume
 * refreshes the labels from Client and the preferences, and each onPause saves the checkbox. Save
 * runs sendPhone and then CheckPhoneTask, whose result decides whether the app restarts on the new
 * service's server or the screen closes.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmenex.activity.ActivityEx;
import com.lanmenex.thread.AsyncTaskEx;
import com.lanmenex.utils.OldLogger;
import com.lanmenex.utils.StringUtils;
import com.melmetec.client.Client;
import com.melmetec.services.Services;
import com.melmetec.services.model.AuthInfo;
import com.melmetec.services.model.ClientCities;
import com.melmetec.services.model.ClientInfo;
import com.melmetec.services.model.CountryMobileModel;
import com.melmetec.services.request.AddCityChangeStatisticRequest;
import com.melmetec.services.request.CheckPhoneRequest;
import com.melmetec.services.request.IdRequest;
import com.melmetec.sql.HelperFactory;
import com.melmetec.sql.PerformersDao;
import com.melmetec.sql.model.PerformersModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends ActivityBase {

    /**
     * Cast from getApplication in onCreate. It supplies changeLocale and the shared preferences
     * read in updateUi and written in onPause.
     */
    private MyApp app;

    /**
     * Performer DAO fetched in onCreate. A SQLException is rethrown unchecked, so the screen does
     * not start without it.
     */
    private PerformersDao dao;

    private TextView lblPhoneNumber;
    private TextView lblCity;
    private EditText etPhoneNumber;
    private EditText etName;
    private TextView lblCurrentLocale;
    private CheckBox cbNotSpeak;

    /**
     * locale_shorts and locale_longs are parallel arrays: entry i of one matches entry i of the
     * other. The language dialog and getCurrentLanguage both rely on this.
     */
    private String[] locale_shorts;
    private String[] locale_longs;

    /**
     * Used with matches(), so the whole phone text must be 5 to 12 digits with nothing else.
     */
    private Pattern mValidRegEx = Pattern.compile("\\d{5,12}");

    private List<CountryMobileModel> mCountriesList = new ArrayList<>();
    private List<CountryMobileModel> mCitiesList = new ArrayList<>();
    private List<CountryMobileModel> mServicesList = new ArrayList<>();

    /**
     * Set only by the Service dialog when it is given a service with a non-blank Url. When set,
     * the end of CheckPhoneTask offers a restart on that service's server.
     */
    private CountryMobileModel mNewService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        try {
            this.dao = HelperFactory.getHelper().getPerformersDao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        this.locale_shorts = getResources().getStringArray(R.array.locale_short);
        this.locale_longs = getResources().getStringArray(R.array.locale_long);

        this.app = (MyApp) getApplication();

        this.lblPhoneNumber = (TextView) findViewById(R.id.lblPhoneNumber);
        this.lblCity = (TextView) findViewById(R.id.lblCity);
        this.lblCurrentLocale = (TextView) findViewById(R.id.lblCurrentLocale);
        this.cbNotSpeak = (CheckBox) findViewById(R.id.cbNotSpeak);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhone();
            }
        });

        etName = (EditText) findViewById(R.id.etName);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        // Prefills the fields from the Client singleton. Blank values leave the fields empty.
        String clientName = Client.getInstance().getClientName();
        String clientPhoneNumber = Client.getInstance().getPhoneNumber();

        if (StringUtils.isNotBlank(clientName))
            etName.setText(clientName);
        if (StringUtils.isNotBlank(clientPhoneNumber))
            etPhoneNumber.setText(clientPhoneNumber);

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Removes a leading '+'. setText inside onTextChanged fires the watcher again, so
                // "++77" becomes "+77" and then "77". Without this, the digits-only pattern would
                // reject the number.
                if (text.length() > 0 && text.charAt(0) == '+')
                    etPhoneNumber.setText(text.length() > 1 ? text.substring(1) : "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.btnChangeCity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // City changes here come from the client's own CityList, not from the country and
                // city lists loaded by the tasks.
                ClientInfo clientInfo = Client.getInstance().getClientInfo();
                if (clientInfo != null && clientInfo.CityList != null && clientInfo.CityList.size() > 0) {
                    ArrayAdapter<ClientCities> adapter = new ArrayAdapter<ClientCities>(SettingsActivity.this,
                            R.layout.simple_dropdown_item_1line, clientInfo.CityList);
                    showListDialog(R.string.choose_your_city, adapter, new ActivityEx.OnItemClickDialogListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
                            // The old city is read before it is overwritten, so the statistic task
                            // gets the new name as params[0] and the old one as params[1].
                            String cityOriginal = mClientPreferences.CurrentCity();
                            mClientPreferences.CurrentCity(((ClientCities) item).Name);
                            lblCity.setText(getString(R.string.current_city_format, mClientPreferences.CurrentCity()));
                            new AddCityChangeStatisticTask().execute(((ClientCities) item).Name, cityOriginal);
                        }
                    });
                } else
                    showInfoDialog(R.string.no_cities);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnChangeLocale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SettingsActivity.this,
                        R.layout.simple_dropdown_item_1line, locale_longs);
                showListDialog(R.string.select_language, adapter, new ActivityEx.OnItemClickDialogListener() {
                    @Override
                    public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
                        // position indexes locale_shorts because the adapter was built from
                        // locale_longs in the same order.
                        app.changeLocale(new Locale(locale_shorts[position]));
                        showInfoDialog(R.string.change_language_msg);
                    }
                });
            }
        });

        findViewById(R.id.btnCountry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mCountriesList.size() > 0) {
                    ArrayAdapter<CountryMobileModel> adapter = new ArrayAdapter<CountryMobileModel>(SettingsActivity.this,
                            R.layout.simple_dropdown_item_1line, mCountriesList);
                    showListDialog(R.string.select_country, adapter, new ActivityEx.OnItemClickDialogListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
                            // Refetches cities for the picked country. GetAllCitiesTask clears the
                            // services too, so no service from the old country remains.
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
                    ArrayAdapter<CountryMobileModel> adapter = new ArrayAdapter<CountryMobileModel>(SettingsActivity.this,
                            R.layout.simple_dropdown_item_1line, mCitiesList);
                    showListDialog(R.string.select_city, adapter, new ActivityEx.OnItemClickDialogListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
                            // A city pick reloads only the services list.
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
                    ArrayAdapter<CountryMobileModel> adapter = new ArrayAdapter<CountryMobileModel>(SettingsActivity.this,
                            R.layout.simple_dropdown_item_1line, mServicesList);
                    showListDialog(R.string.select_service, adapter, new ActivityEx.OnItemClickDialogListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int position, long id, Object item) {
                            // A service without a Url is rejected and any earlier mNewService is
                            // kept.
                            if (item != null && StringUtils.isNotBlank(((CountryMobileModel) item).Url)) {
                                mNewService = (CountryMobileModel) item;
                                // Stored at once, before the phone check runs.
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

        findViewById(R.id.btnFavoritePerformer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoritePerformerDialog();
            }
        });

        findViewById(R.id.btnMyAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, MyAddressActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Unlike SelectServiceActivity, countries are refetched on every start. The chain then
        // resets the city and service lists to the first country's data.
        new GetAllCountriesTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume, so phone, verification colour, city and language reflect any
        // change made while the screen was away.
        updateUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written under the same key and read back in updateUi with default false. commit writes
        // synchronously.
        this.app.getPreferences().edit()
                .putBoolean("NotSpeakPreferences", this.cbNotSpeak.isChecked())
                .commit();
    }

    private void sendPhone() {
        String mobile = etPhoneNumber.getText().toString();
        String fullName = etName.getText().toString();
        Matcher matcher = mValidRegEx.matcher(mobile);
        // The whole text must be 5 to 12 digits: "77011234567" passes, "1234" fails.
        if (matcher.matches()) {
            // The phone is stored as unverified before the check. CheckPhoneTask sets it verified
            // only on a positive auth, so a failed check leaves it red in updateUi.
            Client.getInstance().setPhoneNumber(mobile);
            Client.getInstance().setPhoneNumberVerified(false);
            // The name goes to the task only when non-blank. A second parameter makes the task
            // build the two-argument CheckPhoneRequest.
            if (StringUtils.isNotBlank(fullName))
                new CheckPhoneTask().execute(mobile, fullName);
            else
                new CheckPhoneTask().execute(mobile);
            hideKeyboard();
        } else
            showInfoDialog(R.string.not_valid_phone_msg);
    }

    private String getCurrentLanguage() {
        String format = getString(R.string.current_language_format);
        // Compares the active language code with locale_shorts. If it matches entry 2,
        // locale_longs[2] is shown. With no match, the format gets an empty string.
        String lang = getBaseContext().getResources().getConfiguration().locale.getLanguage();

        for (int i = 0; i < locale_shorts.length; i++) {
            if (lang.equals(locale_shorts[i]))
                return String.format(format, locale_longs[i]);
        }

        return String.format(format, "");
    }

    private void updateUi() {
        boolean isNumberVerified = Client.getInstance().isNumberVerified();

        // Green marks a verified number and red an unverified one.
        if (isNumberVerified)
            this.lblPhoneNumber.setTextColor(getResources().getColor(R.color.light_green));
        else
            this.lblPhoneNumber.setTextColor(getResources().getColor(R.color.red));

        this.lblPhoneNumber.setText(getString(R.string.phone_number_format,
                StringUtils.defaultString(Client.getInstance().getPhoneNumber())));
        this.lblCity.setText(getString(R.string.current_city_format, mClientPreferences.CurrentCity()));
        this.lblCurrentLocale.setText(getCurrentLanguage());
        this.cbNotSpeak.setChecked(this.app.getPreferences().getBoolean("NotSpeakPreferences", false));
    }

    private void showFavoritePerformerDialog() {
        // Loads the performers of the current city. An empty result shows a message instead of an
        // empty dialog.
        final List<PerformersModel> performers = dao.getPerformer(mClientPreferences.CurrentCity(), null);
        if (performers.size() == 0) {
            showInfoDialog(R.string.favorite_perf_empty_msg);
            return;
        }

        String[] names = new String[performers.size()];
        // The checked array is shared by both listeners. Taps change only the array, and the
        // database is written only on OK, so dismissing the dialog keeps the old favourites.
        final boolean[] checked = new boolean[performers.size()];
        for (int i = 0; i < performers.size(); i++) {
            names[i] = performers.get(i).PerformerName;
            checked[i] = performers.get(i).Favorite;
        }

        // Closes any dialog held in alertDialog before the field is replaced.
        hideAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_favorite_performer_msg)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < performers.size(); i++)
                            performers.get(i).Favorite = checked[i];
                        // The whole list is written back, including entries whose flag did not
                        // change.
                        dao.updateFavorite(performers);
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private class CheckPhoneTask extends AsyncTaskEx<String, Void, Services.ResponseCheckClient> {
        /**
         * Set in doInBackground and read in onPostExecute, so a positive auth stores the phone
         * that was actually checked.
         */
        private String phone;

        @Override
        protected void onPreExecute() {
            // Stays on screen until onPostExecute calls hideAlertDialog.
            showLoadingDialog(R.string.wait);
        }

        @Override
        protected Services.ResponseCheckClient doInBackground(String... params) {
            // Bad params return null, which onPostExecute handles like a network failure.
            if (params == null || params.length == 0 || StringUtils.isBlank(params[0])) {
                OldLogger.e("CheckPhoneTask", "doInBackground bad params");
                return null;
            }

            phone = params[0];

            // The second parameter is the name passed by sendPhone.
            if (params.length > 1) {
                return Services.CheckPhone(new CheckPhoneRequest(phone, params[1]));
            } else
                return Services.CheckPhone(new CheckPhoneRequest(phone));
        }

        @Override
        protected void onPostExecute(Services.ResponseCheckClient result) {
            hideAlertDialog();

            if (result == null) {
                // Tells a server failure apart from missing connectivity.
                if (isOnline())
                    showInfoDialog(R.string.services_connection_error);
                else
                    showInfoDialog(R.string.connection_error);
            } else if (!result.Check("CheckPhone")) {
                showInfoDialog(R.string.phone_is_blocked_msg);
            } else {
                AuthInfo authInfo = result.Context;
                // Name and verified flag are stored only on a positive auth, with the phone that
                // was checked.
                if (authInfo != null && authInfo.IsAuth) {
                    Client.getInstance().setPhoneNumber(phone);
                    // The name is read from the field when the result arrives, not when the
                    // request was sent.
                    Client.getInstance().setClientName(etName.getText().toString());
                    Client.getInstance().setPhoneNumberVerified(true);
                }
            }

            // This runs whatever the check result was. If a new service was picked, the dialog's
            // action stores its Url and restarts from SplashActivity. Otherwise the screen
            // finishes, unless the check failed and its error is shown.
            if (mNewService != null) {
                showInfoDialog(R.string.change_language_msg, new Runnable() {
                    @Override
                    public void run() {
                        mClientPreferences.ServerAddress(mNewService.Url);
                        Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                        ComponentName cn = intent.getComponent();
                        // makeRestartActivityTask clears the existing task, so the app restarts
                        // from SplashActivity with the new server address.
                        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                        startActivity(mainIntent);
                    }
                });
            } else if (result != null && result.Check("CheckPhone"))
                finish();
        }
    }

    /**
     * params[0] is the new city and params[1] the previous one. The response is ignored and no
     * error is shown.
     */
    private class AddCityChangeStatisticTask extends AsyncTaskEx<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Services.AddCityChangeStatistic(new AddCityChangeStatisticRequest(params[0], params[1]));
            return null;
        }
    }

    /**
     * Starts the chain on each onStart: countries, then cities of the first country, then services
     * of its first city.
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
            // Cleared before the result is checked, so a failed fetch leaves the Country button
            // showing no_countries.
            mCountriesList.clear();

            if (result != null && result.Context != null && result.Context.size() > 0) {
                mCountriesList.addAll(result.Context);
                // Preloads cities for the first country so the City button works without a country
                // pick.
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
            // Only params[0], the country id, is used.
            return Services.GetAllCitiesByCountry(new IdRequest(params[0]));
        }

        @Override
        protected void onPostExecute(Services.ResponseAllCitiesByCountry result) {
            // Services are cleared along with cities, so a service list from another country never
            // remains.
            mCitiesList.clear();
            mServicesList.clear();

            if (result != null && result.Context != null && result.Context.size() > 0) {
                mCitiesList.addAll(result.Context);
                // Preloads services for the first city. An empty city result stops the chain and
                // leaves mServicesList empty.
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
            // Only params[0], the city id, is used.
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
