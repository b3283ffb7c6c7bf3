/*
 * RecyclerView adapter that shows saved geofences as selectable radio rows, each with a popup menu
 * for rename and remove. Tapping a row selects that fence in the settings and rebinds every other
 * row through notifyOthers, so their radios follow isSelected. It also runs the refresh runnable
 * the activity supplies, which unchecks the activity's no-fence row. A 300 ms guard ignores
 * further row taps while a selection settles.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.alerts.geofence.ui.dialogs.RenameFenceDialog;
import cz.rentalio.dogtrace.gps.mainui.utils.BaseViewHolder;
import cz.rentalio.dogtrace.gps.mainui.utils.PopupMenuBuilder;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GeofenceSettings;

import java.util.ArrayList;

public class GeofencesAdapter extends RecyclerView.Adapter<GeofencesAdapter.ViewHolder> {

    private GeofencesActivity activity;
    private ArrayList<GeofenceSettings> geofences;
    /**
     * Set on a row tap and cleared 300 ms later through a Handler on the tapping thread's looper;
     * taps in between return early.
     */
    private boolean disabledClicking = false;
    private Runnable refreshRunnable;

    GeofencesAdapter(Activity activity, ArrayList<GeofenceSettings> geofences) {
        this.geofences = geofences;
        // Because of the cast, this adapter can only be created from a GeofencesActivity; any
        // other Activity throws ClassCastException.
        this.activity = (GeofencesActivity) activity;
    }

    void setRefreshRunnable(Runnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }

    @Override
    public GeofencesAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new GeofencesAdapter.ViewHolder(activity, R.layout.item_geofence, parent);
    }

    @Override
    public void onBindViewHolder(final GeofencesAdapter.ViewHolder holder, final int position) {
        final GeofenceSettings geofence = geofences.get(position);
        holder.name.setText(geofence.getName());
        holder.radio.setChecked(geofence.isSelected());
        // The radio forwards to the row, so both go through the guarded handler below.
        holder.radio.setOnClickListener(v -> holder.itemLayout.callOnClick());

        holder.itemLayout.setOnClickListener(v -> {
            if (disabledClicking)
                return;

            disabledClicking = true;
            geofence.select();
            holder.radio.setChecked(true);
            // The tapped row is checked directly and left out of the refresh; the other rows are
            // rebound, so the previously selected one shows as unchecked.
            notifyOthers(position);
            if (refreshRunnable != null)
                refreshRunnable.run();

            new Handler().postDelayed(() -> disabledClicking = false, 300);
        });

        new PopupMenuBuilder(activity, holder.moreButton)
                .addItem(activity.getString(R.string.geofence_rename), () -> rename(geofence))
                .addItem(activity.getString(R.string.geofence_remove), () -> {
                    // Removal uses the saved list in Settings and the position captured when this
                    // row was bound; the settings are then persisted and all rows are rebound.
                    Settings.get().getGeofences().getSaved().remove(position);
                    Settings.save(activity);
                    notifyDataSetChanged();
                }).pairWithView();
    }

    private void rename(GeofenceSettings settings) {
        RenameFenceDialog dialog = new RenameFenceDialog(activity, settings.getName());
        dialog.show();
        dialog.setOnDismissListener((d) -> {
            String text = dialog.getText();
            // The dialog's text is read when it is dismissed; a null text leaves the name
            // unchanged.
            if (text != null) {
                settings.setName(text);
                notifyDataSetChanged();
            }
        });
    }

    void notifyOthers(int position) {
        // A position outside the list, such as -1, makes this rebind every row.
        for (int i = 0; i < getItemCount(); i++) {
            if (position != i)
                notifyItemChanged(i);
        }
    }

    @Override
    public int getItemCount() {
        return geofences.size();
    }

    class ViewHolder extends BaseViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.radio)
        RadioButton radio;
        @BindView(R.id.more_button)
        ImageButton moreButton;
        @BindView(R.id.item_layout)
        ViewGroup itemLayout;

        ViewHolder(Context context, int layout, ViewGroup parent) {
            super(context, layout, parent);
        }
    }
}
