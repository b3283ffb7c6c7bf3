/*
 * A settings row with a checkbox, filling in the base class's layout hook with the checkbox layout
 * and its styleable hook with the SettingsCheckbox attributes.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.util.AttributeSet;

import cz.rentalio.dogtrace.gps.R;

public class SettingsCheckbox extends SettingsCompoundButton {

	public SettingsCheckbox(Context context) {
		super(context);
	}

	public SettingsCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	int[] getStyleAttributes() {
		return R.styleable.SettingsCheckbox;
	}

	@Override
	int getLayout() {
		return R.layout.view_settings_checkbox;
	}

	/**
	 * In SettingsCheckbox the title is read from index 1 and the left padding from index 0.
	 */
	@Override
	int getStyleAttributesIndex() {
		return 1;
	}

	@Override
	int getStyleAttributesIndexPadding() {
		return 0;
	}
}
