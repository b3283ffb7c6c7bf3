/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant string.
 */
package cz.rentalio.dogtrace.gps;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cz.rentalio.dogtrace.gps.permission.C2D_MESSAGE";
  }
}
