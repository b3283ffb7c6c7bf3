package cz.rentalio.dogtrace.gps.recording.io.exportimport.kml;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings;

import java.util.ArrayList;

/**
 * Pomocna trida pro vytvoreni reprezentace Kml z hodnot do stringu, ktery je pak mozne exportovat.
 */
public class KmlPointsCreator extends KmlCreator {

    private StringBuilder kml;
    private ArrayList<WaypointSettings> waypoints;

    /**
     * Metoda pro vytvoreni noveho kml.
     * Nejedna se tedy o nacitanni, z daneho souboru.
     *
     * @param name nazev cesty, folder
     * @param waypoints vsechny ulozene body, ktere se vykresli na mapu
     */
    public void create(ArrayList<WaypointSettings> waypoints, String name) {
        // Styles are written before the folder of placemarks. Each placemark refers to its style
        // as "#point" plus the waypoint color int. getString fails until this has run.
        this.waypoints = waypoints;

        kml = new StringBuilder();

        kml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        kml.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">");
        kml.append("<Document>");
        kml.append("<name>").append(escapeXml(name)).append("</name>");
        createStyles(kml);

        kml.append("<Folder>");
        kml.append("<name>").append(escapeXml(name)).append("</name>");

        createPoints(kml);

        kml.append("</Folder>");
        kml.append("</Document>");
        kml.append("</kml>");
    }

    public String getString() {
        return kml.toString();
    }

    /**
     * Escapuje znaky, ktere maji v XML specialni vyznam.
     */
    private static String escapeXml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Samotne vykresleni waypointu do kml souboru.
     */
    private void createPoints(StringBuilder kml) {

        for (WaypointSettings waypoint : waypoints) {
            kml.append("<Placemark>");
            kml.append("<name>");
            kml.append(escapeXml(waypoint.getName()));
            kml.append("</name>");
            kml.append("<styleUrl>");
            kml.append("#point");
            kml.append(waypoint.getColor());
            kml.append("</styleUrl>");

            kml.append("<Point>");
            createCoordinates(kml, waypoint);
            kml.append("</Point>");

            kml.append("</Placemark>");
        }
    }

    /**
     * Metoda s pomoci budovani polohy pri vytvareni bodu z Wapoint.
     * Format souradnic je longitude, latitude
     *
     * @param point bod, ktery se vykresli
     */
    private void createCoordinates(StringBuilder kml, WaypointSettings point) {
        // KML expects longitude before latitude.
        kml.append("<coordinates>");
        kml.append(point.getLatLng().longitude);
        kml.append(",");
        kml.append(point.getLatLng().latitude);
        kml.append(",");
        kml.append(0);
        kml.append(" ");
        kml.append("</coordinates>");
    }

    /**
     * Rozdeli jednotlive barvy bodu na stejnojmene styly.
     */
    private void createStyles(StringBuilder kml) {
        for (WaypointSettings waypoint : waypoints) {
            // Each style id is built from the color int, so placemarks with the same color refer
            // to the same id.
            kml.append("<Style id='point").append(waypoint.getColor()).append("'>");

            kml.append("<IconStyle>");
            Color color;
            // KML color is aabbggrr, so the channels go blue, green, red after an opaque "ff"
            // alpha. Color.valueOf needs API 26; below that the style has no color element.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                color = Color.valueOf(waypoint.getColor());
                kml.append("<color>");
                kml.append("ff");
                kml.append(colorToString(color.blue()));
                kml.append(colorToString(color.green()));
                kml.append(colorToString(color.red()));
                kml.append("</color>");
            }

            kml.append("<scale>1.3</scale>");
            kml.append("<Icon><href>http://maps.google.com/mapfiles/kml/paddle/wht-blank.png</href></Icon>");
            kml.append("<hotSpot x='32' y='1' xunits='pixels' yunits='pixels' />");
            kml.append("</IconStyle>");

            kml.append("</Style>");
        }
    }
}
