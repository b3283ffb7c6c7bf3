/*
 * Lists nearby Bluetooth LE devices whose names contain GPS-X and lets the user pick one to
 * connect through ConnectionManager. onCreate registers the activity as a ConnectionManager
 * listener, starts an LE scan and starts a one-second timer. Scan callbacks add or refresh entries
 * in devices on the UI thread, and the timer prunes stale ones. Connection changes and onResume go
 * through uiRefresh, which redraws the saved-device panel and takes the saved device out of the
 * scan list. onDestroy stops the scan, unregisters the listener and cancels the timer.
 */
package cz.rentalio.dogtrace.gps.bluetooth.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cz.telvotor.uiutils.views.simplelist.SimpleRecyclerView
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager
import cz.rentalio.dogtrace.gps.location.LocationManager
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import java.util.Timer
import kotlin.concurrent.timer

class BluetoothSettingsActivity : AppCompatActivity(), ConnectionManager.ConnectionChange,
	BluetoothAdapter.LeScanCallback {


	private val statusButton by lazy { findViewById<Button>(R.id.button) }
	private val statusTextView by lazy { findViewById<TextView>(R.id.status) }
	private val statusIcon by lazy { findViewById<ImageView>(R.id.status_icon) }
	private val deviceTextView by lazy { findViewById<TextView>(R.id.device) }
	private val deviceList by lazy { findViewById<SimpleRecyclerView<BluetoothDeviceResult>>(R.id.available_devices_list) }
	private val savedDeviceLayout by lazy { findViewById<View>(R.id.saved_devices_layout) }
	private val statusLoading by lazy { findViewById<View>(R.id.status_loading) }

	/**
	 * Backing list for the adapter set in initAdapter; every change to it is followed by a notify
	 * call so the RecyclerView stays in step.
	 */
	val devices = arrayListOf<BluetoothDeviceResult>()

	/**
	 * Runs checkSearchedDevices every second from onCreate until onDestroy cancels it.
	 */
	private lateinit var devicesCheckTimer: Timer

	/**
	 * lastContact is the System.currentTimeMillis() of the latest advertisement seen; onLeScan
	 * refreshes it and checkSearchedDevices compares it.
	 */
	data class BluetoothDeviceResult(val device: BluetoothDevice, var lastContact: Long)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_bluetooth_settings)
		configActivity()
		ConnectionManager.listeners.add(this)

		/**
		 * A null adapter also counts as not enabled. enable() is requested, this instance finishes
		 * and a fresh copy is started, while the rest of onCreate still runs here.
		 */
		if (ConnectionManager.bluetoothAdapter?.isEnabled != true) {
			ConnectionManager.bluetoothAdapter?.enable()
			finish()
			startActivity(Intent(this, BluetoothSettingsActivity::class.java))
		}

		initAdapter()
		startScan()

		/**
		 * timer() runs the block on its own thread, so checkSearchedDevices moves the work onto
		 * the UI thread itself.
		 */
		devicesCheckTimer = timer(period = 1000) {
			checkSearchedDevices()
		}
	}

	private fun initAdapter() {
		// Each row is bound with the device name and a click handler. The handler finds the item
		// by equality at click time because its index may have shifted since binding.
		deviceList.setSimpleAdapter(devices, R.layout.item_device, ::DeviceItemHolder) { item, index ->

			name.text = item.device.name
			parent.setOnClickListener {
				val position = devices.indexOf(item)
				if (position != -1) {
					devices.removeAt(position)
					deviceList.adapter?.notifyItemRemoved(position)
				}
				val deviceManager = BluetoohDeviceManager.instance(this@BluetoothSettingsActivity)
				// the currently connected device stays as it is
				val is_saved_device = ConnectionManager.status == ConnectionManager.Status.PAIRED_CONNECTED &&
						deviceManager.deviceAddress == item.device.address
				if (is_saved_device) {
					return@setOnClickListener
				}
				// The chosen device is stored before connectOrDisconnect is queued through
				// ConnectionManager.runWhenServiceIsStopped.
				deviceManager.setDeviceInfo(item.device)
				ConnectionManager.runWhenServiceIsStopped(this@BluetoothSettingsActivity) {
					ConnectionManager.connectOrDisconnect(this@BluetoothSettingsActivity)
				}
			}
		}
	}

	override fun onBondingChanged(status: Int) {
	}

	private fun configActivity() {
		Utils.Activity(this).setLightStatusBarColor(Color.parseColor("#eeeeee"), findViewById(R.id.parent_view))

		val toolbar = findViewById<Toolbar>(R.id.toolbar_device_scan)
		setSupportActionBar(toolbar)
		title = getString(R.string.device_scan_title)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		toolbar.setNavigationOnClickListener { onBackPressed() }
	}

	override fun onResume() {
		super.onResume()

		// This only shows the warning; nothing in this class hides it again.
		if (!LocationManager.isLocationEnabled(this)) {
			findViewById<View>(R.id.no_gps_warning).visibility = View.VISIBLE
		}
		uiRefresh()
	}

	override fun onDestroy() {
		super.onDestroy()
		stopScan()
		ConnectionManager.listeners.remove(this)
		devicesCheckTimer.cancel()
		devicesCheckTimer.purge()
	}

	/**
	 * The View is ignored; this toggles the connection through ConnectionManager.
	 */
	fun connect(view: View) {
		ConnectionManager.connectOrDisconnect(this)
	}

	override fun onConnectionChanged(connectionState: ConnectionManager.Status) {
		uiRefresh()
	}

	/**
	 * Example: at time 20000, an entry last seen at 7000 fails 7000 > 8000 and is dropped, while
	 * one seen at 9000 is kept.
	 */
	private fun checkSearchedDevices() {
		runOnUiThread {
			// drop devices not seen during the last 12 seconds
			val updated_list = devices.filter { it.lastContact > System.currentTimeMillis() - 12_000 }
			devices.clear()
			devices.addAll(updated_list)
			deviceList.notifyDataSetChanged()
		}
	}

	private fun uiRefresh() {
		val connection_status = ConnectionManager.status

		// The saved device is shown in savedDeviceLayout, so its scan entry is removed. A null
		// saved device matches no address.
		val index = devices.indexOfFirst {
			it.device.address == ConnectionManager.getSavedDevice(this)?.address
		}
		if (index != -1) {
			devices.removeAt(index)
			deviceList.adapter?.notifyItemRemoved(index)
		}

		// Every widget state comes from the Status value. For example, a null buttonText hides the
		// button, and UNPAIRED hides the saved-device panel.
		runOnUiThread {
			TransitionHelper.begin(savedDeviceLayout)
			savedDeviceLayout.visibility =
				if (connection_status == ConnectionManager.Status.UNPAIRED) View.GONE else View.VISIBLE

			statusButton.visibility =
				if (connection_status.buttonText == null) View.GONE else View.VISIBLE
			deviceTextView.text = ConnectionManager.getSavedDevice(this)?.name
			statusButton.text = connection_status.buttonText?.let { getString(it) }
			statusLoading.visibility = if (connection_status.loadingVisible) View.VISIBLE else View.GONE
			statusIcon.setImageResource(connection_status.statusIcon)
			statusIcon.imageTintList = ColorStateList.valueOf(resources.getColor(connection_status.statusColor))
			statusTextView.setTextColor(resources.getColor(connection_status.statusColor))
			statusTextView.setText(connection_status.statusText)
		}
	}

	/**
	 * Does nothing unless the adapter is on. Otherwise it empties the list and swaps the refresh
	 * icon for the progress indicator before scanning with this activity as callback.
	 */
	private fun startScan() {
		if (isBluetoothAdapterOff()) {
			return
		}
		devices.clear()
		deviceList.notifyDataSetChanged()
		findViewById<View>(R.id.scan_progress).visibility = View.VISIBLE
		findViewById<View>(R.id.refresh_icon).visibility = View.INVISIBLE
		ConnectionManager.bluetoothAdapter?.startLeScan(this)
	}

	/**
	 * This mirrors startScan: it clears the list, restores the refresh icon and stops the
	 * callback, but only while the adapter is on.
	 */
	private fun stopScan() {
		if (isBluetoothAdapterOff()) {
			return
		}
		devices.clear()
		deviceList.notifyDataSetChanged()
		findViewById<View>(R.id.scan_progress).visibility = View.INVISIBLE
		findViewById<View>(R.id.refresh_icon).visibility = View.VISIBLE
		ConnectionManager.bluetoothAdapter?.stopLeScan(this)
	}

	/**
	 * True when the adapter is null or its state is anything other than STATE_ON, for example
	 * STATE_TURNING_ON.
	 */
	private fun isBluetoothAdapterOff() = (ConnectionManager.bluetoothAdapter?.state != BluetoothAdapter.STATE_ON)


	/**
	 * Unnamed devices are skipped before the name filter. List changes are posted to the UI
	 * thread, the same thread the timer's pruning uses.
	 */
	override fun onLeScan(newDevice: BluetoothDevice, rssi: Int, bytes: ByteArray) {
		if (newDevice.name == null) {
			return
		}
		val deviceName = newDevice.name
		// only GPS-X collars are listed
		if (!deviceName.contains("GPS-X")) {
			return
		}
		runOnUiThread {
			// Matching by address keeps one entry per device. A repeat only refreshes lastContact;
			// a new device is appended and reported as inserted at the last index.
			val deviceResult = devices.find { it.device.address == newDevice.address }
			if (deviceResult != null) {
				deviceResult.lastContact = System.currentTimeMillis()
			} else {
				devices.add(BluetoothDeviceResult(newDevice,System.currentTimeMillis()))
				this@BluetoothSettingsActivity.deviceList.adapter?.notifyItemInserted(devices.size - 1)
			}
		}
	}

	/**
	 * The View is ignored; restarting the scan first clears the list.
	 */
	fun startScan(view: View) {
		startScan()
	}

}
