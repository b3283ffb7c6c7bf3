/*
 * Lists the recorded tracks kept under the app's files/tracks folder and lets the user rename,
 * delete, export or import them. The list is rebuilt from disk on every onResume and handed to a
 * TracksAdapter, and the public renameTrack, deleteTrack and exportTrack each act on a single
 * TrackInfo. Export and import go through the system document picker: request code 1 returns a
 * save location that exportFile writes the track data to, and request code 2 returns a chosen file
 * that is passed on to ImportGeoJson. selectedTrackToExport carries the chosen track from
 * exportTrack to the picker's result.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.recorder.TrackIO;
import cz.rentalio.dogtrace.gps.recorder.models.TrackInfo;
import cz.rentalio.dogtrace.gps.recorder.ui.RenameDialog;
import cz.rentalio.dogtrace.gps.recorder.ui.TracksAdapter;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ListOfTracksActivity extends AppCompatActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.no_tracks_error)
    TextView noTracksError;

    private ArrayList<TrackInfo> tracks;
    private TracksAdapter tracksAdapter;
    private TrackIO trackIO;


    /**
     * Set by exportTrack and read when the save picker returns; it is cleared only after a
     * successful write, so a failed export leaves it set.
     */
    private TrackInfo selectedTrackToExport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_of_tracks);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.recorder_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        trackIO = new TrackIO(this);

        new ActivityUtils(this).setLightStatusBarColor(Color.parseColor("#E0E0E0"), findViewById(R.id.parent_view));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here rather than in onCreate makes the list match files/tracks each time the
        // screen comes back, for example after the import screen closes.
        tracks = getAllTracks();

        tracksAdapter = new TracksAdapter(this, tracks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(tracksAdapter);


        if (tracksAdapter.getItemCount() == 0) {
            noTracksError.setVisibility(View.VISIBLE);
        } else {
            noTracksError.setVisibility(View.GONE);
        }
    }

    /**
     * Reads one TrackInfo per entry in files/tracks whose info can be read. A missing directory
     * gives an empty list. The result is ordered by TrackInfo's natural ordering.
     */
    public ArrayList<TrackInfo> getAllTracks() {
        ArrayList<TrackInfo> tracks = new ArrayList<>();
        File tracksDir = new File(getFilesDir(), "tracks");
        if (tracksDir.exists()) {
            // Each entry of the tracks folder is read through TrackIO; entries whose info comes
            // back null are skipped, so unreadable folders never reach the list.
            for (File track : Arrays.asList(tracksDir.listFiles())) {
                TrackInfo info = trackIO.getTrackInfo(track);
                if (info != null) tracks.add(info);
            }
        }

        Collections.sort(tracks);

        for (TrackInfo trackInfo : tracks) {
            Log.d("TrackDebug", "getAllTracks After: " + trackInfo.getStartTimestamp() + ", " + trackInfo.getStartTimestamp() + "; " + trackInfo.getName() + ", " + trackInfo.getFileName());
        }
        return tracks;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void renameTrack(TrackInfo track) {
        RenameDialog dialog = new RenameDialog(ListOfTracksActivity.this, track.getName());
        dialog.show();
        // The name is read once the dialog closes, however it was closed; a null text means no
        // change, and any other text is saved through TrackIO before the rows are redrawn.
        dialog.setOnDismissListener(dialog1 -> {
            String name = dialog.getText();
            if (name == null) return;
            track.setName(name);
            trackIO.updateTrackInfo(track);
            tracksAdapter.notifyDataSetChanged();
        });
    }

    public void deleteTrack(TrackInfo track) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ListOfTracksActivity.this);
        builder.setTitle(R.string.recorder_dialog_deleteconfirm_title);
        builder.setNegativeButton(R.string.recorder_dialog_deleteconfirm_cancel, null);
        builder.setPositiveButton(R.string.recorder_dialog_deleteconfirm_delete, (dialog, which) -> {
            // Files are deleted first, then the in-memory entry; tracks is the list given to the
            // adapter in onResume, so removing from it and notifying refreshes the rows.
            deleteFolder(trackIO.getTrackPath(track));
            tracks.remove(track);
            tracksAdapter.notifyDataSetChanged();
        });
        builder.show();
    }

    public void deleteFolder(File fileOrDirectory) {
        // Children are deleted before the path itself because File.delete removes a directory only
        // when it is empty.
        if (fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                new File(fileOrDirectory, child).delete();

        fileOrDirectory.delete();
    }

    public void exportTrack(TrackInfo track) {
        selectedTrackToExport = track;

        // ACTION_CREATE_DOCUMENT lets the user pick where to save, and the suggested name is the
        // track name plus .geojson, so a track named Morning walk is offered as Morning
        // walk.geojson.
        Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("application/geo+json")
                .putExtra(Intent.EXTRA_TITLE, String.format("%s.geojson", selectedTrackToExport.getName()));
        startActivityForResult(saveIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by request code: 1 is the export save target and 2 the file
        // chosen for import, and a result that carries no Intent is ignored.
        switch (requestCode) {
            case 1:
                if (data != null)
                    exportFile(data.getData());
                break;
            case 2:
                if (data != null) {
                    Intent intent = new Intent(this, ImportGeoJson.class);
                    intent.setData(data.getData());
                    startActivity(intent);
                }
                break;
        }
    }

    public void exportFile(Uri file) {
        // Any failure while opening or writing the Uri is logged to Crashlytics and printed, and
        // the user sees no error message.
        try (OutputStream outputStream = getContentResolver().openOutputStream(file);
             Writer w = new OutputStreamWriter(outputStream)) {
            w.write(trackIO.getTrackData(selectedTrackToExport));
            w.close();
            selectedTrackToExport = null;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @OnClick(R.id.import_button)
    public void onViewClicked() {
        // The open picker accepts any MIME type; the chosen file comes back in onActivityResult
        // under request code 2.
        Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*");
        startActivityForResult(openIntent, 2);
    }

}
