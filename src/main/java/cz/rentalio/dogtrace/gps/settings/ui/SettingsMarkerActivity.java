/*
 * Lets the user tune how markers are drawn: three seek bars set indicator size, track size and
 * track bark ratio, nine switches toggle device, waypoint and hunter options, and a choice dialog
 * picks the icon style. Each control writes straight into MarkersSettings and then calls
 * refreshPreview. refreshPreview renders sample icons on a worker thread and hands them to
 * MarkerPreview on the UI thread. Seek bars persist the settings when the finger lifts, while
 * switches and the dialog only change the in-memory object here. Reset clears the marker settings
 * and restarts the screen so every control reloads.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.mainui.utils.ImageManager;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.MarkersSettings;
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings;
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.ChoiceDialog;
import cz.rentalio.dogtrace.gps.settings.views.MarkerPreview;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSwitch;

import java.util.LinkedHashMap;

/**
 * Nastaveni zobrazeni popisu.
 */
public class SettingsMarkerActivity extends SettingsBaseActivity {

    /**
     * Set when a change needs freshly rendered icons; a finishing render passes its bitmaps to the
     * preview only while this is true, then clears it. Starting true makes the first render from
     * onCreate deliver its images. It is read and written on the UI thread only, since the
     * listeners and the runOnUiThread block both run there.
     */
    private boolean previewRefreshed = true;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.parent_view)
    LinearLayout parentView;
    @BindView(R.id.size_seekbar)
    SeekBar sizeSeekbar;
    @BindView(R.id.size_seekbar_lines)
    SeekBar sizeSeekbarLines;
    @BindView(R.id.size_seekbar_lines_bark_ratio)
    SeekBar sizeSeekbarLinesBarkRatio;
    @BindView(R.id.preview)
    MarkerPreview preview;
    @BindView(R.id.device_gps)
    SettingsSwitch deviceGps;
    @BindView(R.id.device_name)
    SettingsSwitch deviceName;
    @BindView(R.id.device_speed)
    SettingsSwitch deviceSpeed;
    @BindView(R.id.device_distance)
    SettingsSwitch deviceDistance;
    @BindView(R.id.point_name)
    SettingsSwitch pointName;
    @BindView(R.id.point_distance)
    SettingsSwitch pointDistance;
    @BindView(R.id.hunter_gps)
    SettingsSwitch hunterGps;
    @BindView(R.id.hunter_compass)
    SettingsSwitch hunterCompass;
    @BindView(R.id.hunter_direction)
    SettingsSwitch hunterDirection;
    @BindView(R.id.icon_mode)
    SettingsButton iconMode;
    /**
     * The waypoint sample is drawn by its own instance, apart from the one drawing the collar and
     * location icons. Both are reloaded with scaling off before each render.
     */
    private ImageManager imageManager;
    private ImageManager imageManagerWaypoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so they must already be bound when it
        // returns.
        super.onCreate(savedInstanceState);

        imageManager = new ImageManager(this);
        imageManagerWaypoint = new ImageManager(this);

        // Progress is the size divided by 2.5 and truncated: size 50 gives progress 20, and size
        // 51 gives 20.4, which also shows as 20.
        sizeSeekbar.setProgress((int) (settings().getMarkers().getIndicatorsSize() / 2.5F));
        // Inverse of (progress + 10) / 10: a track size of 1.5 gives progress 5, and 1.0 gives 0.
        // The same mapping is used for the bark ratio on the next line.
        sizeSeekbarLines.setProgress((int) (settings().getMarkers().getTracksSize() * 10F - 10F));
        sizeSeekbarLinesBarkRatio.setProgress((int) (settings().getMarkers().getTracksBarkRatio() * 10F - 10F));

        // Listeners are attached only after the initial setProgress calls, so loading the stored
        // values does not fire them and write back truncated values.
        sizeSeekbarLines.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every drag step updates the in-memory value and the preview; for example,
                // progress 5 sets 1.5. Storage is written only once, in onStopTrackingTouch.
                settings().getMarkers().setTracksSize((progress + 10) / 10F);
                refreshPreview(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settings().save(getApplicationContext());
                refreshPreview(false);
            }
        });

        sizeSeekbarLinesBarkRatio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings().getMarkers().setTracksBarkRatio((progress + 10) / 10F);
                refreshPreview(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settings().save(getApplicationContext());
                refreshPreview(false);
            }
        });

        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The int cast truncates odd progress values: progress 3 gives 7.5, stored as 7.
                settings().getMarkers().setIndicatorsSize((int) (progress * 2.5F));
                refreshPreview(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settings().save(getApplicationContext());
                refreshPreview(false);
            }
        });

        final MarkersSettings markers = Settings.get().getMarkers();

        // Keys are the stored icon mode values. The map keeps insertion order and also turns the
        // current mode into its label; a mode other than 0 or 1 finds no label and passes null to
        // setValue.
        LinkedHashMap<Integer, String> values = new LinkedHashMap<>();
        values.put(0, getString(R.string.settings_markers_iconstyle_0));
        values.put(1, getString(R.string.settings_markers_iconstyle_1));

        iconMode.setValue(values.get(markers.getIconMode()));

        // The dialog is built once and reused. Its callback stores the picked mode, relabels the
        // button from the stored value and calls refreshPreview(true) so the next finished render
        // delivers new bitmaps.
        final ChoiceDialog dialog = new ChoiceDialog<Integer>(
                this,
                getString(R.string.settings_markers_iconstyle_title),
                values,
                (value) -> {
                    markers.setIconMode(value);
                    iconMode.setValue(values.get(markers.getIconMode()));
                    refreshPreview(true);
                }
        );

        iconMode.setOnClickListener((view) -> {
            // The current mode is read at click time, so the dialog opens on the latest choice.
            dialog.show(markers.getIconMode());
        });

        final MarkersSettings markersSettings = settings().getMarkers();

        // Switch states are loaded before the listeners below are set, so loading them cannot
        // change settings or trigger a refresh through those listeners.
        deviceGps.setValue(markersSettings.getDevice().isGpsAccuracy());
        deviceName.setValue(markersSettings.getDevice().isName());
        deviceSpeed.setValue(markersSettings.getDevice().isSpeed());
        deviceDistance.setValue(markersSettings.getDevice().isDistance());
        pointName.setValue(markersSettings.getWaypoint().isName());
        pointDistance.setValue(markersSettings.getWaypoint().isDistance());
        hunterGps.setValue(markersSettings.getHunter().isGpsAccuracy());
        hunterCompass.setValue(markersSettings.getHunter().isCompassIndicator());
        hunterDirection.setValue(markersSettings.getHunter().isDirectionIndicator());

        // The two GPS accuracy switches call refreshPreview(false), which redraws the preview
        // without asking for new bitmaps. Every other switch passes true, so the next finished
        // render delivers new ones.
        deviceGps.setCheckedListener((view, checked) -> {
            markersSettings.getDevice().setGpsAccuracy(checked);
            refreshPreview(false);
        });
        deviceName.setCheckedListener((view, checked) -> {
            markersSettings.getDevice().setName(checked);
            refreshPreview(true);
        });
        deviceSpeed.setCheckedListener((view, checked) -> {
            markersSettings.getDevice().setSpeed(checked);
            refreshPreview(true);
        });
        deviceDistance.setCheckedListener((view, checked) -> {
            markersSettings.getDevice().setDistance(checked);
            refreshPreview(true);
        });
        pointName.setCheckedListener((view, checked) -> {
            markersSettings.getWaypoint().setName(checked);
            refreshPreview(true);
        });
        pointDistance.setCheckedListener((view, checked) -> {
            markersSettings.getWaypoint().setDistance(checked);
            refreshPreview(true);
        });
        hunterGps.setCheckedListener((view, checked) -> {
            markersSettings.getHunter().setGpsAccuracy(checked);
            refreshPreview(false);
        });
        hunterCompass.setCheckedListener((view, checked) -> {
            markersSettings.getHunter().setCompassIndicator(checked);
            refreshPreview(true);
        });
        hunterDirection.setCheckedListener((view, checked) -> {
            markersSettings.getHunter().setDirectionIndicator(checked);
            refreshPreview(true);
        });

        // This call passes false, yet its render is still delivered because previewRefreshed
        // starts true.
        refreshPreview(false);
    }

    /**
     * mergeRequests decides whether this call needs new bitmaps. Renders never overlap: while one
     * is running, later calls only redraw the preview and return, and a true call in that window
     * makes the running render deliver its result. For example, toggling deviceName during a
     * render sets the flag, and that render's bitmaps reach the preview when it finishes.
     */
    private void refreshPreview(boolean mergeRequests) {

        if (mergeRequests)
            previewRefreshed = true;

        // Redraws at once with what the preview already holds, whether or not a new render starts.
        preview.refresh();

        // The preview's disabled state marks a render in progress. It is checked and set here on
        // the UI thread and cleared only in the runOnUiThread block.
        if (preview.isDisabledRefeshing()) {
            return;
        } else {
            preview.disableRefreshing();
        }

        // Bitmap generation runs off the UI thread from fixed sample data: two template collars, a
        // waypoint at a fixed position, the location icon and the bearing preview.
        Thread thread = new Thread(() -> {
            // Both managers are reloaded with scaling off before any icon is drawn.
            imageManager.setScalingEnabled(false);
            imageManager.reload();
            imageManagerWaypoint.setScalingEnabled(false);
            imageManagerWaypoint.reload();
            Collar c = Collar.newAnimalTemplate(
                    this,
                    Integer.MAX_VALUE - 2,
                    "Point",
                    2,
                    10
            );

            Bitmap pinkImage = imageManager.generateAnimalIcon(
                    c,
                    0,
                    1,
                    true,
                    true,
                    true
            );

            WaypointSettings wps = new WaypointSettings(new LatLng(49.1910172, 16.6069375));

            wps.setIcon(R.mipmap.point_icon_1);

            Bitmap pinkImageOrig = imageManagerWaypoint.generateWaypoint(
                    wps,
                    true
            );

            c = Collar.newAnimalTemplate(
                    this,
                    1000001,
                    "Device",
                    1,
                    3
            );

            Bitmap whiteImage = imageManager.generateAnimalIcon(
                    c,
                    0,
                    2,
                    true,
                    true,
                    true
            );

            Bitmap locationImage = imageManager.generateMyLocationIcon(
                    50,
                    true,
                    false
            );

            Bitmap bearingImage = imageManager.generateMyLocationIconGPSBearingPreview();

            // Refreshing is re-enabled even when the bitmaps are discarded, so the next request
            // can start a new render. The bitmaps are delivered only for the first render or when
            // some call since the last delivery passed true.
            runOnUiThread(() -> {
                preview.enableRefreshing();
                if (previewRefreshed) {
                    previewRefreshed = false;
                    preview.refresh(
                            pinkImage,
                            whiteImage,
                            locationImage,
                            bearingImage,
                            pinkImageOrig
                    );
                }
            });
        });
        thread.start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_settings_markers;
    }

    @Override
    protected int getSettingsTitleResource() {
        return R.string.settings_markers_title;
    }

    @OnClick(R.id.reset)
    public void onResetClicked() {
        // After clearing, the screen finishes and starts a new instance of the same class, whose
        // onCreate loads every control from the cleared settings.
        settings().clearMarkers();
        finish();
        startActivity(new Intent(this, this.getClass()));
    }
}
