/*
 * Opens with a file URI taken from its launching intent and hands it to Import.importRecordFile.
 * It then reacts to the result reported through the callback. On success it simply closes. On
 * failure it hides OK and shows an error dialog, and dismissing that dialog closes the screen. The
 * Cancel button also just closes the activity.
 */
package cz.rentalio.dogtrace.gps.recording.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.recording.io.exportimport.Import;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImportRecordActivity extends AppCompatActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.name_edit)
  EditText nameEdit;
  @BindView(R.id.start_text)
  TextView startText;
  @BindView(R.id.end_text)
  TextView endText;
  @BindView(R.id.duration_text)
  TextView durationText;

  @BindView(R.id.cancel)
  Button cancel;
  @BindView(R.id.ok)
  Button ok;

  @BindView(R.id.parent_view)
  LinearLayout parentView;

  @BindView(R.id.loading_layout)
  LinearLayout loadingLayout;
  @BindView(R.id.edit_layout)
  LinearLayout editLayout;

  private StringBuilder fileContent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The content view must be set before ButterKnife.bind, because binding looks the fields up in
    // the inflated layout and throws if they are absent.
    setContentView(R.layout.activity_import_geo_json);

    ButterKnife.bind(this);

    // The toolbar has to be installed as the action bar first. Otherwise getSupportActionBar below
    // would return null.
    setSupportActionBar(findViewById(R.id.toolbar));

    getSupportActionBar().setTitle(R.string.recorder_import_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowHomeEnabled(false);

    Utils.Activity lat = new Utils.Activity(this);
    lat.setLightStatusBarColor(Color.parseColor("#EEEEEE"), findViewById(R.id.parent_view));

    Import importHelper = new Import(this);
    // The callback receives a boolean outcome and must return a value, so it returns null. A true
    // result finishes the activity without showing any message.
    importHelper.importRecordFile(getIntent().getData(), (success) -> {
      if (success) {
        finish();
      } else {
        showInvalidError();
      }
      return null;
    });
  }

  /**
   * A new formatter is created on each call, so no SimpleDateFormat instance is shared. The
   * pattern gives the day without a leading zero, then the full month name in the device locale
   * and 24-hour time.
   */
  private static String formatDateTimeShort(Date date) {
    SimpleDateFormat dateFormatShort = new SimpleDateFormat("d. MMMM HH:mm", Locale.getDefault());
    return dateFormatShort.format(date);
  }

  @OnClick(R.id.cancel)
  public void onCancelClicked() {
    finish();
  }

  @OnClick(R.id.ok)
  public void onOkClicked() {}

  /**
   * OK is hidden before the dialog appears. The dismiss listener finishes the activity whether the
   * dialog closes through its button or any other way.
   */
  private void showInvalidError() {
    ok.setVisibility(View.GONE);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.recorder_import_error);
    builder.setPositiveButton(R.string.ok, (d, i) -> d.dismiss());
    builder.setOnDismissListener((d) -> finish());
    builder.show();
  }

  /**
   * This follows the same close-on-dismiss pattern as the error dialog, but leaves the OK button
   * visible.
   */
  private void showSuccess() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.recorder_import_success);
    builder.setPositiveButton(R.string.ok, (d, i) -> d.dismiss());
    builder.setOnDismissListener((d) -> finish());
    builder.show();
  }
}
