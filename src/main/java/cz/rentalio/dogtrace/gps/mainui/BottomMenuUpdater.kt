/*
 * Keeps four bottom-bar buttons, stored by string key, in step with the activity's bottom sheet
 * and content fragment. setViews registers the buttons and attaches the click listeners. Each
 * click navigates, toggles a sheet or opens the menu, then calls update. update repaints every
 * button from scratch: all to default first, then it marks the open sheet or the compass as
 * current, and it disables buttons while the track player service runs.
 */
package cz.rentalio.dogtrace.gps.mainui

import android.view.ViewGroup
import android.widget.ImageView

import cz.telvotor.uiutils.color
import cz.telvotor.uiutils.image.setTintColor
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.map.MapFragment
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer

class BottomMenuUpdater(val activity: MainActivity) {

    /**
     * For device_list and dcontrol the key is also the bottom sheet id: it is passed to show and
     * compared with getActualSheet()?.id.
     */
    val views = HashMap<String, ViewGroup>()

    fun setViews(
        menuButton: ViewGroup,
        dcontrolButton: ViewGroup,
        compasssButton: ViewGroup,
        listButton: ViewGroup
    ) {
        views["menu"] = menuButton
        views["dcontrol"] = dcontrolButton
        views["compass"] = compasssButton
        views["device_list"] = listButton

        // Listeners are attached only after all four entries exist. Calling setViews again
        // replaces the entries and sets listeners on the new views.
        setClickListeners()
    }

    private fun setClickListeners() {
        views.forEach { (key, value) ->
            value.setOnClickListener {
                when (key) {
                    "compass" -> {
                        // Compass works as a toggle. From the map it opens CompassFragment,
                        // closing any open sheet first. From any other content it goes back.
                        if (activity.content is MapFragment) {
                            if (activity.bottomSheet.isShown()) {
                                activity.bottomSheet.hide {
                                    activity.navigate(CompassFragment::class.java, null, true)
                                    update()
                                }
                            } else {
                                activity.navigate(CompassFragment::class.java, null, true)
                            }
                        }else {
                            activity.onBackPressed()
                        }
                    }
                    "menu" -> MainMenu(activity).show(it)

                    else -> {
                        // Pressing the button of the open sheet closes it. Pressing another
                        // sheet's button while a sheet is open swaps sheets by hiding and then
                        // showing. Otherwise the sheet just opens.
                        if (activity.bottomSheet.isShown() && activity.bottomSheet.getActualSheet()?.id == key) {
                            activity.bottomSheet.hide {
                                update()
                            }
                        } else if (activity.bottomSheet.isShown()) {
                            activity.bottomSheet.hide {
                                activity.bottomSheet.show(key)
                                update()
                            }
                        } else {
                            activity.bottomSheet.show(key)
                        }
                    }
                }

                // Runs right after every click; the calls inside hide callbacks repaint again
                // whenever those callbacks run.
                update()
            }
        }
    }

    /**
     * Later rules override earlier ones. For example, on the compass screen with the player
     * running, compass ends DISABLED rather than ACTUAL.
     */
    fun update() {
        // Assumes the button's first child is an ImageView; any other layout throws
        // ClassCastException.
        fun imageView(viewGroup: ViewGroup) = viewGroup.getChildAt(0) as ImageView

        fun setState(viewGroup: ViewGroup, state: ButtonState) {
            when (state) {
                ButtonState.DEFAULT -> {
                    viewGroup.isEnabled = true
                    imageView(viewGroup).setTintColor(viewGroup.context.color(R.color.white2))
                    imageView(viewGroup).background = null
                }

                ButtonState.ACTUAL -> {
                    viewGroup.isEnabled = true
                    imageView(viewGroup).setTintColor(viewGroup.context.color(R.color.colorPrimary))
                    imageView(viewGroup).setBackgroundResource(R.drawable.button_open)
                }

                ButtonState.DISABLED -> {
                    viewGroup.isEnabled = false
                    imageView(viewGroup).setTintColor(viewGroup.context.color(R.color.icon_gray))
                    imageView(viewGroup).background = null
                }
            }
        }

        fun isSheetShown(id: String): Boolean {
            return if (activity.bottomSheet.getActualSheet()?.id == id && activity.bottomSheet.isShown()) true else false
        }

        // reset everything to default
        views.forEach {
            setState(it.value, ButtonState.DEFAULT)
        }

        // update actual sheet
        if (isSheetShown("device_list")) {
            views["device_list"]?.let {
                setState(it, ButtonState.ACTUAL)
            }
        } else if (isSheetShown("dcontrol")) {
            views["dcontrol"]?.let {
                setState(it, ButtonState.ACTUAL)
            }
        }

        // update compass
        if (activity.content is CompassFragment) {
            views["compass"]?.let {
                setState(it, ButtonState.ACTUAL)
            }
            views["device_list"]?.let {
                setState(it, ButtonState.DISABLED)
            }
        }

        // if playerservice is running, disable dcontrol & compass
        if (TrackPlayer.isServiceRunning) {
            views["dcontrol"]?.let {
                setState(it, ButtonState.DISABLED)
            }
            views["compass"]?.let {
                setState(it, ButtonState.DISABLED)
            }
        }
    }

    enum class ButtonState {
        DEFAULT,
        ACTUAL,
        DISABLED
    }
}
