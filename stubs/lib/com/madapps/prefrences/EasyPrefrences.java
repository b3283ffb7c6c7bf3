// Replacement of the EasyPrefrences library (no Maven registry serves it): the members the app calls,
// objects stored as JSON in the app's default SharedPreferences.
package com.madapps.prefrences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class EasyPrefrences {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public EasyPrefrences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Throws when nothing is stored under key.
     */
    public Object getObject(String key, Class<?> type) {
        Object value = gson.fromJson(preferences.getString(key, null), type);
        if (value == null) throw new NullPointerException("No object stored under " + key);
        return value;
    }

    public void putObject(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
