/*
 * Replacement for the callback of com.pes.androidmaterialcolorpickerdialog (no Maven registry serves the library),
 * written from the app's calls: receives the colour chosen in ColorPicker.
 */
package com.pes.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback {
    void onColorChosen(int color);
}
