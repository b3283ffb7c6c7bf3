/*
 * Keeps an in-memory log of timestamped lines, capped at 200, mirrors each line to logcat, and
 * passes each new line to one optional listener.
 */
package cz.rentalio.dogtrace.gps.debug;

import android.util.Log;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Debug {
    /**
     * Guarded by synchronizing on the list itself; readers such as LogDialog lock the same object.
     */
    public static ArrayList<String> log = new ArrayList<>();

    static LogListener loglistener = null;

    public interface LogListener{
        void onNewLine(String s);
    }

    public static void log(String s) {
            Log.d(BluetoothService.class.getSimpleName(), "log: " + s);
            String time = new SimpleDateFormat("HH:mm:ss.SSS ", Locale.getDefault()).format(Calendar.getInstance().getTime());
        synchronized (log) {
            log.add(time + s);
            // The oldest entry is dropped once the size passes 200, so the list never holds more
            // than 200 lines.
            if (log.size() > 200)
                log.remove(0);
        }
        // The listener gets the raw line without the timestamp and is called outside the lock.
        if (loglistener != null)
            loglistener.onNewLine(s);
    }
}
