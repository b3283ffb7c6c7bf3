/*
 * A settings row that inflates its layout into this frame and shows a title, a value, a leading
 * icon and a value icon. These can be set from XML attributes or from setters. Clicks and the
 * enabled state go to the inner layout view rather than to the frame, and disabled rows are
 * dimmed. init must run before initAtributes because the setters use the views it finds. The
 * one-argument constructor reads no attributes.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.R;

public class SettingsButton extends FrameLayout {

    private TextView title;
    private TextView value;
    private ImageView icon;
    private ImageView icon2;

    public SettingsButton(Context context) {
        super(context);
        init(context);
    }

    public SettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAtributes(context, attrs);
    }

    public SettingsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initAtributes(context, attrs);
    }

    void initAtributes(Context context, AttributeSet attrs) {
        // The indices are positions in the R.styleable.SettingsButton array: 3 title, 4 value, 0
        // icon, 2 value icon and 1 hide flag. They must stay in step with that array's order.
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
        Drawable iconDrawable2 = a.getDrawable(2);
        if (iconDrawable2 != null) {
            setValueIcon(iconDrawable2);
        }
        // The hide flag, false by default, hides only the leading icon and leaves the value icon
        // visible.
        boolean hideExpand = a.getBoolean(1, false);
        if (hideExpand) {
            icon.setVisibility(GONE);
        }
        // The TypedArray is recycled once all five values have been read.
        a.recycle();
    }

    public void setValueIcon(Drawable iconDrawable2) {
        this.icon2.setImageDrawable(iconDrawable2);
    }

    private void setIcon(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_settings_button, this);
        this.title = findViewById(R.id.title);
        this.value = findViewById(R.id.value);
        this.icon = findViewById(R.id.icon);
        this.icon2 = findViewById(R.id.icon2);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the inner layout, so the whole row surface takes the tap while the
        // frame itself has none.
        findViewById(R.id.layout).setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Dims the row to 40% opacity and disables the inner layout, which is the view that
        // actually receives clicks.
        this.setAlpha(enabled ? 1f : 0.4f);
        findViewById(R.id.layout).setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
