/*
 * Displays a passed-in string on a settings-style screen. show() is the entry point: it starts
 * this activity with the string in the "text" extra. After the base class has bound the views,
 * onCreate copies that extra into the text view.
 */
package cz.rentalio.dogtrace.gps.settings.ui.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity;

public class SettingsDebugTextActivity extends SettingsBaseActivity {

    @BindView(R.id.text)
    TextView text;

    public static void show(final Context context, final String text) {

        final Intent intent = new Intent(context, SettingsDebugTextActivity.class);
        // This key must match the one read in onCreate.
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text.setText(getIntent().getStringExtra("text"));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_settings_debug_text;
    }

    @Override
    protected int getSettingsTitleResource() {
        return R.string.settings_debug_title;
    }
}
