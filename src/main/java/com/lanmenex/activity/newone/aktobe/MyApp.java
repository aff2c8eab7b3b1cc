/*
 * Sets up the app's shared state when the process starts: the static instance, a Client over the
 * private preferences file, and the database helper. It then restores a saved language.
 * changeLocale sets the default locale and the resource configuration and stores the language, so
 * the next onCreate applies it again. getInstance returns null until onCreate has run.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

import com.melmetec.client.Client;
import com.melmetec.sql.HelperFactory;
import com.melmetec.utils.Constant;

import java.util.Locale;

/**
 * The application: holds the client, the preferences, the ORMLite helper and the chosen locale.
 */
public class MyApp extends Application {
    private static MyApp sInstance;
    private Client mClient;

    public static MyApp getInstance() { return sInstance; }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mClient = new Client(getPreferences());
        HelperFactory.setHelper(this);
        String language = getPreferences().getString(Constant.LOCALE_PREFERENCES_NAME, null);
        // changeLocale also writes the same language back to the preferences on every start.
        if (language != null) changeLocale(new Locale(language));
    }

    @Override
    public void onTerminate() {
        HelperFactory.releaseHelper();
        super.onTerminate();
    }

    public Client getClient() { return mClient; }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(Constant.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The versionCode of the installed app, 0 if it can't be read. */
    public int getApkVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the package manager can't find this package.
            return 0;
        }
    }

    /** Makes the locale the app's own and keeps it for the next start. */
    public void changeLocale(Locale locale) {
        Locale.setDefault(locale);
        // Copies the current configuration, so only the locale differs from it.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Only the language code is stored, so Locale("ru","RU") is saved as "ru" and restored as
        // new Locale("ru"), without the country.
        getPreferences().edit().putString(Constant.LOCALE_PREFERENCES_NAME, locale.getLanguage()).commit();
    }
}
