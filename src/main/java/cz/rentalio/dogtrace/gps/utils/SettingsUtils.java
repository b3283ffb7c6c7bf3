/*
 * Reads and writes the user's chosen map type in the default shared preferences under
 * "saved_map_type", returning 1 when nothing has been saved yet.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsUtils {
    private final Context context;
    private final SharedPreferences defaultSharedPreferences;

    public static final int MAP_TYPE_OFFLINE = -1;

    public SettingsUtils(Context context){
        this.context = context;
        this.defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getSavedMapType(){
        return defaultSharedPreferences.getInt("saved_map_type", 1);
    }

    public void saveMapType(int type){
        // apply writes to disk asynchronously, but the new value is visible to getSavedMapType at
        // once.
        defaultSharedPreferences.edit().putInt("saved_map_type", type).apply();
    }

}
