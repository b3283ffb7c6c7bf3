/*
 * A section header row made of a title and a separator line, set from XML attributes after the
 * layout is inflated. The XML attributes set the title text, whether the separator is shown and
 * the title's left padding. The title can also be set and read in code.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.R;

public class SettingsTitle extends FrameLayout {

	private TextView title;
	private View separator;

	/**
	 * This constructor reads no attributes, so the separator keeps the layout's visibility and the
	 * title keeps its padding.
	 */
	public SettingsTitle(Context context) {
		super(context);
		init(context);
	}

	public SettingsTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initAtributes(context, attrs);
	}

	public SettingsTitle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
		initAtributes(context, attrs);
	}

	private void initAtributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsTitle);

		CharSequence titleString = a.getString(1);
		if (titleString != null) {
			setTitle(titleString.toString());
		}

		// The separator is shown unless index 2 is explicitly false.
		boolean separatorVisible = a.getBoolean(2, true);
		separator.setVisibility(separatorVisible ? VISIBLE : GONE);

		// The dimension at index 0 becomes the left padding, and the other three sides are set to
		// 0; without the attribute all four sides are 0.
		float padding = a.getDimension(0, 0);
		title.setPadding((int) padding, 0, 0, 0);

		a.recycle();
	}

	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_settings_title, this);
		title = (TextView)findViewById(R.id.title);
		separator = findViewById(R.id.separator);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public String getTitle() {
		return this.title.getText().toString();
	}

}
