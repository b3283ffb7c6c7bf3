/*
 * A settings row with a switch, filling in the base class's layout hook with the switch layout and
 * its styleable hook with the SettingsSwitch attributes.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.util.AttributeSet;

import cz.rentalio.dogtrace.gps.R;

public class SettingsSwitch extends SettingsCompoundButton {

	public SettingsSwitch(Context context) {
		super(context);
	}

	public SettingsSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	int[] getStyleAttributes() {
		return R.styleable.SettingsSwitch;
	}

	@Override
	int getLayout() {
		return R.layout.view_settings_switch;
	}

	/**
	 * In SettingsSwitch the title is read from index 1 and the left padding from index 0.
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
