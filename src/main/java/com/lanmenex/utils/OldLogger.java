package com.lanmenex.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * <h1>OldLogger</h1>
 * Класс с удобной функциональностью логирования.
 * Предоставляет функционал стандартного класса логирования Android, а также формирование
 * файла лога.
 */
@SuppressWarnings("unused")
public class OldLogger {

    /**
     * Префикс перед сообщением собщения ошибки
     */
    private static final String ERROR_PREFIX = "Error:";

    /**
     * Префикс перед сообщением уведомления
     */
    private static final String WARNING_PREFIX = "Warning:";

    /**
     * Префикс перед информационным сообщением
     */
    private static final String INFO_PREFIX = "Info:";

    /**
     * Префикс перед отладочным сообщением
     */
    private static final String DEBUG_PREFIX = "Debug:";

    /**
     * Стрим для записи в файл
     */
    private static OutputStream logFileStream;

    /**
     * Файл для записи лога
     */
    private static File logFile;

    /**
     * Объект синхронизации
     */
    private static Object lock = new Object();

    /**
     * Закрытие файла лога и стрима
     */
    private static void closeLogFile() {

        // This is not synchronized itself. It is called only from setLogFile while lock is held,
        // and logFileStream must not be touched without lock.
        final String methodName = "closeLogFile";

        if (logFileStream != null) {
            try {

                logFileStream.flush();
                logFileStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Logger", methodName + " Exception:", e);
            }
        }

        // Both fields are cleared even when close fails, so writeLog stops writing to a broken
        // stream.
        logFile = null;
        logFileStream = null;

    }

    /**
     * Установка файла лога для записи, если файла нет то он будет автоматически создан
     *
     * @param file Файл лога
     */
    public static void setLogFile(File file) {

        final String methodName = "setLogFile";

        synchronized (lock) {

            // The previous stream is closed before a new file is opened. Passing null just turns
            // file logging off.
            closeLogFile();

            if (file != null) {
                try {
                    logFile = file;

                    // The result of createNewFile is ignored. The canWrite check below decides
                    // whether file logging is turned on.
                    if (!logFile.exists()) logFile.createNewFile();

                    if (logFile.canWrite()) {
                        // Append mode keeps entries from earlier runs in the same file.
                        logFileStream = new FileOutputStream(logFile, true);
                    } else closeLogFile();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Logger", methodName + " Exception:", e);
                }
            }

        }
    }

    /**
     * Запись лога в поток записи файла
     *
     * @param prefix  Префикс в начале строки
     * @param tag     Тег сообщения
     * @param message Сообщение
     * @param e       Исключение
     */
    private static void writeLog(String prefix, String tag, String message, Throwable e) {

        final String methodName = "writeLog";

        synchronized (lock) {
            // When no file is set, only logcat output happens.
            if (logFileStream != null) {

                try {

                    // The file receives the raw tag and message, so a null value is written as
                    // "null". Logcat instead gets the values passed through
                    // StringUtils.defaultString.
                    String log = String.format("%s %s %s\r\n", prefix, tag, message);

                    if (e != null)
                        log += Log.getStackTraceString(e) + "\r\n";
                    // The extra line break leaves a blank line between entries.
                    log += "\r\n";
                    // getBytes uses the platform default charset.
                    logFileStream.write(log.getBytes());
                    // Each entry is flushed at once, so lines written before a crash stay in the
                    // file.
                    logFileStream.flush();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Write failures are only reported to logcat, and the caller never sees them.
                    Log.e("Logger", methodName + " Exception:", ex);
                }

            }
        }
    }

    /**
     * Запись сообщения DEBUG
     *
     * @param tag     Тег сообщения
     * @param message Сообщение для записи
     */
    public static void d(String tag, String message) {

        // Logcat output goes first. The file write then waits on lock.
        Log.d(StringUtils.defaultString(tag), StringUtils.defaultString(message));

        writeLog(DEBUG_PREFIX, tag, message, null);

    }

    /**
     * Запись сообщения DEBUG
     *
     * @param tag     Тег сообщения
     * @param message Сообщение для записи
     * @param e       Исключение
     */
    public static void d(String tag, String message, Throwable e) {

        Log.d(StringUtils.defaultString(tag), StringUtils.defaultString(message), e);

        writeLog(DEBUG_PREFIX, tag, message, e);
    }

    /**
     * Запись сообщения INFO
     *
     * @param tag     Тег сообщения
     * @param message Сообщение для записи
     */
    public static void i(String tag, String message) {

        Log.i(StringUtils.defaultString(tag), StringUtils.defaultString(message));

        writeLog(INFO_PREFIX, tag, message, null);

    }

    /**
     * Запись сообщения INFO
     *
     * @param tag     Тег сообщения
     * @param message Сообщение для записи
     * @param e       Исключение
     */
    public static void i(String tag, String message, Throwable e) {

        Log.i(StringUtils.defaultString(tag), StringUtils.defaultString(message), e);

        writeLog(INFO_PREFIX, tag, message, e);
    }

    /**
     * Запись сообщения WARNING
     *
     * @param tag     Тег сообщения
     * @param message Сообщение для записи
     */
    public static void w(String tag, String message) {

        Log.w(StringUtils.defaultString(tag), StringUtils.defaultString(message));

        writeLog(WARNING_PREFIX, tag, message, null);

    }

    /**
     * Запись сообщения WARNING
     *
     * @param tag     Тег сообщения
     * @param message Сообщение для записи
     * @param e       Исключение
     */
    public static void w(String tag, String message, Throwable e) {

        Log.w(StringUtils.defaultString(tag), StringUtils.defaultString(message), e);

        writeLog(WARNING_PREFIX, tag, message, e);
    }

    /**
     * Запись сообщения ERROR
     *
     * @param tag     Тег сообщения
     * @param message Сообщение для записи
     */
    public static void e(String tag, String message) {

        Log.e(StringUtils.defaultString(tag), StringUtils.defaultString(message));

        writeLog(ERROR_PREFIX, tag, message, null);

    }

    /**
     * Запись сообщения ERROR
     *
     * @param tag     Тег сообщения
     * @param message Сообщение для записи
     * @param e       Исключение
     */
    public static void e(String tag, String message, Throwable e) {

        Log.e(StringUtils.defaultString(tag), StringUtils.defaultString(message), e);

        writeLog(ERROR_PREFIX, tag, message, e);
    }


}
