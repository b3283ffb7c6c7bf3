/*
 * Connects LogDialog's annotated fields and click handlers to the views of its layout, following
 * the pattern Butter Knife uses for a class named after its target with the _ViewBinding suffix.
 * The constructor looks up each required view, assigns the three fields and attaches four
 * debounced click listeners that call the matching LogDialog methods. unbind() undoes all of it.
 */
package cz.rentalio.dogtrace.gps.settings.debug;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class LogDialog_ViewBinding implements Unbinder {
  private LogDialog target;

  private View deleteView;
  private View bottomView;

  private View refreshView;

  private View pauseView;

  public LogDialog_ViewBinding(LogDialog target) {
    // The dialog's decor view is the root that gets searched, so the content view must already be
    // set, as LogDialog.onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  public LogDialog_ViewBinding(final LogDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type. The
    // quoted string names the member in that error message.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.filter = Utils.findRequiredViewAsType(source, R.id.filter, "field 'filter'", EditText.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.delete, "method 'delete'");
    deleteView = view;
    // A DebouncingOnClickListener ignores extra clicks that arrive before the main thread has run
    // again, so a fast double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom, "method 'bottom'");
    bottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to ImageButton so that bottom() can change its alpha; any other
        // view type here would throw.
        target.bottom(Utils.castParam(p0, "doClick", 0, "bottom", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.refresh, "method 'refresh'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls refresh(), which redraws from Debug.log unless the dialog is paused.
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.pause, "method 'pause'");
    pauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Casts the view the same way, so that pause() can swap the play and pause icon.
        target.pause(Utils.castParam(p0, "doClick", 0, "pause", 0, ImageButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    LogDialog target = this.target;
    // A second call to unbind() throws rather than clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.filter = null;
    target.scrollview = null;

    // Removing the listeners means the views no longer hold references back to the dialog.
    deleteView.setOnClickListener(null);
    deleteView = null;
    bottomView.setOnClickListener(null);
    bottomView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    pauseView.setOnClickListener(null);
    pauseView = null;
  }
}
