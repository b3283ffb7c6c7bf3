/*
 * Draws a fixed sample map scene that previews the marker settings. The scene has a hard-coded
 * track ending at the animal marker, two waypoint icons, an optional accuracy circle around the
 * animal, and the hunter's position icon with an optional accuracy circle and bearing overlay.
 * Bitmaps and hunter colours arrive through refresh(Bitmap...), while icon scale and icon mode
 * arrive through refresh(). Both overloads read track widths from Settings. Nothing is drawn until
 * the bitmaps are supplied, and the icons have zero size until refresh() has set the scale. The
 * accuracy and bearing toggles are read at draw time from the Settings snapshot taken in init.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;

public class MarkerPreview extends View {


    private Paint linePaint;
    private Paint linePaint2;
    private Paint circlePaint;
    private Paint circlePaint2;
    private Paint circlePaintOutline;
    private Paint circlePaintOutline2;
    private Bitmap waypointDrawable;
    private Bitmap waypointAppDrawable;
    private Bitmap animalDrawable;
    private Bitmap myLocationDrawable;
    private Bitmap bearingDrawable;
    /**
     * Multiplies every bitmap's dimensions. It stays 0 until refresh() runs.
     */
    private double scale;
    private Settings.Data settings;
    protected static float size = MarkerPreview.dp(4);
    /**
     * True when the icon mode setting is 1. It drops the animal marker lower in drawPoint.
     */
    private boolean simpleMode;
    private Paint basePaint;
    private double realScale;

    public MarkerPreview(Context context) {
        super(context);
        init();
    }

    public MarkerPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkerPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Sets up the paints shared by all draws. The circlePaint pair receives the hunter's colours
     * later in refresh. The circlePaint2 pair keeps the fixed blue used for the device accuracy
     * circle.
     */
    private void init() {
        settings = Settings.get();
        basePaint = new Paint();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#0277bd"));
        linePaint.setStrokeWidth(MarkerPreview.dp(2));
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        circlePaintOutline = new Paint();
        circlePaintOutline.setStyle(Paint.Style.STROKE);
        circlePaintOutline.setFlags(Paint.ANTI_ALIAS_FLAG);
        circlePaintOutline.setStrokeWidth(MarkerPreview.dp(0.7f));

        // The copy carries over the style and anti-alias flag, so only the colour needs setting.
        // It must therefore follow the setup of the paint it copies.
        circlePaint2 = new Paint(circlePaint);
        circlePaint2.setColor(Color.parseColor("#330277bd"));

        circlePaintOutline2 = new Paint(circlePaintOutline);
        circlePaintOutline2.setColor(Color.parseColor("#0277bd"));

        // Copied after linePaint is fully configured, so it inherits the colour and the round cap.
        // The doubled width is only an initial value, replaced by the bark track size in either
        // refresh.
        linePaint2 = new Paint(linePaint);
        linePaint2.setStrokeWidth(linePaint.getStrokeWidth() * 2);
        textPaint = new TextPaint();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Forces anti-aliasing on the canvas before child drawing is dispatched.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // waypointDrawable acts as the marker that the bitmaps have been supplied. refresh sets
        // all five together.
        if (waypointDrawable == null) {
            return;
        }

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // The track starts one third across and one fifth up from the bottom. For example, a
        // 300×250 view gives lastX=100 and lastY=200.
        int lastX = width / 3;
        int lastY = height - height / 5;

        // Sample track ending at the animal marker; double width segments use the bark track paint
        new LineBuilder(canvas, lastX, lastY)
                .move(8, 2)
                .move(20, -4)
                .move(40, -24)
                .move(48, -24)
                .move(30, -44)
                .move(12, -60)
                .move(40, -46)
                .doubleWidth(true)
                .move(20, -10)
                .move(10, -40)
                .doubleWidth(false)
                .move(-2, -20)
                .move(-18, -24)
                .move(-12, -54)
                .move(-22, -24)
                .move(-25, -23)
                .move(-38, -22)
                .doubleWidth(true)
                .move(-38, -19)
                .move(-29, -24)
                .move(-25, -49)
                .move(-35, -22)
                .move(-38, -42)
                .move(-18, -20)
                .doubleWidth(false)
                .move(-11, -14)
                .move(0, -39)
                .doubleWidth(true)
                .move(-5, -20)
                .move(-8, -30)
        ;

        // Both waypoints are anchored by their bottom centre. In a 300×250 view they sit at
        // (42,125) and (33,219).
        drawPoint(canvas, waypointDrawable, width / 7, height - height / 2, false);

        drawPoint(canvas, waypointAppDrawable, width / 9, height - height / 8, false);

        // Drawn before the animal marker, so the marker appears on top of the 32dp circle.
        if (settings.getMarkers().getDevice().isGpsAccuracy()) {
            drawCircleMarker(canvas, lastX, lastY, MarkerPreview.dp(32));
        }

        drawPoint(canvas, animalDrawable, lastX, lastY, this.simpleMode);

        // For a 300×250 view the hunter sits at (214,156), about 71% across and 62% down.
        int x = (int) ((width) / 1.4F);
        int y = (int) ((height) / 1.6F);
        if (settings.getMarkers().getHunter().isGpsAccuracy()) {
            // The circle is drawn first so the icon sits over it. The bearing bitmap is then
            // centred on the same point, over the icon.
            drawCircle(canvas, x, y, MarkerPreview.dp(24));
        }
        drawCentered(canvas, myLocationDrawable, x, y);
        if (settings.getMarkers().getHunter().isDirectionIndicator()) {
            drawCentered(canvas, bearingDrawable, x, y);
        }


    }

    /**
     * Draws the bitmap scaled, with its bottom centre at (x, y + reduction). reduction is 1px
     * normally, or dp(68)·scale in simple mode, which pushes the marker down. For example, with
     * scale 0.5 a 100×120 bitmap gets halfWidth 25 and height 60, giving the rect (x-25, y-59,
     * x+25, y+1). At density 2, simple mode instead moves the bottom to y+68.
     */
    private void drawPoint(Canvas canvas, Bitmap markerBitmap, int x, int y, boolean showHeight) {
        double reduction = showHeight ? MarkerPreview.dp(68) * scale : 1;
        int halfWidth = (int) (scale * ((int) (markerBitmap.getWidth() / 2)));
        int bitmapHeight = (int) (scale * markerBitmap.getHeight());
        canvas.drawBitmap(
                markerBitmap,
                null,
                new Rect(
                        x - halfWidth,
                        (int) (y + reduction - bitmapHeight),
                        x + halfWidth,
                        (int) (y + reduction)
                ),
                basePaint
        );
    }


    /**
     * The half sizes are truncated before and after scaling, so odd dimensions can shrink the
     * drawn rect by a pixel.
     */
    private void drawCentered(Canvas canvas, Bitmap bitmap, int cx, int cy) {
        int halfWidth = (int) (scale * ((int) (bitmap.getWidth() / 2)));
        int halfHeight = (int) (scale * ((int) (bitmap.getHeight() / 2)));
        canvas.drawBitmap(bitmap, null, new Rect(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight), basePaint);
    }


    /**
     * Fill and outline share one radius. Their colours are the hunter's, set in
     * refresh(Bitmap...).
     */
    private void drawCircle(Canvas canvas, int x, int y, int size) {
        canvas.drawCircle(x, y, size, circlePaint);
        canvas.drawCircle(x, y, size, circlePaintOutline);
    }

    private void drawCircleMarker(Canvas canvas, int x, int y, int size) {
        canvas.drawCircle(x, y, size, circlePaint2);
        canvas.drawCircle(x, y, size, circlePaintOutline2);
    }

    /**
     * Uses the system display metrics and truncates the result. At density 2.625, dp(4) is 10 and
     * dp(0.7) is 1.
     */
    protected static int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, Resources.getSystem().getDisplayMetrics());
    }

    private boolean refreshingDisabled;
    private HunterSettings hunter;

    /**
     * Ignored while refreshing is disabled. It stores the bitmaps, updates both track widths, and
     * colours the hunter circle from the DevicesManager hunter, using a translucent fill and a
     * solid outline. It leaves the scale and icon mode alone, so refresh() is still needed for
     * those.
     */
    public void refresh(Bitmap waypointDrawable, Bitmap animalDrawable, Bitmap myLocationDrawable, Bitmap bearingDrawable, Bitmap waypointAppDrawable) {
        if (refreshingDisabled) {
            return;
        }
        this.waypointDrawable = waypointDrawable;
        this.waypointAppDrawable = waypointAppDrawable;
        this.animalDrawable = animalDrawable;
        this.myLocationDrawable = myLocationDrawable;
        this.bearingDrawable = bearingDrawable;

        this.linePaint.setStrokeWidth(MarkerPreview.dp(Settings.get().getMarkers().getTracksSize()));
        this.linePaint2.setStrokeWidth(MarkerPreview.dp(Settings.get().getMarkers().getBarkTracksSize()));

        hunter = DevicesManager.instance(getContext()).getHunter();

        circlePaint.setColor(hunter.getAlphaColor(20));
        circlePaintOutline.setColor(hunter.getColor());


        invalidate();
    }

    public void refresh() {
        // Maps the indicator size setting to a scale. A setting of 100 gives (0.5+1)/3 = 0.5, and
        // a setting of 0 gives about 0.167.
        this.scale = (0.5f + (Settings.get().getMarkers().getIndicatorsSize() / 100f)) / 3;
        this.simpleMode = Settings.get().getMarkers().getIconMode() == 1;
        this.linePaint.setStrokeWidth(MarkerPreview.dp(Settings.get().getMarkers().getTracksSize()));
        this.linePaint2.setStrokeWidth(MarkerPreview.dp(Settings.get().getMarkers().getBarkTracksSize()));
        invalidate();
    }

    public TextPaint textPaint;

    /**
     * This blocks only the bitmap overload of refresh, not refresh().
     */
    public void disableRefreshing() {
        this.refreshingDisabled = true;
    }

    public void enableRefreshing() {
        this.refreshingDisabled = false;
    }

    public boolean isDisabledRefeshing() {
        return this.refreshingDisabled;
    }

    /**
     * Draws a polyline from relative steps. Each move draws a segment from the current point and
     * then advances to its end. doubleWidth switches the following segments to the bark track
     * paint until it is turned off.
     */
    private class LineBuilder {
        private final Canvas canvas;
        private int x;
        private int y;
        private boolean doubleWidth;

        LineBuilder(Canvas canvas, int x, int y) {
            this.canvas = canvas;
            this.x = x;
            this.y = y;
        }

        LineBuilder move(int dX, int dY) {
            // Offsets are raw pixels, not dp, so the track shape does not scale with screen
            // density.
            canvas.drawLine(x, y, x + dX, y + dY, doubleWidth ? MarkerPreview.this.linePaint2 : MarkerPreview.this.linePaint);
            x += dX;
            y += dY;
            return this;
        }

        LineBuilder doubleWidth(boolean doubleWidth) {
            this.doubleWidth = doubleWidth;
            return this;
        }


    }
}
