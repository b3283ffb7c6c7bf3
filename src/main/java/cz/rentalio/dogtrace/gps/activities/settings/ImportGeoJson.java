/*
 * Imports a track from a GeoJSON file opened through the launching intent's data Uri. onCreate
 * reads the whole content into fileContent and parses it with Gson, then refreshUi fills in the
 * start, end, duration and editable name. Pressing OK calls saveFile, which writes the raw text
 * and the renamed track info under the app's tracks directory and closes the screen. Any read,
 * parse or write error shows a dialog that closes the activity when dismissed.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJson;
import cz.rentalio.dogtrace.gps.recorder.models.TrackInfo;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ImportGeoJson extends AppCompatActivity {

    @BindView(R.id.parent_view) LinearLayout parentView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.name_edit) EditText nameEdit;
    @BindView(R.id.start_text) TextView startText;
    @BindView(R.id.end_text) TextView endText;
    @BindView(R.id.duration_text) TextView durationText;
    @BindView(R.id.cancel) Button cancel;
    @BindView(R.id.ok) Button ok;

    private Gson gson;

    private StringBuilder fileContent;

    private GeoJson geoJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_geo_json);
        ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.recorder_import_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        new ActivityUtils(this).setLightStatusBarColor(Color.parseColor("#E0E0E0"), findViewById(R.id.parent_view));

        gson = new Gson();

        Intent sender = getIntent();

        Uri file = sender.getData();

        readFile(file);
    }

    private void readFile(Uri file) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(file);

            // fileContent holds the raw text so onOkClicked can save the file unchanged rather
            // than re-serialising the parsed object.
            fileContent = new StringBuilder("");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // The stream is read in 1024-byte chunks into a byte buffer, then decoded to a
                // string in one step with the platform's default charset.
                byte[] buffer = new byte[1024];

                int read;
                while ((read = inputStream.read(buffer)) != -1) {

                    bytes.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                showInvalidError();
            } finally {
                inputStream.close();
            }
            fileContent.append(bytes.toString());

            // Parsing happens once here; the resulting geoJson is used by both refreshUi and
            // saveFile.
            geoJson = gson.fromJson(fileContent.toString(), GeoJson.class);

            refreshUi();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            showInvalidError();
        }

    }

    private void refreshUi() {
        TrackInfo trackInfo = geoJson.getTrackInfo();

        startText.setText(formatDateTimeShort(new Date(trackInfo.getStartTimestamp())));
        endText.setText(formatDateTimeShort(new Date(trackInfo.getEndTimestamp())));

        // Milliseconds are turned into whole seconds, then split into hours and remaining minutes.
        // For example, a 5,400,000 ms span gives 5400 s, shown as "1 h 30 min".
        long durationSeconds = (trackInfo.getEndTimestamp() - trackInfo.getStartTimestamp()) / 1000;
        durationText.setText(String.format(Locale.getDefault(), "%d h %02d min",
                durationSeconds / 3600,
                (durationSeconds % 3600) / 60
        ));

        nameEdit.setText(trackInfo.getName());
    }


    private static String formatDateTimeShort(Date date) {
        // A new formatter is made per call, since SimpleDateFormat keeps state between uses.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d. MMMM HH:mm", Locale.getDefault());

        return dateTimeFormat.format(date);
    }

    private boolean saveFile(String content) {
        try {
            TrackInfo trackInfo = geoJson.getTrackInfo();
            // The name typed by the user replaces the imported one in the info that is written to
            // disk.
            trackInfo.setName(nameEdit.getText().toString());

            File traksPath = new File(getFilesDir(), "tracks");
            traksPath.mkdirs();

            File trackPath;
            if (trackInfo.getFileName() != null) {
                // only the last path segment, so an imported name cannot leave the tracks directory
                trackPath = new File(traksPath, new File(trackInfo.getFileName()).getName());
            } else {
                // With no stored file name, a random int names the folder, which can be negative,
                // e.g. "import-42".
                trackPath = new File(traksPath, "import" + new Random().nextInt());
            }
            trackPath.mkdirs();

            // Each track folder holds the original GeoJSON text as track.geojson and the
            // serialised track info as info.json.
            File track = new File(trackPath, "track.geojson");
            try (FileOutputStream stream = new FileOutputStream(track);
                 Writer writer = new OutputStreamWriter(stream)) {
                writer.write(content);
                writer.close();
            }

            File info = new File(trackPath, "info.json");
            try (FileOutputStream stream = new FileOutputStream(info);
                 Writer writer = new OutputStreamWriter(stream)) {
                writer.write(gson.toJson(trackInfo));
                writer.close();
            }

            finish();

            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            showInvalidError();
            return false;
        }
    }

    /**
     * The OK button is hidden first, so a failed import cannot be saved; dismissing the dialog
     * closes the activity.
     */
    private void showInvalidError() {
        ok.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.recorder_import_error);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.setOnDismissListener((dialog) -> finish());

        builder.show();
    }

    private void showSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.recorder_import_success);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.setOnDismissListener((dialog) -> finish());

        builder.show();
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        finish();
    }

    @OnClick(R.id.ok)
    public void onOkClicked() {
        // The return value is not used here, because saveFile itself closes the screen on success
        // or shows the error dialog on failure.
        saveFile(fileContent.toString());
    }
}
