/*
 * Shows a summary of the recording being stopped and lets the user choose whether to save it,
 * delete it or keep recording. `onCreate` reads `trackInfo`, so `setTrackInfo` must be called
 * before the dialog is first shown. The start time comes from the track, while the end time and
 * duration are taken from the clock when the dialog is created. Each button stores a `ReturnMode`
 * and dismisses the dialog. The caller then reads `getReturnMode` and `getName` once the dialog
 * has closed.
 */
package cz.rentalio.dogtrace.gps.recorder.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.recorder.Recorder;
import cz.rentalio.dogtrace.gps.recorder.models.TrackInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StopRecordDialog extends Dialog {

    public enum ReturnMode {
        STOP_AND_SAVE, STOP_AND_DELETE, CANCEL
    }


    private TrackInfo trackInfo;

    private String name;
    /**
     * Starts as CANCEL, so closing the dialog with back or an outside touch reports CANCEL without
     * any button having been pressed.
     */
    private ReturnMode returnMode = ReturnMode.CANCEL;

    @BindView(R.id.name_edit)
    EditText nameEdit;

    @BindView(R.id.start_text)
    TextView startText;

    @BindView(R.id.end_text)
    TextView endText;

    @BindView(R.id.duration_text)
    TextView durationText;

    @BindView(R.id.cancel_button)
    Button cancelButton;

    @BindView(R.id.delete_button)
    Button deleteButton;

    @BindView(R.id.save_button)
    Button saveButton;


    public StopRecordDialog(@NonNull Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_stop_record);
        // Binding runs after `setContentView`, because the view fields are looked up in the
        // content that call installs.
        ButterKnife.bind(this);

        Date currentDate = Calendar.getInstance().getTime();

        startText.setText(formatDateTimeShort(new Date(trackInfo.getStartTimestamp())));
        endText.setText(formatDateTimeShort(currentDate));

        // Elapsed time is computed in whole seconds, with the remainder discarded. For example,
        // 5720 s gives 5720/3600 = 1 hour and (5720 % 3600)/60 = 2120/60 = 35 minutes, shown as "1
        // h 35 min".
        long duration = (currentDate.getTime() - trackInfo.getStartTimestamp()) / 1000L;

        durationText.setText(String.format(Locale.getDefault(), "%d h %02d min",
                duration / 3600, (duration % 3600) / 60));


        // Suggest a default name as a hint
        nameEdit.setHint(String.format(getContext().getString(R.string.recorder_record),
                Recorder.formatDate(currentDate)));
    }

    private static String formatDateTimeShort(Date date) {
        SimpleDateFormat ft =
                new SimpleDateFormat("d. MMMM HH:mm", Locale.getDefault());
        return (ft.format(date));
    }

    public ReturnMode getReturnMode() {
        return returnMode;
    }


    @OnClick({R.id.cancel_button, R.id.delete_button, R.id.save_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                returnMode = ReturnMode.CANCEL;
                dismiss();
                break;
            case R.id.delete_button:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.recorder_dialog_deleteconfirm_title);
                // Only the confirmation's positive button records STOP_AND_DELETE. The negative
                // button has no listener, so it closes the confirmation and leaves this dialog
                // open with its mode unchanged.
                builder.setPositiveButton(R.string.recorder_dialog_deleteconfirm_delete, (dialog, which) -> {
                    this.returnMode = ReturnMode.STOP_AND_DELETE;
                    dismiss();
                });
                builder.setNegativeButton(R.string.recorder_dialog_deleteconfirm_cancel, null);
                builder.show();
                break;
            case R.id.save_button:
                returnMode = ReturnMode.STOP_AND_SAVE;
                dismiss();
                break;
        }
    }

    /**
     * Returns the typed text only, so it is an empty string when the user left the field showing
     * just the hint.
     */
    public String getName() {
        return nameEdit.getText().toString();
    }

    public void setTrackInfo(TrackInfo info) {
        this.trackInfo = info;
    }
}
