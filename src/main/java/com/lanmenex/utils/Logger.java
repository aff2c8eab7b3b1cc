/*
 * Static logging facade whose public methods have empty bodies, so calls return at once with no
 * output. The flags, tags and file path are set up, but the shown methods read only FORMAT.
 */
package com.lanmenex.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Логирование отключено: методы ничего не делают.
 */
public class Logger {

    public static final boolean DEBUG = false;

    /**
     * AND-ed with the literal false, so this is false whatever DEBUG is.
     */
    private static final boolean WRITE_IN_FILE = DEBUG & false;

    private static String TAG = "MelmeTec";
    public static String DEBUG_TAG = "DEBUG/";
    private static String ERROR_TAG = "ERROR/";
    /**
     * The pattern gives day of month, 12-hour hour, minutes, seconds and milliseconds, followed by
     * a colon and a space.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd hh:mm:ss:SSS: ");
    /**
     * The file is placed in the external storage root.
     */
    private static File LOG_FILE = new File(Environment.getExternalStorageDirectory(), ".log_file_antitaxi.txt");

    public static void d(final String nameOfClass, final String nameOfMethod) {
    }

    public static void d(final String nameOfClass, final String nameOfMethod, final String parameters) {
    }

    public static void e(final String nameOfClass, final String nameOfMethod) {
    }

    public static void e(final String nameOfClass, final String nameOfMethod, final String parameters) {
    }

    public static void e(final String nameOfClass, final String nameOfMethod, final Throwable throwable) {
    }

    public static void writeToFile(final String log) {
    }

    private static String convertLongToDateTime() {
        return FORMAT.format(System.currentTimeMillis());
    }

    public static void deleteLogFile() {
    }
}
