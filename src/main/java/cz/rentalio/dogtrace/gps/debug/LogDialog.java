/*
 * Full-screen dialog that lists the Debug log newest-first and rebuilds the whole text each time
 * Debug reports a new line. It registers itself as Debug's listener in onCreate and onStart. It
 * unregisters in onStop, but only while it is still the registered listener.
 */
package cz.rentalio.dogtrace.gps.debug;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.rentalio.dogtrace.gps.R;

public class LogDialog extends Dialog implements Debug.LogListener {

    private final Context context;

    public LogDialog(@NonNull Context context) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        ButterKnife.bind(this);
        Debug.loglistener = this;
        update();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debug.loglistener = this;
        update();
    }

    @Override
    protected void onStop() {
        // Clears the listener only if it is still this dialog, so a listener set later by another
        // instance stays in place.
        if (Debug.loglistener == this) {
            Debug.loglistener = null;
        }
        super.onStop();
    }

    @Override
    public void onNewLine(String s) {
        update();
    }

    private void update() {
        StringBuilder sb = new StringBuilder();
        synchronized (Debug.log) {
            // Walks backwards so the newest line ends up at the top. It holds the same lock
            // Debug.log uses, so no line is added or trimmed during the copy.
            for (int i = Debug.log.size() - 1; i >= 0; i--) {
                sb.append(Debug.log.get(i)).append("\n");
            }
        }
        // The text field is filled by ButterKnife.bind in onCreate, so update must not run before
        // that.
        text.setText(sb.toString());
    }

    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.method_tracing)
    Switch methodTracing;
    @BindView(R.id.method_tracing_edit)
    EditText methodTracingEdit;
}
