/*
 * Customization pager covering every collar plus a hunter page at index 0, with one
 * DeviceCustomizationFragment per page. The hunter page is built with a null collar, as the base
 * adapter passes for that position.
 */
package cz.rentalio.dogtrace.gps.settings.ui.device;

import androidx.fragment.app.Fragment;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments.DeviceCustomizationFragment;

public class SettingsDeviceCustomizationActivity extends SettingsDevicesBaseActivity {

    @Override
    int getLayout() {
        return R.layout.activity_settings_devices_customization;
    }

    @Override
    boolean isWithHunter() {
        return true;
    }

    @Override
    Fragment getContentFragment(Collar Collar) {
        return new DeviceCustomizationFragment(Collar);
    }

    @Override
    boolean onlyDogs() {
        return false;
    }

}
