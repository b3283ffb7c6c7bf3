/*
 * Replacement for com.pes.androidmaterialcolorpickerdialog.ColorPicker (no Maven registry serves it), written from
 * the app's calls: a dialog opened on a red/green/blue start colour, with a preview and one slider per channel;
 * its select button hands the colour to the callback, which dismisses the dialog itself.
 */
package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * onCreate builds the layout in code the first time the dialog is created; the three 0–255 sliders
 * write into the shared rgb array that the preview and the OK button both read, and the button
 * reads the callback field on each click, so a callback set after showing still receives the
 * colour.
 */
public class ColorPicker extends Dialog {

    private final int[] rgb;
    private ColorPickerCallback callback;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        rgb = new int[]{red, green, blue};
    }

    public void setCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        View preview = new View(getContext());
        preview.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        layout.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, 4 * padding);

        for (int i = 0; i < 3; i++) {
            final int channel = i;
            SeekBar bar = new SeekBar(getContext());
            bar.setMax(255);
            bar.setProgress(rgb[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    rgb[channel] = progress;
                    preview.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, 3 * padding);
        }

        Button select = new Button(getContext());
        select.setText(android.R.string.ok);
        select.setOnClickListener(v -> {
            if (callback != null) callback.onColorChosen(Color.rgb(rgb[0], rgb[1], rgb[2]));
        });
        layout.addView(select);
        setContentView(layout);
    }
}
