/*
 * Display options for map markers and tracks: indicator size, track widths, icon mode, and three
 * independent groups of per-point info flags for devices, waypoints and hunters. Bark and hunter
 * track widths are not stored; they are derived from tracksSize on each read, so changing
 * tracksSize changes all three.
 */
package cz.rentalio.dogtrace.gps.settings.model;

public class MarkersSettings {

    private int indicatorsSize = 50;
    private float tracksSize = 2f;
    /**
     * Multiplier for bark tracks. With the defaults, 2 × 2 gives a bark width of 4.
     */
    private float tracksBarkRatio = 2f;
    private PointInfoVisiblity device = new PointInfoVisiblity();
    private PointInfoVisiblity waypoint = new PointInfoVisiblity();
    private PointInfoVisiblity hunter = new PointInfoVisiblity();
    private int iconMode = 0;
    /**
     * Marked transient, so it is left out wherever these settings are serialized honouring that
     * modifier, and a new instance starts at true.
     */
    private transient boolean infoVisible = true;

    public int getIconMode() {
        return iconMode;
    }

    public void setIconMode(int iconMode) {
        this.iconMode = iconMode;
    }

    public void setIndicatorsSize(int indicatorsSize) {
        this.indicatorsSize = indicatorsSize;
    }

    public void setTracksSize(float tracksSize) {
        this.tracksSize = tracksSize;
    }

    public int getIndicatorsSize() {
        return indicatorsSize;
    }

    public float getTracksSize() {
        return tracksSize;
    }

    public float getBarkTracksSize() {
        // For example, a tracksSize of 3 and a ratio of 1.5 give 4.5.
        return tracksSize * tracksBarkRatio;
    }

    public float getHunterTracksSize() {
        // Half the normal width, so the default of 2 gives 1.
        return tracksSize / 2f;
    }

    public PointInfoVisiblity getDevice() {
        return device;
    }

    public PointInfoVisiblity getWaypoint() {
        return waypoint;
    }

    public PointInfoVisiblity getHunter() {
        return hunter;
    }

    public float getTracksBarkRatio() {
        return tracksBarkRatio;
    }

    public void setTracksBarkRatio(float tracksBarkRatio) {
        this.tracksBarkRatio = tracksBarkRatio;
    }

    public boolean getInfoVisible() {
        return infoVisible;
    }

    public void setInfoVisible(boolean infoVisible) {
        this.infoVisible = infoVisible;
    }

    /**
     * An inner class tied to its MarkersSettings instance. The private constructor keeps creation
     * inside MarkersSettings, so outside code reaches these only through the three getters.
     */
    public class PointInfoVisiblity {

        /**
         * Every flag starts true, so all info is shown until it is switched off.
         */
        private boolean gpsAccuracy = true;
        private boolean name = true;
        private boolean speed = true;
        private boolean distance = true;

        private boolean directionIndicator = true;
        private boolean compassIndicator = true;

        private PointInfoVisiblity() {
        }

        public boolean isGpsAccuracy() {
            return gpsAccuracy;
        }

        public void setGpsAccuracy(boolean gpsAccuracy) {
            this.gpsAccuracy = gpsAccuracy;
        }

        public boolean isName() {
            return name;
        }

        public void setName(boolean name) {
            this.name = name;
        }

        public boolean isSpeed() {
            return speed;
        }

        public void setSpeed(boolean speed) {
            this.speed = speed;
        }

        public boolean isDistance() {
            return distance;
        }

        public void setDistance(boolean distance) {
            this.distance = distance;
        }

        public boolean isDirectionIndicator() {
            return directionIndicator;
        }

        public void setDirectionIndicator(boolean directionIndicator) {
            this.directionIndicator = directionIndicator;
        }

        public boolean isCompassIndicator() {
            return compassIndicator;
        }

        public void setCompassIndicator(boolean compassIndicator) {
            this.compassIndicator = compassIndicator;
        }
    }

}
