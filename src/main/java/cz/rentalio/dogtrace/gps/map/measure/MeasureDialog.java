/*
 * Offers a title-less menu of map tools. Each choice opens the matching overlay on the map
 * controller, or a collar's edit screen, and then dismisses the dialog. While TrackPlayer's
 * service is running, the geofence and circle-fence choices are dimmed and disabled.
 */
package cz.rentalio.dogtrace.gps.map.measure;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.map.MapFragment;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;

public class MeasureDialog extends Dialog {

    private final MapFragment mapFragment;
    private final Activity activity;

    /**
     * The fragment supplies both the dialog context and the activity used to start screens and
     * read strings.
     */
    public MeasureDialog(@NonNull MapFragment mapFragment) {
        super(mapFragment.getContext());
        this.mapFragment = mapFragment;
        activity = mapFragment.getActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_measure);

        findViewById(R.id.measure_area).setOnClickListener(v -> {
            mapFragment.getMapController().getMessureOverlay().show(AreaMode.AREA);
            dismiss();
        });
        findViewById(R.id.measure_distance).setOnClickListener(v -> {
            mapFragment.getMapController().getMessureOverlay().show(AreaMode.DISTANCE);
            dismiss();
        });
        findViewById(R.id.add_waypoint).setOnClickListener(v -> {
            mapFragment.getMapController().getWaypointSelectOverlay().show();
            dismiss();
        });
        findViewById(R.id.add_geofence).setOnClickListener(v -> {
            mapFragment.getMapController().getGeofenceOverlay().show();
            dismiss();
        });

        findViewById(R.id.add_circlefence).setOnClickListener(v -> {
            // Uses the first collar that BluetoothInputManager reports as available; if there is
            // none, a snackbar is shown and the dialog stays open.
            Collar collar = BluetoothInputManager.getFirstAvailable();
            if(collar != null){
                EditDeviceActivity.start(activity, collar.getDeviceId(), 2);
                dismiss();
            } else {
                SnackbarManager.show(new SnackbarBuilder(activity.getString(R.string.unavailable)));
            }
        });

        // Runs after all listeners are set, so these overrides win. setClickable(false) comes
        // after setOnClickListener because setting a listener makes a view clickable again.
        if(TrackPlayer.Companion.isServiceRunning()){
            View geofence = findViewById(R.id.add_geofence);
            geofence.setAlpha(0.5f);
            geofence.setOnClickListener(null);
            geofence.setClickable(false);

            View circlefence = findViewById(R.id.add_circlefence);
            circlefence.setAlpha(0.5f);
            circlefence.setOnClickListener(null);
            circlefence.setClickable(false);
        }
    }



}
