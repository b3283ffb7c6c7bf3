/*
 * Shows the device list in a bottom sheet and connects its gestures to the rest of the app. Its
 * height comes from the list view, which exists only after onCreate, so it reads 0 until then.
 * onCreate first sets the list's update callback, which switches between the list and the error
 * text and makes the manager re-measure. It then fills the list and routes single, double and long
 * clicks, plus playback checkboxes, to the collar, map, sheet and track player code.
 */
package cz.rentalio.dogtrace.gps.mainui

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import cz.telvotor.uiutils.runDelayed
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.MapFragment
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer

class DevicesListSheet(manager: BottomSheetManager) : BottomSheetManager.BottomSheet(manager, R.layout.layout_device_list, "device_list") {
    override val height: Float
        get() = listView?.countHeightByItems() ?: 0f

    private var listView: DevicesListView? = null

    override fun onCreate(layoutView: View) {
        listView = layoutView.findViewById(R.id.animals_listview)
        val error = layoutView.findViewById<TextView>(R.id.error_text)

        listView?.let { listView ->
            listView.bottomSheetManger = manager

            // On each refresh, a count of 0 hides the list and shows the error text, and any other
            // count does the reverse. The manager is updated now and again after 100 ms, so a
            // height that changes once layout settles is picked up as well.
            listView.onUpdate { count ->
                listView.isVisible = count != 0
                error.visibility = if (!(count == 0)) View.GONE else View.VISIBLE

                manager.update()

                runDelayed(100) {
                    manager.update()
                }
            }

            // The update callback was set before this first fill, so the first count already
            // decides visibility.
            listView.refreshList()

            listView.setOnClickListener(object : DevicesListView.OnClickListener() {
                override fun onSingleClick(deviceId: Int) {
                    val collar = BluetoothInputManager.getCollar(deviceId)
                    Utils.Activity.openAnimalDetail(context as MainActivity, collar, null)
                }

                override fun onDoubleClick(deviceId: Int) {
                    val collar = BluetoothInputManager.getCollar(deviceId)

                    // Nothing happens for an unknown collar or one flagged without GPS. Otherwise
                    // follow mode is set to FREE before the camera moves to the collar's position.
                    if (collar == null || collar.isWithoutGps) return

                    val mapController = ((context as MainActivity).content as MapFragment).mapController
                    mapController.followLocation = MapController.LocationFollowMode.FREE
                    mapController.moveToLocation(Coords(collar.latLng))
                }

                override fun onLongClick(deviceId: Int) {
                    // Ignored while track playback runs. Only a collar whose type is "dog" and for
                    // which startIdWith(90, 89) is false opens the control sheet. The current
                    // sheet hides, then after 50 ms the dcontrol sheet is shown, the bottom menu
                    // refreshed, and the collar preselected if that sheet is the active one.
                    if (TrackPlayer.isServiceRunning) return

                    val collar = BluetoothInputManager.getCollar(deviceId)

                    if (collar != null && !collar.startIdWith(90, 89) && collar.type == "dog") {
                        manager.hide {
                            runDelayed(50) {
                                manager.show("dcontrol")
                                (context as MainActivity).bottomMenu.update()
                                (manager.getActualSheet() as? DcontrolSheet)?.let { manager ->
                                    manager.selectByDeviceId(collar.deviceId)
                                }
                            }
                        }
                    }
                }
            })
            // Checkboxes appear only during track playback. A ticked box means the device is not
            // hidden, so unticking hides it in playback.
            listView.setCheckboxController(object : DevicesListView.CheckboxController() {
                override fun isVisible(): Boolean {
                    return TrackPlayer.isServiceRunning
                }

                override fun isChecked(deviceId: Int): Boolean {
                    return !TrackPlayer.isHidden(deviceId)
                }

                override fun onChecked(deviceId: Int, isChecked: Boolean) {
                    TrackPlayer.setHidden(context, deviceId, !isChecked)
                }
            })
        }
    }
}
