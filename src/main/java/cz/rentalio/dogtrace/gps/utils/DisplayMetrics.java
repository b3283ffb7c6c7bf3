/*
 * Caches screen density so dp values convert to pixels; init must run first, or getDpValue returns
 * 0.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.content.Context;

public class DisplayMetrics {
    private static float density;

    public static float getDpValue(int dp) {return dp * density;}

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}
