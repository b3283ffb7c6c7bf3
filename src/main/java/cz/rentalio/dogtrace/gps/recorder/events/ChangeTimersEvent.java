/*
 * Carries the player's clock state on the EventBus: duration, playback position, speed and
 * simulated date, or, once the flag set by onDestory() is on, the signal that playback has ended.
 */
package cz.rentalio.dogtrace.gps.recorder.events;

import java.util.Date;

public class ChangeTimersEvent {
    private long duration;


    private long actualTime;
    private double speed;
    private Date simulatedTime;
    /**
     * The service sets this through onDestory() only when it is destroyed; all other events leave
     * it false.
     */
    private boolean onDestory = false;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setActualTime(long actualTime) {
        this.actualTime = actualTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getActualTime() {
        return actualTime;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getSpeed() {
        return speed;
    }

    public Date getSimulatedTime() {
        return simulatedTime;
    }

    public void setSimulatedTime(Date simulatedTime) {
        this.simulatedTime = simulatedTime;
    }

    public void onDestory() {
        this.onDestory = true;
    }

    public boolean isOnDestory() {
        return onDestory;
    }
}
