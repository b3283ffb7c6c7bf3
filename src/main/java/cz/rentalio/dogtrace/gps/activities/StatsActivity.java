/*
 * Shows statistics for each visible animal as swipeable tabs and tints the toolbar and status bar
 * with the color of the animal on screen. onCreate reads the animals and a starting id from the
 * launching intent and drops hidden animals. It then picks the starting page and wires up the
 * pager, the tabs and the color listener. The inner pager adapter reads the outer listOfAllAnimals
 * for page count, titles and fragment contents, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package cz.rentalio.dogtrace.gps.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.settings.EditAnimalsActivity;
import cz.rentalio.dogtrace.gps.bluetooth.events.UpdatedAnimalsEvent;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.ui.StatsFragment;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;
import cz.rentalio.dogtrace.gps.utils.AnimalUtils;
import cz.rentalio.dogtrace.gps.utils.KeepScreenOnUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatsActivity extends AppCompatActivity {

    /**
     * The animal whose page is selected; its color drives the toolbar and status bar tint.
     */
    Animal animal;
    /**
     * Visible animals in tab order, shared with the adapter; after onCreate it is refilled in
     * place rather than replaced.
     */
    ArrayList<Animal> listOfAllAnimals;
    @BindView(R.id.test_pager)
    ViewPager viewPager;
    @BindView(R.id.toolbar_back)
    ImageButton toolbarBack;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.toolbar_layout)
    LinearLayout toolbarLayout;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    private StatsPagerAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so updates posted while the activity is
        // stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimalsUpdatedEvent(UpdatedAnimalsEvent event) {
        // Hidden animals are filtered out before the pager is told to rebuild. An already selected
        // animal is kept, and the first animal is chosen only when none was set.
        listOfAllAnimals.clear();
        listOfAllAnimals.addAll(AnimalUtils.deleteHiddenAnimals(event.getAnimals(), getApplicationContext()));
        adapter.notifyDataSetChanged();
        if (animal == null && !listOfAllAnimals.isEmpty())
            animal = listOfAllAnimals.get(0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        ButterKnife.bind(this);

        KeepScreenOnUtils.enable(this);

        // Expects a serializable animal list under "animals". At least one animal must remain
        // visible, since the fallback below reads index 0.
        listOfAllAnimals = AnimalUtils.deleteHiddenAnimals((ArrayList<Animal>) getIntent().getSerializableExtra("animals"), getApplicationContext());
        // With no "id" extra the id is 0. If no animal has the requested id, the first animal and
        // page 0 are used; for example, a missing id 7 leaves itemId at 0.
        int id = getIntent().getIntExtra("id", 0);

        int itemId = 0;

        for (Animal a : listOfAllAnimals) {
            if (a.getId() == id) {
                animal = a;
                itemId = listOfAllAnimals.indexOf(a);
                break;
            }
        }

        if (animal == null)
            animal = listOfAllAnimals.get(0);

        adapter = new StatsPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(itemId);

        // The page listener is attached only after setCurrentItem, so the starting color is
        // applied here directly rather than through onPageSelected.
        toolbarLayout.setBackgroundColor(animal.getColor());
        ActivityUtils.setStatusBarColorFromLightColor(getWindow(), animal.getColor());

        // Animate toolbar and status bar to the selected animal's color
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                animal = listOfAllAnimals.get(position);
                // The animation starts from the toolbar's current color, which is a ColorDrawable
                // because setBackgroundColor set it. A swipe during an earlier animation therefore
                // continues from the in-between color over 250 ms.
                ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), ((ColorDrawable) toolbarLayout.getBackground()).getColor(), animal.getColor());
                anim.setDuration(250);
                anim.addUpdateListener(animation -> {
                    ActivityUtils.setStatusBarColorFromLightColor(getWindow(), (Integer) animation.getAnimatedValue());
                    toolbarLayout.setBackgroundColor((Integer) animation.getAnimatedValue());
                });

                anim.start();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @OnClick(R.id.toolbar_back)
    public void onViewClicked() {
        onBackPressed();
    }

    /**
     * Builds one StatsFragment per entry of the outer list. FragmentPagerAdapter calls getItem
     * only for positions where the fragment manager does not already hold a fragment.
     */
    public class StatsPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        StatsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            StatsFragment fragment = new StatsFragment();
            fragment.setAnimal(listOfAllAnimals.get(position), position);
            return fragment;
        }

        @Override
        public int getCount() {
            return listOfAllAnimals.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A kept fragment is bound again to the animal now at its position.
            StatsFragment fragment = (StatsFragment) super.instantiateItem(container, position);
            fragment.setAnimal(listOfAllAnimals.get(position), position);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager labels each tab with the animal's name.
            return listOfAllAnimals.get(position).getName();
        }


    }

    @OnClick(R.id.toolbar_edit)
    public void onEditClicked() {
        startActivity(new Intent(this, EditAnimalsActivity.class));
    }

}
