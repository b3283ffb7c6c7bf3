// Host stand-in for Google Play services on the phone: the host has them, so the availability check
// reports SUCCESS. Use with @Config(shadows = PlayServicesShadow.class,
// instrumentedPackages = "com.google.android.gms.common"); the app's own check stays.
package cz.rentalio.dogtrace.gps.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class PlayServicesShadow {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
