/*
 * Dispatches lifecycle events to AppLifecycleObserver: ON_CREATE calls onStart and ON_DESTROY
 * calls onStop, while other events do nothing. A non-null MethodCallsLogger must approve each
 * call, keyed by method name and call type 1, which keeps a method from running twice for one
 * event.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AppLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final AppLifecycleObserver mReceiver;

    AppLifecycleObserver_LifecycleAdapter(AppLifecycleObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The observer declares no ON_ANY handler, so calls flagged onAny are skipped entirely.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                if (!hasLogger || logger.approveCall("onStart", 1)) {
                    this.mReceiver.onStart();
                }

            } else if (event == Lifecycle.Event.ON_DESTROY) {
                if (!hasLogger || logger.approveCall("onStop", 1)) {
                    this.mReceiver.onStop();
                }

            }
        }
    }
}
