/*
 * Fluent wrapper around AlertDialog.Builder for yes/no style questions. create is the only way to
 * obtain an instance and applies an optional title. Each setter adds a message or one of three
 * buttons and returns this for chaining, and show builds and displays the dialog.
 */
package cz.rentalio.dogtrace.gps.settings.ui.device.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class QuestionDialog {

    private final AlertDialog.Builder builder;

    private QuestionDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static QuestionDialog create(Context context, String title) {
        QuestionDialog questionDialog = new QuestionDialog(context);
        // A null title leaves the dialog without a title.
        if (title != null) {
            questionDialog.builder.setTitle(title);
        }
        return questionDialog;
    }

    public QuestionDialog setDescription(String text) {
        builder.setMessage(text);
        return this;
    }

    public QuestionDialog setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
        return this;
    }

    public QuestionDialog setNegativeListener(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public QuestionDialog setPositiveListener(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Each call builds and shows a new dialog from the current builder state.
     */
    public void show(){
        builder.show();
    }
}
