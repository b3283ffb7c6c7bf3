/*
 * Inflates the given item layout into the RecyclerView parent without attaching it, as
 * RecyclerView requires, and then binds the subclass's annotated view fields through ButterKnife,
 * so a subclass constructor finds its view fields filled once super returns.
 */
package cz.rentalio.dogtrace.gps.mainui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(Context context, @LayoutRes int layout, @NonNull ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(layout, parent, false));
        ButterKnife.bind(this, itemView);
    }

    public View getLayout() {
        return itemView;
    }
}
