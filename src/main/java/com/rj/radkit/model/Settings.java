/*
 * Reads and writes the app's preferences in one private SharedPreferences file, with a getter and
 * setter per value and each value under a short fixed key. Every setter writes synchronously with
 * commit and returns whether the write succeeded. Name lists are flattened into one delimited
 * string. The inbox file name also lives here, so storage names share one place.
 */
package com.rj.radkit.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    /**
     * File name under the app's files directory that the inbox uses for its serialized message
     * list.
     */
    public static final String INBOX_DATA_FILE = "radkit_inbox";
    private static final String SETTINGS_FILE = "radkit_set";

    /**
     * Keys are stored as they are in the preferences file, so changing one leaves previously saved
     * values unreachable.
     */
    private static final String IS_FIRST_RUN_KEY = "XE01";
    private static final String PHONE_NUMBER_KEY = "XE02";
    private static final String USER_PASSWORD_KEY = "XE03";
    private static final String DEVICE_CODE_KEY = "XE04";
    private static final String OUTPUT_NAMES_KEY = "XE05";
    private static final String INPUT_NAMES_KEY = "XE06";
    private static final String REPORT_NEWS_KEY = "XE07";
    private static final String REPORT_INPUT_KEY = "XE08";
    private static final String USER_REM_PASS_KEY = "XE09";

    public static boolean getIsFirstRun(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        // returns true if no value is associated with IS_FIRST_RUN_KEY
        return settings.getBoolean(IS_FIRST_RUN_KEY, true);
    }

    public static boolean setIsFirstRun(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FIRST_RUN_KEY, value);
        // commit writes on the calling thread and returns false if the write fails; the other
        // setters follow the same pattern.
        return editor.commit();
    }

    public static String getPhoneNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        // Empty when unset. The receiver compares incoming senders against this exact string, and
        // SmsCommander sends commands to it.
        return settings.getString(PHONE_NUMBER_KEY, "");
    }

    public static boolean setPhoneNumber(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PHONE_NUMBER_KEY, value);
        return editor.commit();
    }

    public static String getUserPassword(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        return settings.getString(USER_PASSWORD_KEY, "");
    }

    public static boolean setUserPassword(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_PASSWORD_KEY, value);
        return editor.commit();
    }

    public static String getDeviceCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        return settings.getString(DEVICE_CODE_KEY, "");
    }

    public static boolean setDeviceCode(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(DEVICE_CODE_KEY, value);
        return editor.commit();
    }

    public static String[] getOutputNames(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        String saved = settings.getString(OUTPUT_NAMES_KEY, "");
        // Splits on the separator that setOutputNames appends after every name. split drops the
        // trailing empty piece, so {"A","B"} stored as "A,d,,B,d,," comes back as {"A","B"}. With
        // nothing stored, the result is a one-element array holding an empty string, not an empty
        // array.
        return saved.split(",d,,");
    }

    public static boolean setOutputNames(Context context, String[] value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        StringBuilder sb = new StringBuilder();
        // Names must not contain the separator, or they split into extra entries on reading. Empty
        // names at the end of the array are lost on reading, because split discards trailing empty
        // strings.
        for (int i = 0; i < value.length; i++) {
            sb.append(value[i]);
            sb.append(",d,,");
        }
        editor.putString(OUTPUT_NAMES_KEY, sb.toString());
        return editor.commit();
    }

    public static String[] getInputNames(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        String saved = settings.getString(INPUT_NAMES_KEY, "");
        // Same encoding and edge cases as getOutputNames.
        return saved.split(",d,,");
    }

    public static boolean setInputNames(Context context, String[] value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            sb.append(value[i]);
            sb.append(",d,,");
        }
        editor.putString(INPUT_NAMES_KEY, sb.toString());
        return editor.commit();
    }

    public static boolean getIsReportNewsActive(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        // Mirrors the device's news-report flag; the receiver updates it from a "Tanzim=" reply.
        return settings.getBoolean(REPORT_NEWS_KEY, false);
    }

    public static boolean setIsReportNewsActive(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(REPORT_NEWS_KEY, value);
        return editor.commit();
    }

    public static String getReportInputChange(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        // Holds two characters, one per flag, as the receiver copies them from a "Voroodi=" reply;
        // the default "00" has the same two-character shape.
        return settings.getString(REPORT_INPUT_KEY, "00");
    }

    public static boolean setReportInputChange(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REPORT_INPUT_KEY, value);
        return editor.commit();
    }

    public static boolean getRememberUserPassword(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        // Defaults to false, so the password is not remembered until this is set.
        return settings.getBoolean(USER_REM_PASS_KEY, false);
    }

    public static boolean setRememberUserPassword(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(USER_REM_PASS_KEY, value);
        return editor.commit();
    }
}
