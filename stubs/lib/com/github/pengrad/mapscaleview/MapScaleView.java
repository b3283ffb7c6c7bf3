/*
 * Replacement for com.github.pengrad.mapscaleview.MapScaleView (no Maven registry serves it). Written from the
 * app's calls: a view from the layout that is given the map's zoom (web-map convention: 256 dp tiles) and the
 * latitude through update(), and draws a scale bar of a round length, metric above and imperial below.
 */
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapScaleView extends View {

    /** Metres per dp at zoom 0 on the equator. */
    private static final double METERS_PER_DP_ZOOM_0 = 156543.03392;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private double metersPerPx = -1;

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void update(float zoom, double latitude) {
        metersPerPx = METERS_PER_DP_ZOOM_0 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom) / density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (metersPerPx <= 0) return;
        float middle = getHeight() / 2f;
        drawScale(canvas, 1, "m", 1000, "km", middle, middle - 3 * density);
        drawScale(canvas, 0.3048, "ft", 1609.344, "mi", middle, middle + 3 * density - paint.ascent());
    }

    /**
     * Draws the longest length of 1, 2 or 5 times a power of ten (in the small unit, or in the big one once it
     * fits) that fits the view's width, as a line from the left edge with its label at textY.
     */
    private void drawScale(Canvas canvas, double small, String smallName, double big, String bigName,
                           float lineY, float textY) {
        double maxMeters = metersPerPx * getWidth();
        double unit = maxMeters >= big ? big : small;
        double max = maxMeters / unit;
        double length = Math.pow(10, Math.floor(Math.log10(max)));
        if (length * 5 <= max) length *= 5;
        else if (length * 2 <= max) length *= 2;
        float px = (float) (length * unit / metersPerPx);
        canvas.drawLine(0, lineY, px, lineY, paint);
        String value = length >= 1 ? String.valueOf((long) length) : String.valueOf(length);
        canvas.drawText(value + " " + (unit == big ? bigName : smallName), 0, textY, paint);
    }
}
