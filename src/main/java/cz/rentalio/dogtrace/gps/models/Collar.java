/*
 * Holds one tracked device's position and telemetry. Coordinates and elevation are kept as
 * strings, other readings as ints. Derived views turn the raw numbers into a type, a signal
 * percentage, a speed, a barking level and a staleness flag. Staleness asks TrackPlayer and the
 * Bluetooth manager's age-of-data tracker, so those calls need a Context.
 */
package cz.rentalio.dogtrace.gps.models;

import android.content.Context;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;

import java.io.Serializable;

public class Collar implements Serializable {

    /**
     * getType returns only dog, hunter, waypoint or my_location; the other constants here are not
     * produced by it.
     */
    public static final String TYPE_BIRD = "bird";
    public static final String TYPE_PERSON = "hunter";
    public static final String TYPE_DOG = "dog";

    public static final String TYPE_APP_WAYPOINT = "app_waypoint";
    public static final String TYPE_MY_LOCATION = "my_location";
    public static final String TYPE_WAYPOINT = "waypoint";
    public static final String TYPE_OTHER = "other";

    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class shape;
     * changing it makes earlier serialized collars fail to load.
     */
    private static final long serialVersionUID = -2570095464536809395L;


    /**
     * Copies every field except deviceId and rawAgeOfData, which stay 0 in the copy, so getType on
     * the copy returns dog until setDeviceId is called.
     */
    public Collar(Collar collar){
        setLongitude(collar.getLongitude());
        setLatitude(collar.getLatitude());
        setStatus(collar.getStatusRaw());
        setId(collar.getId());
        setElevation(collar.getElevation());
        setOrder(collar.getOrder());
        setSignalStrength(collar.getSignalStrength());
        setAccuracyOfGPS(collar.getAccuracyOfGPS());
        setBatteryStatus(collar.getBatteryStatus());
        setSpeed(collar.getSpeed());
        setBarking(collar.getBarking());
        setOldInRecording(collar.getOldInRecording());
    }

    public Collar(){}

    private String latitude;
    private String longitude;
    private String status;

    protected int id;

    private String elevation;

    private int order;
    private int signalStrength;
    private int accuracyOfGPS;
    private int batteryStatus;
    private int speed;
    private int deviceId;
    private int barking;
    /**
     * A Boolean so that null can mean no override; when set, isDataOld returns it directly.
     */
    private Boolean oldInRecording;

    public void setOldInRecording(Boolean oldInRecording) {
        this.oldInRecording = oldInRecording;
    }

    private Boolean getOldInRecording() {
        return oldInRecording;
    }

    private int rawAgeOfData;

    public int getRawAgeOfData() {
        return rawAgeOfData;
    }

    public void setRawAgeOfData(int timeAgo) {
        this.rawAgeOfData = timeAgo;
    }

    public int getBarking() {
        return barking;
    }

    public void setBarking(int barking) {
        this.barking = barking;
    }

    public static final String STATUS_MOVING = "moving";
    public static final String STATUS_STOPPED = "stopped";

    /**
     * Returns 0 while a recorded track is loaded, so playback never counts as stale; otherwise it
     * asks the age tracker for this deviceId.
     */
    public int getAgeOfData(Context context) {
        if (TrackPlayer.instance(context).isLoaded()) return 0;
        return BluetoohDeviceManager.instance(context).getAgeOfDataManager().getTime(deviceId);
    }

    /**
     * Example: a dog collar with age 25 and no override is old; a waypoint is never old unless
     * oldInRecording says so.
     */
    public boolean isDataOld(Context context) {
        if (oldInRecording != null) return oldInRecording;
        return !this.getType().equals(Collar.TYPE_WAYPOINT) &&
                getAgeOfData(context) >= 20;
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

    public String getStatusRaw() {
        return status;
    }

    /**
     * A null status reads as stopped here, while getStatusRaw keeps the null so the copy
     * constructor preserves it.
     */
    public String getStatus() {
        if (status == null) return Collar.STATUS_STOPPED;
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The checks run in order: -6 gives my_location, the top 128 int values (above 2147483519)
     * give waypoint, and 1 to 999999 gives hunter. Everything else gives dog, including 0, other
     * negatives and 1000000 or more.
     */
    public String getType() {
        if (deviceId == -6) return TYPE_MY_LOCATION;
        if (deviceId > 2147483519) return TYPE_WAYPOINT;
        if (deviceId > 0 && deviceId < 1000000) return TYPE_PERSON;
        return TYPE_DOG;
    }

    public String getElevation() {
        return elevation;
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * 0 means no reading and returns 0. Otherwise the value is (s - 30) * -2.5 + 325, capped at
     * 100, with no lower bound. Examples: s = 120 gives 100, s = 140 gives 50, s = 160 gives 0,
     * and s = 200 gives -100.
     */
    public int getSignalStrengthPercent() {
        if (getSignalStrength() == 0) return 0;
        int precent = (int) ((getSignalStrength() - 30) * -2.5 + 325);
        if (precent > 100) return 100;
        return precent;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getAccuracyOfGPS() {
        return accuracyOfGPS;
    }

    public void setAccuracyOfGPS(int accuracyOfGPS) {
        this.accuracyOfGPS = accuracyOfGPS;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * Scales by 0.36 and truncates toward zero; for example, a speed of 1000 gives 360 and 2 gives
     * 0.
     */
    public int getSpeedKmh() {
        return (int) (this.speed*0.36f);
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Integer overload that stores the elevation in the same string form as the String setter.
     */
    public void setElevation(int elevation) {
        this.elevation = String.valueOf(elevation);
    }

    /**
     * Buckets barking into steps of 20: 0–19 gives 0, 20–39 gives 1, 40–59 gives 2, 60–79 gives 3
     * and 80 or more gives 4. Level 1 starts at the same threshold isBarking uses.
     */
    public int getBarkingValue(){
        if (this.barking < 20) return 0;
        if (this.barking < 40) return 1;
        if (this.barking < 60) return 2;
        if (this.barking < 80) return 3;
        return 4;
    }

    /**
     * Accuracy above 35000 short-circuits before the coordinates are parsed. Otherwise both
     * coordinates must equal 0, where -0.0 also counts, or both must equal -0.0000001. A null or
     * non-numeric coordinate makes parseDouble throw.
     */
    public boolean isWithoutGps() {
        return this.getAccuracyOfGPS() > 35000
                || (Double.parseDouble(this.getLatitude()) == 0 && Double.parseDouble(this.getLongitude()) == 0)
                || (Double.parseDouble(this.getLatitude()) == -0.0000001 && Double.parseDouble(this.getLongitude()) == -0.0000001);
    }

    /**
     * -6 is the value getType maps to my_location.
     */
    public void setAsMyLocation() {
        deviceId = -6;
    }

    public boolean isBarking(){
        return barking >= 20;
    }

    @Override
    public String toString() {
        return "Collar{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", status='" + status + '\'' +
                ", id=" + id +
                ", elevation='" + elevation + '\'' +
                ", order=" + order +
                ", signalStrength=" + signalStrength +
                ", accuracyOfGPS=" + accuracyOfGPS +
                ", batteryStatus=" + batteryStatus +
                ", speed=" + speed +
                ", deviceId=" + deviceId +
                ", barking=" + barking +
                ", rawAgeOfData=" + rawAgeOfData +
                ", oldInRecording=" + oldInRecording +
                '}';
    }
}
