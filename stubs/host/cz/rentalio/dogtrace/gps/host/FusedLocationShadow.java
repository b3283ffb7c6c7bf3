// Host stand-in for Play services' fused location on the phone: the last fix it knows is the phone's last GPS fix
// (Android's LocationManager, where tests push locations). Use with @Config(shadows = FusedLocationShadow.class,
// instrumentedPackages = "com.google.android.gms.location").
package cz.rentalio.dogtrace.gps.host;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class FusedLocationShadow {

    @Implementation
    protected Task<Location> getLastLocation() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
