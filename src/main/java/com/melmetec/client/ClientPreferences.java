/*
 * Reads and writes named settings in the same private preferences file that MyApp.getPreferences
 * opens. Each getter and setter pair uses one literal key. Text reads default to "" and int reads
 * to 0, so an unset value can't be told from a stored "" or 0. Every write commits at once.
 */
package com.melmetec.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmetec.utils.Constant;

/**
 * The app's stored settings, each read with Name() and written with Name(value); an unset text
 * reads as "".
 */
public class ClientPreferences {
    private final SharedPreferences mPreferences;

    public ClientPreferences(Context context) {
        mPreferences = context.getSharedPreferences(Constant.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) { return mPreferences.getString(key, ""); }

    /**
     * commit writes to disk on the calling thread before returning; its success result is not
     * checked.
     */
    private void put(String key, String value) { mPreferences.edit().putString(key, value).commit(); }

    public String ServerAddress() { return get("ServerAddress"); }

    public void ServerAddress(String value) { put("ServerAddress", value); }

    public String Currency() { return get("Currency"); }

    public void Currency(String value) { put("Currency", value); }

    public String CompanyName() { return get("CompanyName"); }

    public void CompanyName(String value) { put("CompanyName", value); }

    public String CompanyLogoBase64() { return get("CompanyLogoBase64"); }

    public void CompanyLogoBase64(String value) { put("CompanyLogoBase64", value); }

    /**
     * Reads 0 when no value has been stored.
     */
    public int CompanyLogoHashCode() { return mPreferences.getInt("CompanyLogoHashCode", 0); }

    public void CompanyLogoHashCode(int value) { mPreferences.edit().putInt("CompanyLogoHashCode", value).commit(); }

    public String StreetsHash() { return get("StreetsHash"); }

    public void StreetsHash(String value) { put("StreetsHash", value); }

    public String ObjectsHash() { return get("ObjectsHash"); }

    public void ObjectsHash(String value) { put("ObjectsHash", value); }

    public String CurrentCity() { return get("CurrentCity"); }

    public void CurrentCity(String value) { put("CurrentCity", value); }

    /**
     * Reads 0 when no service has ever been stored.
     */
    public int SelectedServiceId() { return mPreferences.getInt("SelectedServiceId", 0); }

    public void SelectedServiceId(int value) { mPreferences.edit().putInt("SelectedServiceId", value).commit(); }
}
