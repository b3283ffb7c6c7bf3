/*
 * Adds FLAG_KEEP_SCREEN_ON to the activity's window only when the "prefered_display_mode"
 * preference is "keep_on", which is also its default. The flag is never cleared here.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class KeepScreenOnUtils {

    public static void enable(Activity activity){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getString("prefered_display_mode", "keep_on").equals("keep_on")) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
