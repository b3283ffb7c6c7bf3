/*
 * Three hunting modes: disabled, boar hunting and bird hunting.
 */
package cz.rentalio.dogtrace.gps.settings.model.enums;

public enum Hunting {
    DISABLED, BOAR_HUNTING, BIRD_HUNTING
}
