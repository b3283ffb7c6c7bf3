/*
 * Compass screen: a CompassView of the collars known to BluetoothInputManager, plus a
 * DevicesListView whose checkboxes decide which animals the compass hides. Visibility is stored as
 * a set of hidden device ids in the compass settings. Per-row checkboxes and a check-all box edit
 * that set, save it, and push it to the compass through refreshHiddenStates. While resumed, the
 * fragment is registered as a BluetoothDataUpdate listener; a collar-list update waits 300 ms and
 * then rebuilds the filtered animal list on the UI thread in updateData.
 */
package cz.rentalio.dogtrace.gps.mainui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.telvotor.uiutils.MetricsExtensionsKt;
import cz.telvotor.uiutils.window.WindowUtilsKt;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.AnimalUtils;
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate;
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.mainui.views.CarModeView;
import cz.rentalio.dogtrace.gps.mainui.views.CompassView;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsCompassActivity;

import java.util.ArrayList;
import java.util.Set;

public class CompassFragment extends Fragment implements BluetoothDataUpdate {
    @BindView(R.id.check_all_checkbox)
    CheckBox checkAllCheckbox;

    @BindView(R.id.settings_button)
    ImageButton compassSettingsButton;

    @BindView(R.id.check_all_button)
    LinearLayout checkAllButton;

    private Unbinder unbinder;

    @BindView(R.id.compass_view)
    CompassView compassView;

    @BindView(R.id.compasListProgressRing)
    ProgressBar compasListProgressRing;

    @BindView(R.id.compasListErrorTextView)
    TextView compasListErrorTextView;

    @BindView(R.id.toolbar)
    ViewGroup toolbar;

    @BindView(R.id.toolbar_back)
    View toolbarBack;

    @BindView(R.id.status_bar)
    View statusBar;

    @BindView(R.id.loading_overlay)
    ViewGroup loadingOverlay;

    @BindView(R.id.carmode)
    CarModeView carModeView;

    @BindView(R.id.bearing_warn)
    View bearingWarn;

    @BindView(R.id.devicelist)
    DevicesListView devicelist;

    /**
     * Replaced on every updateData with the collars left after AnimalUtils.deleteHiddenAnimals.
     */
    private ArrayList<Collar> animals = new ArrayList<>();

    /**
     * Assigned in onCreateView by casting getActivity, so the host must be a MainActivity.
     */
    MainActivity parentActivity;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_compass, viewGroup, false);
        unbinder = ButterKnife.bind(this, view);

        // These lambdas read parentActivity only when clicked, so assigning it on the following
        // line is soon enough.
        toolbar.setOnClickListener(v -> parentActivity.onBackPressed());
        toolbarBack.setOnClickListener(v -> parentActivity.onBackPressed());
        parentActivity = (MainActivity) getActivity();

        // Starts checked only when no current collar's id is in the hidden set.
        checkAllCheckbox.setChecked(isCheckedAll());

        // While disconnected, the error text is shown and the list hidden; updateData later shows
        // the list again but hides the error only once connected.
        if (!ConnectionManager.INSTANCE.getStatus().isConnected()) {
            compasListProgressRing.setVisibility(View.GONE);
            compasListErrorTextView.setVisibility(View.VISIBLE);
            devicelist.setVisibility(View.GONE);
        }

        // The status bar spacer view is sized to the system status bar height.
        statusBar.getLayoutParams().height = getStatusBarHeight();
        statusBar.requestLayout();


        // The first data load is deferred 300 ms; the no-argument Handler posts to the looper of
        // the calling thread, which here is the main thread.
        new Handler().postDelayed(() -> updateData(), 300);

        compassSettingsButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), SettingsCompassActivity.class));
        });

        // Re-run after each layout pass to keep the check-all button 32 dp above the compass
        // view's bottom edge; the null check covers layouts that run after unbind has cleared the
        // fields.
        compassView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (compassView != null) {
                checkAllButton.setY(compassView.getMeasuredHeight() - Utils.UI.dp(32f));
            }
        });

        // Toggling the checkbox fires the listener set in setCheckAllCheckboxListener, which
        // applies the change to every collar.
        checkAllButton.setOnClickListener(v -> checkAllCheckbox.setChecked(!checkAllCheckbox.isChecked()));

        setCheckAllCheckboxListener();

        statusBar.setBackgroundColor(Color.parseColor("#EEEEEE"));
        statusBar.setElevation(MetricsExtensionsKt.getDp(4));
        toolbar.setBackgroundColor(Color.parseColor("#EEEEEE"));
        toolbar.setElevation(MetricsExtensionsKt.getDp(4));

        // Fetched once and captured by the controller below, which reads and edits this same set
        // object on every check.
        Set<Integer> hiddenAnimals = Settings.get().getCompass().getHiddenAnimals();

        devicelist.setCheckboxController(new DevicesListView.CheckboxController() {
            @Override
            public boolean isChecked(int deviceId) {
                // A device counts as checked unless its id is hidden, so a device never seen
                // before shows as visible.
                return !hiddenAnimals.contains(deviceId);
            }

            @Override
            public void onChecked(int deviceId, boolean isChecked) {
                if (isChecked) {
                    hiddenAnimals.remove(deviceId); // remove from hidden
                } else {
                    hiddenAnimals.add(deviceId);
                }
                Settings.save(getContext());
                compassView.refreshHiddenStates();
            }

            @Override
            public boolean isVisible() {
                return true;
            }
        });

        devicelist.setOnClickListener(new DevicesListView.OnClickListener() {
            @Override
            public void onSingleClick(int deviceId) {
                // Opens the detail screen only if BluetoothInputManager still knows a collar with
                // this id.
                Collar collar = BluetoothInputManager.getCollar(deviceId);
                if (collar == null) return;

                Utils.Activity.openAnimalDetail(requireContext(), collar, null);
            }

            @Override
            public void onDoubleClick(int deviceId) {
                if (compassView != null) {
                    compassView.showCollarOnTop(deviceId);
                }
            }

            @Override
            public void onLongClick(int deviceId) {
                Collar collar = BluetoothInputManager.getCollar(deviceId);
                if (collar == null) return;

                // Long click does nothing when startIdWith(90, 89) is true or the type is not
                // "dog"; otherwise it opens the "dcontrol" bottom sheet and preselects this
                // device.
                if (collar.startIdWith(90, 89)) return;

                try {
                    if (collar.startIdWith(90, 89) || !collar.getType().equals("dog")) return;

                    BottomSheetManager sheetManager = parentActivity.getBottomSheet();
                    BottomMenuUpdater bottomMenu = parentActivity.getBottomMenu();

                    sheetManager.show("dcontrol");
                    bottomMenu.update();
                    // The cast expects the sheet shown for "dcontrol" to be a DcontrolSheet; any
                    // exception in this block, including a failed cast, is printed and ignored.
                    DcontrolSheet sheet = (DcontrolSheet) sheetManager.getActualSheet();
                    if (sheet != null) {
                        sheet.selectByDeviceId(collar.getDeviceId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Check/Uncheck all checkbox
     */
    private void setCheckAllCheckboxListener() {
        // Checked removes the ids of all current collars from the hidden set, and unchecked adds
        // them all; ids of devices not in the current list stay as they were. Afterwards the set
        // is saved and the compass and list are refreshed.
        checkAllCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            Set<Integer> hiddenAnimals = Settings.get().getCompass().getHiddenAnimals();
            for (Collar collar : BluetoothInputManager.getCollarsList()) {
                if (isChecked) {
                    hiddenAnimals.remove(collar.getDeviceId());
                } else {
                    hiddenAnimals.add(collar.getDeviceId());
                }
            }
            Settings.save(getContext());
            compassView.refreshHiddenStates();
            compassView.invalidate();
            devicelist.refreshList();
        });
    }

    /**
     * Check if is "Check all" checkbox checked
     *
     * @return true if is checked, false otherwise
     */
    private boolean isCheckedAll() {
        // Returns true when no listed collar is hidden, including when the collar list is empty.
        Set<Integer> hiddenAnimals = Settings.get().getCompass().getHiddenAnimals();
        for (Collar collar : BluetoothInputManager.getCollarsList()) {
            if (hiddenAnimals.contains(collar.getDeviceId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compass updates run only between onResume and onPause, where stop is called.
        compassView.refreshLayout();
        compassView.start();

        WindowUtilsKt.setLightStatusBar(parentActivity, true, false);
        parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paired with the removal in onPause, so collar updates are received only while the
        // fragment is resumed.
        BluetoothInputManager.getListeners().add(this);

        // The check-all button is shown only when the compass itself is visible.
        TransitionHelper.updateVisibility(compassView, Settings.get().getCompass().isCompassVisible());
        if (Settings.get().getCompass().isCompassVisible()) {
            checkAllButton.setVisibility(View.VISIBLE);
        } else {
            checkAllButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        compassView.stop();
        BluetoothInputManager.getListeners().remove(this);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's "status_bar_height" dimension by name; returns 0 when the
        // platform does not define it.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hides the progress ring, hides the error text only when connected, rebuilds animals without
     * hidden collars, shows the list, and hands the filtered list to the compass. It then fades
     * the loading overlay out over 200 ms if it is still showing. Any exception, such as a null
     * view after unbind, is printed and ignored.
     */
    public void updateData() {
        try {
            compasListProgressRing.setVisibility(View.GONE);
            if (ConnectionManager.INSTANCE.getStatus().isConnected()) {
                compasListErrorTextView.setVisibility(View.GONE);
            }
            animals.clear();
            animals = AnimalUtils.deleteHiddenAnimals(BluetoothInputManager.getCollarsList(), getContext());
            devicelist.setVisibility(View.VISIBLE);
            compassView.refreshHiddenStates(animals);
            if (loadingOverlay.getVisibility() == View.VISIBLE)
                TransitionHelper.hide(loadingOverlay, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Sets every bound view field to null; a delayed updateData that runs afterwards relies on
        // its catch block.
        unbinder.unbind();
    }

    /**
     * Single-collar, clear and hand events are ignored; only full-list updates refresh this
     * screen.
     */
    @Override
    public void onCollarUpdated(Collar collar) {
    }

    @Override
    public void onCollarsUpdated(ArrayList<Collar> collars) {
        // Waits 300 ms on the main looper and drops the update if the fragment has been detached
        // from its activity by then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            activity.runOnUiThread(this::updateData);
        }, 300);
    }

    @Override
    public void onCollarsCleared() {
    }

    @Override
    public void onHandUpdated(Hand hand) {
    }

    public CompassView getCompassView() {
        return compassView;
    }
}
