/*
 * Hosts a swipeable pager of per-device settings pages with a tab strip. Subclasses pick the
 * layout, the fragment for each collar, whether a hunter page is added at index 0 and whether only
 * dog collars are listed. The animals list backs the pager adapter; with a hunter page every
 * collar sits one position later, so pager position p maps to animals index p - 1. onCreate fills
 * the list, chooses the starting page from intent extras and colours the toolbar, and while the
 * screen is started Bluetooth collar updates refill the list. Selecting a page animates the
 * toolbar and status bar to that page's colour.
 */
package cz.rentalio.dogtrace.gps.settings.ui.device;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.alerts.AlertManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments.DeviceAlertsFragment;
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate;
import cz.rentalio.dogtrace.gps.mainui.utils.PopupMenuBuilder;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;

import java.util.ArrayList;

abstract public class SettingsDevicesBaseActivity extends AppCompatActivity implements BluetoothDataUpdate {

    /**
     * Mutated in place rather than replaced, because the adapter reads this same list for counts,
     * titles and fragments.
     */
    private ArrayList<Collar> animals = new ArrayList<>();
    private HunterSettings hunter;
    /**
     * Static, so every instance and subclass reads the same list, as reloadAll in the alerts
     * subclass does.
     */
    public static final ArrayList<UiReloadRequestListener> listeners = new ArrayList<>();

    abstract int getLayout();

    abstract boolean isWithHunter();

    abstract Fragment getContentFragment(Collar collar);


    abstract boolean onlyDogs();

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so collar updates are handled only while
        // the screen is visible.
        BluetoothInputManager.getListeners().add(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BluetoothInputManager.getListeners().remove(this);
    }

    @Override
    public void onCollarsUpdated(ArrayList<Collar> collars) {
        // Updates are dropped while the pager is being dragged or is settling, since scrolling is
        // false only in the idle state. The list is rebuilt on the UI thread, where the adapter
        // reads it.
        if (!scrolling) {
            runOnUiThread(() -> {

                int count = animals.size();

                animals.clear();
                if (onlyDogs()) {
                    animals.addAll(BluetoothInputManager.getCollarsList("dog"));
                } else
                    animals.addAll(BluetoothInputManager.getCollarsList());

                // The adapter is notified only when the count changes: going from 3 to 4 collars
                // refreshes the tabs, while swapping one collar for another at the same count does
                // not.
                if (count != animals.size()) {
                    adapter.notifyDataSetChanged();
                }

            });
        }

    }

    @Override
    public void onCollarUpdated(Collar collar) {

    }

    @Override
    public void onHandUpdated(Hand hand) {

    }

    @Override
    public void onCollarsCleared() {

    }

    @BindView(R.id.test_pager)
    ViewPager viewPager;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.toolbar)
    LinearLayout toolbar;

    @BindView(R.id.title)
    View title;

    @BindView(R.id.title_nodropdown)
    View titleNoDropdown;

    @BindView(R.id.toolbar_layout)
    LinearLayout toolbarLayout;

    private StatsPagerAdapter adapter;

    @BindView(R.id.toolbar_back)
    ImageButton toolbarBack;

    private boolean scrolling = false;
    private int navigateTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        ButterKnife.bind(this);

        hunter = DevicesManager.instance(getApplicationContext()).getHunter();

        // navigateTo is read later by the adapter: 2 calls scrollToCirclefence and 3 calls
        // scrollToGeofence on the first page's fragment.
        navigateTo = getIntent().getIntExtra("navigateTo", -1);

        adapter = new StatsPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to 256 pages on each side alive, so fragments are not destroyed and rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(256);
        tabLayout.setupWithViewPager(viewPager);

        animals.clear();
        if (onlyDogs()) {
            animals.addAll(BluetoothInputManager.getCollarsList("dog"));
        } else
            animals.addAll(BluetoothInputManager.getCollarsList());
        adapter.notifyDataSetChanged();

        // The "page" extra takes priority; without it, "deviceId" selects that collar's page. For
        // example, with a hunter page and the matching collar at animals index 1, the pager opens
        // at position 2; if nothing matches, it stays at position 0.
        int position = getIntent().getIntExtra("page", -1);

        if (position == -1) {

            int deviceId = getIntent().getIntExtra("deviceId", 0);
            if (deviceId != 0) {

                int pos = 0;
                for (Collar c : animals) {
                    if (c.getDeviceId() == deviceId) {
                        pos = animals.indexOf(c) + (isWithHunter() ? 1 : 0);
                        break;
                    }
                }
                viewPager.setCurrentItem(pos);
            } else
                viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(position);
        }

        // Called directly because the page listener is added after the initial setCurrentItem, so
        // it misses that selection.
        pageSelect(viewPager.getCurrentItem());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                pageSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Any state other than idle counts as scrolling, which pauses onCollarsUpdated.
                scrolling = i != ViewPager.SCROLL_STATE_IDLE;
            }

        });

        // Both menu items open the editor for the current collar, on tab 0 or tab 1, then close
        // this screen. Any exception from the index lookup or the start is swallowed, so the item
        // then does nothing and the screen stays open.
        PopupMenuBuilder popupMenuBuilder = new PopupMenuBuilder(getApplicationContext(), title);
        popupMenuBuilder.addItem(getString(R.string.settings_device_edit_tab_edit), () -> {
            try {
                EditDeviceActivity.start(getApplicationContext(), animals.get(viewPager.getCurrentItem() - (isWithHunter() ? 1 : 0)).getDeviceId(), 0);
                finish();
            } catch (Exception ex) {

            }


        }).addItem(getString(R.string.settings_device_edit_tab_alerts), () -> {
            try {
                EditDeviceActivity.start(getApplicationContext(), animals.get(viewPager.getCurrentItem() - (isWithHunter() ? 1 : 0)).getDeviceId(), 1);
                finish();
            } catch (Exception ex) {

            }

        }).pairWithView();

    }

    private void pageSelect(int position) {
        try {
            Collar collar;
            if (position == 0 && isWithHunter()) {

                // Placeholder built only to carry the hunter colour. Its type is not set, so the
                // check below treats it as not a dog.
                collar = new Collar();
                collar.setColor(hunter.getColor());
                collar.setDeviceId(-4);

            } else {
                collar = animals.get(position - (isWithHunter() ? 1 : 0));
            }

            // Animates from the toolbar's current colour, which requires its background to be a
            // ColorDrawable. A failure anywhere in this method is logged and reported to
            // Crashlytics instead of crashing.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    ((ColorDrawable) toolbarLayout.getBackground()).getColor(),
                    collar.getColor());

            colorAnimation.setDuration(250); // milliseconds
            colorAnimation.addUpdateListener(animator -> {
                cz.rentalio.dogtrace.gps.mainui.utils.Utils.Activity.setStatusBarColorFromLightColor(getWindow(), (int) animator.getAnimatedValue());
                toolbarLayout.setBackgroundColor((int) animator.getAnimatedValue());
            });
            colorAnimation.start();

            if (titleNoDropdown != null) {

                // Only dog pages show the title that carries the popup menu; other pages,
                // including the hunter placeholder, show the plain title.
                if ("dog".equals(collar.getType())) {
                    title.setVisibility(View.VISIBLE);
                    titleNoDropdown.setVisibility(View.GONE);
                } else {
                    title.setVisibility(View.GONE);
                    titleNoDropdown.setVisibility(View.VISIBLE);
                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AlertManager's receiver is registered on resume and unregistered on pause.
        AlertManager.registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertManager.unregisterReceiver();

    }

    @OnClick(R.id.toolbar_back)
    public void onViewClicked() {

        onBackPressed();

    }

    /**
     * After a 100 ms delay, reads the current page's colour fresh from Settings and applies it to
     * the toolbar and status bar without animation. For example, with a hunter page and current
     * item 3, the colour comes from animals index 2; item 0 uses the hunter colour.
     */
    public void reload() {

        new Handler().postDelayed(() -> {
            int position;

            if (isWithHunter() && viewPager.getCurrentItem() == 0) position = -1;
            else if (isWithHunter()) position = viewPager.getCurrentItem() - 1;
            else position = viewPager.getCurrentItem();

            int color;

            if (position == -1) {
                color = Settings.get().getHunter().getColor();
            } else {
                color = Settings.get().getDeviceSettings(this, animals.get(position).getDeviceId()).getColor();
            }

            cz.rentalio.dogtrace.gps.mainui.utils.Utils.Activity.setStatusBarColorFromLightColor(getWindow(), color);
            toolbarLayout.setBackgroundColor(color);

        }, 100);

    }

    /**
     * Maps pager positions to content. With a hunter page, position 0 gets a fragment built with a
     * null collar and position p gets collar p - 1; otherwise position p gets collar p.
     */
    public class StatsPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        StatsPagerAdapter(Context c, FragmentManager m) {
            super(m);
            context = c;
        }

        
        @Override
        public Fragment getItem(final int pos) {
            if (pos == 0 && isWithHunter()) {
                return getContentFragment(null);
            }

            if (pos == 0) {
                // The cast to DeviceAlertsFragment holds for the alerts subclass, which never has
                // a hunter page and so reaches this branch; navigateTo affects only this first
                // page.
                DeviceAlertsFragment f = (DeviceAlertsFragment) getContentFragment(animals.get(pos));

                if (navigateTo == 2) {
                    f.scrollToCirclefence();
                }
                if (navigateTo == 3) {
                    f.scrollToGeofence();
                }

                return f;
            }

            return getContentFragment(animals.get(pos - (isWithHunter() ? 1 : 0)));
        }

        @Override
        public int getCount() {
            return animals.size() + (isWithHunter() ? 1 : 0);
        }

        @Override
        public CharSequence getPageTitle(final int pos) {
            if (pos == 0 && isWithHunter()) {
                // A hunter named "my_location" is shown as "Hunter".
                return hunter.getName().equals("my_location") ? "Hunter" : hunter.getName();
            }
            String name = animals.get(pos - (isWithHunter() ? 1 : 0)).getName(context);

            // Tab titles are cut to 7 characters, so "Rexington" becomes "Rexingt".
            return name.length() > 7 ? name.substring(0, 7) : name;
        }
    }


}
