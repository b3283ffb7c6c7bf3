package cz.rentalio.dogtrace.gps.mainui.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cz.rentalio.dogtrace.gps.R;

import java.util.ArrayList;

/**
 * Grid adapter base class for picking one item from a list. A constructor sets up the RecyclerView
 * with a grid of 5 columns or the given count, and each holder comes from the item_grid_select
 * layout. Binding items to holders is left to subclasses. The list is kept by reference, so
 * getItemCount and getItem always reflect the caller's list. Selection is a stored index plus a
 * listener that subclasses or callers invoke.
 */
public abstract class GridSelectAdapter<T> extends RecyclerView.Adapter<GridSelectAdapter.ViewHolder> {

    public interface SelectionListener<T> {
        void onIconSelected(T selectedItem);
    }

    private final ArrayList<T> list;
    private final Context context;

    /**
     * Starts as a no-op, so it can be called without a null check until setListener replaces it.
     */
    SelectionListener<T> listener = item -> {
    };

    /**
     * A value of -1 means nothing is selected; setSelected only stores the index and triggers no
     * redraw.
     */
    private int selectedPosition = -1;

    public GridSelectAdapter(RecyclerView iconMap, Context context, ArrayList<T> iconList) {
        this.list = iconList;
        this.context = context;
        iconMap.setLayoutManager(new GridLayoutManager(context, 5));
        // setHasFixedSize tells RecyclerView that item changes don't alter its own size. Turning
        // off nested scrolling lets the grid move with an enclosing scroll container.
        iconMap.setHasFixedSize(true);
        iconMap.setNestedScrollingEnabled(false);
    }

    public GridSelectAdapter(RecyclerView iconMap, Context context, ArrayList<T> iconList, int col) {
        this.list = iconList;
        this.context = context;
        iconMap.setLayoutManager(new GridLayoutManager(context, col));
        iconMap.setHasFixedSize(true);
        iconMap.setNestedScrollingEnabled(false);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public SelectionListener<T> getSelectionListener() {
        return listener;
    }

    /**
     * Positions outside the list throw, including the -1 that getSelectedPosition returns when
     * nothing is selected.
     */
    public T getItem(int position) {
        return list.get(position);
    }

    public void setSelected(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(context, R.layout.item_grid_select, parent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends BaseViewHolder {

        @BindView(R.id.icon)
        public ImageView icon;
        @BindView(R.id.circle)
        public ViewGroup circle;

        ViewHolder(Context context, int layout, @NonNull ViewGroup parent) {
            super(context, layout, parent);
        }
    }

}
