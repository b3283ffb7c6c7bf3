/*
 * Wires SettingsAboutActivity's annotated fields to views in its layout and attaches the terms
 * row's click handler; unbind undoes both. The constructor must run after the layout is set,
 * because every lookup is required and fails when its id is absent. unbind may be called only
 * once.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class SettingsAboutActivity_ViewBinding implements Unbinder {
    private SettingsAboutActivity target;

    /**
     * Kept so unbind can detach the click listener from the terms row.
     */
    private View view2131297023;

    @UiThread
    public SettingsAboutActivity_ViewBinding(SettingsAboutActivity target) {
        // Uses the window's decor view as the search root, which covers the activity's whole
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsAboutActivity_ViewBinding(final SettingsAboutActivity target, View source) {
        this.target = target;

        View view;
        // Each description string names the field in the error raised when the view is missing or
        // has the wrong type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.versionText = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'versionText'", TextView.class);
        target.version2Text = Utils.findRequiredViewAsType(source, R.id.version2_text, "field 'version2Text'", TextView.class);
        target.aboutButton = Utils.findRequiredViewAsType(source, R.id.about_button, "field 'aboutButton'", LinearLayout.class);
        // Looked up once and then cast, because the same view serves both the termsButton field
        // and the click handler.
        view = Utils.findRequiredView(source, R.id.terms_button, "field 'termsButton' and method 'onTermsClicked'");
        target.termsButton = Utils.castView(view, R.id.terms_button, "field 'termsButton'", LinearLayout.class);
        view2131297023 = view;
        // The debouncing listener drops a click that arrives while an earlier one is still
        // pending, so one tap fires onTermsClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTermsClicked();
            }
        });
        target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
        target.dogtracelogo = Utils.findRequiredView(source, R.id.dogtracelogo, "field 'dogtracelogo'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsAboutActivity target = this.target;
        // A second unbind throws here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binding no longer holds the activity.
        this.target = null;

        target.toolbar = null;
        target.versionText = null;
        target.version2Text = null;
        target.aboutButton = null;
        target.termsButton = null;
        target.parentView = null;
        target.dogtracelogo = null;

        // Removing the listener drops the activity reference captured by the anonymous click
        // handler.
        view2131297023.setOnClickListener(null);
        view2131297023 = null;
    }
}
