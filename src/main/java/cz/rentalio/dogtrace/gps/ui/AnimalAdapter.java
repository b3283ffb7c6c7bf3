/*
 * Fills the rows of an animal list, one Animal per row, with its id, name, distance, speed, status
 * icons and a colored id badge. The list passed to the constructor is shared with the ArrayAdapter
 * base, so changeData refills that same list and then notifies the view. getView reuses recycled
 * rows through ViewHolder and sets every per-row view state again, because a recycled row still
 * carries the previous animal's state. The row checkbox has one of two roles: choosing which
 * animals the compass shows, stored in shared preferences, or choosing which animals a loaded
 * TrackPlayer plays.
 */
package cz.rentalio.dogtrace.gps.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.MainActivity;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.recorder.Recorder;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;
import cz.rentalio.dogtrace.gps.utils.AnimalsComparator;
import cz.rentalio.dogtrace.gps.utils.DisplayMetrics;
import cz.rentalio.dogtrace.gps.utils.DistanceCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AnimalAdapter extends ArrayAdapter<Animal>
{
    private Context context;
    /**
     * True when the list is shown in the compass screen; together with compass_available it
     * selects the compass role of the checkbox.
     */
    private boolean inCompass;
    /**
     * The same list object given to the ArrayAdapter base, so changes to it are what the base
     * adapter counts and returns.
     */
    private ArrayList<Animal> animals;

    private DistanceCalculator dc;
    private final TrackPlayer trackPlayer;
    /**
     * Read once in the constructor from the sensors preferences, so a later change to that flag is
     * only seen by a new adapter.
     */
    private boolean compass_available;
    /**
     * Set from outside and may stay null; when a compass checkbox is unchecked, its image is
     * switched to ic_check.
     */
    public ImageButton checkAllButton;


    public AnimalAdapter(Context context, ArrayList<Animal> data, boolean compass)
    {
        // The resource id -1 is never used for inflation, because getView inflates item_animal
        // itself.
        super(context, -1, data);
        this.context = context;
        this.animals = data;
        this.inCompass = compass;

        SharedPreferences sharedPreferences = context
                .getSharedPreferences("sensors",Context.MODE_PRIVATE);
        compass_available = sharedPreferences.getBoolean("magnetic", false);

        dc = new DistanceCalculator(context);
        trackPlayer = TrackPlayer.instance(context);
    }


    /**
     * newData is sorted in place with AnimalsComparator, so the caller's list is reordered too. It
     * is then copied into the shared list before the view is told to redraw.
     */
    public void changeData(ArrayList<Animal> newData)
    {
        Collections.sort(newData, new AnimalsComparator());
        animals.clear();
        animals.addAll(newData);
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public View getView(int pos, View convertView, @NonNull ViewGroup parent)
    {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle. A row is inflated and its holder is
        // stored as the tag, so later calls can skip the view lookups.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_animal, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final Animal animal = animals.get(pos);

        // The listener is replaced on every bind so that a recycled row opens the animal now at
        // pos; the whole list is passed along.
        convertView.findViewById(R.id.simple_list_item)
                .setOnClickListener(view -> ActivityUtils
                                .openAnimalDetail(context, animal, animals, null, null));

        holder.animalIdText.setText(String.valueOf(animal.getId()));
        holder.nameText.setText(animal.getName());
        // The same calculator call fills the value view when given 1 and the unit view when given
        // 2, and the speed lines below follow the same pattern.
        holder.distanceText.setText(dc.getDistanceString(animal.getLatitude(), animal.getLongitude(), 1));
        holder.distanceUnitText.setText(dc.getDistanceString(animal.getLatitude(), animal.getLongitude(), 2));
        holder.speedText.setText(dc.getStringValueOfSpeed(animal.getSpeedKmh(),1));
        holder.speedUnitText.setText(dc.getStringValueOfSpeed(animal.getSpeedKmh(),2));

        // Only dogs show the bark icon. It is made INVISIBLE rather than GONE, so the row keeps
        // its layout.
        if (animal.getType().equals("dog")) {
            holder.barkImage.setVisibility(View.VISIBLE);
        } else {
            holder.barkImage.setVisibility(View.INVISIBLE);
        }
        // Values outside 0 to 4, such as 7 or -1, fall back to ic_barking_0; the battery switch
        // below does the same.
        switch (animal.getBarkingValue()){
            case 0: holder.barkImage.setBackground(context.getResources().getDrawable(R.drawable.ic_barking_0)); break;
            case 1: holder.barkImage.setBackground(context.getResources().getDrawable(R.drawable.ic_barking_1)); break;
            case 2: holder.barkImage.setBackground(context.getResources().getDrawable(R.drawable.ic_barking_2)); break;
            case 3: holder.barkImage.setBackground(context.getResources().getDrawable(R.drawable.ic_barking_3)); break;
            case 4: holder.barkImage.setBackground(context.getResources().getDrawable(R.drawable.ic_barking_4)); break;
            default: holder.barkImage.setBackground(context.getResources().getDrawable(R.drawable.ic_barking_0)); break;
        }

        switch (animal.getBatteryStatus()){
            case 0: holder.batteryImage.setBackground(context.getResources().getDrawable(R.drawable.ic_battery_0)); break;
            case 1: holder.batteryImage.setBackground(context.getResources().getDrawable(R.drawable.ic_battery_1)); break;
            case 2: holder.batteryImage.setBackground(context.getResources().getDrawable(R.drawable.ic_battery_2)); break;
            case 3: holder.batteryImage.setBackground(context.getResources().getDrawable(R.drawable.ic_battery_3)); break;
            case 4: holder.batteryImage.setBackground(context.getResources().getDrawable(R.drawable.ic_battery_4)); break;
            default: holder.batteryImage.setBackground(context.getResources().getDrawable(R.drawable.ic_battery_0)); break;
        }

        // The icon steps fall as the value rises: 25 gives ic_gps_0, 15 gives ic_gps_1, 8 gives
        // ic_gps_2, and 3 or any negative value gives ic_gps_3.
        int hdop = animal.getAccuracyOfGPS();
        if (hdop >= 20){
            holder.gpsImage.setBackground(context.getResources().getDrawable(R.drawable.ic_gps_0));
        } else if (hdop >= 13){
            holder.gpsImage.setBackground(context.getResources().getDrawable(R.drawable.ic_gps_1));
        } else if (hdop >= 6){
            holder.gpsImage.setBackground(context.getResources().getDrawable(R.drawable.ic_gps_2));
        }else {
            holder.gpsImage.setBackground(context.getResources().getDrawable(R.drawable.ic_gps_3));
        }

        // Steps of 25 percent: 80 gives ic_rf_3, 60 gives ic_rf_2, 30 gives ic_rf_1, and anything
        // under 25, including negatives, gives ic_rf_0.
        int rf_percentage = animal.getSignalStrengthPercent();
        if (rf_percentage >= 75){
            holder.rfsignalImage.setBackground(context.getResources().getDrawable(R.drawable.ic_rf_3));
        } else if (rf_percentage >= 50){
            holder.rfsignalImage.setBackground(context.getResources().getDrawable(R.drawable.ic_rf_2));
        } else if (rf_percentage >= 25){
            holder.rfsignalImage.setBackground(context.getResources().getDrawable(R.drawable.ic_rf_1));
        }else{
            holder.rfsignalImage.setBackground(context.getResources().getDrawable(R.drawable.ic_rf_0));
        }

        Drawable drawable;

        // Birds get ic_bird only when moving or stopped, and waypoint and hunter ignore status. A
        // bird or dog with any other status, and any unknown type, falls to the final branch and
        // shows ic_dog_stopped.
        if (animal.getType().equals("bird") && animal.getStatus().equals("moving")){
            drawable  = ContextCompat.getDrawable(context, R.drawable.ic_bird);
            
        } else if (animal.getType().equals("bird") && animal.getStatus().equals("stopped")){
            drawable  = ContextCompat.getDrawable(context, R.drawable.ic_bird);
            
        } else if (animal.getType().equals("dog") && animal.getStatus().equals("stopped")){
            drawable  = ContextCompat.getDrawable(context, R.drawable.ic_dog_stopped);

        } else if (animal.getType().equals("dog") && animal.getStatus().equals("moving")){
            drawable  = ContextCompat.getDrawable(context, R.drawable.ic_dog_running);

        } else if (animal.getType().equals("waypoint")){
            drawable  = ContextCompat.getDrawable(getContext(), R.drawable.ic_place);

        } else if (animal.getType().equals("hunter")){
            drawable  = ContextCompat.getDrawable(getContext(), R.drawable.ic_person);

        } else {
            drawable  = ContextCompat.getDrawable(context, R.drawable.ic_dog_stopped);
        }
        holder.animalIcon.setImageDrawable(drawable);
        // Rows with old data are dimmed to 40 percent opacity. Full opacity must be set otherwise,
        // so a recycled row does not stay dimmed.
        holder.animalIcon.setAlpha(animal.isDataOld(context) ? 0.4f : 1.0f);

        // Waypoint and hunter icons get a 2 dp inset on each side. Zero is set for all others to
        // undo padding left over from a recycled row.
        int padding = animal.getType().equals("waypoint") || animal.getType().equals("hunter") ? (int)DisplayMetrics.getDpValue(2) : 0;
        holder.animalIcon.setPadding(padding,padding,padding,padding);

        // Waypoints show no gps, signal, battery or speed views, and the else branch has to
        // restore them for recycled rows; the bark icon is handled separately above.
        if(animal.getType().equals("waypoint")){
            holder.gpsImage.setVisibility(View.INVISIBLE);
            holder.rfsignalImage.setVisibility(View.INVISIBLE);
            holder.batteryImage.setVisibility(View.INVISIBLE);
            holder.batteryImage.setVisibility(View.INVISIBLE);
            holder.speedText.setVisibility(View.INVISIBLE);
            holder.speedUnitText.setVisibility(View.INVISIBLE);
        } else {
            holder.gpsImage.setVisibility(View.VISIBLE);
            holder.rfsignalImage.setVisibility(View.VISIBLE);
            holder.batteryImage.setVisibility(View.VISIBLE);
            holder.batteryImage.setVisibility(View.VISIBLE);
            holder.speedText.setVisibility(View.VISIBLE);
            holder.speedUnitText.setVisibility(View.VISIBLE);

        }
 
        // Only API levels above Lollipop take the tint list. Lollipop itself and earlier tint the
        // background drawable with a SRC_IN color filter, which keeps the drawable's shape but
        // replaces its color.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setBackgroundTintList(holder.idBackground,ColorStateList.valueOf(animal.getColor()));
        }else{
            holder.idBackground.getBackground().setColorFilter(
                    new PorterDuffColorFilter(animal.getColor(), PorterDuff.Mode.SRC_IN));
        }

        // Reset for recycled rows; nothing in this method lowers it.
        holder.singleLine.setAlpha(1.0f);

        // Detach the recycled row's listener before its checked state is set again
        holder.checkbox.setOnCheckedChangeListener(null);
        // The warning appears only while a recording runs and this animal is not among the
        // recorded devices, and only then does it get its click dialog. In every other case it is
        // GONE.
        Recorder rec = Recorder.instance(context);

        if(rec.isRunning()){
            if (rec.isNotRecordingDevice(animal)) {
                holder.noRecordingWarning.setVisibility(View.VISIBLE);
                holder.noRecordingWarning.setOnClickListener(view -> {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());
                    dialogBuilder.setTitle("Toto zařízení se nenahrává, nelze měnit konfiguraci při nahrávání.");
                    dialogBuilder.show();
                });
            } else {
                holder.noRecordingWarning.setVisibility(View.GONE);
            }
        }else {
            holder.noRecordingWarning.setVisibility(View.GONE);
        }

        // The compass role comes first: when the sensors flag magnetic is true and the list is in
        // the compass, the box is checked unless the animal's id string is in dont_show_animals.
        if(compass_available && inCompass) {
            SharedPreferences prefs = context.getSharedPreferences("compass", Context.MODE_PRIVATE);
            Set<String> dontShow = prefs.getStringSet("dont_show_animals", new HashSet<>());

            if (dontShow.contains(String.valueOf(animal.getId()))) {
                holder.checkbox.setChecked(false);
            } else {
                holder.checkbox.setChecked(true);
            }

            // Each branch edits a fresh copy of the stored set, because a set returned by
            // getStringSet must not be modified. The copy is written back with apply, which saves
            // asynchronously.
            holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SharedPreferences prefs1 = context.getSharedPreferences("compass", Context.MODE_PRIVATE);

                if (isChecked) {
                    Set<String> dontShowAgain = new HashSet<>(prefs1.getStringSet("dont_show_animals", new HashSet<>()));
                    dontShowAgain.remove(String.valueOf(animal.getId()));

                    SharedPreferences.Editor editor = prefs1.edit();
                    editor.clear();
                    editor.putStringSet("dont_show_animals", dontShowAgain);
                    editor.apply();

                } else {

                    // Unchecking any animal switches the outside check-all button to ic_check,
                    // when one has been set.
                    if (checkAllButton != null)
                        checkAllButton.setImageResource(R.drawable.ic_check);

                    Set<String> dontShowAgain = new HashSet<>(prefs1.getStringSet("dont_show_animals", new HashSet<>()));
                    dontShowAgain.add(String.valueOf(animal.getId()));

                    SharedPreferences.Editor editor = prefs1.edit();
                    editor.clear();
                    editor.putStringSet("dont_show_animals", dontShowAgain);
                    editor.apply();
                }
            });

            holder.checkbox.setVisibility(View.VISIBLE);
        } else if (trackPlayer.isLoaded()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setChecked(trackPlayer.isAnimalEnabled(animal.getId()));
            holder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    trackPlayer.enableAnimal(animal.getId());
                    ((MainActivity) context).updateTrackRenderer();

                } else {
                    trackPlayer.disableAnimal(animal.getId());
                    ((MainActivity) context).updateTrackRenderer();
                }
            });
        } else {
            // Neither role applies, so the checkbox is hidden and takes no space.
            holder.checkbox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the live list, not a copy, so edits by the caller change what the adapter shows once
     * it is notified.
     */
    public ArrayList<Animal> getData() {
        return animals;
    }

    static class ViewHolder
    {
        @BindView(R.id.IDanimal) TextView animalIdText;
        @BindView(R.id.animal_icon) ImageView animalIcon;
        @BindView(R.id.id_background) LinearLayout idBackground;
        @BindView(R.id.name_text) TextView nameText;
        @BindView(R.id.distance) TextView distanceText;
        @BindView(R.id.distance_unit) TextView distanceUnitText;
        @BindView(R.id.speed_text) TextView speedText;
        @BindView(R.id.speed_unit_text) TextView speedUnitText;
        @BindView(R.id.battery_image) ImageView batteryImage;
        @BindView(R.id.rfsignal_image) ImageView rfsignalImage;
        @BindView(R.id.bark_image) ImageView barkImage;
        @BindView(R.id.gps_image) ImageView gpsImage;
        @BindView(R.id.show_on_compass) CheckBox checkbox;
        @BindView(R.id.single_line) LinearLayout singleLine;
        @BindView(R.id.simple_list_item) RelativeLayout simpleListItem;
        @BindView(R.id.no_recording_warning) ImageButton noRecordingWarning;

        ViewHolder(View v)
        {
            ButterKnife.bind(this, v);
        }
    }
}
