/*
 * Recording options: duration, whether recording runs permanently, whether to prompt about that,
 * the file split value and the path accuracy.
 */
package cz.rentalio.dogtrace.gps.settings.model;

import com.google.gson.annotations.SerializedName;

public class RecordSettings {

    private int duration = 0;
    private boolean permanentRecording = false;
    private boolean permanentRecordingPrompt = true;

    /**
     * Gson reads and writes this field under the key "fileSplit_dev". Renaming the field keeps
     * stored values, but changing the key loses them and falls back to 4.
     */
    @SerializedName("fileSplit_dev")
    private int fileSplit = 4;

    /**
     * The float literal is widened to double, so the default is 5.0.
     */
    private double pathAccuracy = 5f;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isPermanentRecording() {
        return permanentRecording;
    }

    public void setPermanentRecording(boolean permanentRecording) {
        this.permanentRecording = permanentRecording;
    }

    public boolean isPermanentRecordingPrompt() {
        return permanentRecordingPrompt;
    }

    public void setPermanentRecordingPrompt(boolean permanentRecordingPrompt) {
        this.permanentRecordingPrompt = permanentRecordingPrompt;
    }

    public int getFileSplit() {
        return fileSplit;
    }

    public void setFileSplit(int fileSplit) {
        this.fileSplit = fileSplit;
    }

    public double getPathAccuracy() {
        return pathAccuracy;
    }

    public void setPathAccuracy(double pathAccuracy) {
        this.pathAccuracy = pathAccuracy;
    }
}
