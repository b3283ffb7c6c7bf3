/*
 * Single-method callback, onReload, which takes no arguments and returns nothing, used to ask the
 * implementer to reload.
 */
package cz.rentalio.dogtrace.gps.settings.ui.device;

public interface UiReloadRequestListener {
    void onReload();
}
