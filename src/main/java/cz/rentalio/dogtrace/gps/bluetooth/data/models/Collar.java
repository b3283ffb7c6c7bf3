/*
 * Models one tracked device (dog collar, hunter, waypoint or the user's own location) with its
 * last received position, movement, signal, battery, bark and collar settings. The category comes
 * only from deviceId ranges in getType, and the icon and staleness logic branch on it. Derived
 * getters read shared global state: Settings for device settings and the hunting mode, the
 * BluetoohDeviceManager age-of-data manager, the TrackPlayer running flag and the SettingsSyncKt
 * sync state. Position is kept as strings and parsed on every access, so latitude and longitude
 * must be set before getLatLng, getGeoPoint or isWithoutGps is called.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import cz.telvotor.uiutils.TextExtensionsKt;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.BarkStatus;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.BatteryStatus;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.PositionAccuracyStatus;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.RFSignalStatus;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSyncKt;
import cz.rentalio.dogtrace.gps.location.model.LocationData;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.enums.Hunting;

import java.io.Serializable;

import org.oscim.core.GeoPoint;

public class Collar implements Serializable {

    public static final String STATUS_MOVING = "moving";
    public static final String STATUS_STOPPED = "stopped";

    public static final String TYPE_MY_LOCATION = "my_location";
    public static final String TYPE_DOG = "dog";
    public static final String TYPE_PERSON = "hunter";
    public static final String TYPE_WAYPOINT = "waypoint";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_BIRD = "bird";
    public static final String TYPE_APP_WAYPOINT = "app_waypoint";

    /**
     * Null until set; getStatus reports null as STATUS_STOPPED, which also drives isMoving and the
     * icon choice.
     */
    private String status;
    private int signalStrength;

    private int deviceId;
    protected int id;
    private int barking;
    private BarkStatus barkingStatus;
    private int batteryStatus;
    private String name;
    private int accuracyOfGPS;
    /**
     * Kept as text; the no-argument constructor leaves these null, and Double.parseDouble then
     * throws NullPointerException in the position getters.
     */
    private String latitude;
    private String longitude;
    private String elevation;
    private int speed;
    private int color;
    private int moveDelay, moveSens, huntTime, huntRadius;
    private int volume1, volume2, boarHunting;
    private int beeper;
    private int update;
    private Double bearing;

    private boolean alwaysvisibleOnMap = false;
    /**
     * Creation time in milliseconds; createDataSignatureForIcon joins it with deviceId, so each
     * new Collar gets a fresh signature even for the same device.
     */
    private long objectCreatedAt = 0;

    /**
     * Tri-state staleness override: null defers to the age rule in the static isDataOld, and true
     * or false is returned as is.
     */
    private Boolean oldInRecording = null;

    private int rawAgeOfData = 0;

    public Collar() {
        objectCreatedAt = System.currentTimeMillis();
    }

    /**
     * Sets deviceId -4, which getType reports as TYPE_MY_LOCATION. The color is copied only for a
     * RecordedHand, from its HunterSettings; otherwise it stays 0 and getColor reports opaque
     * black.
     */
    public Collar(LocationData locationData) {
        setDeviceId(-4);
        setSpeed((int) locationData.getSpeed());
        setAccuracyOfGPS(locationData.getPositionAccuracyInMeters());
        setBearing((double) locationData.getBearing());
        setElevation(locationData.getElevation());
        setLatLng(locationData.getLatLng());
        if (locationData instanceof RecordedHand) {
            setColor(((RecordedHand) locationData).getProperties().getColor());
        }
        objectCreatedAt = System.currentTimeMillis();
    }

    private String getStatusRaw() {
        return status;
    }

    public String getStatus() {
        if (status == null) {
            return STATUS_STOPPED;
        } else {
            return status;
        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isMoving() {
        return getStatus().equals(STATUS_MOVING);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Hashes deviceId and id joined by ';' (deviceId 123 with id 2 hashes "123;2"), so devices
     * that share a deviceId but differ in id get distinct uids.
     */
    public String getUid() {
        return TextExtensionsKt.md5(deviceId + ";" + id);
    }

    /**
     * -6 is one of the two values that getType maps to TYPE_MY_LOCATION.
     */
    public void setAsMyLocation() {
        deviceId = -6;
    }

    /**
     * Both bounds are inclusive: 8900000 and 9099999 match, and 9100000 does not.
     */
    public boolean isWithoutDControl() {
        return deviceId >= 8900000 && deviceId <= 9099999;
    }

    /**
     * -6 and -4 → my location; above 2147483519 (the top 128 int values) → waypoint; 1–999999 →
     * hunter. Everything else, including 0, other negatives and 1000000 upward, is a dog. The
     * bird, other and app-waypoint types are never returned here.
     */
    public String getType() {
        switch (deviceId) {
            case -6:
            case -4:
                return TYPE_MY_LOCATION;
            default:
                if (deviceId > 2147483519) {
                    return TYPE_WAYPOINT;
                } else if (deviceId > 0 && deviceId < 1000000) {
                    return TYPE_PERSON;
                } else {
                    return TYPE_DOG;
                }
        }
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * Returns -1 when the data is old, and a raw strength of 0 gives 0. Otherwise the value is
     * mapped linearly and capped at 100: 140 → -2.5 × 110 + 325 = 50, and 100 → 150, capped to
     * 100. There is no lower floor, so 170 gives -25.
     */
    public int getSignalInPercent(Context context) {
        if (isDataOld(context)) {
            return -1;
        }

        int result = 0;

        if (getSignalStrength() != 0) {
            result = (int) (-2.5 * (getSignalStrength() - 30) + 325);

            if (result > 100) {
                result = 100;
            }
        }

        return result;
    }

    /**
     * As a side effect, it marks the device's settings as successfully initialised once the signal
     * is above 1%. The percent is computed twice, once for that check and once for the returned
     * status.
     */
    public RFSignalStatus getSignal(Context context) {
        DeviceSettings settings = Settings.get().getDeviceSettings(context, getDeviceId());
        if (getSignalInPercent(context) > 1) {
            settings.setInitSucces(true);
        }
        return RFSignalStatus.get(getSignalInPercent(context), settings);
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getPositionAccuracyInMeters() {
        return accuracyOfGPS;
    }

    public PositionAccuracyStatus getPositionAccuracy() {
        return PositionAccuracyStatus.get(accuracyOfGPS);
    }

    public void setAccuracyOfGPS(int accuracyOfGPS) {
        this.accuracyOfGPS = accuracyOfGPS;
    }

    public int getBatteryStatusId() {
        return batteryStatus;
    }

    public BatteryStatus getBattery() {
        return BatteryStatus.get(batteryStatus);
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * Stores the raw code together with its BarkStatus; getBarking reports NO_BARKING while no
     * status has been set.
     */
    public void setBarking(int barking) {
        this.barking = barking;
        barkingStatus = BarkStatus.get(barking);
    }

    public int getBarkingRaw() {
        return barking;
    }

    public BarkStatus getBarking() {
        return barkingStatus == null ? BarkStatus.NO_BARKING : barkingStatus;
    }

    public boolean isBarking() {
        return getBarking() != BarkStatus.NO_BARKING;
    }

    /**
     * Truncating conversion: speed 100 → 36, and 5 → 1.
     */
    public int getSpeedKmh() {
        return (int) (speed * 0.36f);
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Parses the stored strings on every call; a string that is not a number throws
     * NumberFormatException.
     */
    public LatLng getLatLng() {
        return new LatLng(Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()));
    }

    public GeoPoint getGeoPoint() {
        return new GeoPoint(Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()));
    }

    public void setLatLng(LatLng latLng) {
        setLatitude(String.valueOf(latLng.latitude));
        setLongitude(String.valueOf(latLng.longitude));
    }

    /**
     * Treats the device as having no fix when accuracy exceeds 35000, when both coordinates parse
     * to exactly 0, or when both parse to exactly -0.0000001. Text such as "0.0" also counts as 0.
     */
    public boolean isWithoutGps() {
        return (getPositionAccuracyInMeters() > 35000)
                || (Double.parseDouble(getLatitude()) == 0 && Double.parseDouble(getLongitude()) == 0)
                || (Double.parseDouble(getLatitude()) == -0.0000001 && Double.parseDouble(getLongitude()) == -0.0000001);
    }

    public void setElevation(int elevation) {
        this.elevation = String.valueOf(elevation);
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }

    public String getElevation() {
        return elevation;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOldInRecording(Boolean oldInRecording) {
        this.oldInRecording = oldInRecording;
    }

    private Boolean getOldInRecording() {
        return oldInRecording;
    }

    public int getRawAgeOfData() {
        return rawAgeOfData;
    }

    public void setRawAgeOfData(int rawAgeOfData) {
        this.rawAgeOfData = rawAgeOfData;
    }

    /**
     * During track playback the age is forced to 0, so the age rule never reports old data then.
     * Otherwise the age comes from the shared age-of-data manager, keyed by deviceId.
     */
    public int getAgeOfData(Context context) {
        if (TrackPlayer.Companion.isServiceRunning()) {
            return 0;
        } else {
            return BluetoohDeviceManager.instance(context).getAgeOfDataManager().getTime(deviceId);
        }
    }

    public boolean isDataOld(Context context) {
        Boolean oldRecordValue = getOldInRecording();
        if (oldRecordValue != null) {
            return oldRecordValue;
        } else {
            return isDataOld(this, context);
        }
    }

    /**
     * Compares getAgeOfData: dog and bird types are old at 60 or more, hunters at 120 or more, and
     * all other types are never old.
     */
    public static boolean isDataOld(Collar c, Context context) {
        switch (c.getType()) {
            case TYPE_DOG:
            case TYPE_BIRD:
                return c.getAgeOfData(context) >= 60;
            case TYPE_PERSON:
                return c.getAgeOfData(context) >= 120;
            default:
                return false;
        }
    }

    public void setMoveSens(int moveSens) {
        this.moveSens = moveSens;
    }

    public int getMoveSens() {
        return moveSens;
    }

    public void setMoveDelay(int moveDelay) {
        this.moveDelay = moveDelay;
    }

    public int getMoveDelay() {
        return moveDelay;
    }

    public void setHuntRadius(int huntRadius) {
        this.huntRadius = huntRadius;
    }

    public int getHuntRadius() {
        return huntRadius;
    }

    public void setHuntTime(int huntTime) {
        this.huntTime = huntTime;
    }

    public int getHuntTime() {
        return huntTime;
    }

    public void setVolume1(int volume1) {
        this.volume1 = volume1;
    }

    public int getVolume1() {
        return volume1;
    }

    public void setVolume2(int volume2) {
        this.volume2 = volume2;
    }

    public int getVolume2() {
        return volume2;
    }

    public void setBoarHunting(int boarHunting) {
        this.boarHunting = boarHunting;
    }

    public int getBoarHunting() {
        return boarHunting;
    }

    /**
     * Any nonzero raw value counts as active.
     */
    public boolean isBoarHunting() {
        return boarHunting != 0;
    }

    public void setBearing(Double bearing) {
        this.bearing = bearing;
    }

    public Double getBearing() {
        return bearing;
    }

    public void setBeeperMode(int beeperMode) {
        this.beeper = beeperMode;
    }

    public int getBeeperMode() {
        return beeper;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    /**
     * A stored -7 is reported as 9; all other values pass through unchanged.
     */
    public int getUpdate() {
        if (update == -7) {
            return 9;
        }
        return update;
    }

    /**
     * Compares decimal text prefixes; for example, deviceId 8912345 matches startIdWith(89) and
     * startIdWith(8). With no arguments it returns false, and a negative id only matches arguments
     * whose text starts with "-".
     */
    public boolean startIdWith(int... start) {
        for (int s : start) {
            if (String.valueOf(getDeviceId()).startsWith(String.valueOf(s))) {
                return true;
            }
        }
        return false;
    }

    public String getName(Context context) {
        //ako ze uzivatelsky chce id, tak id, vsetko ostatne maju asi normalni ludia radi
        if (Settings.get().getDebug().isCollarDeviceIdName()) {
            return String.valueOf(deviceId);
        }
        // A missing or empty name is generated from deviceId and id, cached in this object, and
        // written into the matching Settings device entry if one exists. Later calls then return
        // the cached value.
        if (name == null || name.equals("")) {
            //krivá triková vec, kolary nemaji jmena, tak se to musi doplnit
            name = DeviceSettings.createName(getDeviceId(), getId());
            DeviceSettings s = Settings.get().getDevices().get(getDeviceId());
            if (s != null) {
                s.setName(name);
            }
        }
        return name;
    }

    public DeviceSettings getSettings(Context context) {
        return Settings.get().getDeviceSettings(context, deviceId);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 0 is treated as unset and returned as opaque black (0xff000000), so fully transparent black
     * cannot be stored.
     */
    public int getColor() {
        return color == 0 ? 0xff000000 : color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Whether the device is hidden on the map.
     */
    public boolean isHidden(Context context) {
        // During track playback every device is shown, whatever its own setting says.
        if (TrackPlayer.Companion.isServiceRunning()) {
            return false;
        }
        return Settings.get().getDeviceSettings(context, getDeviceId()).isHidden();
    }

    public int getIcon(Context context) {
        Hunting hunting;
        switch (getType()) {
            case TYPE_WAYPOINT:
                return R.drawable.ic_place;

            case TYPE_PERSON:
                return R.drawable.ic_person;

            // TYPE_MY_LOCATION and any other unmatched type also land here and get a dog icon.
            case TYPE_DOG:
            default:
                // The global hunting mode is replaced by BOAR_HUNTING when this device's
                // boar-hunting alert is enabled for its deviceId.
                hunting = Settings.get().getHunting();
                if (Settings.get().getDeviceSettings(context, getDeviceId()).getAlerts().getBoarHunting().isEnabled(getDeviceId())) {
                    hunting = Hunting.BOAR_HUNTING;
                }
                switch (hunting) {
                    case BIRD_HUNTING:
                        if (getStatus().equals(STATUS_STOPPED)) {
                            return R.drawable.ic_dog2_walking;
                        } else {
                            return R.drawable.ic_dog2_running;
                        }
                    // Without the boar flag, control continues into the default case, which picks
                    // the stopped or running icon.
                    case BOAR_HUNTING:
                        if (isBoarHunting()) {
                            return R.drawable.ic_dog2_boar;
                        }
                        //SPODNI BREAK NECHAT ZAMERNE
                    default:
                        if (getStatus().equals(STATUS_STOPPED)) {
                            return R.drawable.ic_dog2_stopped;
                        } else {
                            return R.drawable.ic_dog2_running;
                        }
                }
        }
    }

    public void setAlwaysVisibleOnMap() {
        this.alwaysvisibleOnMap = true;
    }

    public boolean isAlwaysVisibleOnMap() {
        return alwaysvisibleOnMap;
    }

    public String createDataSignatureForIcon() {
        return objectCreatedAt + "/" + deviceId;
    }

    @Override
    public String toString() {
        return "Collar{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", status='" + status + '\'' +
                ", id=" + id +
                ", deviceId=" + deviceId +
                ", name='" + name + '\'' +
                ", type='" + getType() + '\'' +
                ", color='" + color + '\'' +
                '}';
    }

    /**
     * The color argument indexes R.array.colors, and the entry is parsed with Color.parseColor; an
     * index outside the array throws. Fixed coordinates and elevation "0" are set so that the
     * position getters can parse them.
     */
    public static Collar newAnimalTemplate(Context context, int deviceId, String name, int animalId, int color) {
        Collar newAnimal = new Collar();
        newAnimal.setDeviceId(deviceId);
        newAnimal.setColor(Color.parseColor(context.getResources().getStringArray(R.array.colors)[color]));
        newAnimal.setName(name);
        newAnimal.setLatitude("49.1910172");
        newAnimal.setLongitude("16.6069375");
        newAnimal.setElevation("0");
        newAnimal.setId(animalId);
        return newAnimal;
    }

    /**
     * True unless the sync state for deviceId is SYNCED or SYNCED_UI_UPDATED, so every other
     * state, including null, counts as waiting.
     */
    public boolean isWaitingForNewData() {
        SettingsSyncKt.SyncState state = SettingsSyncKt.getState(deviceId);
        return !(state == SettingsSyncKt.SyncState.SYNCED || state == SettingsSyncKt.SyncState.SYNCED_UI_UPDATED);
    }
}
