/*
 * Reads and writes saved track folders under "tracks" in the app's files directory, each holding a
 * track.geojson and an info.json like those Recorder writes. getTrackInfo() loads a folder's info
 * and records the folder name as its path, which getTrackData() and updateTrackInfo() then resolve
 * through getTrackPath(). A TrackInfo passed to them therefore needs its path set, as
 * getTrackInfo() does. Read and write errors are logged and swallowed rather than thrown.
 */
package cz.rentalio.dogtrace.gps.recorder;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import cz.rentalio.dogtrace.gps.recorder.models.TrackInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class TrackIO {

    private Context context;
    private Gson gson;

    public TrackIO(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * Loads a track's info from info.json, or null if that can't be read. The size is filled from
     * track.geojson and the path from the folder name, so getTrackPath() can find the folder again.
     */
    public TrackInfo getTrackInfo(File track) {

        StringBuilder buf = new StringBuilder("");
        File source = new File(track, "info.json");
        FileInputStream in = null;
        try {
            in = new FileInputStream(source);
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[1024];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                buf.append(buffer, 0, n);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        // An unreadable info.json leaves the buffer empty, which Gson parses to null, giving the
        // null return below.
        TrackInfo trackInfo = gson.fromJson(buf.toString(), TrackInfo.class);
        if (trackInfo == null) {
            return null;
        }
        // File.length() is 0 when track.geojson is missing, so the size can be 0 while the info
        // still loads.
        trackInfo.setSize(new File(track, "track.geojson").length());
        trackInfo.setPath(track.getName());
        return trackInfo;
    }

    /**
     * Returns the raw GeoJSON text, an empty string if the file can't be opened, or a partial text
     * if reading fails midway.
     */
    public String getTrackData(TrackInfo trackInfo) {
        File trackPath = getTrackPath(trackInfo);
        StringBuilder result = new StringBuilder("");
        File source = new File(trackPath, "track.geojson");
        FileInputStream in = null;
        try {
            in = new FileInputStream(source);
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[1024];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                result.append(buffer, 0, n);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return result.toString();
    }

    /**
     * Overwrites info.json in place with every serialised field of the given info; failures leave
     * the old file or a truncated one.
     */
    public void updateTrackInfo(TrackInfo trackInfo) {
        FileOutputStream ostreamInfo = null;
        try {
            File trackPath = getTrackPath(trackInfo);
            File infoFile = new File(trackPath, "info.json");
            ostreamInfo = new FileOutputStream(infoFile);
            Writer infoOut = new OutputStreamWriter(ostreamInfo);
            infoOut.write(gson.toJson(trackInfo));
            // Closing the writer flushes it before the finally block closes the stream again,
            // which has no further effect.
            infoOut.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            closeQuietly(ostreamInfo);
        }

    }

    /**
     * A null path makes new File(parent, null) throw NullPointerException.
     */
    public File getTrackPath(TrackInfo trackInfo) {
        File parent = new File(context.getFilesDir(), "tracks");
        return new File(parent, trackInfo.getPath());
    }

    /**
     * Null-tolerant close for the finally blocks; close errors are only printed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
