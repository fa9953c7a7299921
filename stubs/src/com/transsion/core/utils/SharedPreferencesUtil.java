// Stand-in for the maker's preferences helper (not to be had): one named SharedPreferences file.
package com.transsion.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

public class SharedPreferencesUtil {
    private final String name;

    private SharedPreferencesUtil(String name) {
        this.name = name;
    }

    public static SharedPreferencesUtil getInstance(String name) {
        return new SharedPreferencesUtil(name);
    }

    private SharedPreferences preferences() {
        return CoreUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
