/*
 * Sheet with id "dcontrol" whose inflated root view is used as a DControlView. Each time it is
 * shown, it passes BluetoothInputManager's current collar list to that view, and selectByDeviceId
 * forwards a device selection to it.
 */
package cz.rentalio.dogtrace.gps.mainui

import android.view.View

import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.ui.DControlView

class DcontrolSheet(manager: BottomSheetManager) : BottomSheetManager.BottomSheet(manager, R.layout.layout_sheet_dcontrol, "dcontrol") {

  override fun onCreate(layoutView: View) {

  }

  override fun onShow() {
    (layoutView as DControlView).apply {
      onCollarsUpdated(BluetoothInputManager.getCollarsList())
    }
  }

  fun selectByDeviceId(deviceId: Int) {
    (layoutView as DControlView).selectByDeviceId(deviceId)
  }
}
