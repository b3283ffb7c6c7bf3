/*
 * Clips a LinearLayout and its children to a rounded rectangle whose four corner radii come from
 * XML attributes or the public setters. The radii array feeds a Path. init builds that path at a
 * placeholder 1x1 size, and onSizeChanged rebuilds it at the real width and height. draw clips the
 * canvas to the path and installs an outline provider that returns the same path, so the rounding
 * applies both to drawing and to the view outline. The path reads the radii only when it is
 * rebuilt, so setter changes take shape at the next size change.
 */
package cz.rentalio.dogtrace.gps.mainui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;

public class RoundedLinearLayout extends LinearLayout {

    Path path;
    /**
     * Eight values in the order Path.addRoundRect expects: one x,y radius pair per corner, ordered
     * top-left, top-right, bottom-right, bottom-left.
     */
    float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public RoundedLinearLayout(Context context) {
        super(context);
        init();
    }

    public RoundedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAtributes(context, attrs);
        init();
    }

    public RoundedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAtributes(context, attrs);
        init();
    }

    private void init(){
        // Placeholder 1x1 bounds, so path is never null before the first layout; onSizeChanged
        // replaces it.
        RectF outerRectangle = new RectF(0, 0, 1, 1);
        path = new Path();
        path.addRoundRect(outerRectangle, radii, Path.Direction.CW);
        path.close();
    }

    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setConvexPath(path);
        }
    };


    private void initAtributes(Context context, @Nullable AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedLinearLayout);

        // Attribute indices: 0 all corners, 1 bottom left, 2 bottom right, 3 top left, 4 top right
        boolean setCustom = false;
        // -1 marks an absent attribute, so a dimension of exactly -1 counts as unset. Example: if
        // only the top-left attribute is set to 8, radii becomes {8,8,0,0,0,0,0,0}, because the
        // other corners keep their initial 0.
        float topLeft = typedArray.getDimension(3, -1);
        if(topLeft != -1){
            setCornerTopLeft(topLeft);
            setCustom = true;
        }
        float topRight =  typedArray.getDimension(4, -1);
        if(topRight != -1){
            setCornerTopRight(topRight);
            setCustom = true;
        }
        float bottomLeft =  typedArray.getDimension(1, -1);
        if(bottomLeft != -1){
            setCornerBottomLeft(bottomLeft);
            setCustom = true;
        }
        float bottomRight =  typedArray.getDimension(2, -1);
        if(bottomRight != -1){
            setCornerBottomRight(bottomRight);
            setCustom = true;
        }

        // The all-corners attribute is read only when no single corner was given, and it falls
        // back to Utils.UI.dp(5).
        if(!setCustom){
            setCorners(
                    typedArray.getDimension(0, Utils.UI.dp(5))
            );
        }

        // Returns the TypedArray to its pool; it must not be read after this.
        typedArray.recycle();
    }

    public void setCorners(float corner) {
        for (int i =0; i < radii.length; i++) {
            radii[i] = corner;
        }
    }

    public void setCornerTopLeft(float corner) {
        radii[0] = corner;
        radii[1] = corner;
    }

    public void setCornerTopRight(float corner) {
        radii[2] = corner;
        radii[3] = corner;
    }

    public void setCornerBottomLeft(float corner) {
        radii[6] = corner;
        radii[7] = corner;
    }

    public void setCornerBottomRight(float corner) {
        radii[4] = corner;
        radii[5] = corner;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Turns on anti-aliasing for every paint drawn through this canvas, which softens the
        // clipped corner edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));


        // Clipping before super.draw cuts the background and children to the rounded path; the
        // save/restore pair keeps the clip and draw filter from affecting later drawing on the
        // same canvas.
        canvas.clipPath(path);
        // The outline uses the same path; setConvexPath needs a convex shape, which a rounded
        // rectangle is.
        setOutlineProvider(viewOutlineProvider);
        setClipToOutline(true);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the path from the current radii at the view's real size.
        RectF outerRectangle = new RectF(0, 0, w, h);
        path = new Path();
        path.addRoundRect(outerRectangle, radii, Path.Direction.CW);
        path.close();
    }
}
