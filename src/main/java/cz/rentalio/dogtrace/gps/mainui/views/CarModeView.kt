package cz.rentalio.dogtrace.gps.mainui.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.ui.SettingsCompassActivity

/**
 * Shown on the compass while the heading comes from the GPS bearing instead of the magnetic
 * compass ("car mode"). A tap opens the compass settings with the heading row highlighted.
 */
class CarModeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        setOnClickListener {
            context.startActivity(Intent(context, SettingsCompassActivity::class.java)
                .putExtra(SettingsCompassActivity.HIGHLIGHT_CARMODE, true))
        }
    }

    /**
     * Runs on attach and whenever the screen comes back, e.g. from the compass settings.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        isVisible = Settings.get().compass.isAzimuthFromLocation(context)
    }
}
