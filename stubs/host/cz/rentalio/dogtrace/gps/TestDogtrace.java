package cz.rentalio.dogtrace.gps;

import com.google.firebase.FirebaseApp;

/**
 * Host stand-in: the application as Robolectric starts it. On a phone Firebase's init provider
 * runs before the application's onCreate; Robolectric starts no providers, so this does its part.
 * Robolectric picks this class for the manifest's Dogtrace by its name.
 */
public class TestDogtrace extends Dogtrace {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
