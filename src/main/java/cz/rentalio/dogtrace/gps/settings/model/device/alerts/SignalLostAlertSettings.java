/*
 * Signal-lost alert settings use only the shared alert flags and tone, adding no fields.
 */
package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import java.io.Serializable;

public class SignalLostAlertSettings
        extends AbstractAlertSettings
        implements Serializable {
}
