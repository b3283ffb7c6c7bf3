/*
 * Base class for a settings row pairing a title with a CompoundButton. Subclasses supply the
 * layout and the styleable array, plus the index of the title attribute and the index of the
 * padding attribute. init inflates that layout and makes a click anywhere on the button's parent
 * toggle it, and initAtributes then reads the title and the left padding. Checked state is read
 * and written through setValue/getValue.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.R;

public abstract class SettingsCompoundButton extends FrameLayout {

	private TextView title;
	private CompoundButton button;

	public SettingsCompoundButton(Context context) {
		super(context);
		init(context);
	}

	public SettingsCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initAtributes(context, attrs);
	}

	public SettingsCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
		initAtributes(context, attrs);
	}

	/**
	 * Runs after init, since it writes to the title view that init looks up.
	 */
	void initAtributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, getStyleAttributes());

		CharSequence titleString = a.getString(getStyleAttributesIndex());
		if (titleString != null) {
			setTitle(titleString.toString());
		}

		// With no padding attribute the default 0 resets the title's left padding to 0 and also
		// clears its top, right and bottom padding; a value of 12.7 px becomes 12 through the int
		// cast.
		float padding = a.getDimension(getStyleAttributesIndexPadding(), 0);
		title.setPadding((int) padding, 0, 0, 0);

		a.recycle();
	}

	/**
	 * Hooks the subclasses implement; they are called from the constructors, so they must not
	 * depend on subclass fields.
	 */
	abstract int[] getStyleAttributes();
	abstract int getStyleAttributesIndex();
	abstract int getStyleAttributesIndexPadding();
	abstract int getLayout();

	/**
	 * The layout must contain a CompoundButton with id button and a TextView with id title.
	 */
	public void init(Context context) {
		LayoutInflater.from(context).inflate(getLayout(), this);
		button = (CompoundButton) findViewById(R.id.button);
		title = (TextView)findViewById(R.id.title);

		// Clicking anywhere on the row toggles the button
		((ViewGroup) button.getParent()).setOnClickListener(view -> {
			button.setChecked(!button.isChecked());
		});
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public String getTitle() {
		return this.title.getText().toString();
	}

	public void setValue(boolean state) {
		this.button.setChecked(state);
	}

	public boolean getValue() {
		return button.isChecked();
	}

	public void setCheckedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		button.setOnCheckedChangeListener(onCheckedChangeListener);
	}

}
