/*
 * Carries a partial update of player settings to the service. Fields left null mean "unchanged",
 * and the service applies only those that are set. kill overrides everything else, and forceUpdate
 * redraws the current sample without advancing playback.
 */
package cz.rentalio.dogtrace.gps.recorder.events;

import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;

public class TrackPlayerConfigChangeEvent {
    private Long newTime;
    private Double speed;
    private Boolean playing;
    private Boolean notLoading;
    private boolean kill = false;
    private boolean forceUpdate;

    /**
     * The annotation documents 1 to 30 as the allowed speed range; the service multiplies its 200
     * ms tick by this value.
     */
    public void setSpeed(@FloatRange(from = 1, to = 30) double speed) {
        this.speed = speed;
    }

    public void setKillRequest() {
        this.kill = true;
    }

    public boolean isKill() {
        return kill;
    }

    public void setNewTime(long newTime) {
        this.newTime = newTime;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Nullable
    public Double getSpeed() {
        return speed;
    }

    @Nullable
    public Long getNewTime() {
        return newTime;
    }

    @Nullable
    public Boolean getPlaying() {
        return playing;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public Boolean getNotLoading() {
        return notLoading;
    }

    /**
     * Stored inverted, so setLoading(true) makes getNotLoading() false, which pauses the service's
     * ticks.
     */
    public void setLoading(Boolean loading) {
        this.notLoading = !loading;
    }
}
