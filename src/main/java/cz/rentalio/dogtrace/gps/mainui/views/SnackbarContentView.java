/*
 * Shows snackbar messages inside this layout. While attached to a window, the view is registered
 * with SnackbarManager, which calls onNewAlert with a SnackbarBuilder. Each alert runs on the main
 * thread: it drops child views tagged "toast", inflates view_snackbar into this layout, fills it
 * from the builder and schedules its removal. UpdateListener lets the owner react before each
 * message is laid out.
 */
package cz.rentalio.dogtrace.gps.mainui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper;

import java.util.ArrayList;
import java.util.List;

public class SnackbarContentView extends LinearLayout implements SnackbarManager.AlertListener {

    UpdateListener updateListener;

    public SnackbarContentView(Context context) {
        super(context);
    }

    public SnackbarContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnackbarContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window lifetime, so a detached view receives no alerts.
        SnackbarManager.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SnackbarManager.removeListner(this);
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onNewAlert(SnackbarBuilder builder) {
        // Alerts may arrive off the main thread, so all view changes are posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateListener != null)
                updateListener.onUpdated();

            // Children are collected first and removed afterwards, because removing inside the
            // index loop would shift getChildCount and skip children.
            List<View> viewsToDelete = new ArrayList<>();
            for (int i =0; i< getChildCount(); i++){
                View v = getChildAt(i);
                if(v.getTag() != null && v.getTag().equals("toast")){
                    viewsToDelete.add(v);
                }
            }
            for(View v : viewsToDelete){
                try{
                    removeView(v);
                } catch (Exception e){}
            }

            // Animates the arrival of the new message over 200 ms.
            TransitionHelper.begin(this, 200);
            LayoutInflater.from(getContext()).inflate(R.layout.view_snackbar, this);

            TextView text = findViewById(R.id.text);
            Button button = findViewById(R.id.button);
            ImageView icon = findViewById(R.id.icon);
            View loading = findViewById(R.id.loading);
            // The button's parent is taken as the message root; it is the view that gets
            // recoloured and later removed.
            ViewGroup root = (ViewGroup) button.getParent();

            text.setText(builder.getText());
            // The button, icon and loading views are shown only when configured; otherwise each
            // keeps the visibility set in the layout.
            if(builder.isButtonSet()){
                button.setVisibility(VISIBLE);
                button.setText(builder.getButtonText());
                button.setOnClickListener(builder.getListener());
            }
            if(builder.isIconSet()){
                icon.setVisibility(VISIBLE);
                icon.setImageResource(builder.getDrawableRes());
            }
            if(builder.isLoading()){
                loading.setVisibility(VISIBLE);
            }

            if(builder.isColorized()){
                if(builder.isIconSet()){
                    // -1 is the ARGB int 0xFFFFFFFF, opaque white, used for the icon tint and the
                    // text over the custom background.
                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(-1));
                }
                root.setBackgroundColor(builder.getColor());
                text.setTextColor(-1);
            }

            // Loading messages stay for 60 000 ms regardless of the builder's duration; other
            // messages use getDuration, which defaults to 6000 ms.
            postDelayed(() -> {
                TransitionHelper.begin(this, 160);
                removeView(root);
            }, builder.isLoading() ? 60_000: builder.getDuration());
        });
    }

    public interface UpdateListener{
        void onUpdated();
    }
}
