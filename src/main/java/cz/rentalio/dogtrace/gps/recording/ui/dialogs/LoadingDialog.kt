package cz.rentalio.dogtrace.gps.recording.ui.dialogs

import android.app.Dialog
import android.content.Context

import cz.telvotor.uiutils.runDelayed
import cz.rentalio.dogtrace.gps.R

class LoadingDialog(context: Context) : Dialog(context) {

    private var destroyed: Boolean = false

    init {
        setCancelable(false)
        setContentView(R.layout.dialog_loading)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun show() {
        // Only show if the work takes noticeably long, and never keep it open for more than a few seconds
        runDelayed(300L) {
            if (!destroyed) {
                super.show()
            }
        }

        runDelayed(4000L) {
            dismiss()
        }
    }

    override fun dismiss() {
        // Set before the delayed show runs, so a dismiss within 300 ms keeps the dialog from ever
        // appearing.
        destroyed = true
        super.dismiss()
    }
}
