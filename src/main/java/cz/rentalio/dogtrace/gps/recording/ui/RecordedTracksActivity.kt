/*
 * Shows the saved recorded tracks in a list and lets the user import, rename, delete and export
 * them. onCreate wires up the views, buttons and helpers. onResume reloads the tracks from
 * PlayerDataManager and builds a new TracksAdapter each time, so the list follows whatever is in
 * storage. Each export method stores the chosen track in selectedTrackToExport and opens a system
 * save dialog under its own request code. onActivityResult then matches that code and hands the
 * returned URI to Export, or to ImportRecordActivity when importing.
 */
package cz.rentalio.dogtrace.gps.recording.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.recording.io.PlayerDataManager
import cz.rentalio.dogtrace.gps.recording.io.RecorderDataManager
import cz.rentalio.dogtrace.gps.recording.io.exportimport.Export
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.ui.dialogs.RenameDialog
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.ui.debug.SettingsDebugLogsActivity

class RecordedTracksActivity : AppCompatActivity() {

    private lateinit var recorderDataManager: RecorderDataManager

    lateinit var toolbar: Toolbar

    private lateinit var recyclerView: RecyclerView
    /**
     * Replaced on every resume and passed to the adapter; deleteTrack removes entries from this
     * list before it notifies the adapter.
     */
    private lateinit var tracks: ArrayList<InfoFile>
    private lateinit var noTracksError: TextView
    lateinit var loading: View
    private var tracksAdapter: TracksAdapter? = null
    private lateinit var playerDataManager: PlayerDataManager

    private lateinit var export: Export

    /**
     * Holds the track from the moment a save dialog opens until onActivityResult reads it; each
     * export method overwrites it, and it stays null until one of them runs.
     */
    private var selectedTrackToExport: InfoFile? = null

    /**
     * Inicializace activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recorded_routes)

        // inicilizace komponent z layoutu
        recyclerView = findViewById(R.id.recycler_view)
        toolbar = findViewById(R.id.toolbar)
        noTracksError = findViewById(R.id.no_tracks_error)
        loading = findViewById(R.id.loading)

        // nastavení action baru a zobrazení šipky
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.recorder_list_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Any file type can be picked here; request code 202 sends the chosen URI on to
        // ImportRecordActivity in onActivityResult.
        findViewById<View>(R.id.import_button).setOnClickListener {
            val import = Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
            startActivityForResult(import, 202)
        }

        findViewById<View>(R.id.log_button).apply {
            val configuration = Settings.get()
            // The debug setting is read only once, at creation, so changing it takes effect only
            // after the activity is created again.
            visibility = if (configuration.debug.isLogRecord) View.VISIBLE else View.GONE
            setOnClickListener {
                startActivity(
                    Intent(context, SettingsDebugLogsActivity::class.java)
                )
            }
        }

        // Export logiky
        export = Export(this)

        // Data loader pro nahrané stopy
        recorderDataManager = RecorderDataManager(this)

        playerDataManager = PlayerDataManager(this)

        Utils.Activity(this).setLightStatusBarColor(
            Color.parseColor("#EEEEEE"), findViewById(R.id.parent_view)
        )
    }

    /**
     * Načtení stop při probuzení activity
     */
    override fun onResume() {
        super.onResume()

        // načtení dat stop a zobrazení jejich názvů
        tracks = ArrayList(
            playerDataManager.getAllSavedTracks()
                .sortedBy { it.startAt }
        )
        tracksAdapter = TracksAdapter(this, tracks)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = tracksAdapter

        // pokud je seznam prázdný zobrazíme stav pro chybu
        noTracksError.visibility =
            if (tracksAdapter?.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves the same as the back button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Přejmenování trasy
     *
     * @param info přejmenovaná stopa
     */
    fun renameTrack(info: InfoFile) {
        // zobrazíme dialog pro přejmenování se souhlasem vrátíme zpět získaný řetzec
        val renameDialog = RenameDialog(this, info.trackName)
        renameDialog.show()
        // The listener runs on every dismissal, including cancel; a null text means no name was
        // given, so nothing is saved.
        renameDialog.setOnDismissListener {
            renameDialog.text?.let {
                // The InfoFile is changed in place, so the adapter shows the new name after
                // notifyDataSetChanged, and the same object is saved under its existing path.
                info.trackName = it
                PlayerDataManager(applicationContext)
                    .updateSavedInfo(info.path!!, info)
                tracksAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Smazání stopy
     *
     * @param info mazaná stopa
     */
    fun deleteTrack(info: InfoFile) {
        // zobrazíme dialog na potvrzení smazání stopy
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.recorder_dialog_deleteconfirm_title)
        dialog.setNegativeButton(R.string.recorder_dialog_deleteconfirm_cancel, null)
        // The track is deleted from storage first, then dropped from the in-memory list, and only
        // then is the list redrawn.
        dialog.setPositiveButton(R.string.recorder_dialog_deleteconfirm_delete) { _, _ ->
            playerDataManager.delete(info)
            tracks.remove(info)
            tracksAdapter?.notifyDataSetChanged()
        }
        dialog.show()
    }

    /**
     * Exportovat zadaný soubor
     *
     * @param trackInfo obsahující informace o souboru
     */
    fun exportTrack(trackInfo: InfoFile) {
        selectedTrackToExport = trackInfo

        // Intent pro vytvoření souboru
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/cz.rentalio.dogtrace.gps.record")
            .putExtra(
                Intent.EXTRA_TITLE, String.format(
                    "%s.dogtracerecord", selectedTrackToExport?.trackName
                )
            )
        startActivityForResult(intent, 201)
    }

    /**
     * Exportovat soubor stopy ve formátu KML
     *
     * @param trackInfo data souboru k exportu
     */
    fun exportTrackKML(trackInfo: InfoFile) {
        selectedTrackToExport = trackInfo

        // Intent pro vytvoření souboru
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/vnd.google-earth.kml+xml")
            .putExtra(
                Intent.EXTRA_TITLE, String.format(
                    "%s.kml", selectedTrackToExport?.trackName
                )
            )
        startActivityForResult(intent, 203)
    }

    /**
     * Works like exportTrackKML but suggests a .gpx name and uses request code 204, which
     * onActivityResult routes to exportGPXFile.
     */
    fun exportTrackGPX(trackInfo: InfoFile) {
        selectedTrackToExport = trackInfo

        // Intent pro vytvoření souboru
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("application/gpx+xml")
            .putExtra(
                Intent.EXTRA_TITLE, String.format(
                    "%s.gpx", selectedTrackToExport?.trackName
                )
            )
        startActivityForResult(intent, 204)
    }

    /**
     * Zpracování výsledků arktivity
     *
     * @param requestCode kód vstupu
     * @param resultCode  kód výsledku
     * @param data        vrácená data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the dialog is cancelled, no data URI comes back and nothing happens; resultCode
        // itself is never checked.
        data?.data?.let {
            when (requestCode) {
                // Codes 201, 203 and 204 all export selectedTrackToExport, as a record file, KML
                // or GPX respectively, to the URI the user picked.
                201 -> export.exportRecordFile(it, selectedTrackToExport)
                202 -> {
                    val activity = Intent(this, ImportRecordActivity::class.java)
                        .setData(it)
                    startActivity(activity)
                }
                203 -> export.exportKMLFile(it, selectedTrackToExport)
                204 -> export.exportGPXFile(it, selectedTrackToExport)
            }
        }
    }
}
