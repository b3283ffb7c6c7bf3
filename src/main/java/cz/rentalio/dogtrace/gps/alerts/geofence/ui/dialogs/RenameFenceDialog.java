/*
 * Lets the user edit a fence name and reports the result through getText after the dialog closes.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;

public class RenameFenceDialog extends Dialog {
    @BindView(R.id.edit_text)
    EditText editText;
    /**
     * Starts true, so closing by the cancel button, the back key or an outside touch all count as
     * cancelled; only onRenameClicked clears it.
     */
    private boolean canceled = true;

    public RenameFenceDialog(Context context, String name) {
        super(context);

        setContentView(R.layout.dialog_rename_fence);
        ButterKnife.bind(this);
        editText.setText(name);

        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                onRenameClicked();
                return true;
            }
            return false;
        });
    }

    /**
     * Returns null unless rename was pressed. The text is not checked, so an empty name comes back
     * as an empty string.
     */
    public String getText() {
        return canceled ? null : editText.getText().toString();
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.rename)
    public void onRenameClicked() {
        canceled = false;
        dismiss();
    }
}
