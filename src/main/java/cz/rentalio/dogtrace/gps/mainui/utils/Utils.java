package cz.rentalio.dogtrace.gps.mainui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import com.google.android.gms.maps.model.LatLng;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.ui.DControlView;
import cz.rentalio.dogtrace.gps.recording.stats.StatsActivity;
import cz.rentalio.dogtrace.gps.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Groups static UI helpers under nested classes. These cover opening coordinates or text in
 * another app, status bar coloring, opening an animal's detail, the keep-screen-on setting, hiding
 * the keyboard, and small view utilities. Most helpers take the Context, Activity or View they act
 * on as a parameter. Activity is the only one that wraps an instance.
 */
public class Utils {


    /**
     * This nested class shadows android.content.Intent, so the platform Intent is written with its
     * full name inside this file.
     */
    public static class Intent {

        public static void openLatLng(Context context, LatLng coordinates, String poiTitle) {
            try {
                // Locale.ENGLISH keeps a decimal point, giving for example
                // "geo:50.1,14.4?q=50.1,14.4(Base)" instead of commas. The title goes in as-is in
                // parentheses as the pin label.
                String geo = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s(%s)",
                        coordinates.latitude, coordinates.longitude, coordinates.latitude, coordinates.longitude, poiTitle);
                context.startActivity(android.content.Intent.createChooser(
                        new android.content.Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(geo)), context.getString(R.string.coorinates_openin)));
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.coorinates_openin_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        /**
         * Unlike openLatLng, nothing is caught here, so a failure to start the chooser reaches the
         * caller.
         */
        public static void share(Context context, String text) {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            context.startActivity(android.content.Intent.createChooser(intent, context.getString(R.string.coorinates_share)));
        }
    }


    public static class Activity {

        private android.app.Activity activity;

        public Activity(android.app.Activity activity) {
            this.activity = activity;
        }

         /**
          * This method is package-private; code outside this package uses the light-color
          * variants.
          */
         void setStatusBarColor(int statusBarColor) {
            setStatusBarColor(activity.getWindow(), statusBarColor);
        }

        static void setStatusBarColor(
                final Window window,
                @ColorInt int statusBarColor){

            // Status bar coloring exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
            // be set or the window ignores setStatusBarColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
            }
        }

        public void setStatusBarColorFromLightColor(@ColorInt int statusBarColor) {
            setStatusBarColorFromLightColor(activity.getWindow(), statusBarColor);
        }

        public static void setStatusBarColorFromLightColor(
                final Window window,
                @ColorInt int statusBarColor) {

            // Like setStatusBarColor, but the color is darkened first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(darkerColor(statusBarColor));
            }
        }

        /**
         * On API 23 and later it ORs in the light-status-bar flag, which keeps the existing flags
         * and gives dark icons that stay readable on a light color. Below API 23 only the color is
         * set.
         */
        public void setLightStatusBarColor(@ColorInt int statusBarColor, View rootView) {
            setStatusBarColor(statusBarColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rootView.setSystemUiVisibility(rootView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                activity.getWindow().setStatusBarColor(statusBarColor);
            }
        }

        /**
         * Scales each RGB channel by 0.8 and keeps alpha. For example, 0xFF3366CC gives red 51 to
         * 41, green 102 to 82 and blue 204 to 163, which is 0xFF2952A3.
         */
        @ColorInt private static int darkerColor(@ColorInt int baseColor) {
            int a = Color.alpha(baseColor),
                    r = Math.round(Color.red(baseColor) * 0.8f),
                    g = Math.round(Color.green(baseColor) * 0.8f),
                    b = Math.round(Color.blue(baseColor) * 0.8f);
            return Color.argb(a,
                    Math.min(r,255),
                    Math.min(g,255),
                    Math.min(b,255));
        }

        public int getStatusBarHeight() {
            int result = 0;
            return result;
        }

        /**
         * If the DControl panel is open, the collar is selected there; otherwise StatsActivity
         * starts with a "deviceId" extra. A null collar passes -1 either way.
         */
        public static void openAnimalDetail(Context context, Collar collar, DControlView dcontrol) {
            if (dcontrol != null && dcontrol.isOpened()) {
                dcontrol.selectByDeviceId(collar != null ? collar.getDeviceId() : -1);
            } else {
                android.content.Intent intent = new android.content.Intent(context, StatsActivity.class);
                intent.putExtra("deviceId", collar != null ? collar.getDeviceId() : -1);
                context.startActivity(intent);
            }
        }

        public static class ScreenTimeout {

            /**
             * The logic is inverted. When the screen-timeout setting is off the screen is kept on,
             * and when it is on the flag is cleared, so calling this again after the setting
             * changes brings the window in line.
             */
            public static void apply(android.app.Activity activity) {
                if (!Settings.get().isScreenTimeout()) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    public static class Keyboard {
        public static void hideKeyboard(android.app.Activity activity) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // The focused view provides the window token. If nothing has focus, a new unattached
            // View is used, so there is always a view to ask for a token.
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            // getSystemService may return null, so the hide call is skipped in that case.
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static class UI {
        /**
         * Varargs are copied into a list and every view is set to GONE; showAll does the same with
         * VISIBLE.
         */
        public static void hideAll(View... views) {
            ArrayList<View> list = new ArrayList<>(Arrays.asList(views));
            setVisibility(list, View.GONE);
        }

        public static void showAll(View... views) {
            ArrayList<View> list = new ArrayList<>(Arrays.asList(views));
            setVisibility(list, View.VISIBLE);
        }

        private static void setVisibility(ArrayList<View> views, int visibility) {
            for (View v : views) {
                v.setVisibility(visibility);
            }
        }

        /**
         * Uses the system display metrics rather than a particular context's, and the cast
         * truncates. At density 2.625, 10dp gives 26.25 and returns 26.
         */
        public static int dp(float f) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, Resources.getSystem().getDisplayMetrics());
        }

        /**
         * Takes 30% of the truncated pixel value. At density 2, 10dp gives 20 pixels and returns
         * 6.0.
         */
        public static float dpOM(float f) {
            return 0.3f * dp(f);
        }

        /**
         * Only onTextChanged is forwarded, with the whole current text, on every edit; the before
         * and after hooks do nothing.
         */
        public static void addTextChangeListener(EditText editText, TextListener textListener) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    textListener.onTextChanged(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });
        }

        public interface TextListener {
            void onTextChanged(String text);
        }

        /**
         * Recurses through nested groups. Each ViewGroup is set by its own recursive call and each
         * leaf view directly, so the whole subtree ends up with the same enabled state.
         */
        public static void setEnabledChilds(ViewGroup layout, boolean enabled) {
            layout.setEnabled(enabled);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setEnabledChilds((ViewGroup)child, enabled);
                } else {
                    child.setEnabled(enabled);
                }
            }
        }
    }
}
