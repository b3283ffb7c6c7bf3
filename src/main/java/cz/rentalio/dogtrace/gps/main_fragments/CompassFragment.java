/*
 * Shows a compass with up to thirteen direction hands beside a list of animals, all driven by a
 * Compass object built from the bound views. onCreateView binds the layout, builds that Compass,
 * hides the compass area when the activity reports no magnetic sensor, and wires the toolbar,
 * check-all and resize buttons. onStart applies the size stored under the "compass_size"
 * preference, passes the receiver's animal list to the Compass and starts it; onStop and onDestroy
 * stop it again. The resize popup pauses the Compass while it is open. It saves the new size as a
 * string, where -1 means hidden and 0 (only ever the read default) means no size chosen yet.
 */
package cz.rentalio.dogtrace.gps.main_fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.MainActivity;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.ui.Compass;

import java.util.ArrayList;

public class CompassFragment extends Fragment {
    @BindView(R.id.toolbar)
    ViewGroup toolbar;
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.toolbar_back)
    View toolbarBack;
    @BindView(R.id.change_compass_size_button)
    ImageButton change_compass_size_button;
    @BindView(R.id.check_all_button)
    ImageButton check_all_button;
    @BindView(R.id.compas_relative_view_parent)
    RelativeLayout compasRelativeViewParent;
    @BindView(R.id.compas_relative)
    LinearLayout compas_relative;
    @BindView(R.id.main_image_dial)
    ImageView compassDial;
    @BindView(R.id.main_image_hands)
    ImageView arrowView;
    @BindView(R.id.main_image_hands2)
    ImageView arrowView2;
    @BindView(R.id.main_image_hands3)
    ImageView arrowView3;
    @BindView(R.id.main_image_hands4)
    ImageView arrowView4;
    @BindView(R.id.main_image_hands5)
    ImageView arrowView5;
    @BindView(R.id.main_image_hands6)
    ImageView arrowView6;
    @BindView(R.id.main_image_hands7)
    ImageView arrowView7;
    @BindView(R.id.main_image_hands8)
    ImageView arrowView8;
    @BindView(R.id.main_image_hands9)
    ImageView arrowView9;
    @BindView(R.id.main_image_hands10)
    ImageView arrowView10;
    @BindView(R.id.main_image_hands11)
    ImageView arrowView11;
    @BindView(R.id.main_image_hands12)
    ImageView arrowView12;
    @BindView(R.id.main_image_hands13)
    ImageView arrowView13;
    @BindView(R.id.main_image_overlay)
    ImageView arrowOverlay;
    @BindView(R.id.listview_animals)
    ListView listView_animals;
    @BindView(R.id.compas_relative_view)
    RelativeLayout rl_compass;
    @BindView(R.id.compasListProgressRing)
    ProgressBar compasListProgressRing;
    @BindView(R.id.compasListErrorTextView)
    TextView compasListErrorTextView;
    @BindView(R.id.main_hands)
    RelativeLayout mainHands;
    @BindView(R.id.main_image_hands_layout)
    RelativeLayout mainImageHandsLayout;
    @BindView(R.id.main_image_hands2_layout)
    RelativeLayout mainImageHands2Layout;
    @BindView(R.id.main_image_hands3_layout)
    RelativeLayout mainImageHands3Layout;
    @BindView(R.id.main_image_hands4_layout)
    RelativeLayout mainImageHands4Layout;
    @BindView(R.id.main_image_hands5_layout)
    RelativeLayout mainImageHands5Layout;
    @BindView(R.id.main_image_hands6_layout)
    RelativeLayout mainImageHands6Layout;
    @BindView(R.id.main_image_hands7_layout)
    RelativeLayout mainImageHands7Layout;
    @BindView(R.id.main_image_hands8_layout)
    RelativeLayout mainImageHands8Layout;
    @BindView(R.id.main_image_hands9_layout)
    RelativeLayout mainImageHands9Layout;
    @BindView(R.id.main_image_hands10_layout)
    RelativeLayout mainImageHands10Layout;
    @BindView(R.id.main_image_hands11_layout)
    RelativeLayout mainImageHands11Layout;
    @BindView(R.id.main_image_hands12_layout)
    RelativeLayout mainImageHands12Layout;
    @BindView(R.id.main_image_hands13_layout)
    RelativeLayout mainImageHands13Layout;
    @BindView(R.id.main_image_hands_unavailable)
    ImageView mainImageHandsUnavailable;
    @BindView(R.id.main_image_hands2_unavailable)
    ImageView mainImageHands2Unavailable;
    @BindView(R.id.main_image_hands3_unavailable)
    ImageView mainImageHands3Unavailable;
    @BindView(R.id.main_image_hands4_unavailable)
    ImageView mainImageHands4Unavailable;
    @BindView(R.id.main_image_hands5_unavailable)
    ImageView mainImageHands5Unavailable;
    @BindView(R.id.main_image_hands6_unavailable)
    ImageView mainImageHands6Unavailable;
    @BindView(R.id.main_image_hands7_unavailable)
    ImageView mainImageHands7Unavailable;
    @BindView(R.id.main_image_hands8_unavailable)
    ImageView mainImageHands8Unavailable;
    @BindView(R.id.main_image_hands9_unavailable)
    ImageView mainImageHands9Unavailable;
    @BindView(R.id.main_image_hands10_unavailable)
    ImageView mainImageHands10Unavailable;
    @BindView(R.id.main_image_hands11_unavailable)
    ImageView mainImageHands11Unavailable;
    @BindView(R.id.main_image_hands12_unavailable)
    ImageView mainImageHands12Unavailable;
    @BindView(R.id.main_image_hands13_unavailable)
    ImageView mainImageHands13Unavailable;
    private Unbinder unbinder;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private Compass compass;
    /**
     * Smallest compass size in pixels that the resize seek bar can produce: progress 0 maps to
     * 250, and every stored size is converted to progress by subtracting this.
     */
    private final int COMPASS_MIN_SIZE = 250;
    /**
     * Set to true while the resize popup is open and the compass is stopped, and set back to false
     * when it closes.
     */
    private boolean compassPaused = false;
    MainActivity parentActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching, since the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_compass, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Both click listeners read parentActivity only when tapped, by which time the assignment
        // below has already set it.
        toolbar.setOnClickListener( v -> {
            parentActivity.onBackPressed();
        });

        toolbarBack.setOnClickListener( v -> {
            parentActivity.onBackPressed();
        });

        parentActivity = (MainActivity) getActivity();
        // Hardware acceleration is switched on for the whole activity window, not just this
        // fragment's views.
        parentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Without a magnetic sensor, the dial, overlay, first nine hands and compass container are
        // removed, and the parent is collapsed to 1 px so the animal list takes the space.
        if(!parentActivity.magnetic){
            rl_compass.setVisibility(View.GONE);
            compassDial.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            arrowView2.setVisibility(View.GONE);
            arrowView3.setVisibility(View.GONE);
            arrowView4.setVisibility(View.GONE);
            arrowView5.setVisibility(View.GONE);
            arrowView6.setVisibility(View.GONE);
            arrowView7.setVisibility(View.GONE);
            arrowView8.setVisibility(View.GONE);
            arrowView9.setVisibility(View.GONE);
            arrowOverlay.setVisibility(View.GONE);

            compasRelativeViewParent.getLayoutParams().height = 1;
            compasRelativeViewParent.requestLayout();
            change_compass_size_button.setVisibility(View.GONE);
            check_all_button.setVisibility(View.GONE);
        }

        // List order sets which hand the Compass uses for each slot, with arrowView first and
        // arrowView13 last.
        ArrayList<ImageView> compassArrays = new ArrayList<>();
        compassArrays.add(arrowView);
        compassArrays.add(arrowView2);
        compassArrays.add(arrowView3);
        compassArrays.add(arrowView4);
        compassArrays.add(arrowView5);
        compassArrays.add(arrowView6);
        compassArrays.add(arrowView7);
        compassArrays.add(arrowView8);
        compassArrays.add(arrowView9);
        compassArrays.add(arrowView10);
        compassArrays.add(arrowView11);
        compassArrays.add(arrowView12);
        compassArrays.add(arrowView13);

        compass = new Compass(parentActivity, compassArrays, listView_animals, rl_compass, check_all_button);

        // When there is no Bluetooth connection, the error text replaces both the spinner and the
        // list.
        if(!ConnectionManager.instance(parentActivity).getState().isConnected()){
            compasListProgressRing.setVisibility(View.GONE);
            compasListErrorTextView.setVisibility(View.VISIBLE);
            listView_animals.setVisibility(View.GONE);
        }

        // Stops the compass and hides the list and hands before opening the popup; the popup's
        // dismiss path undoes all four steps.
        change_compass_size_button.setOnClickListener( v -> {
            compass.stop();
            compassPaused = true;
            listView_animals.setVisibility(View.GONE);
            mainHands.setVisibility(View.GONE);
            initiatePopupWindow(v);
        });
        // The button icon mirrors the Compass's current check-all state. The click handler uses
        // the state that checkAll returns to pick the icon after toggling.
        if(compass.isCheckedAll()) {
            check_all_button.setImageResource(R.drawable.ic_check);
        }
        else{
            check_all_button.setImageResource(R.drawable.ic_check_2);
        }

        check_all_button.setOnClickListener( v -> {
            if(compass.checkAll()){
                check_all_button.setImageResource(R.drawable.ic_check);
            }
            else{
                check_all_button.setImageResource(R.drawable.ic_check_2);
            }
        });

        // Sizes the spacer view to the system status bar height so toolbar content sits below it.
        statusBar.getLayoutParams().height = getStatusBarHeight();
        statusBar.requestLayout();

        return view;
    }
    /**
     * Looks up the platform's status_bar_height dimension by name. Returns 0 when the resource id
     * is not found, which leaves the spacer with zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onResume() {
        // Runs updateData 300 ms later on the UI thread through the view's message queue, not
        // during onResume itself.
        compas_relative.postDelayed(this::updateData, 300);
        super.onResume();
    }

    /**
     * Builds and shows a full-screen resize popup with a seek bar and a hide checkbox, both bound
     * to the "compass_size" preference. Any exception is printed and the popup is skipped; this
     * includes a NumberFormatException if the stored value is not an integer.
     */
    private void initiatePopupWindow(View v) {
        try {
            // A missing preference reads as 500 here, whereas onStart treats a missing one as 0.
            int sizeOfCompass = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(parentActivity).getString("compass_size", "500"));
            //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.compass_size_popup_layout,
                    (ViewGroup) v.findViewById(R.id.popup_element));
            // create a full-screen PopupWindow
            final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // The popup is focusable (last constructor argument true), so it takes touches until
            // dismissed.
            pw.setAnimationStyle(R.style.popup_animation);

            pw.showAtLocation(change_compass_size_button, Gravity.START, 0, 0);

                /* Get the preferences */
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parentActivity);

            final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.size_seekbar);
            final CheckBox hideCompassCheckbox = (CheckBox) layout.findViewById(R.id.hide_compass_checkbox);

            // A stored -1 means the compass is hidden: the box starts checked and the bar disabled
            // until the box is cleared.
            if (sizeOfCompass == -1) {
                hideCompassCheckbox.setChecked(true);
                seekBar.setEnabled(false);
            } else {
                hideCompassCheckbox.setChecked(false);
            }

            // Checking the box saves -1 and hides the container; hand sizes stay as they are
            // because setCompassSizeHands ignores -1.
            hideCompassCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    /* Compass will be hidden */
                    prefs.edit().putString("compass_size", "-1").apply();
                    seekBar.setEnabled(false);
                    setCompassSize(-1);
                    setCompassSizeHands(-1);
                } else {
                    // Unchecking restores 80% of the container width. For example, a width of 1000
                    // gives a size of 800, which sets progress 550 and is saved as "800".
                    int defaultSize = (int) (0.80 * compas_relative.getWidth());
                    seekBar.setProgress((defaultSize - COMPASS_MIN_SIZE));
                    seekBar.setEnabled(true);
                    setCompassSize(defaultSize);
                    setCompassSizeHands(defaultSize);
                    // Save the preference
                    prefs.edit().putString("compass_size", String.valueOf(defaultSize)).apply();
                }
            });

            // Tapping the dimmed overlay only dismisses the popup; the dismiss listener below does
            // the restore work.
            layout.findViewById(R.id.popup_overlay).setOnClickListener(view -> {
                pw.dismiss();
            });

            // Every way of closing the popup passes through here, so the compass always restarts
            // and the list and hands reappear.
            pw.setOnDismissListener(() -> {
                compass.start();
                compassPaused = false;
                listView_animals.setVisibility(View.VISIBLE);
                mainHands.setVisibility(View.VISIBLE);
            });

            // Keeps the largest size 25 px under the container width. A width of 1000 gives max
            // 725, so the sizes run from 250 to 975.
            seekBar.setMax((compas_relative.getWidth() - COMPASS_MIN_SIZE - 25));

            // Converts the stored size to bar progress. A stored -1 gives -251, which the
            // ProgressBar clamps to 0, the minimum.
            sizeOfCompass -= COMPASS_MIN_SIZE;
            seekBar.setProgress(sizeOfCompass);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Holds the last size seen by onProgressChanged. It starts from the bar's current
                // position, so releasing the bar without moving keeps the shown size.
                private int size = seekBar.getProgress() + COMPASS_MIN_SIZE;

                // Only the container is resized while dragging; the hands are resized once, on
                // release.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    size = progress + COMPASS_MIN_SIZE;
                    setCompassSize(size);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Releasing the bar commits the size: it closes the popup, which also fires the
                // dismiss listener, resizes the hands and saves the size as a string.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    pw.dismiss();
                    compass.start();
                    listView_animals.setVisibility(View.VISIBLE);
                    compassPaused = false;
                    mainHands.setVisibility(View.VISIBLE);
                    setCompassSizeHands(size);
                    // Save the preference
                    prefs.edit().putString("compass_size", String.valueOf(size)).apply();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats -1 as hidden. Any other value makes the compass container a square of that many
     * pixels, including 0, which collapses it until a real size is applied.
     */
    public void setCompassSize(int width) {
        if (width != -1) {
            rl_compass.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = rl_compass.getLayoutParams();
            layoutParams.height = width;
            layoutParams.width = width;
            rl_compass.setLayoutParams(layoutParams);
        } else {
            rl_compass.setVisibility(View.GONE);
        }
    }

    /**
     * Each hand's container gets a height of 75% and a width of 6.25% of the compass size; for
     * example, 800 gives 600 by 50. One LayoutParams object is shared by all thirteen hand
     * layouts. A size of -1 leaves them untouched.
     */
    public void setCompassSizeHands(int width){
        if(width != -1) {
            ViewGroup.LayoutParams layoutParams = mainImageHandsLayout.getLayoutParams();
            layoutParams.height = (int) (width*0.75);
            layoutParams.width = (int) (width*0.0625);
            mainImageHandsLayout.setLayoutParams(layoutParams);
            mainImageHands2Layout.setLayoutParams(layoutParams);
            mainImageHands3Layout.setLayoutParams(layoutParams);
            mainImageHands4Layout.setLayoutParams(layoutParams);
            mainImageHands5Layout.setLayoutParams(layoutParams);
            mainImageHands6Layout.setLayoutParams(layoutParams);
            mainImageHands7Layout.setLayoutParams(layoutParams);
            mainImageHands8Layout.setLayoutParams(layoutParams);
            mainImageHands9Layout.setLayoutParams(layoutParams);
            mainImageHands10Layout.setLayoutParams(layoutParams);
            mainImageHands11Layout.setLayoutParams(layoutParams);
            mainImageHands12Layout.setLayoutParams(layoutParams);
            mainImageHands13Layout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // "0" is the marker for no size chosen yet; a stored "-1" hides the compass straight away.
        int size = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(parentActivity).getString("compass_size","0"));
        setCompassSize(size);
        setCompassSizeHands(size);
        // No size stored yet: use a default derived from the layout width
        if (size == 0) {
            // Waits 20 ms so the container has been laid out and has a width. The fallback is 80%
            // of that width, or 500 if the width is still 0. This default is applied but not saved
            // to the preference.
            compas_relative.postDelayed(() -> {
                int defaultSize = (int) (0.80 * compas_relative.getWidth());
                if(defaultSize == 0){
                    defaultSize = 500;
                }
                setCompassSize(defaultSize);
                setCompassSizeHands(defaultSize);
            },20);
        }

        // Gives the Compass the receiver's current animals before start, so the hands have data on
        // first draw.
        compass.updateAnimalsInCompass(parentActivity.receiver.getListOfAllAnimals());

        // The list replaces the spinner and error text only if the activity already holds animals.
        // Otherwise updateData, posted from onResume, hides the spinner later.
        if(!parentActivity.listOfAnimals.isEmpty()){
            listView_animals.setVisibility(View.VISIBLE);
            compasListProgressRing.setVisibility(View.GONE);
            compasListErrorTextView.setVisibility(View.GONE);
        }
        compass.start();
    }

    /**
     * Hides the spinner unconditionally but clears the error text only while connected, so a
     * disconnected state keeps showing the error. Then it refreshes the animals in the Compass;
     * failures are printed and ignored.
     */
    public void updateData(){
        try {
            compasListProgressRing.setVisibility(View.GONE);
            if(ConnectionManager.instance(parentActivity).getState().isConnected()) {
                compasListErrorTextView.setVisibility(View.GONE);
            }
            compass.updateAnimalsInCompass(parentActivity.receiver.getListOfAllAnimals());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops compass updates whenever the fragment leaves the screen; onStart starts them
        // again.
        compass.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compass.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, so the bound view fields must not be touched after
        // this point.
        unbinder.unbind();
    }
}
