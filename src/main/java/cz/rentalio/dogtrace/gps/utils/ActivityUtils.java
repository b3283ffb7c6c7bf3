/*
 * Window and navigation helpers for activities. Instance methods act on the wrapped activity's
 * window, and the static overloads take any Window. The status bar colour is set only on Lollipop
 * and later. openAnimalDetail first drops hidden animals through AnimalUtils. It then either
 * selects the animal's tab in a pager hosted by MainActivity or starts StatsActivity with the
 * filtered list.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.MainActivity;
import cz.rentalio.dogtrace.gps.activities.StatsActivity;
import cz.rentalio.dogtrace.gps.models.Animal;

import java.util.ArrayList;

public class ActivityUtils {

    /**
     * Activity whose window the instance methods change and whose resources supply the fallback
     * status bar height.
     */
    private Activity activity;

    public ActivityUtils(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarColor(int color) {
        setStatusBarColor(activity.getWindow(), color);
    }

    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds, or the colour set on the next line is
            // not shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public void setStatusBarColorFromLightColor(int color) {
        setStatusBarColorFromLightColor(activity.getWindow(), color);
    }

    public static void setStatusBarColorFromLightColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkerColor(color));
        }
    }

    /**
     * Sets the colour first, through setStatusBarColor, which does nothing below Lollipop. On
     * Marshmallow and later it ORs the light-status-bar flag into the view's existing flags, so
     * the other UI flags stay as they were.
     */
    public void setLightStatusBarColor(int color, View view) {
        setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Takes the top of the visible display frame as the status bar height and returns its distance
     * from the content view's top. When that distance is 0, it falls back to the status_bar_height
     * dimension; for example, a frame top of 72 and a content top of 0 give 72.
     */
    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = Math.abs(window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight);
        contentViewTop = contentViewTop == 0 ? (int) activity.getResources().getDimension(R.dimen.status_bar_height) : contentViewTop;
        return contentViewTop;
    }

    /**
     * Keeps alpha and scales each channel to 80 %, so a channel of 255 becomes 204 and one of 200
     * becomes 160.
     */
    private static int darkerColor(int color) {
        int alpha = Color.alpha(color);
        // 0.8 --> 80% colour
        int red = Math.round(Color.red(color) * 0.8f);
        int green = Math.round(Color.green(color) * 0.8f);
        int blue = Math.round(Color.blue(color) * 0.8f);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * A pager tagged with Boolean true means the detail is a tab in the same activity. The
     * filtered list is used only for the intent extras. The pager path searches the adapter's own
     * list instead.
     */
    public static void openAnimalDetail(Context context, Animal animal, ArrayList<Animal> animals, ViewPager vp, TabLayout tl) {
        // SHOW ANIMAL DETAIL

        animals = AnimalUtils.deleteHiddenAnimals(animals, context);

        if (vp != null && vp.getTag() != null && (boolean) vp.getTag()) { // ONE ACTIVITY - ANIMAL DETAIL IS FRAGEMNT
            ArrayList<Animal> vpAnimals = ((MainActivity.DControlAdapter) vp.getAdapter()).getAnimals();
            int position = 0;
            // Matches by device id. If nothing matches, position ends at the list size, and the
            // tab lookup there is expected to yield null, so nothing is selected.
            for (Animal a : vpAnimals) {
                if (a.getDeviceId() == animal.getDeviceId())
                    break;
                position++;
            }
            TabLayout.Tab tab = tl.getTabAt(position);
            if (tab != null)
                tab.select();
        } else { // TWO ACTIVITIES - ANIMAL DETAIL IN DIFFERENT ACTIVITY
            Intent intent = new Intent(context, StatsActivity.class);
            // StatsActivity receives the visible animals under "animals" and the chosen animal's
            // id, not its device id, under "id".
            intent.putExtra("animals", animals);
            intent.putExtra("id", animal.getId());
            context.startActivity(intent);
        }
    }
}
