/*
 * Holds the compass display options and decides whether heading comes from the compass sensor or
 * from location. On devices without the compass feature, the stored mode is overridden to 2. In
 * mode 0 the choice follows the last accuracy passed to updateAccuracy, so sensor accuracy changes
 * must be fed to that method for auto mode to switch.
 */
package cz.rentalio.dogtrace.gps.settings.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;

import java.util.HashSet;
import java.util.Set;

public class CompassSettings {

    private Set<Integer> hiddenAnimals = new HashSet<>();
    private int size = 80;
    private boolean compassVisible = true;
    private boolean distanceVisible = true;
    private int mode = 0; // 0 - auto, 2 - azimuth from location

    private int lastCompassAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_LOW;
    /**
     * Marked transient, so it is left out wherever these settings are serialized honouring that
     * modifier. It starts false and is changed only by updateAccuracy.
     */
    private transient boolean autoAzimuthFromLocation = false;

    public Set<Integer> getHiddenAnimals() {
        return hiddenAnimals;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isCompassVisible() {
        return compassVisible;
    }

    public void setCompassVisible(boolean compassVisible) {
        this.compassVisible = compassVisible;
    }

    public boolean isDistanceVisible() {
        return distanceVisible;
    }

    public void setDistanceVisible(boolean distanceVisible) {
        this.distanceVisible = distanceVisible;
    }

    public void setHiddenAnimals(Set<Integer> hiddenAnimals) {
        this.hiddenAnimals = hiddenAnimals;
    }

    public int getMode(Context context) {
        // Without a compass the stored mode is ignored and 2 is returned. A null context counts as
        // having a compass, so the stored mode comes back unchanged.
        return hasCompass(context) ? mode : 2;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isAzimuthFromLocation(Context context) {
        int mode = getMode(context);
        if (mode == 0) {
            return autoAzimuthFromLocation;
        } else {
            // Any mode other than 0 or 2 gives false, meaning the compass is used.
            return mode == 2;
        }
    }

    public void updateAccuracy(int accuracy) {
        this.lastCompassAccuracy = accuracy;
        // An accuracy of -1, unreliable or low switches auto mode to location heading; medium or
        // high switches it back to the compass.
        if (accuracy == -1 || accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            this.autoAzimuthFromLocation = true;
        } else {
            this.autoAzimuthFromLocation = false;
        }
    }

    public int getLastCompassAccuracy() {
        return lastCompassAccuracy;
    }

    public static boolean hasCompass(Context context) {
        if (context == null) return true;
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

}
