package cz.rentalio.dogtrace.gps.mainui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.telvotor.uiutils.drawable
import cz.telvotor.uiutils.dp
import cz.telvotor.uiutils.runOnUiThread
import cz.telvotor.uiutils.update
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator
import cz.rentalio.dogtrace.gps.map.utils.SimpleBluetoothDataUpdate
import cz.rentalio.dogtrace.gps.mainui.utils.DoubleClickListener
import cz.rentalio.dogtrace.gps.removeDisabledAnimals

/**
 * A custom view that displays a list of devices (animals) and updates their information
 * based on incoming data from Bluetooth. This view shows animal details such as
 * distance, speed, battery status, barking and more. It allows interaction through clicks, long clicks,
 * and checkboxes for showing animals on a compass.
 *
 * The view's height can be limited to a maximum, and the list is updated whenever collars
 * are updated or cleared.
 */
class DevicesListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * The manager of the bottom sheet, updated whenever the list is refreshed.
     */
    var bottomSheetManger : BottomSheetManager? = null

    /**
     * The click listener for animal item interactions such as single click, double click, and long click.
     * This listener is set externally via [setOnClickListener] and can be used to handle user actions on the animal
     * items displayed in the list.
     */
    private var onClickListener: OnClickListener? = null

    /**
     * A callback function invoked when the list is refreshed, passing the current size of the list (number of items).
     * This callback is triggered in the [refreshList] method.
     */
    private var onUpdateListener : ((Int) -> Unit)? = null

    /**
     * The controller responsible for managing the visibility and state of checkboxes associated with the animals
     * in the list. It allows checking whether a checkbox is visible, checking the checkbox state for a specific
     * animal, and handling changes when a checkbox is toggled.
     *
     * You can customize the behavior by providing a custom implementation using [setCheckboxController].
     */
    private var checkboxController : CheckboxController = object : CheckboxController(){}

    /**
     * A list holding the data for all the devices (animals) that should be displayed in the RecyclerView.
     * The list is updated based on incoming data from Bluetooth.
     */
    val data : ArrayList<Collar> = ArrayList()

    /**
     * A map holding the time of the last touch on each device's row. A row isn't refreshed
     * for 2 seconds after it was touched.
     */
    private val updateDisable = HashMap<Int,Long>()

    /**
     * The number of rows the adapter last reported to the RecyclerView.
     */
    private var shownCount = 0

    /**
     * The Bluetooth listener registered while the view is attached to the window.
     */
    private var bluetoothListener: SimpleBluetoothDataUpdate? = null

    /**
     * A flag indicating whether the height of the view should be limited.
     * If set to true, the view will have a maximum height of 200 dp.
     */
    private var limitHeight : Boolean = true

    val dc : DistanceCalculator = DistanceCalculator(context)

    init {
        // initAttributes is private, so no subclass override can run before construction finishes.
        // Without attrs, limitHeight stays true.
        @Suppress("LeakingThis")
        if (attrs != null) initAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        layoutManager = LinearLayoutManager(context)
        adapter = Adapter()
        // The data is filled before the first refresh, so onUpdate reports the real count right
        // after attach.
        data.update(BluetoothInputManager.getEnabledCollarsList(context))

        refreshList()

        // Callbacks may arrive off the UI thread. Every change to data is posted to the UI thread,
        // so the adapter never reads the list while it is being changed.
        val listener = object : SimpleBluetoothDataUpdate() {

            override fun onCollarsUpdated(allAnimals: ArrayList<Collar>?) {
                runOnUiThread {
                    if (allAnimals != null) {
                        val newAnimals = allAnimals.removeDisabledAnimals(context)
                        // If filtering returns null, the previous data is kept but the list is
                        // still refreshed.
                        if (newAnimals != null) data.update(newAnimals)
                    }
                    refreshList()
                }
            }

            override fun onCollarsCleared() {
                runOnUiThread {
                    // Clearing does not notify removals itself. The refresh below then runs over
                    // an empty list.
                    data.clear()
                    refreshList()
                }
            }
        }
        bluetoothListener = listener
        BluetoothInputManager.listeners.add(listener)

        // Rows are rebound with notifyItemChanged on every Bluetooth update, so the item animator
        // is removed to keep those frequent changes from animating each refresh.
        itemAnimator = null
    }

    override fun onDetachedFromWindow() {
        bluetoothListener?.let { BluetoothInputManager.listeners.remove(it) }
        bluetoothListener = null
        super.onDetachedFromWindow()
    }

    private fun initAttributes(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.DevicesListView).apply {
            // Index 0 is the first attribute of the DevicesListView styleable. The TypedArray must
            // be recycled after reading.
            limitHeight = getBoolean(0,true)
            recycle()
        }
    }

    /**
     * Refreshes the list of devices by iterating through all items currently in the `data` list.
     * For each device, it checks if an update is allowed based on the last time the device's row was touched.
     * If the update is allowed, it updates the corresponding item in the RecyclerView.
     *
     * If an exception occurs, it notifies the adapter that the entire data set has changed.
     *
     * The method also calls `bottomSheetManger.update()` and triggers the `onUpdate` callback.
     */
    fun refreshList() {
        // Any exception while notifying single rows falls back to a full rebind, which also
        // rebinds rows still inside their 2 second window.
        val sizeChanged = data.size != shownCount
        shownCount = data.size
        try {
            if (sizeChanged) adapter?.notifyDataSetChanged()
            val total = if (sizeChanged) 0 else adapter?.itemCount ?: 0
            for (i in 0 until total) {

                val collar = data[i]

                val updLast = updateDisable[collar.deviceId] ?: 0L

                // A row touched in the last 2000 ms is not rebound, so a press in progress keeps
                // its listeners and state. Touched at 10000 ms: a refresh at 11500 skips it, one
                // at 12001 rebinds it. A row never touched reads 0 and is always rebound.
                if (updLast+2000 < System.currentTimeMillis()) {
                    adapter?.notifyItemChanged(i)
                }
            }

        }catch (e:Exception) {
            adapter?.notifyDataSetChanged()
        }

        // These run on every refresh, even when every row was skipped by the touch window.
        bottomSheetManger?.update()
        onUpdateListener?.invoke(data.size)
    }

    /**
     * Registers a callback to be invoked when the list of devices is refreshed.
     * The callback receives the size of the data list.
     *
     * @param function The callback function that accepts an integer representing the data list size.
     */
    fun onUpdate(function : (Int) -> Unit) {
        onUpdateListener = function
    }

    /**
     * Measures the view based on the constraints provided by its parent. If the [limitHeight] flag is true,
     * the measured height of the view is limited to at most 200 dp.
     *
     * This ensures that the view does not grow taller than a predefined maximum height, while still passing
     * width constraints to the super class method.
     *
     * @param widthMeasureSpec The width constraints imposed by the parent.
     * @param heightMeasureSpec The height constraints imposed by the parent.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (limitHeight) {
            val widthLimit = widthMeasureSpec
            // The parent's height spec is ignored and replaced with an at-most bound of 200 dp. At
            // density 2 the view is at most 400 px tall.
            val heightLimit = 200.dp.toInt()

            val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightLimit, MeasureSpec.AT_MOST)

            super.onMeasure(widthLimit, newHeightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_animal, parent, false)
            return ViewHolder(view)
        }

        private fun disableFor2sec(deviceId: Int) {
            updateDisable[deviceId] = System.currentTimeMillis()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val collar = data[position]

            holder.animalId.text = collar.id.toString()
            holder.name.text = collar.getName(context)

            holder.distance.text = dc.getDistanceString(collar.latitude, collar.longitude, 1)
            holder.distanceUnit.text = dc.getDistanceString(collar.latitude, collar.longitude, 2)
            holder.speed.text = dc.getStringValueOfSpeed(collar.speedKmh, 1)
            holder.speedUnit.text = dc.getStringValueOfSpeed(collar.speedKmh, 2)

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout doesn't shift
            // between types.
            holder.barkImage.visibility = if (collar.type == "dog") VISIBLE else INVISIBLE

            holder.barkImage.background = context.drawable(collar.barking.icon)
            holder.batteryImage.background = context.drawable(collar.battery.icon)
            holder.gpsImage.background = context.drawable(collar.positionAccuracy.icon)
            holder.rfsignalImage.background = context.drawable(collar.getSignal(context).icon)

            holder.animalIcon.setImageDrawable(context.drawable(collar.getIcon(context)))
            // Collars with old data are drawn at 40% opacity.
            holder.animalIcon.alpha = if (collar.isDataOld(context)) 0.4f else 1f

            // Waypoint and hunter icons get 2 dp of padding on every side; other types get none.
            val padding = if (collar.type == "waypoint"||collar.type == "hunter") 2.dp else 0
            holder.animalIcon.setPadding(padding, padding, padding, padding)

            val isWaypoint = collar.type == "waypoint"
            holder.apply {
                // Waypoints hide GPS, signal, battery and speed but keep their space for the same
                // reason.
                gpsImage.visibility = if (isWaypoint) View.INVISIBLE else View.VISIBLE
                rfsignalImage.visibility = if (isWaypoint) View.INVISIBLE else View.VISIBLE
                batteryImage.visibility = if (isWaypoint) View.INVISIBLE else View.VISIBLE
                speed.visibility = if (isWaypoint) View.INVISIBLE else View.VISIBLE
                speedUnit.visibility = if (isWaypoint) View.INVISIBLE else View.VISIBLE
            }

            // Listeners are set again on every bind because holders are reused and each closure
            // captures this position's collar.
            holder.singleLine.setOnClickListener(DoubleClickListener(object : DoubleClickListener.DoubleTapCallback {
                override fun onDoubleClick() {
                    onClickListener?.onDoubleClick(collar.deviceId)
                }

                override fun onSingleClick() {
                    onClickListener?.onSingleClick(collar.deviceId)
                }
            }))

            holder.singleLine.setOnLongClickListener {
                onClickListener?.onLongClick(collar.deviceId)
                true
            }

            holder.singleLine.setOnTouchListener { _, p1 ->
                if (p1.action == MotionEvent.ACTION_DOWN) disableFor2sec(collar.deviceId)
                false
            }

            if (checkboxController.isVisible()) {
                holder.checkbox.visibility = View.VISIBLE

                // The old listener is removed first because this holder may be recycled from
                // another collar. Setting isChecked would otherwise report the new state to
                // onChecked for the wrong device.
                holder.checkbox.setOnCheckedChangeListener(null)

                holder.checkbox.isChecked = checkboxController.isChecked(collar.deviceId)

                holder.checkbox.setOnCheckedChangeListener { _, newValue ->
                    checkboxController.onChecked(collar.deviceId,newValue)
                }
            } else {
                // GONE removes the checkbox's space entirely when the controller hides it.
                holder.checkbox.visibility = View.GONE
            }

            ViewCompat.setBackgroundTintList(holder.animalIdBackground, ColorStateList.valueOf(collar.color))

        }

        /**
         * The item count always follows data, so refreshList and onBindViewHolder index the same
         * list.
         */
        override fun getItemCount() = data.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var animalId: TextView = view.findViewById(R.id.animal_id)
            var animalIcon: ImageView = view.findViewById(R.id.animal_icon)
            var animalIdBackground: LinearLayout = view.findViewById(R.id.id_background)

            var name: TextView = view.findViewById(R.id.name_text)

            var distance: TextView = view.findViewById(R.id.distance)
            var distanceUnit: TextView = view.findViewById(R.id.distance_unit)

            var speed: TextView = view.findViewById(R.id.speed_text)
            var speedUnit: TextView = view.findViewById(R.id.speed_unit_text)

            var batteryImage: ImageView = view.findViewById(R.id.battery_image)
            var rfsignalImage: ImageView = view.findViewById(R.id.rfsignal_image)
            var barkImage: ImageView = view.findViewById(R.id.bark_image)
            var gpsImage: ImageView = view.findViewById(R.id.gps_image)

            var checkbox: CheckBox = view.findViewById(R.id.show_on_compass)

            var singleLine: View = view.findViewById(R.id.single_line)
            var simpleListItem: View = view.findViewById(R.id.simple_list_item)

        }
    }

    /**
     * Abstract class that defines the interface for click events on the animal items in the list.
     * Implementers can define custom behavior for single, double, or long clicks on the animal items.
     */
    abstract class OnClickListener {
        open fun onSingleClick(deviceId : Int) {}
        open fun onDoubleClick(deviceId : Int) {}
        open fun onLongClick(deviceId : Int) {}
    }

    /**
     * Abstract class that defines the interface for handling checkbox state for animal items in the list.
     * Implementers can define the visibility of the checkboxes, their checked state, and the behavior when checked/unchecked.
     */
    abstract class CheckboxController {
        open fun isVisible() = false
        open fun isChecked(deviceId: Int) = false
        open fun onChecked(deviceId: Int, isChecked: Boolean) {}
    }

    /**
     * Sets the click listener for handling user interactions such as single tap, double tap, or long press
     * on animal items in the list.
     *
     * @param onClickListener The [OnClickListener] implementation that will be called when an item is clicked.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Sets the checkbox controller for managing checkbox-related behavior on animal items in the list.
     * This allows for customizing the visibility and checked state of checkboxes, as well as handling
     * user interactions with the checkboxes.
     *
     * @param checkboxController The [CheckboxController] implementation that defines the behavior of checkboxes.
     */
    fun setCheckboxController(checkboxController: CheckboxController) {
        this.checkboxController = checkboxController
    }

    /**
     * Calculates and returns the height of the view based on the current items in the data list.
     * The height is calculated by determining the size of the items in the list, with a default height
     * for an empty list, and a maximum height limit.
     *
     * @return The calculated height for the view, in pixels.
     */
    fun countHeightByItems() : Float {
        // Each row counts as 38 dp plus 12 dp once, capped at 208 dp, and an empty list gets 80
        // dp. 3 rows give 38*3+12 = 126 dp; 6 rows give 240 dp, capped to 208 dp.
        return if (data.isEmpty()) 80f.dp else (38f.dp*data.size + 12f.dp).coerceAtMost(208f.dp)
    }
}
