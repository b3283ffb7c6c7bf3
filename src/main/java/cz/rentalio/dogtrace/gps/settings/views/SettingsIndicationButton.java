/*
 * A switch row for one alert type's notification settings. config stores the alert settings and
 * the device id and wires the row's three controls. The main area opens the indication dialog, the
 * switch enables or disables the alert, and the side button opens the tone choice dialog. After
 * each change, refresh rebuilds the summary text and shows or hides the tone button and the linked
 * child views.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.IndicationDialog;
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AbstractAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.enums.Hunting;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.ToneChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsIndicationButton extends SettingsButtonWithSwitch {

	private boolean hunt;
	private AbstractAlertSettings settings;
	private int deviceId;
	/**
	 * Views whose visibility follows the alert's enabled state; config replaces this list.
	 */
	private ArrayList<View> childViews = new ArrayList<>();

	public SettingsIndicationButton(Context context) {
		super(context);
	}

	public SettingsIndicationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsIndicationButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Must be called before the row is used, since refresh and every listener read settings; each
	 * call replaces the earlier wiring.
	 */
	public void config(int deviceId, AbstractAlertSettings settings, View... views) {
		this.childViews = new ArrayList<>(Arrays.asList(views));
		this.settings = settings;
		this.deviceId = deviceId;

		setOnClickListener(v -> {
			new IndicationDialog(getContext(), this.settings, dialog -> refresh()).show();
		});

		setCheckedListener((compoundButton, b) -> {
			// In hunting mode, switching off also sets the global hunting setting to DISABLED
			// before the alert itself is disabled.
			if (SettingsIndicationButton.this.hunt && !b) {
				Settings.get().setHunting(getContext(), Hunting.DISABLED);
				SettingsIndicationButton.this.settings.setEnabled(false);
			}
			SettingsIndicationButton.this.settings.setEnabled(b);
			refresh();
		});

		getButton().setOnClickListener(v -> {
			// The chosen tone is written straight into the settings through setTone; the dialog
			// starts on the current tone.
			new ToneChoiceDialog(getContext(), settings::setTone)
					.show(settings.getTone());
		});

		refresh();
	}

	/**
	 * Appends a word followed by a space for each of vibration, sound and text that is active;
	 * with all three off the builder stays empty.
	 */
	private void refresh() {
		StringBuilder builder = new StringBuilder();
		if (settings.isNotifyVibrate()) builder.append(getContext().getString(R.string.indication_button_vibrations)).append(" ");
		if (settings.isNotifySound()) builder.append(getContext().getString(R.string.indication_button_tone)).append(" ");
		if (settings.isNotifyText()) builder.append(getContext().getString(R.string.indication_button_text)).append(" ");
		String notification = builder.toString();

		if (settings.isEnabled(deviceId)) {
			getButtonLayout().setVisibility(settings.isNotifySound() ? VISIBLE : GONE);
			// The value text is replaced only when more than two characters were built, so when no
			// flag is set the earlier text stays.
			if (notification.length() > 2) setValue(notification.substring(0, notification.length() - 3));
			setValue(true);
			// Starts a 200 ms transition so the visibility changes below are animated.
			TransitionHelper.begin(this, 200);
			for (View view : childViews) view.setVisibility(VISIBLE);
		} else {
			getButtonLayout().setVisibility(GONE);
			setValue(false);
			setValue(getContext().getString(R.string.indication_button_off));
			TransitionHelper.begin(this, 200);
			for (View view : childViews) view.setVisibility(GONE);
		}
	}

	public void setHunting(boolean b) {
		this.hunt = b;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A disabled row is drawn at 40% opacity, and each clickable child is disabled too,
		// because they take their clicks directly.
		setAlpha(enabled ? 1f : 0.4f);
		compoundButton.setEnabled(enabled);
		button.setEnabled(enabled);
		mainButton.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
