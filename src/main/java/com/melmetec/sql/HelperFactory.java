package com.melmetec.sql;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Holds the app's one ORMLite DatabaseHelper: set when the application starts, released when it
 * ends.
 */
public class HelperFactory {
    /**
     * Null before setHelper and after releaseHelper.
     */
    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getHelper() { return databaseHelper; }

    public static void setHelper(Context context) {
        // OpenHelperManager counts these calls, and each must be matched by one releaseHelper.
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static void releaseHelper() {
        // The manager is released before the field is cleared.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }
}
