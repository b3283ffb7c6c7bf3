/*
 * Abstract base for per-device settings: subclasses store the id, name, color and last channel,
 * and the shared helper derives a translucent copy of the color.
 */
package cz.rentalio.dogtrace.gps.settings.model.device;

import android.graphics.Color;

public abstract class AbstractDeviceSettings {
    abstract public int getDeviceId();

    abstract public void setDeviceId(int deviceId);

    abstract public String getName();

    abstract public void setName(String name);

    abstract public int getColor();

    abstract public void setColor(int color);

    abstract public String getLastChannel();

    abstract public void setLastChannel(String channel);

    /**
     * Rebuilds the stored color with the given alpha and its own red, green and blue, e.g.
     * 0xFF112233 with alpha 128 gives 0x80112233.
     */
    public int getAlphaColor(int alpha) {
        return Color.argb(alpha, Color.red(getColor()), Color.green(getColor()), Color.blue(getColor()));
    }
}
