/*
 * Abstract base for map screens. It holds views bound by resource id, opens settings screens from
 * toolbar and error buttons, and switches between the full button panel and a single show-icons
 * button. It also turns two locations into a rotation angle for subclasses. Subclasses supply
 * location and zoom behavior through the four abstract methods.
 */
package cz.rentalio.dogtrace.gps.main_fragments;

import android.content.Intent;
import android.location.Location;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.transitionseverywhere.TransitionManager;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.MainActivity;
import cz.rentalio.dogtrace.gps.activities.settings.AvailableMapsListActivity;
import cz.rentalio.dogtrace.gps.activities.settings.BluetoothSettingsActivity;
import cz.rentalio.dogtrace.gps.activities.settings.ListOfTracksActivity;

public abstract class MapFragment extends Fragment {

    @BindView(R.id.track_play_toolbar)
    public LinearLayout trackPlayToolbar;
    @BindView(R.id.toolbar_tracks_text)
    public TextView toolbarTracksText;
    @BindView(R.id.toolbar_tracks_text_time)
    public TextView toolbarTrackTextTime;
    @BindView(R.id.rec_button)
    public ViewGroup recButton;
    @BindView(R.id.rec_text)
    public TextView recText;
    @BindView(R.id.content_offset)
    public View contentOffset;
    @BindView(R.id.compass_top_padding)
    public Space compassTopPadding;
    @BindView(R.id.content_offset_map)
    public View contentOffsetMap;
    @BindView(R.id.zoom_buttons)
    public ViewGroup zoomButtons;
    /**
     * Unlike the other bound fields, optimizeButton has no public modifier, so only code in this
     * package can reach it.
     */
    @BindView(R.id.optimize_button)
    ImageButton optimizeButton;
    @BindView(R.id.center_button)
    public ImageButton centerButton;
    @BindView(R.id.map_buttons_frame)
    public ViewGroup mapButtonsFrame;
    @BindView(R.id.buttons_content_frame_child)
    public ViewGroup buttonsContentFrameChild;
    @BindView(R.id.map_buttons_frame_parent)
    public ViewGroup mapButtonsFrameParent;
    @BindView(R.id.show_icons_button)
    public FloatingActionButton showIconsButton;
    @BindView(R.id.toast_track_saved)
    public View toastTrackSaved;
    @BindView(R.id.toast_offline_error)
    public View toastOfflineError;
    @BindView(R.id.no_gps_error)
    public View noGpsWarning;
    @BindView(R.id.bluetooth_error)
    public FloatingActionButton bluetoothError;

    public abstract void locationUpdate();

    public abstract void locationZoom();

    public abstract void optimizeZoom();

    public abstract void executeAnimalMarkersTask();

    /**
     * Fragment.startActivity needs the fragment attached to an activity. The same holds for
     * openMaps and bluetoothError, which each open one settings screen.
     */
    @OnClick(R.id.toolbar_tracks)
    public void openTracks() {
        startActivity(new Intent(getContext(), ListOfTracksActivity.class));
    }

    @OnClick(R.id.maps)
    public void openMaps() {
        startActivity(new Intent(getContext(), AvailableMapsListActivity.class));
    }

    @OnClick(R.id.bluetooth_error)
    public void bluetoothError() {
        startActivity(new Intent(getContext(), BluetoothSettingsActivity.class));
    }

    /**
     * The transition has to start before the visibility changes, so that the change is animated.
     * Any state other than VISIBLE counts as hidden and is switched to VISIBLE. The show-icons
     * button always gets the opposite visibility of the panel.
     */
    public void toggleNavUi(MainActivity activity) {
        TransitionManager.beginDelayedTransition(buttonsContentFrameChild);
        if (buttonsContentFrameChild.getVisibility() == View.VISIBLE) {
            buttonsContentFrameChild.setVisibility(View.GONE);
            showIconsButton.setVisibility(View.VISIBLE);
        } else {
            buttonsContentFrameChild.setVisibility(View.VISIBLE);
            showIconsButton.setVisibility(View.GONE);
        }
    }

    /**
     * The longitude difference is start minus end. The result is in degrees, within [-90, 270).
     */
    protected float getBearing(Location startPoint, Location endPoint) {
        double startLat = Math.toRadians(startPoint.getLatitude());
        double endLat = Math.toRadians(endPoint.getLatitude());
        double lngDelta = Math.toRadians(startPoint.getLongitude() - endPoint.getLongitude());

        // Bearing angle in degrees, shifted by -90
        double bearing = Math.atan2(Math.cos(startLat) * Math.sin(endLat)
                - Math.sin(startLat) * Math.cos(endLat) * Math.cos(lngDelta),
                Math.cos(endLat) * Math.sin(lngDelta));

        // The values are traced from start (0,0). Going to (1,0), atan2(0.01745, 0) gives 90°,
        // then 90 − 90 = 0. Going to (0,1), lngDelta is −0.01745 and atan2(0, −0.01745) gives
        // 180°, so the result is 90. Going to (0,−1), atan2 gives 0°, so the result is −90 rather
        // than 270.
        return (float) (((Math.toDegrees(bearing) + 360) % 360) - 90);
    }

}
