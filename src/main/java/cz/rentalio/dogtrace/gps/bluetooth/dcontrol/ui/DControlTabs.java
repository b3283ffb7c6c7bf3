/*
 * Keeps a TabLayout of collars in step with the hosting view's collar list and passes the selected
 * collar's device id to the view's control panel. onUpdate rebuilds every tab on the main thread
 * from a copy of that list; selecting a tab stores its device-id tag and restyles every tab. For
 * 500 ms after a selection, rebuilds are skipped so the tab animation is not cut off. A selected
 * id that is 0 or no longer present falls back to the first available collar.
 */
package cz.rentalio.dogtrace.gps.bluetooth.dcontrol.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;

import java.util.ArrayList;

public class DControlTabs {

    private final Context context;
    private final DControlView view;
    private TabLayout dcontrolTabs;

    /**
     * Device id of the chosen collar; 0 means none chosen.
     */
    private int selectedDeviceId = 0;
    private boolean animating = false;

    DControlTabs(Context context, TabLayout tabs, DControlView view) {
        this.context = context;
        this.dcontrolTabs = tabs;
        this.view = view;

        init();
    }

    private void init() {
        dcontrolTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab's tag is the collar's device id, set in onUpdate.
                selectedDeviceId = (Integer) tab.getTag();
                dControlTabsRefresh();
                animating = true;
                view.refreshButtons();
                // The Handler binds to the calling thread's looper, so animating is cleared on the
                // thread that delivered the selection.
                new Handler().postDelayed(() -> animating = false, 500);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void dControlTabsRefresh() {
        // With no current choice, or a collar that has gone, the first available collar is used;
        // if none exists the old id stays.
        if (selectedDeviceId == 0 || !BluetoothInputManager.INSTANCE.containsId(selectedDeviceId)) {
            Collar mFirst = BluetoothInputManager.INSTANCE.getFirstAvailable();
            if(mFirst != null)
                selectedDeviceId = mFirst.getDeviceId();
        }

        for (int i = 0; i < dcontrolTabs.getTabCount(); i++) {
            try {
                TabLayout.Tab tab = dcontrolTabs.getTabAt(i);
                // A missing tab or custom view ends the refresh early, and controlRefresh is then
                // skipped.
                if(tab == null) return;
                View tabBackground = null;
                TextView textView = null;
                View tabLayout = tab.getCustomView();
                if(tabLayout == null) return;
                textView = tabLayout.findViewById(R.id.text);
                tabBackground = tabLayout.findViewById(R.id.tab);

                // The selected tab is drawn bold at 18 sp and 100 dp wide at full opacity; the
                // others are drawn at 14 sp and 80 dp, slightly faded.
                if (selectedDeviceId == (int) tab.getTag()) {
                    tabBackground.setAlpha(1.0f);
                    textView.setAlpha(1f);
                    textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tabBackground.getLayoutParams().width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
                } else {
                    tabBackground.setAlpha(0.9f);
                    textView.setAlpha(0.8f);
                    textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tabBackground.getLayoutParams().width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
                }

                // Names and colours are matched by position, assuming tab i belongs to the collar
                // at index i.
                if(view.collars.size() > i) {
                    textView.setText(view.collars.get(i).getName(context));
                    ViewCompat.setBackgroundTintList(tabBackground, ColorStateList.valueOf(view.collars.get(i).getColor()));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view.collars.size() > i) {
                    // On API 23 and up, a collar with old data gets a tinted inactive foreground,
                    // a white background and text in the collar's colour.
                    if (view.collars.get(i).isDataOld(context)) {
                        tabBackground.setForeground(context.getResources().getDrawable(R.drawable.animal_tab_background_inactive));
                        tabBackground.setForegroundTintList(ColorStateList.valueOf(view.collars.get(i).getColor()));
                        ViewCompat.setBackgroundTintList(tabBackground, ColorStateList.valueOf(Color.WHITE));
                        textView.setTextColor(view.collars.get(i).getColor());
                    } else {
                        tabBackground.setForeground(null);
                        textView.setTextColor(Color.WHITE);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        controlRefresh();
    }

    void onUpdate() {
        // Only a fully visible view is rebuilt; INVISIBLE and GONE both skip it.
        if (!view.isOpened()) return;

        if(animating) return;

        new Handler(Looper.getMainLooper()).post(() -> {
            dcontrolTabs.removeAllTabs();
            boolean isFail = true;
            // Iterating over a copy means a collar-list change during the rebuild cannot break the
            // loop.
            ArrayList<Collar> collarsCopy = new ArrayList<>(view.collars);
            for (Collar c : collarsCopy) {
                TabLayout.Tab tab = dcontrolTabs.newTab();

                if (c == null) continue;

                tab.setTag(c.getDeviceId());
                tab.setCustomView(R.layout.default_tab_view);
                // Passing true for the matching id selects that tab as it is added, which fires
                // onTabSelected.
                dcontrolTabs.addTab(tab, selectedDeviceId == c.getDeviceId());
                isFail = false;
            }
            // With no tabs added, the choice is reset to 0 and the empty-state text is shown.
            if(isFail) selectedDeviceId = 0;
            view.findViewById(R.id.d_control_empty_text).setVisibility(dcontrolTabs.getTabCount() == 0 ? View.VISIBLE : View.GONE);
            dControlTabsRefresh();
            view.refreshButtons();
        });
        // Runs at once with the current id, before the posted rebuild.
        controlRefresh();
    }

    private void controlRefresh() {
        view.control.updateCollar(selectedDeviceId);
    }

    public int getPosition() {
        // TabLayout returns -1 when no tab is selected.
        return dcontrolTabs.getSelectedTabPosition();
    }

    int getTabCount() {
        return dcontrolTabs.getTabCount();
    }

    void selectAt(int i) {
        try {
            // An out-of-range index yields a null tab; the exception is swallowed and nothing is
            // selected.
            dcontrolTabs.getTabAt(i).select();
        } catch (Exception ignored) {

        }
    }

    void selectByDeviceId(int collarDeviceId) {
        // The id is stored even if no tab matches, so the next rebuild selects that collar when
        // its tab appears.
        this.selectedDeviceId = collarDeviceId;
        for (int i = 0; i < dcontrolTabs.getTabCount(); i++) {
            TabLayout.Tab t = dcontrolTabs.getTabAt(i);
            if ((int) t.getTag() == selectedDeviceId) {
                t.select();
            }
        }
    }
}
