/*
 * Edits one device's settings on a tabbed screen. onCreate loads the hand unit's settings (id -4),
 * or the stored settings for the given id, into editedDevice. It then shows a ViewPager with a
 * customization page and, where allowed, an alerts page. Both fragments are created once in
 * onCreate and handed out by the inner PagerAdapter, so they must exist before the adapter is set.
 * The "page" extra picks the opening page, and on every pause the edited settings are passed back
 * to DevicesManager.edit.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments.DeviceAlertsFragment;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments.DeviceCustomizationFragment;
import cz.rentalio.dogtrace.gps.settings.model.device.AbstractDeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDeviceAlertsActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDeviceCustomizationActivity;

public class EditDeviceActivity extends SettingsBaseActivity {

    /**
     * Values for the "page" intent extra. Only 0 and 1 are pager positions; 2 and 3 are mapped
     * onto position 1 in onCreate.
     */
    public static final int PAGE_CUSTOMIZATION = 0;
    public static final int PAGE_ALERTS = 1;
    public static final int PAGE_ALERTS_CIRCLEFENCE = 2;
    public static final int PAGE_ALERTS_GEOFENCE = 3;

    @BindView(R.id.pager)
    ViewPager pager;

    @BindView(R.id.tabs)
    TabLayout tabs;

    /**
     * Settings that both fragments read through getDevice(). Set once in onCreate, before the
     * pager gets its adapter.
     */
    private AbstractDeviceSettings editedDevice;

    /**
     * When true, getDevice() returns null, so onPause passes null to DevicesManager.edit instead
     * of the settings.
     */
    private boolean canceled = false;
    /**
     * Package-private because PagerAdapter reads it. When set, the tabs are hidden and getCount
     * reports a single page.
     */
    boolean disabledAlerts = false;


    private DeviceAlertsFragment deviceAlertsFragment;
    private DeviceCustomizationFragment deviceCustomizationFragment;

    /**
     * Starts one of two separate settings screens rather than this activity. Action 0 opens the
     * customization screen; any other value opens the alerts screen with the action passed as
     * "navigateTo". FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void start(Context context, int deviceId, int action) {
        if (action == 0) {
            Intent intent = new Intent(context, SettingsDeviceCustomizationActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, SettingsDeviceAlertsActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("navigateTo", action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_settings_device_edit;
    }

    @Override
    protected int getSettingsTitleResource() {
        return R.string.settings_deviceedit_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which goes through getDeviceInfo like any other id.
        int deviceId = getIntent().getIntExtra("deviceId", 0);

        ActionBar actionBar = getSupportActionBar();

        // Id -4 selects the hand unit: its settings come from getHunterEdit, the tabs are hidden
        // and the title is a fixed string rather than built from a name.
        if (deviceId == -4) {
            editedDevice = DevicesManager.instance(this).getHunterEdit();
            // Hand
            tabs.setVisibility(View.GONE);

            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.settings_hand_tile));
            }
        } else {
            editedDevice = DevicesManager.instance(this).getDeviceInfo(deviceId);

            refreshTitle();
        }

        //Colar
        if(deviceId > 2147483519){
            disabledAlerts = true;
        }
        // Ids above 2147483519 turn the alerts page off, which hides the tabs and leaves one page
        // in the adapter.
        if(disabledAlerts){
            tabs.setVisibility(View.GONE);
        }

        // Both fragments are built here with a null argument and reused by PagerAdapter.getItem,
        // so the scroll requests below can be made on them before they are attached.
        deviceAlertsFragment = new DeviceAlertsFragment(null);
        deviceCustomizationFragment = new DeviceCustomizationFragment(null);

        int openPage = getIntent().getIntExtra("page", PAGE_CUSTOMIZATION);

        // Linking the tabs before setAdapter works because TabLayout follows the pager's adapter
        // and takes its labels from getPageTitle.
        tabs.setupWithViewPager(pager);

        // Hunter settings, like disabled alerts, leave the pager with only the customization page.
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager(), editedDevice instanceof HunterSettings));

        // map old values to new
        if (openPage == 2) {
            // Pages 2 and 3 both end on position 1 after a scroll request. The second check is a
            // separate if, so a value already rewritten to 1 cannot match it; for example, 3
            // scrolls to the geofence and opens position 1.
            deviceAlertsFragment.scrollToCirclefence();
            openPage = 1;
        } if (openPage == 3) {
            deviceAlertsFragment.scrollToGeofence();
            openPage = 1;
        }

        // False switches pages without the slide animation.
        pager.setCurrentItem(openPage, false);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change clears focus in the customization fragment, whichever page was
                // selected.
                deviceCustomizationFragment.clearFocus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void reload() {
    }

    public void refreshTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;

        // The title is the settings_device_title format with the edited device's name filled in;
        // without an action bar nothing is changed.
        actionBar.setTitle(String.format(getString(R.string.settings_device_title), editedDevice.getName()));
    }

    public AbstractDeviceSettings getDevice() {
        // Read by the fragments and by onPause.
        return canceled ? null : editedDevice;
    }

    public Collar getCollar() {
        // The Collar is looked up from BluetoothInputManager by the edited settings' device id on
        // every call; it is not cached here.
        return BluetoothInputManager.getCollar(editedDevice.getDeviceId());
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause and on every pause, not only when the screen is closed.
        DevicesManager.instance(this).edit(getDevice());

        super.onPause();
    }

    /**
     * Position 0 maps to the customization fragment and position 1 to the alerts fragment; any
     * other position yields null for both the item and the title.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private final boolean hunter;

        PagerAdapter(FragmentManager fm, boolean hunter) {
            super(fm);
            this.hunter = hunter;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return deviceCustomizationFragment;

                case 1:
                    return deviceAlertsFragment;
            }

            return null;
        }

        @Override
        public int getCount() {
            // With one page the alerts fragment is never shown, even though getItem could still
            // return it.
            return hunter || disabledAlerts ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.settings_device_edit_tab_edit);

                case 1:
                    return getString(R.string.settings_device_edit_tab_alerts);
            }

            return null;
        }
    }
    /**
     * Rejects colours that are too light. Darkness is 1 minus the 0.299/0.587/0.114-weighted red,
     * green and blue over 255, and a value below 0.1 fails. White gives 0 and fails; yellow
     * (255,255,0) gives 1 − 225.57/255 ≈ 0.115 and passes; pure red gives about 0.70.
     */
    public static class ColorValidatior {

        public static boolean isValidColor(@ColorInt int color) {
            double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
            return !(darkness < 0.1);
        }
    }
}
