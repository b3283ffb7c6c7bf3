/*
 * Binds a grid of color swatches: each circle is tinted with the item's int color, and a check
 * icon marks the selected position. Clicking a circle reports the color to the selection listener,
 * records the position as selected and redraws the whole grid. An item equal to 0 is handled
 * separately: its icon is made visible and no tint or selection marking is applied.
 */
package cz.rentalio.dogtrace.gps.map.waypoints.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.utils.GridSelectAdapter;

import java.util.ArrayList;

public class ColorSelectAdapter extends GridSelectAdapter<Integer> {

    public ColorSelectAdapter(RecyclerView recyclerView, Context context, ArrayList<Integer> dataset) {
        super(recyclerView, context, dataset);
    }

    public ColorSelectAdapter(RecyclerView recyclerView, Context context, ArrayList<Integer> dataset, int selectedPosition) {
        super(recyclerView, context, dataset, selectedPosition);
    }

    /**
     * Vykresli barevne kolecko, vybrana barva dostane ikonu zatrzitka.
     *
     * @param holder   držák
     * @param position pozice
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A 0 item skips tinting and the selection branch, so its icon stays visible whether or
        // not it is the selected position.
        if (getItem(position) == 0) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // setBackgroundTintList exists only from API 21 (Lollipop); older devices replace the
            // circle background with a flat color instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.circle.setBackgroundTintList(ColorStateList.valueOf(getItem(position)));
            } else {
                holder.circle.setBackgroundColor(getItem(position));
            }

            if (getSelectedPosition() == position) {
                holder.icon.setAlpha(1f);
                holder.icon.setImageResource(R.drawable.ic_done);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        // The listener receives the color value first; the full redraw that follows removes the
        // check mark from the previously selected swatch.
        holder.circle.setOnClickListener(view -> {
            getSelectionListener().onIconSelected(getItem(position));

            setSelected(position);
            notifyDataSetChanged();
        });
    }
}
