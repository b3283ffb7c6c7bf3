/*
 * Collects debug text into a shared, size-capped list in memory and also writes it to Android's
 * logcat. log() stamps each line with the time and appends it while holding the list's lock. It
 * then trims the oldest entry once the list passes the cap from the debug settings, and hands a
 * copy to the single registered listener outside the lock. logExtended adds a second settings
 * gate, and the two logMethod variants print the calling class and method.
 */
package cz.rentalio.dogtrace.gps.settings.debug;

import android.util.Log;

import cz.rentalio.dogtrace.gps.settings.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Debug {

    public static void logD(String text) {
    }

    public static void logW(String text) {
    }

    public static void logS(String text) {
    }

    // -- LOG LISTENER

    public static ArrayList<String> log = new ArrayList<>();

    /**
     * Holds at most one listener, and registering another replaces the old one. log() reads it
     * once into a local, so clearing it from another thread cannot slip in between the null check
     * and the call.
     */
    public static LogListener loglistener = null;

    public interface LogListener {
        void onNewLine(ArrayList<String> log);
    }

    public static void log(String text) {
        // While the debug log setting is off, nothing reaches logcat or the list.
        if (!Settings.get().getDebug().isLog()) return;
        Log.d("DogtraceLog", text);

        // The prefix looks like "14:03:07.125 ": hours, minutes, seconds and milliseconds, then a
        // space.
        String prefix = new SimpleDateFormat("HH:mm:ss.SSS ", Locale.getDefault()).format(Calendar.getInstance().getTime());
        LogListener listener = loglistener;
        ArrayList<String> snapshot = null;
        synchronized (log) {
        log.add(prefix + text);

        boolean removeFirst;
        // isPipLog picks whether the getLogSizePip cap or the getLogSize cap applies.
        if (Settings.get().getDebug().isPipLog()) {
            removeFirst = log.size() > Settings.get().getDebug().getLogSizePip();
        } else {
            removeFirst = log.size() > Settings.get().getDebug().getLogSize();
        }
        // Each call drops at most one entry, so with a cap of 500 a list at 501 goes back to 500.
        // If the cap is lowered, the list shrinks by one line per new line rather than all at
        // once.
        if (removeFirst) log.remove(0);
        // The copy is made under the lock, so the listener gets a list that later log() calls
        // cannot change.
        if (listener != null) snapshot = new ArrayList<>(log);
        }

        if (listener != null) {
            // This runs outside the lock and on the logging thread, so a slow listener does not
            // hold up other threads that log.
            listener.onNewLine(snapshot);
        }
    }

    public static void logExtended(String text) {
        if (Settings.get().getDebug().isLogExtended()) log(text);
    }

    public static void logMethod() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 3 is taken as the caller's frame, past the stack walk's own frames and logMethod
        // itself. Calling through another helper would therefore report that helper instead.
        String callerClassName = stackTraceElements[3].getClassName();
        String callerMethodName = stackTraceElements[3].getMethodName();
        Log.d("MethodLog", callerClassName + ": " + callerMethodName);
    }

    public static void logMethod(Object o) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String callerClassName = stackTraceElements[3].getClassName();
        String callerMethodName = stackTraceElements[3].getMethodName();
        // o must not be null, because its toString() is called directly.
        Log.d("MethodLog", callerClassName + ": " + callerMethodName + ", " + o.toString());
    }

}
