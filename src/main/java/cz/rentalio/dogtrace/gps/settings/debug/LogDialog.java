/*
 * Full-screen dialog that shows the shared debug log as text and redraws as new lines arrive.
 * While started it registers itself as the single Debug listener, so each log() call pushes a
 * fresh copy into update(). update() keeps the lines containing the filter field's text, joins
 * them as HTML and sets them on the main thread. Buttons clear the log, toggle auto-scroll, pause
 * updates and force a redraw.
 */
package cz.rentalio.dogtrace.gps.settings.debug;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;

import java.util.ArrayList;

public class LogDialog extends Dialog implements Debug.LogListener {

    private final Context context;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.filter)
    EditText filter;
    @BindView(R.id.scrollview)
    ScrollView scrollview;

    public LogDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        // The views must be bound before update() runs, because its posted task reads filter, text
        // and scrollview.
        ButterKnife.bind(this);
        Debug.loglistener = this;
        // Shows the lines logged before the dialog opened.
        update(Debug.log);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering again here restores updates after onStop cleared the listener, for example
        // when the dialog is shown again.
        Debug.loglistener = this;
    }

    @Override
    protected void onStop() {
        // Clears the listener only if another dialog has not taken it over in the meantime.
        if (Debug.loglistener == this) Debug.loglistener = null;
        super.onStop();
    }

    @Override
    public void onNewLine(ArrayList<String> log) {
        // This can arrive on any thread that logs; update() moves the drawing to the main thread.
        update(log);
    }

    @OnClick(R.id.delete)
    public void delete() {
        synchronized (Debug.log) {
            // The clear uses the same lock as log(), so a concurrent append cannot interleave with
            // it.
            Debug.log.clear();
        }
        text.setText("");
    }

    private boolean scrollToBottom = true;

    @OnClick(R.id.bottom)
    public void bottom(ImageButton imageButton) {
        // Alpha 1 means auto-scroll is on and 0.3 means off. Turning it on also jumps to the end
        // at once.
        scrollToBottom = !scrollToBottom;
        imageButton.setAlpha(scrollToBottom ? 1f : 0.3f);
        if (scrollToBottom) scrollview.fullScroll(View.FOCUS_DOWN);
    }

    @OnClick(R.id.refresh)
    public void refresh() {
        // Ignored while paused, like every other call to update().
        update(Debug.log);
    }

    private boolean paused = false;

    @OnClick(R.id.pause)
    public void pause(ImageButton imageButton) {
        // Lines logged while paused are not queued here. They stay in Debug.log, within its size
        // cap, and appear on the first update after resuming.
        paused = !paused;
        imageButton.setImageResource(paused ? R.drawable.ic_play : R.drawable.ic_pause);
    }

    private void update(ArrayList<String> log) {
        if (paused) return;
        // Debug.log itself is copied under its lock, as log() changes it from other threads.
        ArrayList<String> lines;
        synchronized (log) {
            lines = new ArrayList<>(log);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting keeps all view access on the main thread, whatever thread called update(). Each
        // call posts its own redraw.
        handler.post(() -> {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                for (String item : lines) {
                    // An empty filter matches every line, since every string contains the empty
                    // string. The filter is read at draw time, not when the line arrived.
                    if (item.contains(filter.getText().toString())) {
                        stringBuilder.append(item).append("<br>");
                    }
                }
                // Lines are parsed as HTML, so markup-like text inside a log line is interpreted
                // rather than shown literally.
                text.setText(Html.fromHtml(stringBuilder.toString()));
                if (scrollToBottom) {
                    scrollview.fullScroll(View.FOCUS_DOWN);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

}
