/*
 * Shows the recording settings screen and writes each change into the settings object provided by
 * SettingsBaseActivity. A switch controls permanent recording and may start the Recorder. Three
 * buttons each open a ChoiceDialog built over a map from stored value to label, and after every
 * choice the button text is read back from that same map. The permanent-recording switch saves at
 * once, while the three choice callbacks only update the in-memory settings and rely on the base
 * class saving in onPause.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.os.Bundle;

import butterknife.BindView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.ChoiceDialog;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.QuestionDialog;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSwitch;

import java.util.LinkedHashMap;

public class SettingsRecordingActivity extends SettingsBaseActivity {

    @BindView(R.id.record_mode)
    SettingsSwitch recordMode;

    @BindView(R.id.duration)
    SettingsButton recordDuration;

    @BindView(R.id.file_split)
    SettingsButton fileSplit;

    @BindView(R.id.path_accuracy)
    SettingsButton pathAccuracy;

    @Override
    protected int getLayout() {
        return R.layout.activity_settings_recording;
    }

    @Override
    protected int getSettingsTitleResource() {
        return R.string.settings_recording_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it inflates the layout, binds the four views below and
        // loads settings(), which every later line uses.
        super.onCreate(savedInstanceState);

        recordMode.setValue(settings().getRecorder().isPermanentRecording());
        recordMode.setCheckedListener((buttonView, isChecked) -> {

            // The question dialog appears only when turning the switch on while the prompt flag is
            // still set. The neutral button clears that flag, so later switches go straight to the
            // else branch.
            if (isChecked && settings().getRecorder().isPermanentRecordingPrompt()) {
                QuestionDialog.create(this, getString(R.string.settings_recording_prompt))
                        .setDescription(getString(R.string.settings_recording_desc))
                        .setNeutralButton(getString(R.string.settings_recording_disabledialog), (dialog, which) -> {
                            settings().getRecorder().setPermanentRecordingPrompt(false);
                            settings().getRecorder().setPermanentRecording(isChecked);
                            if (!Recorder.Companion.instance(this).isRunning()) {
                                Recorder.Companion.instance(this).start();
                            }
                            settings().save(this);
                        })
                        .setNegativeListener(getString(R.string.settings_recording_no), (dialog, which) -> {
                            // Declining stores false and unchecks the switch so the view matches
                            // the stored value.
                            settings().getRecorder().setPermanentRecording(false);
                            recordMode.setValue(false);
                            settings().save(this);
                        })
                        .setPositiveListener(getString(R.string.settings_recording_yes), (dialog, which) -> {
                            settings().getRecorder().setPermanentRecording(isChecked);
                            settings().save(this);
                            if (!Recorder.Companion.instance(this).isRunning()) {
                                Recorder.Companion.instance(this).start();
                            }
                        }).show();

            } else {
                // Turning the switch off only stores the flag. Switching on also starts the recorder
                // when it is not already running.
                settings().getRecorder().setPermanentRecording(isChecked);
                settings().save(this);
                if (isChecked && !Recorder.Companion.instance(this).isRunning()) {
                    Recorder.Companion.instance(this).start();
                }
            }
        });


        // Keys are the stored duration values and labels are what the button shows; LinkedHashMap
        // keeps insertion order for anything that iterates it.
        final LinkedHashMap<Integer, String> durationReverse = new LinkedHashMap<>();
        durationReverse.put(2, "2 hodiny");
        durationReverse.put(3, "3 hodiny");
        durationReverse.put(5, "5 hodin");
        durationReverse.put(10, "10 hodin");
        durationReverse.put(0, "neomezený záznam");

        // A stored value missing from the map gives null here, for example a duration of 4, since
        // only 2, 3, 5, 10 and 0 are keys.
        recordDuration.setValue(durationReverse.get(settings().getRecorder().getDuration()));

        final ChoiceDialog<Integer> choiceDuration = new ChoiceDialog<>(this, "Délka nahrané trasy", durationReverse, value -> {
            // The label is looked up from the value just stored, so picking 5 sets the button to
            // the label stored under key 5.
            settings().getRecorder().setDuration(value);
            recordDuration.setValue(durationReverse.get(settings().getRecorder().getDuration()));
        });

        // The current stored value is read at click time rather than when the dialog was built.
        recordDuration.setOnClickListener(v -> choiceDuration.show(settings().getRecorder().getDuration()));

        final LinkedHashMap<Integer, String> fileSplitReverse = new LinkedHashMap<>();
        fileSplitReverse.put(1, "1 minuta");
        fileSplitReverse.put(5, "5 minut");
        fileSplitReverse.put(10, "10 minut");
        fileSplitReverse.put(30, "30 minut");

        fileSplit.setValue(fileSplitReverse.get(settings().getRecorder().getFileSplit()));

        final ChoiceDialog<Integer> choiceSplit = new ChoiceDialog<>(this, "Délka trasy na jeden soubor", fileSplitReverse, value -> {
            settings().getRecorder().setFileSplit(value);
            fileSplit.setValue(fileSplitReverse.get(settings().getRecorder().getFileSplit()));
        });

        fileSplit.setOnClickListener(v -> choiceSplit.show(settings().getRecorder().getFileSplit()));

        // Keys are Double, so the lookup boxes the stored accuracy and matches by value: a stored
        // 2.0 finds its label, and any value not listed finds null.
        final LinkedHashMap<Double, String> pathAccuracyReverse = new LinkedHashMap<>();
        pathAccuracyReverse.put(0.0, "bez zjednodušování");
        pathAccuracyReverse.put(1.0, "1 metr");
        pathAccuracyReverse.put(2.0, "2 metry");
        pathAccuracyReverse.put(5.0, "5 metrů");
        pathAccuracyReverse.put(10.0, "10 metrů");

        pathAccuracy.setValue(pathAccuracyReverse.get(settings().getRecorder().getPathAccuracy()));

        final ChoiceDialog<Double> choiceAccuracy = new ChoiceDialog<>(this, "Přesnost tras v mapě", pathAccuracyReverse, value -> {
            settings().getRecorder().setPathAccuracy(value);
            pathAccuracy.setValue(pathAccuracyReverse.get(settings().getRecorder().getPathAccuracy()));
        });

        pathAccuracy.setOnClickListener(v -> choiceAccuracy.show(settings().getRecorder().getPathAccuracy()));

    }
}
