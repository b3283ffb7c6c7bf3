/*
 * A fixed divider row that only inflates its separator layout and takes no attributes.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cz.rentalio.dogtrace.gps.R;

public class SettingsSeparator extends FrameLayout {

	public SettingsSeparator(Context context) {
		super(context);
		init(context);
	}

	public SettingsSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SettingsSeparator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Every constructor calls this, so all three behave alike.
	 */
	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_settings_spliter, this);
	}

}
