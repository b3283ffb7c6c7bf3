/*
 * Shows a single-choice dialog whose rows are the map's labels and reports the key of the tapped
 * row to the listener, then closes. Row positions come from values() and keySet() of the same map,
 * which iterate in the same order, so row i corresponds to key i. Cancel only dismisses the dialog
 * and never calls the listener.
 */
package cz.rentalio.dogtrace.gps.settings.ui.device.dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import cz.rentalio.dogtrace.gps.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoiceDialog<T> {

    private final HashMap<T, String> values;
    private final Activity activity;
    private final String title;
    private final ResultListener<T> listener;

    public ChoiceDialog(Activity a, String title, HashMap<T, String> values, ResultListener<T> l) {
        this.activity = a;
        this.values = values;
        this.listener = l;
        this.title = title;
    }

    public void show(T selectedValue) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.select_dialog_singlechoice);


        for (String value : values.values()) {
            arrayAdapter.add(value);
        }
        dialog.setNegativeButton(
                R.string.settings_main_lock_cancel,
                (d, which) -> d.dismiss()
        );
        // Keys are copied in the same iteration order as the labels added above, so the clicked
        // index maps back to its key. With a LinkedHashMap this order is the insertion order.
        final ArrayList<T> valuesAsArray = new ArrayList<>(values.keySet());
        int selected = getSelected(valuesAsArray, selectedValue);
        dialog.setSingleChoiceItems(arrayAdapter, selected, (d, which) -> {
            T value = valuesAsArray.get(which);
            listener.onResult(value);
            d.dismiss();
        });
        dialog.show();

    }

    /**
     * Returns the position of selectedValue among the keys, or 0 when it is absent, so the first
     * row is checked. The value must be non-null because equals is called on it.
     */
    private int getSelected(ArrayList<T> valuesAsArray, T selectedValue) {
        for (int i = 0; i < valuesAsArray.size(); i++) {
            if (selectedValue.equals(valuesAsArray.get(i))) {
                return i;
            }
        }
        return 0;
    }

    public interface ResultListener<T> {
        void onResult(T value);
    }

}
