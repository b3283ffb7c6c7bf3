/*
 * Draws a small floating button that opens the Bluetooth settings screen and is visible only while
 * ConnectionManager reports no connection. When attached to a window outside the layout editor, it
 * joins ConnectionManager's listeners, and it leaves them when detached. So it hears connection
 * changes only while on screen, and each change runs reload on the UI thread.
 */
package cz.rentalio.dogtrace.gps.mainui.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View

import androidx.core.view.isVisible

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cz.telvotor.uiutils.color
import cz.telvotor.uiutils.runOnUiThread
import cz.telvotor.uiutils.image.setTintColor
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager
import cz.rentalio.dogtrace.gps.bluetooth.ui.BluetoothSettingsActivity

class ConnectionButtonView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FloatingActionButton(context, attrs, defStyleAttr), ConnectionManager.ConnectionChange {

    init {
        size = FloatingActionButton.SIZE_MINI
        setBackgroundColor(color(R.color.colorAccent))
        setTintColor(color(R.color.white))
        setImageResource(R.drawable.ic_bluetooth_disabled)
        rippleColor = color(R.color.white)

        setOnClickListener {
            context.startActivity(Intent(context, BluetoothSettingsActivity::class.java))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode) {
            ConnectionManager.listeners.add(this)
        }
        reload()
    }

    private fun reload() {
        if (isInEditMode) return
        val connected = ConnectionManager.status.isConnected

        // This hides the button and a sibling label found through the parent view. If the parent
        // has no view with that id, only the button changes.
        isVisible = !connected
        (parent as? View)?.findViewById<View>(R.id.connection_button_label)?.isVisible = !connected
    }

    /**
     * Bonding changes do not affect the button.
     */
    override fun onBondingChanged(status: Int) = Unit

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ConnectionManager.listeners.remove(this)
    }

    override fun onConnectionChanged(connectionState: ConnectionManager.Status) = runOnUiThread {
        //hide, when connected
        reload()
    }
}
