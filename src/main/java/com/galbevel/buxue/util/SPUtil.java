/*
 * Reads and writes typed values in SharedPreferences, using the group name as the preferences
 * file. The file is opened private from the application context on each call. Writes use apply, so
 * reads see the new value at once while the disk write happens in the background. Reads return the
 * default when the key is missing.
 */
package com.galbevel.buxue.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevel.buxue.App;

/**
 * The IConfig store over SharedPreferences: each group is one preferences file.
 */
public class SPUtil implements IConfig {

    private static SPUtil instance;

    private SPUtil() {
    }

    /**
     * The single instance is made on the first call.
     */
    public static SPUtil Instance() {
        if (instance == null) {
            instance = new SPUtil();
        }
        return instance;
    }

    private SharedPreferences group(String group) {
        return App.Companion.getInstance().getApplicationContext().getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    @Override
    public void setValue(String group, String key, String value) {
        group(group).edit().putString(key, value).apply();
    }

    @Override
    public void setValue(String group, String key, boolean value) {
        group(group).edit().putBoolean(key, value).apply();
    }

    @Override
    public void setValue(String group, String key, long value) {
        group(group).edit().putLong(key, value).apply();
    }

    @Override
    public void setValue(String group, String key, float value) {
        group(group).edit().putFloat(key, value).apply();
    }

    @Override
    public void setValue(String group, String key, int value) {
        group(group).edit().putInt(key, value).apply();
    }

    @Override
    public long getValue(String group, String key, long defValue) {
        // A key stored with another type makes SharedPreferences throw ClassCastException instead
        // of returning the default.
        return group(group).getLong(key, defValue);
    }

    @Override
    public int getValue(String group, String key, int defValue) {
        return group(group).getInt(key, defValue);
    }

    @Override
    public boolean getValue(String group, String key, boolean defValue) {
        return group(group).getBoolean(key, defValue);
    }

    @Override
    public float getValue(String group, String key, float defValue) {
        return group(group).getFloat(key, defValue);
    }

    @Override
    public String getValue(String group, String key, String defValue) {
        return group(group).getString(key, defValue);
    }

    @Override
    public void deleteValue(String group, String key) {
        group(group).edit().remove(key).apply();
    }

    @Override
    public void removeGroup(String group) {
        // Removes every key of the group; the group still opens afterwards, empty.
        group(group).edit().clear().apply();
    }
}
