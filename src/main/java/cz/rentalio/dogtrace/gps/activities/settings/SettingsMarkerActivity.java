/*
 * Shows the marker settings screen: a seek bar for marker size and seven switches, each saved to
 * default shared preferences and followed by a redraw of three preview images. onCreate binds
 * views, sets up the toolbar and status bar, and loads preferences. It then restores each
 * control's saved value, attaches listeners and draws the first preview. Preferences must be
 * loaded before the seek bar and switches are set up, because both read and write through
 * defaultSharedPreferences. refreshPreview builds a fixed sample animal each time and applies the
 * two accuracy switches to two indicator views.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.models.Collar;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;
import cz.rentalio.dogtrace.gps.utils.ImageManager;

public class SettingsMarkerActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.preview_imageView)
    ImageView previewImageView;

    @BindView(R.id.preview_imageView_2)
    ImageView previewImageView2;

    @BindView(R.id.preview_imageView_3)
    ImageView previewImageView3;

    @BindView(R.id.parent_view)
    LinearLayout parentView;

    @BindView(R.id.size_seekbar)
    SeekBar sizeSeekbar;

    @BindView(R.id.accuracy_device)
    View accuracyDevice;

    @BindView(R.id.accuracy_hunter)
    View accuracyHunter;

    /**
     * Default shared prefs
     */
    private SharedPreferences defaultSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_markers);
        // Fills the @BindView fields. Every later use of toolbar, parentView and the preview views
        // depends on this running right after setContentView.
        ButterKnife.bind(this);

        // Enable toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_markers_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Light status bar
        ActivityUtils utils = new ActivityUtils(this);
        utils.setLightStatusBarColor(Color.parseColor("#E0E0E0"), parentView);

        // Load default shared prefs
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Size seekbar init (stored size is ten times the progress)
        sizeSeekbar.setProgress(defaultSharedPreferences.getInt("marker_size", 50) / 10);
        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Saves and redraws on every progress step during a drag, so the preview follows
                // the thumb.
                defaultSharedPreferences.edit().putInt("marker_size", i * 10).apply();
                refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Redraws once more on release, even though the last progress change already
                // triggered a redraw.
                refreshPreview();
            }
        });

        // Indicator switches
        switchInit(R.id.device_gps_accuracy, "indicator_device_accuracy");
        switchInit(R.id.device_name, "indicator_device_name");
        switchInit(R.id.device_speed, "indicator_device_speed");
        switchInit(R.id.device_distance, "indicator_device_distance");
        switchInit(R.id.hunter_gps_accuracy, "indicator_gps_accuracy");
        switchInit(R.id.hunter_compass_accuracy, "indicator_compass_accuracy");
        switchInit(R.id.hunter_direction_indicator, "indicator_direction");

        refreshPreview();
    }

    /**
     * Precondition: the switch's direct parent must be a LinearLayout, or the cast below throws
     * ClassCastException.
     */
    private void switchInit(int id, final String tag) {
        final Switch sSwitch = (Switch) findViewById(id);
        // The checked state is restored before the listener exists, so restoring it neither writes
        // the preference nor redraws.
        sSwitch.setChecked(defaultSharedPreferences.getBoolean(tag, true));
        ((LinearLayout) sSwitch.getParent()).setOnClickListener(view -> sSwitch.setChecked(!sSwitch.isChecked()));
        sSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            defaultSharedPreferences.edit().putBoolean(tag, b).apply();
            refreshPreview();
        });
    }

    private void refreshPreview() {
        final ImageManager imageManager = new ImageManager(getApplicationContext());

        // Sample collar with fixed values, so the preview does not depend on any real device.
        final Collar template = new Collar();
        template.setSpeed(10);
        template.setLatitude("0");
        template.setLongitude("0");
        template.setId(1);
        template.setStatus("template");
        final Animal animal = new Animal(template);
        animal.setName(getString(R.string.settings_markers_templatename));
        animal.setColor(getResources().getColor(R.color.colorAccent));

        final SettingsMarkerActivity activity = this;

        // The new thread only posts the block back to the UI thread. Icon generation and
        // visibility changes therefore run on the main thread, where view changes are allowed.
        new Thread(() -> activity.runOnUiThread(() -> {

            // Update main icon (animal)
            previewImageView.setImageDrawable(imageManager.generateAnimalIcon(animal, false, true));

            // Preview accuracy
            if (activity.defaultSharedPreferences.getBoolean("indicator_gps_accuracy", true)) {
                accuracyHunter.setVisibility(View.VISIBLE);
            } else {
                accuracyHunter.setVisibility(View.INVISIBLE);
            }
            if (activity.defaultSharedPreferences.getBoolean("indicator_device_accuracy", true)) {
                accuracyDevice.setVisibility(View.VISIBLE);
            } else {
                accuracyDevice.setVisibility(View.INVISIBLE);
            }

            // Update my location icon
            previewImageView2.setImageDrawable(imageManager.generateMyLocationIcon(50, true, false));

            // Update my location bearing icon
            previewImageView3.setImageDrawable(imageManager.generateMyLocationIconGPSBearing(true));

        })).start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
