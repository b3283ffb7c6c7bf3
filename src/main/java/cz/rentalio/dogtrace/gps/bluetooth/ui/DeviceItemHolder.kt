/*
 * Looks up a device row's parent layout and name view once, for the list binder.
 */
package cz.rentalio.dogtrace.gps.bluetooth.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cz.rentalio.dogtrace.gps.R

class DeviceItemHolder(view: View) {
	val parent: LinearLayout = view.findViewById(R.id.parent)
	val name: TextView = view.findViewById(R.id.name)
}
