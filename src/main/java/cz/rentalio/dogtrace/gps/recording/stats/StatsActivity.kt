/*
 * Shows statistics in a swipeable pager: page 0 is the hunter and each later page is one collar
 * that AnimalUtils.deleteHiddenAnimals keeps. The activity holds collarsList, which the adapter
 * reads at page position minus one, and collar, the animal of the selected page. Page selection
 * and resume set collar and then call reloadLayout, which tints the toolbar and status bar. While
 * started, the activity listens to BluetoothInputManager and refreshes collarsList on the UI
 * thread unless a swipe is under way. While TrackPlayer's service runs, colors and names come from
 * TrackPlayer.info instead of live settings.
 */
package cz.rentalio.dogtrace.gps.recording.stats

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.alerts.AlertManager
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.AnimalUtils
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings

class StatsActivity : AppCompatActivity(), BluetoothDataUpdate {

    private val viewPager: ViewPager by lazy { findViewById<ViewPager>(R.id.test_pager) }
    private val toolbarBack: ImageButton by lazy { findViewById<ImageButton>(R.id.toolbar_back) }
    private val toolbar: LinearLayout by lazy { findViewById<LinearLayout>(R.id.toolbar) }
    private val toolbarLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.toolbar_layout) }
    private val tabLayout: TabLayout by lazy { findViewById<TabLayout>(R.id.tab_layout) }
    private val toolbarNotification: ImageButton by lazy { findViewById<ImageButton>(R.id.toolbar_notification) }
    private val toolbarEdit: ImageButton by lazy { findViewById<ImageButton>(R.id.toolbar_edit) }

    private var adapter: StatsPagerAdapter? = null
    /**
     * This list instance is only ever cleared and refilled, never replaced, so the adapter always
     * reads current contents; entry i belongs to page i + 1.
     */
    private var collarsList: ArrayList<Collar> = filteredForStats(BluetoothInputManager.getCollarsList())
    /**
     * A Collar with deviceId -4 and the hunter color represents the hunter page.
     */
    private var collar: Collar? = null
    private val hunter: HunterSettings by lazy { DevicesManager.instance(this).hunter }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_stats)

        // Notification and edit buttons stay hidden while the track player service runs.
        val visibility = if (TrackPlayer.isServiceRunning) View.GONE else View.VISIBLE
        toolbarNotification.visibility = visibility
        toolbarEdit.visibility = visibility

        Utils.Activity.ScreenTimeout.apply(this)

        // Without a deviceId extra the value is -1, and the hunter page collar is built instead.
        val deviceId = intent.getIntExtra("deviceId", -1)
        collar = if (deviceId != -1) BluetoothInputManager.getCollar(deviceId) else Collar().apply {
            this.deviceId = -4
            color = hunter.color
        }

        val adapter = StatsPagerAdapter(this)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        this.adapter = adapter

        collar?.let {
            // The list index is shifted by one past the hunter page, so index 2 opens page 3; a
            // null position falls back to page 0.
            viewPager.currentItem = BluetoothInputManager.getPositionOf(this, it.deviceId)?.plus(1) ?: 0
        }

        listOf(toolbarNotification, toolbarEdit).forEach { it.setOnClickListener { v -> onEditClicked(v) } }

        reloadLayout()

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Page 3 maps to collarsList[2]; page 0 gets a fresh hunter collar.
                collar = if (position != 0) collarsList[position - 1] else Collar().apply {
                    this.deviceId = -4
                    color = hunter.color
                }
                reloadLayout(true)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Any non-idle state counts as scrolling, which makes onCollarsUpdated skip its
                // refresh until the pager settles.
                scrolling = state != ViewPager.SCROLL_STATE_IDLE
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })

        adapter.notifyDataSetChanged()

        toolbarBack.setOnClickListener {
            onBackPressed()
        }

    }

    fun reloadLayout(animate: Boolean = false) {
        // The notification button fades over 100 ms and shows only for collars of type "dog".
        if (TrackPlayer.isServiceRunning) toolbarNotification.visibility = View.GONE
        else TransitionHelper.updateVisibility(toolbarNotification, collar?.type == "dog", 100)

        // Without playback the collar's own color is used; with playback the hunter page takes the
        // recorded hunter color and other pages look up the recorded config by deviceId. Any null
        // along the way yields black.
        val color = when {
            !TrackPlayer.isServiceRunning -> collar?.color
            collar?.deviceId == -4 -> TrackPlayer.info?.hunterSettings?.color
            else -> TrackPlayer.info?.devicesConfig?.get(collar?.deviceId)?.color
        } ?: Color.BLACK

        if (animate) {

            // The animation starts from the toolbar's current color, so switching pages blends
            // into the new color over 250 ms.
            val colorAnimation = ValueAnimator.ofObject(
                ArgbEvaluator(), (toolbarLayout.background as ColorDrawable).color, color
            )
            colorAnimation.duration = 250

            colorAnimation.addUpdateListener { animation ->
                Utils.Activity.setStatusBarColorFromLightColor(window, animation.animatedValue as Int)
                toolbarLayout.setBackgroundColor(animation.animatedValue as Int)
            }

            colorAnimation.start()

        } else {
            toolbarLayout.setBackgroundColor(color)
            Utils.Activity.setStatusBarColorFromLightColor(window, color)
        }

    }

    override fun onStart() {
        super.onStart()
        // Listening is paired with onStart and onStop, so no collar updates arrive while the
        // activity is not visible.
        BluetoothInputManager.listeners.add(this)
    }

    override fun onStop() {
        super.onStop()
        BluetoothInputManager.listeners.remove(this)
    }

    override fun onResume() {
        super.onResume()

        // Away from page 0, the collar is fetched again by deviceId and recolored from Settings;
        // on page 0 the existing hunter collar takes the hunter color from Settings.
        if (viewPager.currentItem != 0) {
            this.collar = collarsList[viewPager.currentItem - 1].deviceId.let { deviceId ->
                BluetoothInputManager.getCollar(deviceId)?.apply {
                    this.color = Settings.get().getDeviceSettings(this@StatsActivity, deviceId).color
                }
            }
        } else this.collar = this.collar?.apply {
            this.color = Settings.get().hunter.color
        }

        // The list is refreshed before recoloring and notifying, so the adapter sees current
        // collars.
        onCollarsUpdated(BluetoothInputManager.getCollarsList())

        reloadLayout()

        // The alert receiver is registered only between onResume and onPause.
        AlertManager.registerReceiver()

        adapter?.notifyDataSetChanged()

    }

    override fun onPause() {
        super.onPause()
        AlertManager.unregisterReceiver()
    }

    fun onEditClicked(view: View) {
        // Page 0 is passed on as -4. The last argument is 1 for the notification button and 0 for
        // the edit button.
        val deviceId = if (viewPager.currentItem == 0) 0 else collar!!.deviceId
        EditDeviceActivity.start(
            this,
            if (deviceId == 0) -4 else deviceId,
            if (view.id != R.id.toolbar_edit) 1 else 0
        )
    }

    private var scrolling = false

    override fun onCollarsUpdated(allAnimals: ArrayList<Collar>) {
        // Updates that arrive during a swipe are dropped, not queued; the next update or onResume
        // brings the list up to date.
        if (!scrolling) runOnUiThread {
            val listIds = collarsList.map { it.deviceId }
            collarsList.clear()
            collarsList.addAll(AnimalUtils.deleteHiddenAnimals(allAnimals, applicationContext))

            // The adapter is notified only when the animals or their order change.
            if (listIds != collarsList.map { it.deviceId }) adapter?.notifyDataSetChanged()

            // With an empty list, collar is left as it is.
            if(collarsList.isEmpty()) return@runOnUiThread

            // Only a missing collar is replaced, so an existing selection is kept.
            if (collar == null) collar = collarsList.firstOrNull()
        }
    }

    /**
     * Hidden animals are removed here, as in onCollarsUpdated, so the first list matches later
     * refreshes.
     */
    private fun filteredForStats(collars: ArrayList<Collar>): ArrayList<Collar> {
        return AnimalUtils.deleteHiddenAnimals(collars, this)
    }

    override fun onCollarUpdated(collar: Collar) {}

    override fun onCollarsCleared() {}

    override fun onHandUpdated(hand: Hand) {}

    inner class StatsPagerAdapter(private val context: Context) : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            // Position 0 gets the hunter fragment; every other position gets a collar fragment
            // bound to its list entry and page position.
            return if (position == 0) HunterStatsFragment() else StatsFragment().apply {
                setAnimal(collarsList[position - 1], position)
            }
        }

        // Every page is bound again on a data change, so a kept fragment shows the collar now at
        // its position.
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also {
                // A fragment already held by the fragment manager is returned without going
                // through getItem, so it is bound again here to the collar now at its position.
                if (position != 0) (it as StatsFragment).setAnimal(collarsList[position - 1], position)
            }

        override fun getCount(): Int {
            // One page more than there are collars, for the hunter page.
            return collarsList.size + 1
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // A hunter named "my_location" is titled "Lovec"; otherwise the recorded name is used
            // during playback and the settings name otherwise.
            if (position == 0) return if (hunter.name == "my_location") "Lovec" else (if (TrackPlayer.isServiceRunning) TrackPlayer.info?.hunterSettings?.name else hunter.name)
            val name =
                (if (TrackPlayer.isServiceRunning) TrackPlayer.info?.devicesConfig?.get(collarsList[position - 1].deviceId)?.name
                else collarsList[position - 1].getName(context))
                    ?: "Dog"
            // Names longer than 8 characters are cut to 8 and get an ellipsis, so "Bernardino"
            // becomes "Bernardi…".
            return if (name.length > 8) name.substring(0, 8) + "\u2026" else name
        }

    }

}
