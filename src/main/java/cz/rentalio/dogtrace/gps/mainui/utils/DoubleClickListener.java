/*
 * Tells a single click apart from a double click on one view. The first click opens a 400 ms
 * window, timed on a background thread. A second click inside that window fires onDoubleClick at
 * once and suppresses the single callback. When the window closes, the state resets on the view's
 * thread and onSingleClick fires only if no double click happened. Because fields are shared
 * between onClick and the posted reset, a new window can only start after the previous reset has
 * run.
 */
package cz.rentalio.dogtrace.gps.mainui.utils;

import android.view.View;

public class DoubleClickListener implements View.OnClickListener {

    /**
     * True while a 400 ms window is open; it is cleared only by the posted reset.
     */
    private boolean isRunning = false;
    private boolean disableSingle;
    private int resetInTime = 400;
    private int counter = 0;
    private DoubleTapCallback listener;

    public interface DoubleTapCallback {
        void onDoubleClick();
        void onSingleClick();
    }

    public DoubleClickListener(DoubleTapCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Inside a window the counter is 1 on the second click, so the double callback fires; a
        // third or later click in the same window finds 2 or more and does nothing.
        if (isRunning) {
            if (counter == 1) {
                listener.onDoubleClick();
                disableSingle = true;
            }
        }
        counter++;
        if (!isRunning) {
            isRunning = true;
            // The window is timed on a new thread; its end is posted back to the UI thread.
            new Thread(() -> {
                try {
                    Thread.sleep(resetInTime);
                    // The reset is posted to the view, so it runs on the same thread as onClick
                    // rather than on the sleeping thread.
                    view.post(() -> {
                        isRunning = false;
                        counter = 0;
                        if (!disableSingle) {
                            listener.onSingleClick();
                        }
                        disableSingle = false;
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }
}
