/*
 * Shared base for settings screens: a subclass supplies its layout and toolbar title. onCreate
 * inflates that layout, binds annotated views, installs the toolbar as the action bar, styles the
 * status bar and loads the settings object exposed by settings(). onPause writes those settings
 * back, so subclasses can change them in memory and leave saving to the base.
 */
package cz.rentalio.dogtrace.gps.settings.ui.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.settings.Settings;

public abstract class SettingsBaseActivity extends AppCompatActivity {

    private Settings.Data settings;

    protected abstract int getLayout();

    protected abstract int getSettingsTitleResource();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        Toolbar mToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();

        if (ab == null)
            return;

        ab.setTitle(getSettingsTitleResource());
        ab.setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SettingsExtensionsKt.configSettingsBaseActivity(this);
        }
        else {
            new Utils.Activity(this).setLightStatusBarColor(Color.parseColor("#EEEEEE"), mToolbar);
        }

        settings = Settings.get();

    }

    @Override
    protected void onPause() {
        try {
            settings.save(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        super.onPause();
    }

    public Settings.Data settings() {
        return settings;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
