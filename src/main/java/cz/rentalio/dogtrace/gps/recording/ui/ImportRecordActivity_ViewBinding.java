/*
 * Binds ImportRecordActivity's view fields and wires its Cancel and OK buttons to onCancelClicked
 * and onOkClicked. unbind later undoes both the field links and the listeners. The single-argument
 * constructor searches from the window's decor view, so the content view must already be set. Each
 * button is found once and used both as a field and as a listener host. Its View is kept here so
 * that unbind can still reach it after the activity's fields are nulled.
 */
package cz.rentalio.dogtrace.gps.recording.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class ImportRecordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a second unbind call throw.
   */
  private ImportRecordActivity target;

  /**
   * These copies matter because unbind clears target.cancel and target.ok before it detaches the
   * listeners.
   */
  private View cancelView;
  private View okView;

  public ImportRecordActivity_ViewBinding(ImportRecordActivity target) {
    // With the decor view as root, ids anywhere in the activity window can be found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous click listeners below capture it.
   */
  public ImportRecordActivity_ViewBinding(final ImportRecordActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.startText = Utils.findRequiredViewAsType(source, R.id.start_text, "field 'startText'", TextView.class);
    target.endText = Utils.findRequiredViewAsType(source, R.id.end_text, "field 'endText'", TextView.class);
    target.durationText = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'durationText'", TextView.class);
    View view;
    // The description names both the field and the handler, so a missing button is reported for
    // both. The view is fetched untyped, then cast separately with castView, so one lookup serves
    // both the field and the listener.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancelClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    cancelView = view;
    // ButterKnife's debouncing listener ignores a click that follows another too quickly. A double
    // tap therefore cannot run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onOkClicked'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClicked();
      }
    });
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
    target.editLayout = Utils.findRequiredViewAsType(source, R.id.edit_layout, "field 'editLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ImportRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.nameEdit = null;
    target.startText = null;
    target.endText = null;
    target.durationText = null;
    target.cancel = null;
    target.ok = null;
    target.parentView = null;
    target.loadingLayout = null;
    target.editLayout = null;

    // The stored views are used here because the activity's fields were already set to null above.
    // Dropping the listeners keeps them from calling into an activity that is no longer bound.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
