/*
 * Shared constants: a download base address, a broadcast action, notification channel and group
 * IDs, request codes and data-age limits, read by Dogtrace and the Alert classes among others.
 */
package cz.rentalio.dogtrace.gps;

public class Constants {
    /**
     * Ends in a slash, so a file name can be appended directly.
     */
    public static final String MAPSFORGE_URL = "https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/v5/";

    public static class Broadcasts {
        /**
         * Action of the intent filter Dogtrace registers for NotificationCommandBroadcastReceiver.
         */
        public static final String STOP_BLUETOOTH_SERVICE = "cz.rentalio.dogtrace.gps.STOP_BLUETOOTH_SERVICE";
    }

    /**
     * Dogtrace puts the FOREGROUND_SERVICE and RECORDER_SERVICE channels in SERVICE_GROUP and
     * creates DOWNLOADING_SERVICE ungrouped.
     */
    public static class NotificationGroups {
        public static final String SERVICE_GROUP = "dogtrace_group_services";
        public static final String FOREGROUND_SERVICE = "dogtrace_services";
        public static final String DOWNLOADING_SERVICE = "dogtrace_map_downloading";
        public static final String RECORDER_SERVICE = "dogtrace_recording";

        public static final String ALERT_GROUP = "dogtrace_group_alerts";
        /**
         * Alert appends a device ID to this prefix, e.g. device 3 gives
         * dogtrace_group_alert_device_3; the ALERT_ channel values are extended with device ID and
         * settings signature.
         */
        public static final String ALERT_GROUP_DEVICE_PREFIX = "dogtrace_group_alert_device_";
        public static final String ALERT_BARKING = "dogtrace_alert_barking";
        public static final String ALERT_MOVE = "dogtrace_alert_move";
        public static final String ALERT_BOARHUNTING = "dogtrace_alert_boarhunting";
        public static final String ALERT_CRICLEFENCE = "dogtrace_alert_circlefence";
        public static final String ALERT_GEOFENCE = "dogtrace_alert_geofence";
        public static final String ALERT_SIGNALLOST = "dogtrace_alert_signallost";
    }

    /**
     * Codes are grouped by hundreds: lists, file transfers, map reset.
     */
    public static class RequestCodes {
        public static final int WAYPOINT_LIST = 101;
        public static final int GEOFENCES_LIST = 102;

        public static final int FILE_EXPORT = 201;
        public static final int FILE_IMPORT = 202;
        public static final int FILE_EXPORT_KML = 203;
        public static final int FILE_EXPORT_GPX = 204;

        public static final int MAP_FULL_RESET = 301;
    }

    public static class MaximumDataAge {
        public static final int PERSONS = 120;
        public static final int ANIMALS = 60;
    }
}
