/*
 * Alert settings pager that lists only dog collars, has no hunter page and builds a
 * DeviceAlertsFragment for each collar. reloadAll calls onReload on every listener in the static
 * list shared by all device settings pagers.
 */
package cz.rentalio.dogtrace.gps.settings.ui.device;

import androidx.fragment.app.Fragment;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments.DeviceAlertsFragment;

public class SettingsDeviceAlertsActivity extends SettingsDevicesBaseActivity {

    @Override
    int getLayout() {
        return R.layout.activity_settings_devices_alert;
    }

    @Override
    boolean isWithHunter() {
        return false;
    }

    @Override
    
    Fragment getContentFragment(Collar Collar) {
        return new DeviceAlertsFragment(Collar);
    }

    public void reloadAll() {

        for (UiReloadRequestListener l : listeners)
            l.onReload();
    }

    @Override
    boolean onlyDogs() {
        return true;
    }


}
