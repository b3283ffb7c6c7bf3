// The start (./start): runs the app in its host. Robolectric builds Dogtrace; this opens the manifest's
// launcher activity with the hand "GPS-X" paired and serving a few collars and the phone's GPS on, does what
// Android does on the way (starts the activity and the service the app asks for), then prints the visible
// texts of each screen it reaches and writes its screenshot to target/start/ (native graphics only). -Dstart.activity names another
// activity to open last (a class name, relative to the app's package when it starts with a dot).
// Not named *Test, so `mvn test` skips it.
package cz.rentalio.dogtrace.gps.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, FusedLocationShadow.class, HandGattShadow.class, HandDeviceShadow.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"}, qualifiers = "w360dp-h740dp-xhdpi")
public class Start {

    private final File out = new File("target/start");
    private int screens;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HandStandIn hand = new HandStandIn(app);
        show(launch(app, hand, this::show));

        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            Class<?> type = Class.forName(name.startsWith(".") ? app.getPackageName() + name : name);
            show(Robolectric.buildActivity(type.asSubclass(Activity.class), new Intent(app, type)).setup().get());
        }
    }

    /**
     * The phone as the user finds it: the hand paired earlier and serving three collars. Opens the launcher,
     * allows the location it asks for, follows it to the main screen, connects the hand and gives the phone a
     * GPS fix. `screen` gets the launcher. Tests start the app through this too.
     */
    public static MainActivity launch(Application app, HandStandIn hand, Consumer<Activity> screen) throws ClassNotFoundException {
        shadowOf(hand.getDevice()).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.singleton(hand.getDevice()));
        BluetoohDeviceManager.instance(app).setDeviceInfo(hand.getDevice());
        for (int n = 1; n <= 3; n++) {
            HandStandIn.CollarState collar = new HandStandIn.CollarState(3000000 + n, 49.195 + 0.004 * (n - 2), 16.602 + 0.005 * n);
            collar.speed = 20 * n;
            collar.battery = 5 - n;
            collar.barking = n == 2 ? 1 : 0;
            hand.setCollar(n, collar);
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        Class<? extends Activity> first = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
        HandStandIn.idle(100);
        screen.accept(activity);
        // The user allows the location (Android grants its group, coarse too), then Android starts what the app
        // asked for: the Bluetooth service and the next activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        hand.deliverUntil(() -> BluetoothInputManager.getCollarsList().size() == 3);

        // The phone's GPS has a fix.
        Location phone = new Location(android.location.LocationManager.GPS_PROVIDER);
        phone.setLatitude(49.195);
        phone.setLongitude(16.600);
        phone.setAccuracy(4);
        phone.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(phone);
        HandStandIn.idle(2000);
        return main;
    }

    /** Prints the screen's visible texts and writes its screenshot. */
    private void show(Activity activity) {
        HandStandIn.idle(500);
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        printTexts(root);
        // ./start asks for Robolectric's native graphics, which draw real pixels, where they exist.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(out, ++screens + "-" + name + ".png");
        out.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("-> " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
