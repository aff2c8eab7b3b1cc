package com.melmetec.client;

import android.content.SharedPreferences;

import com.lanmenex.activity.newone.aktobe.MyApp;
import com.melmetec.services.model.ClientInfo;
import com.melmetec.utils.Constant;

import java.util.Locale;

/**
 * The app's user: phone number, its verification and the name are kept in the preferences; the
 * server's client info and the running order's executer are held while the app runs. There is one
 * per application, the same as MyApp.getClient().
 */
public class Client {
    private final SharedPreferences mPreferences;
    /**
     * Held in memory only, so it is null again after the process restarts until set.
     */
    private ClientInfo mClientInfo;
    /**
     * Like the client info, it is not stored and is null after a restart.
     */
    private OrderExecuter mExecuter;

    public Client(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Works only once MyApp.onCreate has run, since MyApp.getInstance() is null before that.
     */
    public static Client getInstance() { return MyApp.getInstance().getClient(); }

    /**
     * Null until a number is set.
     */
    public String getPhoneNumber() { return mPreferences.getString(Constant.PHONE_NUMBER_PREFERENCES_NAME, null); }

    public void setPhoneNumber(String phoneNumber) {
        // commit has finished the write when this returns. A null value removes the key.
        mPreferences.edit().putString(Constant.PHONE_NUMBER_PREFERENCES_NAME, phoneNumber).commit();
    }

    /**
     * False until set.
     */
    public boolean isNumberVerified() { return mPreferences.getBoolean(Constant.PHONE_NUMBER_VERIFIED_PREFERENCES_NAME, false); }

    public void setPhoneNumberVerified(boolean verified) {
        mPreferences.edit().putBoolean(Constant.PHONE_NUMBER_VERIFIED_PREFERENCES_NAME, verified).commit();
    }

    public String getClientName() { return mPreferences.getString(Constant.CLIENT_NAME_PREFERENCES_NAME, null); }

    public void setClientName(String clientName) {
        mPreferences.edit().putString(Constant.CLIENT_NAME_PREFERENCES_NAME, clientName).commit();
    }

    /** The language of the app's locale, which MyApp.changeLocale sets. */
    public String getLanguage() { return Locale.getDefault().getLanguage(); }

    public ClientInfo getClientInfo() { return mClientInfo; }

    public void setClientInfo(ClientInfo clientInfo) { mClientInfo = clientInfo; }

    public OrderExecuter getExecuter() { return mExecuter; }

    public void setExecuter(OrderExecuter executer) { mExecuter = executer; }
}
