/*
 * Accumulates per-track statistics as samples arrive. Each add method looks only at the last two
 * entries of the given properties or geometry, so it must be called once per appended sample to
 * count each interval exactly once. Average speed is a running integer mean, and stopped time is
 * derived from total time minus moving time rather than stored.
 */
package cz.rentalio.dogtrace.gps.recorder.models;

import android.location.Location;

import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeaturesGeometry;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeaturesProperties;

import java.util.ArrayList;

public class Stats {

    private int totalDisatnce;
    private int totalTime;
    private int averageSpeed;
    private int maxSpeed;
    /**
     * transient keeps the running-average state out of the serialized form, so only the computed
     * averageSpeed is kept.
     */
    private transient int avgSpeedSum;
    private transient int avgSpeedCount;

    private long timeMoving;
    private long timeBarking;

    public int getTotalDisatnce() {
        return totalDisatnce;
    }

    public void setTotalDisatnce(int totalDisatnce) {
        this.totalDisatnce = totalDisatnce;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public long getTimeMoving() {
        return timeMoving;
    }

    /**
     * Derived on each call, so it follows later changes to either totalTime or timeMoving.
     */
    public long getTimeStopped() {
        return totalTime - timeMoving;
    }

    public void setTimeMoving(long timeMoving) {
        this.timeMoving = timeMoving;
    }

    public long getTimeBarking() {
        return timeBarking;
    }

    public void setTimeBarking(long timeBarking) {
        this.timeBarking = timeBarking;
    }

    public void addTimeMoving(GeoJsonFeaturesProperties properties){
        // Needs at least three samples before any interval is counted.
        if (properties.getTime().size() <= 2) {
            return;
        }
        // Adds the last interval when the newest state is 1: times 1000, 2000, 3500 add 1500.
        if (properties.getState().get(properties.getState().size() - 1) == 1) {
            Long previousTime = properties.getTime().get(properties.getTime().size() - 2);
            Long lastTime = properties.getTime().get(properties.getTime().size() - 1);
            timeMoving += lastTime - previousTime;
        }
    }

    public void addTimeBarking(GeoJsonFeaturesProperties properties){
        if (properties.getTime().size() <= 2) {
            return;
        }
        // A bark value of 20 or more counts the last interval as barking.
        if (properties.getBark().get(properties.getState().size() - 1) >= 20) {
            Long previousTime = properties.getTime().get(properties.getTime().size() - 2);
            Long lastTime = properties.getTime().get(properties.getTime().size() - 1);
            timeBarking += lastTime - previousTime;
        }
    }

    public void addDistance(GeoJsonFeaturesGeometry geometry){
        if (geometry.getCoordinates().size() > 2) {
            ArrayList<Double> c1 = geometry.getCoordinates().get(geometry.getCoordinates().size() - 2);
            ArrayList<Double> c2 = geometry.getCoordinates().get(geometry.getCoordinates().size() - 1);

            Location l1 = new Location("");
            l1.setLatitude(c1.get(1));
            l1.setLongitude(c1.get(0));


            Location l2 = new Location("");
            l2.setLatitude(c2.get(1));
            l2.setLongitude(c2.get(0));

            // Distance in metres between the last two points; a jump over 200 m is ignored as a
            // single step.
            float v = l1.distanceTo(l2);
            if (v > 200) {
                return;
            }
            // The compound assignment truncates the float metres into the int total, so 12.9 adds
            // 12.
            totalDisatnce += v;
        }
    }


    /**
     * Integer division truncates the mean: speeds 3 then 4 give 7 / 2 = 3.
     */
    public void countAverageSpeed(int speed){
        avgSpeedCount++;
        avgSpeedSum += speed;
        setAverageSpeed(avgSpeedSum / avgSpeedCount);
    }
}
