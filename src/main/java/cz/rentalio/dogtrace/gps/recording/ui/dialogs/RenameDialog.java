/*
 * Lets the user edit a name that starts out pre-filled. The rename button and the keyboard's Done
 * action both mark the dialog as not canceled before dismissing it. The caller reads `getText`
 * after the dialog has closed, and gets null unless rename was chosen.
 */
package cz.rentalio.dogtrace.gps.recording.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;

public class RenameDialog extends Dialog {

    private boolean canceled = true;

    @BindView(R.id.edit_text)
    EditText editText;

    public RenameDialog(Context context, String name) {
        super(context);

        // The content is set and bound in the constructor, so `editText` is usable right away.
        setContentView(R.layout.dialog_rename);
        ButterKnife.bind(this);
        editText.setText(name);

        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onRenameClicked();
                return true;
            }
            return false;
        });
    }

    /**
     * Returns null for cancel, back or an outside touch, because only `onRenameClicked` clears
     * `canceled`.
     */
    public String getText() {
        String text = null;
        if (!canceled) {
            text = editText.getText().toString();
        }
        return text;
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
