/*
 * Draws the map marker bitmaps: the own-position dot with an optional compass wedge, the rotated
 * bearing arrow, waypoint pins, and collar markers with name, distance and speed rows. It also has
 * helpers that turn drawables and views into bitmaps. Every size goes through dp(), which
 * multiplies the platform dp conversion by customScale, so reload() has to run before any drawing;
 * the constructor calls it first, and it has to run again after the marker size setting or
 * setScalingEnabled changes. Paints and drawables are fields that each generate call reconfigures
 * and reuses, so colour filters, alpha and alignment set by one call stay on them until a later
 * call overrides them. Markers put the pin at the bottom of the bitmap and grow the info panel
 * upward from a fixed bottom edge.
 */
package cz.rentalio.dogtrace.gps.mainui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.MarkersSettings;
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;
import cz.rentalio.dogtrace.gps.settings.model.enums.Hunting;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageManager {

    /**
     * Read once, when the class loads; when true, each generator outlines the whole bitmap in red
     * so its bounds are visible on the map.
     */
    private static final boolean DEBUG = Settings.get().getDebug().isMarkersBackground();
    private Context context;
    private HunterSettings hunter;

    private Paint debugPaint;
    private Paint basePaint;
    private Paint whitePaint;
    private Paint textPaint;
    private Paint textPaintTitle;
    private Paint leftPaint;
    private Paint rightPaint;
    private Paint textAPaint;

    /**
     * Shared drawable instances: each marker call sets their bounds, colour filter and alpha again
     * before drawing, so no state from a previous marker survives into the next one.
     */
    private final Drawable drawablePoint;
    private final Drawable drawablePerson;
    private final Drawable drawableBird;
    private final Drawable drawableDogRunning;
    private final Drawable drawableDogStopped;
    private final Drawable drawableDogBoar;
    private final Drawable drawableDogWalk;
    private final Drawable drawableSignal1;
    private final Drawable drawableSignal2;
    private final Drawable drawableSignal3;
    private final Drawable drawableSignal4;
    private final Drawable drawableMarkerDefault;
    private final Drawable drawableMarkerPoint;
    private final Drawable squareBackground;

    /**
     * Holds the icon of the last waypoint drawn; it is replaced on every generateWaypoint call.
     */
    private Drawable drawableCache;
    private Drawable drawableMarker;

    private boolean scalingEnabled = true;

    private final DistanceCalculator distanceCalculator;

    /**
     * Factor applied to every dp() size; set only by reload(), so it stays zero (and every size
     * stays zero) until reload() has run.
     */
    private float customScale;
    /**
     * Row visibility for waypoint info panels (name and distance), read once at construction; it
     * is separate from the WaypointSettings parameter of generateWaypoint, which describes the
     * waypoint itself.
     */
    private final MarkersSettings.PointInfoVisiblity waypointSettings;

    /**
     * Parallel lists reused by generateAnimalIcon: entry i of enabledInfoValues is the text for
     * key i of enabledInfo, and both are cleared at the start of each status panel.
     */
    ArrayList<String> enabledInfo;
    ArrayList<String> enabledInfoValues;

    public ImageManager(Context context) {
        this.context = context;

        // Runs before the drawables are loaded so that customScale, the paints and the hunter are
        // ready before anything calls dp().
        reload();

        drawablePoint = ContextCompat.getDrawable(context, R.drawable.ic_point);

        drawablePerson = ContextCompat.getDrawable(context, R.drawable.ic_person);
        drawableBird = ContextCompat.getDrawable(context, R.drawable.ic_bird);
        drawableDogRunning = ContextCompat.getDrawable(context, R.drawable.ic_dog2_running);
        drawableDogStopped = ContextCompat.getDrawable(context, R.drawable.ic_dog2_stopped);
        drawableDogBoar = ContextCompat.getDrawable(context, R.drawable.ic_dog2_boar);
        drawableDogWalk = ContextCompat.getDrawable(context, R.drawable.ic_dog2_walking);
        drawableSignal1 = ContextCompat.getDrawable(context, R.drawable.ic_signal_1);
        drawableSignal2 = ContextCompat.getDrawable(context, R.drawable.ic_signal_2);
        drawableSignal3 = ContextCompat.getDrawable(context, R.drawable.ic_signal_3);
        drawableSignal4 = ContextCompat.getDrawable(context, R.drawable.ic_signal_4);

        drawableMarkerDefault = context.getResources().getDrawable(R.drawable.ic_marker_3);
        drawableMarkerPoint = context.getResources().getDrawable(R.drawable.ic_point_bg);
        squareBackground = context.getResources().getDrawable(R.drawable.ic_square);

        drawableMarker = drawableMarkerDefault;

        distanceCalculator = new DistanceCalculator(context);

        waypointSettings = Settings.get().getMarkers().getWaypoint();

        enabledInfo = new ArrayList<>();
        enabledInfoValues = new ArrayList<>();
    }

    /**
     * Converts a layout value to pixels and then scales it by customScale, truncating to int; for
     * example, with customScale 0.25 and a platform conversion of 1000 for 400, dp(400) gives 250.
     */
    private int dp(int dp) {
        return (int) (Utils.UI.dp(dp) *  customScale);
    }

    /**
     * Returns the own-position dot, drawn in the hunter colour; indicatorAngleSize 0..3 narrows
     * the compass wedge from 80 to 20 degrees, and any other value keeps 80. On the main screen
     * the bitmap is only dp(250) tall and the dot sits at 80% of that height, otherwise the bitmap
     * is square with the dot centred.
     */
    public Bitmap generateMyLocationIcon(int indicatorAngleSize, boolean withBearingCompass, boolean mainScreen) {
        int height = 250;
        // The wedge is drawn only when the caller asks for it, the compass indicator setting is on
        // and track playback is not running; otherwise the plain dot below is returned.
        if (withBearingCompass && Settings.get().getMarkers().getHunter().isCompassIndicator() && !TrackPlayer.Companion.isServiceRunning()) {
            Bitmap bitmap = Bitmap.createBitmap(dp(400), dp(!mainScreen ? 400 : height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (DEBUG)
                canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), debugPaint);
            Paint newPaint = new Paint();
            newPaint.setTextAlign(Paint.Align.CENTER);
            newPaint.setColor(hunter.getColor());
            // Alpha is set after setColor because setColor also replaces alpha; reversing the
            // order would make the filled wedge opaque.
            newPaint.setAlpha(50);
            Paint newPaint2 = new Paint();
            newPaint2.setTextAlign(Paint.Align.CENTER);
            newPaint2.setColor(hunter.getColor());
            newPaint2.setStyle(Paint.Style.STROKE);
            newPaint2.setStrokeWidth(dp(3));
            Paint newPaintBig = new Paint();
            newPaintBig.setTextAlign(Paint.Align.CENTER);
            newPaintBig.setColor(hunter.getColor());

            int indicatorSize = 80;
            switch (indicatorAngleSize) {
                case 0:
                    indicatorSize = 80;
                    break;
                case 1:
                    indicatorSize = 60;
                    break;
                case 2:
                    indicatorSize = 40;
                    break;
                case 3:
                    indicatorSize = 20;
                    break;
            }


            RectF rectF = new RectF();
            RectF rectF2 = new RectF();
            // The oval is centred at dp(200),dp(200) with radius dp(300), so the wedge's tip lies
            // on the dot: in the square case the dot is at width/2, and on the main screen
            // 250/10*8 gives the same 200.
            rectF.set(dp(-100), dp(-100), dp(500), dp(500));
            rectF2.set(dp(-100), dp(-100), dp(500), dp(500));
            // Canvas angles run clockwise from 3 o'clock, so 270 points straight up; for
            // indicatorSize 60 the sweep starts at 240 and ends at 300, centred on up. The
            // translucent fill is drawn first and the stroked outline over it.
            canvas.drawArc(rectF, 270 - indicatorSize / 2, indicatorSize, true, newPaint);
            canvas.drawArc(rectF2, 270 - indicatorSize / 2, indicatorSize, true, newPaint2);
            canvas.drawCircle(canvas.getWidth() / 2, mainScreen ? (canvas.getHeight() / 10) * 8 : canvas.getWidth() / 2, dp(30), newPaintBig);
            return bitmap;
        }

        // Fallback without a wedge: same bitmap size and dot position, so switching the compass on
        // or off does not move the marker's anchor.
        Bitmap bitmap = Bitmap.createBitmap(dp(400), dp(!mainScreen ? 400 : height), Bitmap.Config.ARGB_8888);
        Paint newPaint = new Paint();
        newPaint.setTextAlign(Paint.Align.CENTER);
        newPaint.setColor(hunter.getColor());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(canvas.getWidth() / 2, mainScreen ? (canvas.getHeight() / 10) * 8 : canvas.getWidth() / 2, dp(30), newPaint);
        return bitmap;
    }

    /**
     * @return Bearing arrow bitmap for bearing 0, empty when the direction indicator is disabled
     */
    @Deprecated
    public Bitmap generateMyLocationIconGPSBearingPreview() {
        Bitmap bitmap = Bitmap.createBitmap(dp(100), dp(200), Bitmap.Config.ARGB_8888);
        // When the direction indicator is off, an empty bitmap of the normal size is still
        // returned, so callers can always use the result.
        if (!Settings.get().getMarkers().getHunter().isDirectionIndicator()) return bitmap;
        Canvas canvas = new Canvas(bitmap);
        if (DEBUG) canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), debugPaint);
        Paint bearingPaint = new Paint();
        bearingPaint.setColorFilter(new PorterDuffColorFilter(hunter.getColor(), PorterDuff.Mode.SRC_IN));
        Bitmap arrowImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.gps_bearing);
        canvas.drawBitmap(arrowImage, null, new RectF(dp(18), dp(0), dp(64) + dp(18), dp(64) + dp(0)), bearingPaint);
        return bitmap;
    }

    /*
     * Generate bearing arrow bitmap rotated by the given value
     */
    public Bitmap generateMyLocationIconGPSBearing(Float bearing) {
        // The bitmap is square with the rotation pivot at its centre, so the arrow swings around
        // the marker position without changing the bitmap bounds.
        Bitmap bitmap = Bitmap.createBitmap(dp(200), dp(200), Bitmap.Config.ARGB_8888);
        // With the direction indicator setting off, the transparent bitmap is returned unrotated
        // and without the arrow.
        if (!Settings.get().getMarkers().getHunter().isDirectionIndicator()) return bitmap;
        Canvas canvas = new Canvas(bitmap);
        if (DEBUG) canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), debugPaint);
        Paint bearingPaint = new Paint();
        // SRC_IN keeps the arrow's own alpha shape and replaces its colour with the hunter colour.
        bearingPaint.setColorFilter(new PorterDuffColorFilter(hunter.getColor(), PorterDuff.Mode.SRC_IN));
        Bitmap arrowImage = BitmapFactory.decodeResource(context.getResources(), R.mipmap.gps_bearing);
        // The canvas is rotated before drawing, so the arrow is drawn as if pointing up and ends
        // up at the given bearing in degrees clockwise.
        canvas.rotate(bearing, dp(100), dp(100));
        // The 64-wide arrow spans x 68..132, centred on 100, and y 0..64, so it sits above the
        // pivot and points away from it.
        canvas.drawBitmap(arrowImage, null, new RectF(dp(68), dp(0), dp(64) + dp(68), dp(64) + dp(0)), bearingPaint);
        return bitmap;
    }

    /**
     * Get generated icon by static resource
     *
     * @param context The context
     * @param id      Resource
     * @return Generated bitmap
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        // Below API 21 the drawable is wrapped and mutated before drawing; newer versions draw the
        // drawable returned by ContextCompat as is.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        // Uses the drawable's intrinsic size without customScale; Bitmap.createBitmap rejects a
        // width or height of zero or less, so the resource must have a positive intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Generate icon by waypoint
     */
    public Bitmap generateWaypoint(WaypointSettings waypointSettings, Boolean name) {
        // Bitmap layout from the top: info panel in y 51..237, then the pin in y 240..400 with the
        // icon inside it at y 258..364.
        Bitmap bitmap = Bitmap.createBitmap(dp(200), dp(400), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (DEBUG) canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), debugPaint);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(44));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setColor(Color.WHITE);
        // Text alignment depends on the name: a long name is left-aligned from dp(10) so it runs
        // to the right, and a short one is centred at dp(100).
        textPaintTitle.setTextAlign(isNameLong(waypointSettings.getName()) ? Paint.Align.LEFT : Paint.Align.CENTER);
        textPaintTitle.setTextSize(dp(50));
        textPaintTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaintTitle.setColor(Color.WHITE);

        // Tints the shared pin drawable with the waypoint colour; SRC_ATOP keeps the pin's shape.
        drawableMarkerPoint.setColorFilter(waypointSettings.getColor(), PorterDuff.Mode.SRC_ATOP);
        drawableMarkerPoint.setBounds(dp(30), dp(240), dp(170), dp(400));
        drawableMarkerPoint.draw(canvas);

        drawableCache = ContextCompat.getDrawable(context, waypointSettings.getIcon());
        drawableCache.setBounds(dp(47), dp(258), dp(153), dp(364));
        drawableCache.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        drawableCache.draw(canvas);
        // Alpha is reset to opaque so a caller that reuses drawableCache does not inherit a
        // lowered alpha.
        drawableCache.setAlpha(255);

        //Info panel above the icon
        if (!name) return bitmap;

        ArrayList<String> waypointInfo = new ArrayList<>();
        ArrayList<String> waypointInfoValue = new ArrayList<>();

        // The field this.waypointSettings (the visibility settings) decides which rows appear,
        // while the parameter of the same name supplies the values.
        if (this.waypointSettings.isName()) {
            waypointInfo.add("name");
            waypointInfoValue.add(waypointSettings.getName());
        }
        if (this.waypointSettings.isDistance()) {
            waypointInfo.add("distance");
            waypointInfoValue.add(distanceCalculator.getWaypointDistanceString(waypointSettings.getLatLng()));
        }
        if (waypointInfo.size() != 0) {
            basePaint.setColor(waypointSettings.getColor());
            basePaint.setAlpha(200);
            // The panel's bottom edge is fixed at dp(237), just above the pin, and its top moves
            // up 50 per row: two rows give a top of 89+50-38 = 101, and one row gives 151.
            if (Build.VERSION.SDK_INT >= 21)
                canvas.drawRoundRect(dp(0), dp(89 + (3 - waypointInfo.size()) * 50 - 38), dp(200), dp(237), dp(12), dp(12), basePaint);
            else
                canvas.drawRect(dp(0), dp(89 + (3 - waypointInfo.size()) * 50 - 38), dp(200), dp(237), basePaint);
        }

        leftPaint.setTextSize(dp(42));
        leftPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        leftPaint.setColor(Color.WHITE);
        leftPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint.setTextSize(dp(28));
        rightPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        rightPaint.setColor(Color.WHITE);
        rightPaint.setTextAlign(Paint.Align.LEFT);

        for (String txt : waypointInfo) {
            int index = waypointInfo.indexOf(txt);
            String textValue = waypointInfoValue.get(index);
            if (textValue == null) textValue = "null";
            // Row baselines count down from a fixed last row: with two rows the baselines are 162
            // and 212, and with one row it is 212, so the last row is always at 212. Each key is
            // added at most once, so indexOf equals the loop position.
            float y = dp(123 + (3 - waypointInfo.size()) * 50 + (index * 50) - 11);
            switch (txt) {
                case "name":
                    float x = dp(isNameLong(waypointSettings.getName()) ? 10 : 100);
                    canvas.drawText(textValue, x, y, textPaintTitle);
                    break;
                case "speed":
                case "distance":
                    // A value such as "1.2 km" splits into number "1.2" and unit "km"; a value
                    // with no space gets an empty unit so that index 1 always exists.
                    ArrayList<String> info = new ArrayList<>(Arrays.asList(textValue.split(" ")));
                    if (info.size() == 1) {
                        info.add("");
                    }
                    info.set(1, String.format(" %s", info.get(1)));  // leading space before the unit
                    float l = leftPaint.measureText(info.get(0));
                    float r = rightPaint.measureText(info.get(1));
                    // The number is right-aligned and the unit left-aligned at the same x, so they
                    // meet at that point, and calcCenter picks the x that centres the pair.
                    canvas.drawText(info.get(0), calcCenter(l, r), y, leftPaint);
                    canvas.drawText(info.get(1), calcCenter(l, r), y, rightPaint);
                    break;
                default:
                    break;
            }
        }

        return bitmap;
    }

    /**
     * Generate icon by collar (dog, hunter, bird or waypoint)
     */
    public Bitmap generateAnimalIcon(final Collar collar, float gpsBearing, int chainsNumber, boolean status, boolean images, boolean devicesNumber) {

        // Barking collars get a 300-wide bitmap to make room for the signal icon to the right of
        // the pin, and "template" collars get double height. getStatus() must be non-null here.
        Bitmap bitmap = Bitmap.createBitmap(dp(collar.getBarking().isNoBarking() ? 200 : 300),
                dp(!collar.getStatus().equals("template") ? 420 : 840), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        if (DEBUG) canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), debugPaint);

        basePaint.setColor(collar.getColor());

        textPaintTitle.setTextAlign(isNameLong(collar.getName(context)) ? Paint.Align.LEFT : Paint.Align.CENTER);

        // Simple icon mode applies only to dogs, hunters and birds; waypoints always use the pin.
        boolean iconMode = (Settings.get().getMarkers().getIconMode() == 1 &&
                (collar.getType().equals("dog") || collar.getType().equals("hunter") || collar.getType().equals("bird")));

        //Marker icon
        if (images) {
            if (iconMode) {
                // The boar icon needs all three of: a dog, boar hunting on globally or through the
                // device's boar alert, and the collar reporting boar hunting.
                if (collar.getType().equals("dog") && (Settings.get().getHunting().equals(Hunting.BOAR_HUNTING) ||
                        Settings.get().getDeviceSettings(context, collar.getDeviceId()).getAlerts().getBoarHunting().isEnabled(collar.getDeviceId())) &&
                        collar.isBoarHunting()) {
                    drawSimpleIcon(canvas, R.drawable.ic_dog_board_simple, dp(100), dp(330), dp(42), basePaint, collar.isDataOld(context));
                } else if (collar.getType().equals("hunter")) {
                    drawSimpleIcon(canvas, R.drawable.ic_hunter_simple, dp(100), dp(330), dp(42), basePaint, collar.isDataOld(context));
                } else {
                    if (collar.isMoving() && collar.getBearing() != null) {
                        // The running icon is rotated by the collar bearing minus gpsBearing, e.g.
                        // 90 - 30 = 60 degrees; a moving dog without a bearing falls back to the
                        // stopped icon.
                        drawSimpleIconRotating(canvas, R.drawable.ic_dog_running_simple, dp(100), dp(330), dp(42), basePaint, (float) (collar.getBearing() - gpsBearing), collar.isDataOld(context));
                    } else {
                        drawSimpleIcon(canvas, R.drawable.ic_dog_stopped_simple, dp(100), dp(330), dp(42), basePaint, collar.isDataOld(context));
                    }
                }
            } else {
                Drawable icon = null;
                if (collar.getType() != null && collar.getStatus() != null) {
                    switch (collar.getType()) {
                        case "waypoint":
                        case "app_waypoint":
                            icon = drawablePoint;
                            break;
                        case "dog":
                            Hunting hunting = Settings.get().getHunting();
                            // An enabled boar alert on the device overrides the global hunting
                            // mode for this dog only.
                            if (Settings.get().getDeviceSettings(context, collar.getDeviceId()).getAlerts().getBoarHunting().isEnabled(collar.getDeviceId()))
                                hunting = Hunting.BOAR_HUNTING;
                            switch (hunting) {
                                case BOAR_HUNTING:
                                    icon = collar.isBoarHunting() ? drawableDogBoar : (collar.getStatus().equals("stopped") ? drawableDogStopped : drawableDogRunning);
                                    break;
                                case BIRD_HUNTING:
                                    icon = collar.getStatus().equals("stopped") ? drawableDogWalk : drawableDogRunning;
                                    break;
                                default:
                                    icon = collar.getStatus().equals("stopped") ? drawableDogStopped : drawableDogRunning;
                                    break;
                            }
                            break;
                        case "hunter":
                            icon = drawablePerson;
                            break;
                        case "bird":
                            icon = drawableBird;
                            break;
                        default:
                            icon = drawableDogStopped;
                            break;
                    }
                } else {
                    icon = drawableDogStopped;
                }

                // The pin is the shared default marker drawable, tinted with the collar colour on
                // every call.
                drawableMarkerDefault.setColorFilter(collar.getColor(), PorterDuff.Mode.SRC_ATOP);

                // App waypoints get a narrower, shorter pin (x 30..170, y 200..400) than other
                // collars, which fill x 0..200, y 200..420.
                if ("app_waypoint".equals(collar.getType())) {
                    drawableMarkerDefault.setBounds(dp(30), dp(200), dp(170), dp(400));
                } else {
                    drawableMarkerDefault.setBounds(dp(0), dp(200), dp(200), dp(420));
                }

                drawableMarkerDefault.draw(canvas);

                switch (collar.getType() != null ? collar.getType() : "") {
                    case "app_waypoint":
                        icon.setBounds(dp(65), dp(235), dp(135), dp(305));
                        break;
                    case "waypoint":
                        icon.setBounds(dp(55), dp(225), dp(145), dp(315));
                        break;
                    case "hunter":
                        icon.setBounds(dp(45), dp(220), dp(155), dp(330));
                        break;
                    default:
                        icon.setBounds(dp(26), dp(201), dp(174), dp(349));
                        break;
                }

                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // Old data is shown by drawing the white icon at alpha 100 instead of 255.
                icon.setAlpha(collar.isDataOld(context) ? 100 : 255);
                icon.draw(canvas);
                // Restores full alpha because these drawables are shared by every marker and would
                // otherwise stay faded.
                icon.setAlpha(255);

                if (!collar.getBarking().isNoBarking()) {
                    Drawable signalIcon;
                    switch (collar.getBarking()) {
                        case BARKING_1:
                            signalIcon = drawableSignal1;
                            break;
                        case BARKING_2:
                            signalIcon = drawableSignal2;
                            break;
                        case BARKING_3:
                            signalIcon = drawableSignal3;
                            break;
                        default:
                            signalIcon = drawableSignal4;
                            break;
                    }
                    signalIcon.setColorFilter(collar.getColor(), PorterDuff.Mode.SRC_ATOP);
                    // Placed right of the 200-wide pin, within the extra width the bitmap gets for
                    // barking collars.
                    signalIcon.setBounds(dp(200), dp(186), dp(320), dp(390));
                    signalIcon.draw(canvas);
                }
            }
        }

        //Info panel: name, distance and speed
        if (status) {
            // Cleared first so that rows from the previous marker are never drawn.
            enabledInfo.clear();
            enabledInfoValues.clear();

            MarkersSettings.PointInfoVisiblity waypointInfoVisibility;
            // Waypoint types can show at most name and distance; every other type uses the device
            // visibility settings and can also show speed, giving at most three rows.
            switch (collar.getType()) {
                case "waypoint":
                case "app_waypoint":
                    waypointInfoVisibility = Settings.get().getMarkers().getWaypoint();
                    if (waypointInfoVisibility.isName()) {
                        enabledInfo.add("name");
                        enabledInfoValues.add(collar.getName(context));
                    }
                    if (waypointInfoVisibility.isDistance()) {
                        enabledInfo.add("distance");
                        enabledInfoValues.add(distanceCalculator.getDistanceString(collar.getLatitude(),
                                collar.getLongitude()));
                    }
                    break;
                default:
                    waypointInfoVisibility = Settings.get().getMarkers().getDevice();
                    if (waypointInfoVisibility.isName()) {
                        enabledInfo.add("name");
                        enabledInfoValues.add(collar.getName(context));
                    }
                    if (waypointInfoVisibility.isDistance()) {
                        enabledInfo.add("distance");
                        enabledInfoValues.add(distanceCalculator.getDistanceString(collar.getLatitude(),
                                collar.getLongitude()));
                    }
                    if (waypointInfoVisibility.isSpeed()) {
                        enabledInfo.add("speed");
                        enabledInfoValues.add(distanceCalculator.getStringValueOfSpeed(collar.getSpeedKmh()));
                    }
                    break;
            }

            //Shift the panel down in simple icon mode
            int batHeight = iconMode ? 78 : 0;

            // In simple icon mode batHeight (78) moves the whole panel down. The bottom edge stays
            // at batHeight+198, and the top is 12 + batHeight + 50 per missing row; with three
            // rows and no shift it spans 12..198.
            if (enabledInfo.size() != 0) {
                basePaint.setAlpha(200);
                if (Build.VERSION.SDK_INT >= 21) {
                    canvas.drawRoundRect(dp(0), dp((3 - enabledInfo.size()) * 50 + 50 - 38 + batHeight), dp(200), dp(batHeight + 198), dp(16), dp(16), basePaint);
                } else {
                    canvas.drawRect(dp(0), dp((3 - enabledInfo.size()) * 50 + 50 - 38 + batHeight), dp(200), dp(batHeight + 198), basePaint);
                }
            }

            try {
                // The loop runs over a copy of the keys while reading indices from enabledInfo.
                // Any exception is only printed, which leaves the bitmap with the rows drawn so
                // far.
                ArrayList<String> pass = new ArrayList<>(enabledInfo);

                for (String txt : pass) {
                    int index = enabledInfo.indexOf(txt);
                    String textValue = enabledInfoValues.get(index);
                    if (textValue == null) textValue = "null";
                    // Baselines are 73, 123 and 173 for three rows (plus batHeight), and fewer
                    // rows drop the earlier baselines, so the last row always sits at 173 +
                    // batHeight.
                    float y = dp((3 - enabledInfo.size()) * 50 + 84 + (index * 50) - 11 + batHeight);
                    switch (txt) {
                        case "name":
                            float x;
                            if (!isNameLong(collar.getName(context))) {
                                x = dp(100);
                            } else {
                                x = dp(10);
                            }
                            canvas.drawText(textValue, x, y, textPaintTitle);
                            break;
                        case "speed":
                        case "distance":
                            // Unlike generateWaypoint, a missing unit is not padded: with one
                            // token r stays 0 and only the number is drawn, and tokens after the
                            // second are ignored.
                            String[] info = textValue.split(" ");
                            float l = leftPaint.measureText(info[0]);
                            float r = 0f;
                            if (info.length == 2) {
                                info[1] = String.format(" %s", info[1]);
                                r = rightPaint.measureText(info[1]);
                                canvas.drawText(info[1], calcCenter(l, r), y, rightPaint);
                            }
                            // With r = 0, calcCenter returns dp(100) + l/2, and right alignment
                            // then centres the number alone at dp(100).
                            canvas.drawText(info[0], calcCenter(l, r), y, leftPaint);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The chain count is drawn below the pin; in icon mode it uses the collar colour (grey
        // when data is old) because it sits on the transparent background rather than inside the
        // coloured pin.
        if (devicesNumber) {
            if (iconMode) {
                Paint textPaintColor = new Paint(textPaint);
                // A copy of textPaint is made so the colour change does not stick to the shared
                // white text paint.
                textPaintColor.setColor(collar.isDataOld(context) ? Color.GRAY : collar.getColor());
                canvas.drawText(String.valueOf(chainsNumber), dp(100), dp(404), textPaintColor);
            } else {
                canvas.drawText(String.valueOf(chainsNumber), dp(100), dp(370), textPaint);
            }

        }

        return bitmap;
    }

    /**
     * Draws the icon centred at centerX, centerY as a square of half-size radius, rotated by angle
     * degrees around that centre. It also leaves the given paint in FILL_AND_STROKE style.
     */
    private void drawSimpleIconRotating(Canvas canvas, int iconRes, int centerX, int centerY, int radius, Paint color, float angle, boolean gray) {
        color.setStyle(Paint.Style.FILL_AND_STROKE);
        Drawable dog = context.getResources().getDrawable(iconRes);
        dog.setColorFilter(gray ? Color.GRAY : color.getColor(), PorterDuff.Mode.SRC_ATOP);
        // Saving and restoring the canvas keeps the rotation from affecting the info panel and
        // text drawn afterwards.
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        dog.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        dog.draw(canvas);
        canvas.restore();
    }

    /**
     * Same as drawSimpleIconRotating without rotation; the drawable is loaded from resources on
     * each call and tinted grey or with the paint colour.
     */
    private void drawSimpleIcon(Canvas canvas, int iconRes, int centerX, int centerY, int radius, Paint color, boolean gray) {
        color.setStyle(Paint.Style.FILL_AND_STROKE);
        Drawable dog = context.getResources().getDrawable(iconRes);
        dog.setColorFilter(gray ? Color.GRAY : color.getColor(), PorterDuff.Mode.SRC_ATOP);
        dog.setBounds(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        dog.draw(canvas);
    }

    /**
     * Both branches reduce to dp(100) + (l - r) / 2. For l = 60 and r = 20, x = dp(100)+20, so the
     * number spans x-60..x and the unit x..x+20, which centres the 80-wide pair on dp(100).
     */
    private float calcCenter(float l, float r) {
        if (l < r) return dp(100) - (((l + r) / 2) - l);
        else return dp(100) + (((l + r) / 2) - r);
    }

    /**
     * A BitmapDrawable that has a bitmap returns that bitmap directly; any other drawable is drawn
     * into a new bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        try {
            // Drawables without an intrinsic size, such as a plain colour drawable reporting -1,
            // are rendered into a 1x1 bitmap so that createBitmap does not reject the size.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // When bitmap creation fails, the error is sent to Crashlytics, the drawable is drawn
            // onto a canvas with no bitmap, and null is returned, so callers must handle null.
            bitmap = null;
        }

        Canvas canvas;
        if (bitmap != null) {
            canvas = new Canvas(bitmap);
        } else {
            canvas = new Canvas();
        }

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Render a view into a bitmap
     */
    public static Bitmap loadBitmapFromView(Context context, View view) {
        // The view is measured, given a bitmap of exactly its measured size, laid out at the
        // origin and drawn; a measured width or height of zero makes createBitmap throw.
        int spec = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.measure(spec, spec);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c);
        return bitmap;
    }

    /**
     * Decides whether a marker title must be left-aligned: the width is measured at a fixed 50 px
     * bold, independent of customScale, and compared with 190. A null name is measured as "null",
     * the same text the panels draw for it.
     */
    private boolean isNameLong(String name) {
        String t = name;
        if (t == null) {
            t = "null";
        }
        Paint paint = new Paint();
        paint.setTextSize(50);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        return paint.measureText(t) >= 190;
    }

    /**
     * Recreate paints and scale from the current marker settings
     */
    public void reload() {
        // Density read from the display, used only to compute dpiFactor.
        final float dpi = context.getResources().getDisplayMetrics().xdpi;
        final double dpiFactor = Math.pow((dpi / 300.0f), 2);
        // With scaling on, indicator size 50 gives (0.5 + 0.5) / 4 = 0.25 and size 100 gives
        // 0.375; with scaling off the factor is fixed at 3/4 = 0.75.
        customScale = ((scalingEnabled ? 0.5f + Settings.get().getMarkers().getIndicatorsSize() / 100f : 3f) / 4.0f);

        // All paints are rebuilt rather than adjusted, so text sizes pick up the new customScale
        // and any alignment or alpha left by earlier generate calls is reset.
        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setColor(Color.RED);
        debugPaint.setStrokeWidth(2);
        debugPaint.setStyle(Paint.Style.STROKE);

        basePaint = new Paint();
        basePaint.setAntiAlias(true);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(44));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setColor(Color.WHITE);

        textPaintTitle = new Paint();
        textPaintTitle.setTextSize(dp(50));
        textPaintTitle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaintTitle.setColor(Color.WHITE);

        leftPaint = new Paint();
        leftPaint.setTextSize(dp(42));
        leftPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        leftPaint.setColor(Color.WHITE);
        leftPaint.setTextAlign(Paint.Align.RIGHT);
        rightPaint = new Paint();
        rightPaint.setTextSize(dp(28));
        rightPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        rightPaint.setColor(Color.WHITE);
        rightPaint.setTextAlign(Paint.Align.LEFT);

        // The hunter is fetched again on each reload; its colour is used for the own-position dot
        // and the bearing arrow.
        hunter = DevicesManager.instance(context).getHunter();
    }


    /**
     * Only stores the flag; customScale changes only when reload() runs next.
     */
    public void setScalingEnabled(boolean scalingEnabled) {
        this.scalingEnabled = scalingEnabled;
    }


}
