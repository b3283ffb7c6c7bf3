/*
 * A settings row with a title, a SeekBar and an optional value text. The SeekBar's events are
 * forwarded to up to three listeners: a full OnSeekBarChangeListener, a simple listener whose
 * returned String becomes the value text, and a finish listener called with the final progress
 * when a drag ends. XML attributes set the maximum, the title and whether the value text is shown.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.R;

public class SettingsSeekbar extends FrameLayout {

	private SeekBar seekbar;
	private TextView title;
	private TextView value;
	/**
	 * Each of these three listeners is optional; a null one is skipped.
	 */
	private SeekBar.OnSeekBarChangeListener listener;
	private OnValueChangedListener simpleListener;
	private OnValueChangedFinishListener simpleListenerEnd;

	public SettingsSeekbar(Context context) {
		super(context);
		init(context);
	}

	public SettingsSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initAtributes(context, attrs);
	}

	public SettingsSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
		initAtributes(context, attrs);
	}

	private void initAtributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsSeekbar);

		// Index 0 is the maximum, 100 when unset; index 1 is the title.
		int max = a.getInteger(0, 100);
		CharSequence titleString = a.getString(1);
		if (titleString != null) {
			setTitle(titleString.toString());
		}

		// The maximum is applied even when the attribute is missing, so such rows get 100.
		setMax(max);

		// Attribute at index 2 shows the value text
		if (a.getBoolean(2, false)) {
			value.setVisibility(VISIBLE);
		}

		a.recycle();
	}

	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_settings_seekbar, this);

		seekbar = (SeekBar)findViewById(R.id.seekbar);
		title = (TextView)findViewById(R.id.title);
		value = (TextView)findViewById(R.id.value);

		// A single internal listener is registered on the SeekBar, so the setters below only swap
		// fields and never re-register anything.
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null) listener.onProgressChanged(seekBar, progress, fromUser);

				// The simple listener maps the progress to display text; for example it could
				// return "5 s" for progress 5, which then appears in the value view.
				if (simpleListener != null) setValueText(simpleListener.onProgressChanged(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (listener != null) listener.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) listener.onStopTrackingTouch(seekBar);
				// The finish listener gets the progress as it stands when the touch is released.
				if (simpleListenerEnd != null) simpleListenerEnd.onProgressChanged(seekBar.getProgress());
			}
		});
	}

	public void setMax(int value) {
		seekbar.setMax(value);
	}

	public int getMax() {
		return seekbar.getMax();
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public String getTitle() {
		return this.title.getText().toString();
	}

	public void setValue(int value) {
		this.seekbar.setProgress(value);
	}

	/**
	 * The SeekBar reports only changes, so moving to 1 first makes the later move to value fire
	 * onProgressChanged and update the value text even when the progress was already value; if
	 * both the old progress and value are 1, no callback fires.
	 */
	public void initValue(int value) {
		this.seekbar.setProgress(1);
		this.seekbar.setProgress(value);
	}

	public void setValueText(String text) {
		this.value.setText(text);
	}

	public int getValue() {
		return seekbar.getProgress();
	}

	public void setValueChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
		listener = onSeekBarChangeListener;
	}

	public void setSimpleChangeListener(OnValueChangedListener onSeekBarChangeListener) {
		simpleListener = onSeekBarChangeListener;
	}

	public void setValueChangedListener(OnValueChangedFinishListener onSeekBarChangeListener) {
		simpleListenerEnd = onSeekBarChangeListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A disabled row is drawn at 40% opacity, and the SeekBar itself is disabled so that it
		// ignores touches.
		setAlpha(enabled ? 1f : 0.4f);
		seekbar.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public interface OnValueChangedListener {
		/**
		 * The returned String is set as the value text on every progress change.
		 */
		String onProgressChanged(int progress);
	}

	public interface OnValueChangedFinishListener {
		void onProgressChanged(int progress);
	}


}
