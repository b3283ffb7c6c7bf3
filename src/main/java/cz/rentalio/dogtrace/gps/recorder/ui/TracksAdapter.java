/*
 * Fills a RecyclerView with one row per recorded track, showing its name, time span, file size and
 * duration. The adapter reads the list passed to the constructor directly, so later changes to
 * that list appear only after the adapter is notified. Each row's overflow menu hands rename,
 * delete and export requests to the owning `ListOfTracksActivity`. Tapping a row gives the track
 * to the player returned by `TrackPlayer.instance` and then finishes the activity.
 */
package cz.rentalio.dogtrace.gps.recorder.ui;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.settings.ListOfTracksActivity;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;
import cz.rentalio.dogtrace.gps.recorder.models.TrackInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder> {

    private ListOfTracksActivity activity;

    private ArrayList<TrackInfo> tracks;

    public TracksAdapter(Activity activity, ArrayList<TrackInfo> tracks) {
        this.tracks = tracks;
        // The cast means the adapter may only be created with a `ListOfTracksActivity`; any other
        // activity throws `ClassCastException` here.
        this.activity = (ListOfTracksActivity) activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The track for this position is captured by both listeners below, so each rebind replaces
        // them with listeners for the row's current track.
        final TrackInfo info = tracks.get(position);
        holder.name.setText(info.getName());
        holder.date.setText(formatDurationWithDate(
                new Date(info.getStartTimestamp()), new Date(info.getEndTimestamp())));
        holder.size.setText(readableFileSize(info.getSize()));

        // Divides the duration by 1000 and treats the result as seconds, then splits it into hours
        // and minutes as in the stop dialog. For example, 7,260,000 gives 7260 s, shown as "2 h 01
        // min".
        long duration = info.getDuration() / 1000L;

        holder.duration.setText(String.format(Locale.getDefault(), "%d h %02d min",
                duration / 3600, (duration % 3600) / 60));


        holder.moreButton.setOnClickListener((v) -> {
            PopupMenu popup = new PopupMenu(this.activity, holder.moreButton);
            //Inflating the Popup using xml file
            popup.getMenuInflater()
                    .inflate(R.menu.menu_track, popup.getMenu());

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener((menuItem) -> {
                switch (menuItem.getItemId()) {
                    case R.id.rename:
                        activity.renameTrack(info);
                        break;
                    case R.id.delete:
                        activity.deleteTrack(info);
                        break;
                    case R.id.export:
                        activity.exportTrack(info);
                        break;
                }
                // Returning true marks every menu click as handled, including ids not matched
                // above.
                return true;
            });
            popup.show();
        });

        holder.itemLayout.setOnClickListener((v) -> {
            // The track is handed to the player before `finish()`, so whatever screen is shown
            // next can use the selected track.
            TrackPlayer player = TrackPlayer.instance(this.activity);
            player.setTrack(info);
            this.activity.finish();
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * Looks up the row's child views once per created holder, so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        TextView name;
        TextView date;
        TextView size;
        TextView duration;
        ImageButton moreButton;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            date = v.findViewById(R.id.date);
            size = v.findViewById(R.id.size);
            duration = v.findViewById(R.id.duration);
            moreButton = v.findViewById(R.id.more_button);
            itemLayout = v.findViewById(R.id.item_layout);
        }
    }

    /**
     * The unit is chosen from floor(log base 1024 of size). For example, 1536 bytes gives a log of
     * about 1.06, so index 1, and 1536/1024 = 1.5 is shown as "1.5 kB", while 500 gives index 0
     * and "500 B". Zero or negative sizes return "0" with no unit.
     */
    private static String readableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private static String formatDurationWithDate(Date startDate, Date endDate) {
        final SimpleDateFormat ymdSdf =
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // If duration is within the same day
        if (ymdSdf.format(startDate).equals(ymdSdf.format(endDate))) {
            return (String.format("%s, %s - %s",
                    formatDateLongWithoutYear(endDate),
                    formatTime(startDate),
                    formatTime(endDate)));
        }

        // Different days
        return String.format("%s - %s",
                formatDateTimeShort(startDate), formatDateTimeShort(endDate));
    }

    private static String formatDateTimeShort(Date date) {
        SimpleDateFormat ft =
                new SimpleDateFormat("d. MMMM HH:mm", Locale.getDefault());
        return (ft.format(date));
    }

    private static String formatTime(Date date) {
        SimpleDateFormat ft =
                new SimpleDateFormat("HH:mm", Locale.getDefault());
        return (ft.format(date));
    }


    private static String formatDateLongWithoutYear(Date date) {
        SimpleDateFormat ft =
                new SimpleDateFormat("d/MM/yyyy", Locale.getDefault());
        return (ft.format(date));
    }

}
