/*
 * Stand-in for VTM's GL host org.oscim.android.MapView (vtm-android), a GLSurfaceView that loads native code and
 * draws with OpenGL, neither of which runs on a JVM. Same class name, so it shadows the vtm-android class (the
 * app's classes come first on the class path). A plain View that owns a real org.oscim.map.Map: each frame runs
 * the map model's part on the main looper (animations, viewport, map events, and so the layers' tile loading,
 * markers and vector work) without OpenGL; touches go to the map's gestures and input as on a device; onDraw
 * paints the markers of the map's ItemizedLayers and the location layer's symbol (the hunter) at their screen
 * positions in place of the GL renderer.
 */
package org.oscim.android;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.android.input.AndroidMotionEvent;
import org.oscim.android.input.GestureHandler;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.DateTime;
import org.oscim.backend.DateTimeAdapter;
import org.oscim.core.Point;
import org.oscim.core.PointF;
import org.oscim.core.Tile;
import org.oscim.layers.Layer;
import org.oscim.layers.LocationTextureLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;
import org.oscim.renderer.LocationCallback;
import org.oscim.renderer.LocationTextureRenderer;
import org.oscim.renderer.MapRenderer;
import org.oscim.utils.Parameters;

import java.lang.reflect.Field;

public class MapView extends View {

    /** Frames are paced like a display's refresh, as the GL host renders on vsync. */
    private static final long FRAME_MS = 16;

    private final HostMap map;
    private final GestureDetector gestureDetector;
    private final AndroidMotionEvent motionEvent = new AndroidMotionEvent();
    private final Point screenPoint = new Point();

    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setClickable(true);

        // the backends the vtm classes use
        AndroidGraphics.init();
        AndroidAssets.init(context);
        DateTimeAdapter.init(new DateTime());
        CanvasAdapter.dpi = (int) (getResources().getDisplayMetrics().density * CanvasAdapter.DEFAULT_DPI);
        if (!Parameters.CUSTOM_TILE_SIZE) Tile.SIZE = Tile.calculateTileSize();

        map = new HostMap();
        map.clearMap();
        map.updateMap(false);

        if (Parameters.MAP_EVENT_LAYER2) {
            gestureDetector = null;
        } else {
            GestureHandler gestureHandler = new GestureHandler(map);
            gestureDetector = new GestureDetector(context, gestureHandler);
            gestureDetector.setOnDoubleTapListener(gestureHandler);
        }
    }

    public Map map() {
        return map;
    }

    public void onPause() {
        map.setPaused(true);
    }

    public void onResume() {
        map.setPaused(false);
        map.updateMap(true);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) return true;
        map.input.fire(null, motionEvent.wrap(event));
        motionEvent.recycle();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) map.viewport().setViewSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Layer layer : map.layers()) {
            if (layer instanceof LocationTextureLayer && layer.isEnabled()) {
                drawLocation(canvas, ((LocationTextureLayer) layer).locationRenderer);
            }
            if (!(layer instanceof ItemizedLayer) || !layer.isEnabled()) continue;
            for (MarkerInterface item : ((ItemizedLayer) layer).getItemList()) {
                MarkerSymbol symbol = item.getMarker();
                if (symbol == null || !symbol.isBitmap()) continue;
                android.graphics.Bitmap bitmap = AndroidGraphics.getBitmap(symbol.getBitmap());
                PointF hotspot = symbol.getHotspot();
                map.viewport().toScreenPoint(item.getPoint(), false, screenPoint);
                canvas.drawBitmap(bitmap, (float) screenPoint.x - hotspot.x * bitmap.getWidth(),
                        (float) screenPoint.y - hotspot.y * bitmap.getHeight(), null);
            }
        }
    }

    /**
     * The location layer's symbol as its GL renderer draws it: the arrow turned by the callback's rotation when
     * the callback has one, else the marker, centred on the position set last. The renderer keeps these to itself.
     */
    private void drawLocation(Canvas canvas, LocationTextureRenderer renderer) {
        try {
            Point location = (Point) rendererField("mLocation").get(renderer);
            LocationCallback callback = (LocationCallback) rendererField("mCallback").get(renderer);
            boolean turned = callback != null && callback.hasRotation();
            org.oscim.backend.canvas.Bitmap symbol =
                    (org.oscim.backend.canvas.Bitmap) rendererField(turned ? "mBitmapArrow" : "mBitmapMarker").get(renderer);
            if (symbol == null || (location.x == 0 && location.y == 0)) return;
            android.graphics.Bitmap bitmap = AndroidGraphics.getBitmap(symbol);
            map.viewport().toScreenPoint(location.x, location.y, false, screenPoint);
            canvas.save();
            canvas.translate((float) screenPoint.x, (float) screenPoint.y);
            if (turned) canvas.rotate(callback.getRotation() + map.getMapPosition().bearing);
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
            canvas.restore();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field rendererField(String name) throws NoSuchFieldException {
        Field field = LocationTextureRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The host side of the map: a requested update queues one frame on the main looper, due after a display
     * refresh; the frame sets the frame time, prepares the model (Map.prepareFrame) and redraws the view. Updates
     * asked for while a frame is queued join it; those asked for during a frame (a running animation) queue the
     * next one. Paused, updates are dropped. VTM's animator counts real time, so a test lets time pass while it
     * idles the looper (e.g. sleeps between ShadowLooper.idleFor steps).
     */
    private class HostMap extends Map {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean paused;
        private boolean frameQueued;
        private final Runnable frame = () -> {
            synchronized (this) {
                frameQueued = false;
            }
            // the frame's time, which the GL renderer sets and the animator reads
            MapRenderer.frametime = System.currentTimeMillis();
            prepareFrame();
            invalidate();
        };

        synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public int getWidth() {
            return MapView.this.getWidth();
        }

        @Override
        public int getHeight() {
            return MapView.this.getHeight();
        }

        @Override
        public int getScreenWidth() {
            return getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getScreenHeight() {
            return getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public void updateMap() {
            updateMap(true);
        }

        @Override
        public synchronized void updateMap(boolean redraw) {
            if (paused || frameQueued) return;
            frameQueued = true;
            handler.postDelayed(frame, FRAME_MS);
        }

        @Override
        public void render() {
            updateMap(false);
        }

        @Override
        public boolean post(Runnable runnable) {
            return handler.post(runnable);
        }

        @Override
        public boolean postDelayed(Runnable runnable, long delay) {
            return handler.postDelayed(runnable, delay);
        }

        @Override
        public void beginFrame() {
        }

        @Override
        public void doneFrame(boolean animate) {
        }
    }
}
