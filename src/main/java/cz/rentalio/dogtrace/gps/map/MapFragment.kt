/*
 * Hosts the map view and its floating controls, handing the map and several widgets to a
 * MapController built in onCreate. That controller then handles zoom, rotation, location, the
 * overlays and the current map type. The fragment wires clicks to controller calls and offers a
 * popup for picking the map type. It keeps the status bar tint in step with the map type and with
 * track playback. onResume resumes the controller, reloads waypoints and fences, and switches the
 * layout between normal and playback modes, while onPause pauses the controller.
 */
package cz.rentalio.dogtrace.gps.map

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.view.isVisible

import com.github.pengrad.mapscaleview.MapScaleView

import cz.telvotor.uiutils.color
import cz.telvotor.uiutils.dp
import cz.telvotor.uiutils.views.setMargins
import cz.telvotor.uiutils.window.setLightStatusBar
import cz.rentalio.dogtrace.MapRotationButtonView
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.mainui.BaseMainFragment
import cz.rentalio.dogtrace.gps.mainui.MainActivity
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.mainui.views.LocationButtonView
import cz.rentalio.dogtrace.gps.mainui.views.RoundedLinearLayout
import cz.rentalio.dogtrace.gps.map.offlinemaps.OfflineMapsManager
import cz.rentalio.dogtrace.gps.map.offlinemaps.SettingsOfflineMapsActivity
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.recording.ui.RecordedTracksActivity
import cz.rentalio.dogtrace.gps.recording.ui.views.TrackPlayerView

import org.oscim.android.MapView

class MapFragment : BaseMainFragment(R.layout.fragment_map) {

    private val mapView by id<MapView>(R.id.map_view)
    private val mapViewFrame by id<View>(R.id.map_view_frame)
    private val changeMapButton by id<View>(R.id.toolbar_change_map_button)
    private val zoomInButton by id<View>(R.id.zoom_in_button)
    private val zoomOutButton by id<View>(R.id.zoom_out_button)
    private val optimizeButton by id<View>(R.id.optimize_button)

    private val mapButtonsOffset by id<View>(R.id.map_buttons_offset)
    private val mapButtonsFrame by id<View>(R.id.map_buttons_frame)
    private val mapInfoButtonsFrame by id<View>(R.id.map_info_buttons_frame)
    private val statusBarMap by id<View>(R.id.status_bar_map)
    private val mapRotationButton by id<MapRotationButtonView>(R.id.map_rotation)
    private val locationButton by id<LocationButtonView>(R.id.location_button)
    private val switchInfoButton by id<View>(R.id.show_info_button)
    private val showUiButtons by id<View>(R.id.show_ui_button)
    private val mapScale by id<MapScaleView>(R.id.map_scale)
    private val mapDescription by id<TextView>(R.id.map_description)
    val recordingButton by id<ViewGroup>(R.id.recording_button)
    val recordingButtonIcon by id<ImageView>(R.id.recording_button_icon)
    val recordingButtonText by id<TextView>(R.id.recording_button_text)
    private val trackPlayerToolbar by id<ViewGroup>(R.id.track_play_toolbar)
    private val trackPlayerToolbarBack by id<View>(R.id.toolbar_tracks_back)
    private val trackPlayerToolbarName by id<TextView>(R.id.toolbar_tracks_text)

    private val trackPlayerView by id<TrackPlayerView>(R.id.trackplayer_view)

    val overlays by id<ViewGroup>(R.id.overlays)

    /**
     * Set only in onCreate, so updateStatusBar, toggleMapUi and the other public methods that read
     * it must not run before onCreate, or they throw an uninitialized-property error.
     */
    lateinit var mapController: MapController
    val newWaypointIcon by id<ImageView>(R.id.new_waypoint_icon)
    val centerIcon by id<View>(R.id.center_icon)
    val centerTooltip by id<TextView>(R.id.center_tooltip)

    override fun onCreate() {
        val context = requireContext()
        // The controller gets this fragment as well as the map, and the widgets assigned below are
        // handed over for it to drive.
        mapController = MapController(context, mapView, this)
        mapController.locationButtonView = locationButton
        mapController.rotationView = mapRotationButton

        mapController.mapScale = mapScale
        mapController.mapDescription = mapDescription
        changeMapButton.setOnClickListener {
            showMapTypeMenu()
        }
        zoomInButton.setOnClickListener {
            mapController.zoomIn()
        }
        zoomOutButton.setOnClickListener {
            mapController.zoomOut()
        }
        optimizeButton.setOnClickListener {
            mapController.showAllCollars()
        }
        showUiButtons.setOnClickListener {
            toggleMapUi()
        }
        switchInfoButton.setOnClickListener {
            // The controller flips the marker info state and returns the new value, so the button
            // icon always shows the state just set.
            val markerOn = mapController.switchMarkerInfoView()
            (it as ImageButton).setImageResource(if (markerOn) R.drawable.ic_info else R.drawable.ic_info_off)
        }
        // All three overlays attach to the same overlays container, so they share its z-order
        // above the map.
        mapController.geofenceOverlay.init(this, overlays)
        mapController.waypointSelectOverlay.init(this, overlays)
        mapController.messureOverlay.init(this, overlays)

        // Stored on the player view so that configTrackPlayerUi can hide this label when playback
        // is off.
        trackPlayerView.recordPausedInfo = findViewById(R.id.record_paused)

        // Applies any insets the activity already holds, since later inset changes arrive through
        // a separate call to onInsetsUpdated.
        onInsetsUpdated()
    }

    /**
     * Builds a new 364dp square popup on each call and anchors it at the top end of the buttons'
     * parent. Every enabled row sets mapController.mapType, refreshes the status bar tint and
     * dismisses the popup.
     */
    private fun showMapTypeMenu() {
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.map_layer_popup_layout, null)
        val orgWidth = Utils.UI.dp(364f)
        val orgHeight = Utils.UI.dp(364f)
        val popupWindow = PopupWindow(popupView, orgWidth, orgHeight)
        popupWindow.animationStyle = android.R.style.Animation_Dialog
        popupWindow.isOutsideTouchable = true
        // Together with the background drawable set below, these let a touch outside the popup
        // close it.
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.showAtLocation(findViewById<View>(R.id.map_buttons_frame_parent), Gravity.TOP or Gravity.END, 0, 0)


        val defaultLayout = popupView.findViewById<ViewGroup>(R.id.maptype_default)
        defaultLayout.setOnClickListener {
            mapController.mapType = DefaultMapType
            updateStatusBar()
            popupWindow.dismiss()
        }
        setSelected(defaultLayout, mapController.mapType == DefaultMapType)
        val satelliteLayout = popupView.findViewById<ViewGroup>(R.id.maptype_satellite)
        satelliteLayout.setOnClickListener {
            mapController.mapType = SatelliteMapType
            updateStatusBar()
            popupWindow.dismiss()
        }
        setSelected(satelliteLayout, mapController.mapType == SatelliteMapType)

        val offlineLayout = popupView.findViewById<ViewGroup>(R.id.maptype_offline)
        // The selection highlight is applied before the enabled check, so a current offline map
        // type is still marked even when the row is disabled.
        setSelected(offlineLayout, mapController.mapType == OfflineMapType)
        // The row is enabled only if some downloaded map other than WORLD exists. For example, if
        // WORLD is the only download, the filtered list is empty, so the row is dimmed and has no
        // click action.
        if (OfflineMapsManager.getDownloadedMaps(offlineLayout.context, true).filter{it != OfflineMapsManager.Map.WORLD}.isNotEmpty()) {
            offlineLayout.alpha = 1f
            offlineLayout.setOnClickListener {
                mapController.mapType = OfflineMapType
                updateStatusBar()
                popupWindow.dismiss()
            }
        } else {
            setDisabled(offlineLayout)
            offlineLayout.setOnClickListener(null)
        }
        val mbtilesLayout = popupView.findViewById<ViewGroup>(R.id.maptype_mbtiles)
        mbtilesLayout.setOnClickListener {
            mapController.mapType = MbTilesMapType
            updateStatusBar()
            popupWindow.dismiss()
        }
        setSelected(mbtilesLayout, mapController.mapType == MbTilesMapType)

        popupView.findViewById<View>(R.id.maptype_offline_download).setOnClickListener {
            startActivity(Intent(context, SettingsOfflineMapsActivity::class.java))
            popupWindow.dismiss()
        }

        // A tap on this element also closes the popup without changing the map type.
        popupView.findViewById<View>(R.id.popup_element).setOnClickListener {
            popupWindow.dismiss()
        }

    }

    /**
     * The popup is inflated fresh on each call, so only the selected row needs restyling. Child 0
     * must be a RoundedLinearLayout and child 1 a TextView, or the casts throw.
     */
    private fun setSelected(parent: ViewGroup, isSelected: Boolean) {
        if (isSelected) {
            parent.setBackgroundResource(R.color.colorAccentLight)
            val icon = (parent.getChildAt(0) as RoundedLinearLayout)
            icon.setBackgroundResource(R.drawable.bg_map_icon_select)
            val text = parent.getChildAt(1) as TextView
            text.setTextColor(parent.context.color(R.color.colorPrimary))
        }
    }

    /**
     * Dims the icon and label to 30% opacity, which relies on the same child order and casts as
     * setSelected.
     */
    private fun setDisabled(parent: ViewGroup) {
        val icon = (parent.getChildAt(0) as RoundedLinearLayout)
        icon.alpha = 0.3f
        val text = parent.getChildAt(1) as TextView
        text.alpha = 0.3f
    }


    /**
     * During track playback the light status bar is turned off and the gradient is left unchanged.
     * Otherwise satellite maps get the dark gradient with the light status bar off, and every
     * other type gets the light gradient with it on.
     */
    fun updateStatusBar() {
        val trackPlaying = TrackPlayer.isEnabled
        if (trackPlaying) {
            activity?.let { it.setLightStatusBar(false) }
        } else {
            if (mapController.mapType == SatelliteMapType) {
                activity?.let { it.setLightStatusBar(false) }
                statusBarMap.setBackgroundResource(R.drawable.bg_gradient_topbar_dark)
            } else {
                activity?.let { it.setLightStatusBar(true) }
                statusBarMap.setBackgroundResource(R.drawable.bg_gradient_topbar_light)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mapController.onResume()
        mapController.waypointsUpdater.reload(true)

        mapController.fencesUpdater.reload()
        // Runs on each resume because playback may have started or stopped while another screen
        // was shown.
        configTrackPlayerUi()
    }

    override fun onPause() {
        super.onPause()
        mapController.onPause()
    }

    /**
     * Moves the map up by half the sheet height so the map's centre stays in the uncovered area,
     * and sizes the spacer to the full height. For example, height 400 gives y = -200 and a 400 px
     * spacer, while height 401 also gives -200 because of integer division.
     */
    fun updateBottomSheetHeight(height: Int) {
        mapViewFrame.y = -(height / 2).toFloat()
        mapButtonsOffset.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        mapButtonsOffset.requestLayout()
    }

    fun toggleMapUi() {
        // Called before the visibility changes below, so it sees both the old and the new state.
        TransitionHelper.begin(mapButtonsFrame)
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden and turns the
        // buttons on. The show-UI button then takes the opposite visibility.
        val uiOn = mapButtonsFrame.visibility != View.VISIBLE
        mapButtonsFrame.visibility = if (uiOn) View.VISIBLE else View.GONE
        showUiButtons.visibility = if (uiOn) View.GONE else View.VISIBLE
        updateStatusBar()
    }

    fun onInsetsUpdated() {
        // The cast throws if the fragment sits in any other activity, and null insets leave the
        // status bar height unchanged.
        val insets = (activity as MainActivity).insets
        if (insets != null) {
            // The height is the top inset plus 32dp. For example, a 72 px inset at density 3 gives
            // 72 + 96 = 168 px.
            statusBarMap.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, insets.systemWindowInsetTop + 32.dp)
        }
    }

    // get UI visible when playing
    private fun configTrackPlayerUi() {
        val trackPlaying = TrackPlayer.isEnabled
        if (trackPlaying) {
            // In playback mode the buttons frame moves up by 32dp, and the info buttons' margins
            // change from (8dp, 40dp) to (8dp, 8dp).
            mapButtonsFrame.setMargins(top = (-32).dp)
            mapInfoButtonsFrame.setMargins(8.dp, 8.dp)
            trackPlayerToolbar.visibility = View.VISIBLE
            // If TrackPlayer.info is null, the name becomes null and the toolbar shows no text.
            trackPlayerToolbarName.text = TrackPlayer.info?.trackName

            trackPlayerView.visibility = View.VISIBLE
        } else {
            // Hides the paused label that was assigned in onCreate, and its safe call skips this
            // step if none was set.
            trackPlayerView.recordPausedInfo?.isVisible = false
            mapButtonsFrame.setMargins(top = 0.dp)
            mapInfoButtonsFrame.setMargins(8.dp, 40.dp)
            trackPlayerToolbar.visibility = View.GONE
            trackPlayerView.visibility = View.GONE
        }
        updateStatusBar()

        // The listener is set again on each resume. It stops playback first and then opens the
        // track list through the host activity with request code 301, so the activity receives the
        // result.
        trackPlayerToolbarBack.setOnClickListener {
            TrackPlayer.destroy(requireContext())
            activity?.startActivityForResult(Intent(activity, RecordedTracksActivity::class.java),
                    301)
        }
    }

}
