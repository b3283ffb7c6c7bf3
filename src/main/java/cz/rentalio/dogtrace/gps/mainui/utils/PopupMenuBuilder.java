package cz.rentalio.dogtrace.gps.mainui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

/**
 * Collects menu titles with their click callbacks and turns them into a PopupMenu. build adds one
 * menu item per stored entry, using its list index as both id and order. A single item listener
 * then maps the clicked id back to its entry, runs that callback, and runs the optional global
 * callback after it. pairWithView builds the menu and shows it whenever the anchor view is
 * clicked.
 */
public class PopupMenuBuilder {

    private final PopupMenu popupMenu;
    private final Menu menu;
    private final View view;
    private ArrayList<PopupMenuItem> items = new ArrayList<>();
    private OnClickListener globalListener;

    public PopupMenuBuilder(Activity activity, int anchor) {
        // The anchor is looked up by id in the activity's layout and serves as both the popup's
        // anchor and the view that pairWithView attaches to.
        view = activity.findViewById(anchor);
        popupMenu = new PopupMenu(activity, view);
        menu = popupMenu.getMenu();
    }

    public PopupMenuBuilder(Context context, View view) {
        this.view = view;
        popupMenu = new PopupMenu(context, view);
        menu = popupMenu.getMenu();
    }

    public PopupMenuBuilder(View parent, int anchor) {
        this.view = parent.findViewById(anchor);
        popupMenu = new PopupMenu(parent.getContext(), view);
        menu = popupMenu.getMenu();
    }

    public PopupMenuBuilder addItem(String title, OnClickListener listener) {
        items.add(new PopupMenuItem(title, listener));
        return this;
    }

    /**
     * Only one global listener is kept; a later call replaces the earlier one.
     */
    public PopupMenuBuilder addGlobalOnClickListener(OnClickListener listener) {
        this.globalListener = listener;
        return this;
    }

    public PopupMenuBuilder addDissmisListner(PopupMenu.OnDismissListener listener) {
        // The dismiss listener goes straight onto the popup, so it works whether it is set before
        // or after build.
        popupMenu.setOnDismissListener(listener);
        return this;
    }

    public PopupMenu build() {
        // Each call adds every stored item to the menu again, so build should run once per
        // builder.
        for (int i = 0; i < items.size(); i++) {
            // With ids 0, 1, 2 matching list positions, a click on item 1 calls
            // items.get(1).listener.
            menu.add(Menu.NONE, i, i, items.get(i).title);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            items.get(menuItem.getItemId()).listener.onClick();
            if (globalListener != null) {
                globalListener.onClick();
            }
            // Returning false reports the click as not consumed to PopupMenu.
            return false;
        });
        return popupMenu;
    }

    public void pairWithView() {
        PopupMenu popupMenu = build();
        view.setOnClickListener((view) -> popupMenu.show());
    }

    public static class PopupMenuItem {
        private final String title;
        private final OnClickListener listener;

        PopupMenuItem(String title, OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
