/*
 * Shows a grid of drawable resource ids as icons inside circles. Each item's bitmap is decoded on
 * every bind. The selected position gets an accent circle, full opacity and a white tint, and all
 * other positions get a plain circle, 60% opacity and a black tint. Clicking reports the resource
 * id to the selection listener, stores the position as selected and rebinds every item.
 */
package cz.rentalio.dogtrace.gps.map.waypoints.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.utils.GridSelectAdapter;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;

import java.util.ArrayList;

public class IconSelectAdapter extends GridSelectAdapter<Integer> {

    /**
     * Kept so item values, which are drawable resource ids, can be resolved to bitmaps on each
     * bind.
     */
    private final Context context;

    public IconSelectAdapter(RecyclerView recyclerView, Context context, ArrayList<Integer> dataset) {
        super(recyclerView, context, dataset);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Decodes the resource again on every bind, so each item value must be a drawable id that
        // BitmapFactory can decode.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getItem(position));
        holder.icon.setImageBitmap(bitmap);
        holder.icon.setVisibility(View.VISIBLE);
        int offset = Utils.UI.dp(-2);
        holder.icon.setPadding(offset, offset, offset, offset);

        // The listener reports the item value, then changes the selection; notifyDataSetChanged
        // rebinds the old and new selection together.
        holder.circle.setOnClickListener(view -> {
            getSelectionListener().onIconSelected(getItem(position));

            setSelected(position);
            notifyDataSetChanged();
        });

        // Both branches set the background, alpha and tint, because recycled holders would
        // otherwise keep the previous item's highlight. The tint is applied only from API 21, so
        // older devices show icons in their own colors.
        if (getSelectedPosition() == position) {
            holder.circle.setBackgroundResource(R.drawable.circle_normal_accent);
            holder.icon.setAlpha(1f);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.icon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            }
        } else {
            holder.circle.setBackgroundResource(R.drawable.circle_normal);
            holder.icon.setAlpha(0.6f);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.icon.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            }
        }
    }
}
