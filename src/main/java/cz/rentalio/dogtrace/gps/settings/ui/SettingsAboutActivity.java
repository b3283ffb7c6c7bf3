/*
 * About screen that shows the app's two version strings and opens the terms page in an external
 * viewer when its row is clicked. A long press on the logo opens the debug settings screen. The
 * matching view binding class wires its views and click handler. The base activity receives the
 * layout and title through getLayout and getSettingsTitleResource.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity;
import cz.rentalio.dogtrace.gps.settings.ui.debug.SettingsDebugActivity;

public class SettingsAboutActivity extends SettingsBaseActivity {

    @BindView(R.id.parent_view)
    LinearLayout parentView;
    @BindView(R.id.dogtracelogo)
    View dogtracelogo;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.version2_text)
    TextView version2Text;
    @BindView(R.id.version_text)
    TextView versionText;
    @BindView(R.id.about_button)
    LinearLayout aboutButton;
    @BindView(R.id.terms_button)
    LinearLayout termsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so they must already be bound when it
        // returns.
        super.onCreate(savedInstanceState);

        //nastavit versi
        Pair<String, String> versionPair = Dogtrace.getVersion(this);
        versionText.setText(versionPair.first);
        version2Text.setText(versionPair.second);

        // Long-press entry to the debug screen; returning false leaves the long press unconsumed.
        dogtracelogo.setOnLongClickListener(v -> {
            startActivity(new Intent(this, SettingsDebugActivity.class));
            return false;
        });

    }

    /**
     * Bound to the terms row in the binding class; opens the terms page with ACTION_VIEW, so the
     * system picks the app that shows it.
     */
    @OnClick(R.id.terms_button)
    public void onTermsClicked() {
        final String url = "https://www.vendor.example/cs/m-44-obchodni-podminky";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Navigation is already done by onBackPressed above; the superclass result is returned
        // unchanged.
        return super.onSupportNavigateUp();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_settings_about;
    }

    @Override
    protected int getSettingsTitleResource() {
        return R.string.mainmenu_about;
    }


}
