/*
 * Base for KML text builders, with a helper that turns a 0–1 color channel into two hex digits.
 */
package cz.rentalio.dogtrace.gps.recording.io.exportimport.kml;

public abstract class KmlCreator {

    public abstract String getString();

    public String colorToString(float value) {
        // The value is truncated after scaling: 0.5 gives 127 and "7f", while 0.02 gives 5 and is
        // padded to "05".
        String str = Integer.toHexString((int) (value * 255f));
        if (str.length() == 1) {
            return "0" + str;
        } else {
            return str;
        }
    }
}
