/*
 * A settings row that shows a title, a value text, an icon and a switch, and sends clicks on two
 * areas to listeners. Construction inflates the layout and looks up the child views in init; only
 * then are XML attributes applied through the public setters. Clicks on the main area go to the
 * listener stored by setOnClickListener, and clicks on the side button go to the icon listener.
 * The switch state is read and written through the boolean setValue/getValue pair, separate from
 * the value text.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.R;

public class SettingsButtonWithSwitch extends FrameLayout {

	private TextView title;
	private TextView value;
	private ImageView icon;
	protected View button;
	protected View buttonLayout;
	protected Switch compoundButton;
	protected View mainButton;

	private OnClickListener onClick;
	private OnClickListener onClickIcon;

	public SettingsButtonWithSwitch(Context context) {
		super(context);
		init(context);
	}

	public SettingsButtonWithSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// The single-argument constructor skips this step, so such rows keep whatever title, value
		// and icon the layout itself defines.
		initAtributes(context, attrs);
	}

	public SettingsButtonWithSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
		initAtributes(context, attrs);
	}

	/**
	 * Reads the SettingsButton styleable by position: index 3 is the title, 4 the value text, 0
	 * the icon and 1 the hide-icon flag; missing string or drawable attributes leave the layout's
	 * defaults in place.
	 */
	void initAtributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsButton);

		CharSequence titleString = a.getString(3);
		if (titleString != null) {
			setTitle(titleString.toString());
		}
		CharSequence valueString = a.getString(4);
		if (valueString != null) {
			setValue(valueString.toString());
		}

		Drawable iconDrawable = a.getDrawable(0);
		if (iconDrawable != null) {
			setIcon(iconDrawable);
		}

		// Attribute at index 1 hides the icon
		if (a.getBoolean(1, false)) {
			icon.setVisibility(GONE);
		}

		// The TypedArray must be recycled once, after the last read.
		a.recycle();
	}

	/**
	 * Overrides the View method so the listener is only stored, not attached to the frame itself;
	 * it fires from the main_button child wired in init, and a null clears it.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClick) {
		this.onClick = onClick;
	}

	public void setOnClickIconListener(OnClickListener onClickIcon) {
		this.onClickIcon = onClickIcon;
	}

	public void setIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setValue(String value) {
		this.value.setText(value);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	protected View getButtonLayout() {
		return buttonLayout;
	}

	protected View getButton() {
		return button;
	}

	/**
	 * Must run before any setter, because every setter goes through the views looked up here; the
	 * lookups fail if the layout lacks any of these ids.
	 */
	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_settings_button_and_switch, this);
		title = (TextView)findViewById(R.id.title);
		value = (TextView)findViewById(R.id.value);
		icon = (ImageView)findViewById(R.id.icon);
		buttonLayout = findViewById(R.id.button_layout);
		button = findViewById(R.id.button);
		compoundButton = (Switch)findViewById(R.id.compound);

		mainButton = findViewById(R.id.main_button);
		// The lambda reads the field when the click happens, so a listener set after init still
		// takes effect.
		findViewById(R.id.main_button).setOnClickListener(v -> {
			if (onClick != null) onClick.onClick(v);
		});

		findViewById(R.id.button).setOnClickListener(v -> {
			if (onClickIcon != null) onClickIcon.onClick(v);
		});
	}

	/**
	 * Overload of setValue(String): a boolean drives the switch and a String sets the value text.
	 */
	public void setValue(boolean state) {
		this.compoundButton.setChecked(state);
	}

	public boolean getValue() {
		return compoundButton.isChecked();
	}

	public void setCheckedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		compoundButton.setOnCheckedChangeListener(onCheckedChangeListener);
	}

}
