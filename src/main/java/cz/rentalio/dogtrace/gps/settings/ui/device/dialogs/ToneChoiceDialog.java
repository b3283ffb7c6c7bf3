/*
 * Lets the user pick one of a fixed list of bundled sound resources. Each tone plays as a preview
 * when its row is tapped, and the chosen resource id is reported only when the positive button is
 * pressed. The selectedValue field is shared between the row handler, which overwrites it on each
 * tap, and the positive button, which reports it. show seeds the field with the caller's value.
 * The tone labels and the key list share the map's insertion order, so a row index maps straight
 * to its raw resource id.
 */
package cz.rentalio.dogtrace.gps.settings.ui.device.dialogs;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import cz.rentalio.dogtrace.gps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ToneChoiceDialog {

    private final HashMap<Integer, String> tones;
    private final Context context;
    private final String title;
    private final ResultListener listener;
    private Integer selectedValue;

    public ToneChoiceDialog(Context context, ResultListener l) {
        this.context = context;
        // A LinkedHashMap keeps the order of the puts below, which fixes both the row order and
        // the index-to-id mapping.
        this.tones = new LinkedHashMap<>();
        this.tones.put(R.raw.single_beep, "Single beep");
        this.tones.put(R.raw.double_beep, "Double beep");
        this.tones.put(R.raw.triple_beep, "Triple beep");
        this.tones.put(R.raw.quadruple_beep, "Quadruple beep");
        this.tones.put(R.raw.croak, "Croak");
        this.tones.put(R.raw.capisci, "Capisci");
        this.tones.put(R.raw.confident, "Confident");
        this.tones.put(R.raw.definite, "Definite");
        this.tones.put(R.raw.gentle_alarm, "Gentle alarm");
        this.tones.put(R.raw.happy_ending, "Happy ending");
        this.tones.put(R.raw.cheerful, "Cheerful");
        this.tones.put(R.raw.isnt_it, "Isn't it");
        this.tones.put(R.raw.munchausen, "Munchausen");
        this.tones.put(R.raw.the_squeaky_wheel_gets_the_grease, "The squeaky wheel gets the grease");
        this.tones.put(R.raw.tiny_bell, "Tiny bell");
        this.listener = l;
        this.title = this.context.getString(R.string.device_detail_tone);
    }

    public void show(Integer selectedValue) {
        // If the user confirms without tapping a row, the passed value is reported. This holds
        // even when that value is not in the list and row 0 is shown as checked.
        this.selectedValue = selectedValue;

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.select_dialog_singlechoice);

        for (String value : tones.values()) {
            arrayAdapter.add(value);
        }
        dialog.setPositiveButton(
                context.getString(R.string.tone_dialog_select),
                (d, which) -> {
                    // This reports the field rather than the parameter, so it is the last tapped
                    // tone.
                    listener.onResult(this.selectedValue);
                    d.dismiss();
                }
        );
        dialog.setNegativeButton(
                R.string.settings_main_lock_cancel,
                (d, which) -> d.dismiss()
        );
        final ArrayList<Integer> valuesAsArray = new ArrayList<>(tones.keySet());
        int selected = getSelected(valuesAsArray, selectedValue);
        // Picking an item only previews the tone; it is confirmed with the positive button
        dialog.setSingleChoiceItems(arrayAdapter, selected, (p, which) ->
                play(
                        this.selectedValue = valuesAsArray.get(which)
                )
        );
        dialog.show();
    }

    /**
     * Each preview creates its own MediaPlayer, which releases itself when playback completes, so
     * rapid taps can play overlapping tones.
     */
    private void play(Integer tone) {
        MediaPlayer player = MediaPlayer.create(context, tone);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Returns the index of selectedValue, or 0 when it is not one of the tones. selectedValue must
     * be non-null because equals is called on it.
     */
    private int getSelected(ArrayList<Integer> valuesAsArray, Integer selectedValue) {
        for (int i = 0; i < valuesAsArray.size(); i++) {
            if (selectedValue.equals(valuesAsArray.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Receives a raw resource id from the list above.
     */
    public interface ResultListener {
        void onResult(Integer value);
    }

}
