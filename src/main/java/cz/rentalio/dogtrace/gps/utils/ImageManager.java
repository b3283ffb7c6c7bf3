/*
 * Renders map markers into ARGB bitmaps and wraps each one in a LayerDrawable. There are three
 * kinds: the user's own position dot with an optional translucent accuracy wedge, a bearing arrow,
 * and animal markers built from a tinted pin, a type icon, a barking signal and optional name,
 * speed and distance rows. Coordinates are written in design units and passed through
 * calculateSize. That method multiplies by a display-density factor and a marker-size preference,
 * both fixed in the constructor, so markers built before the preference changes keep their old
 * size. Static helpers rasterize any drawable or view into a bitmap.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;

import java.util.ArrayList;

public class ImageManager {
    private static final boolean DEBUG = false;

    private Context context;
    /**
     * Square of the horizontal dpi divided by 300: an xdpi of 450 gives 1.5, squared to 2.25, so
     * markers grow faster than linearly with density.
     */
    private double size;
    /**
     * Preference "marker_size" divided by 100, plus 0.5; the default 50 yields exactly 1.0.
     */
    private float customScale;

    public ImageManager(Context context){
        this.context = context;
        this.size = context.getResources().getDisplayMetrics().xdpi / 300f;
        this.size = Math.pow(this.size, 2);
        this.customScale = PreferenceManager.getDefaultSharedPreferences(context).getInt("marker_size", 50) / 100f;
        this.customScale += 0.5f;
    }

    /**
     * The product is truncated toward zero, not rounded: with size 2.25 and scale 1.0,
     * calculateSize(30) is 67 and calculateSize(-100) is -225.
     */
    public int calculateSize(int size){
        return Double.valueOf(this.size * size * customScale).intValue();
    }



    public LayerDrawable generateMyLocationIcon(int accuracy, boolean compassActive, boolean addBottomSpace){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The accuracy wedge is drawn only when the compass is active, the preference allows it
        // and no recorded track is loaded for playback; otherwise only the dot is drawn.
        if (compassActive && preferences.getBoolean("indicator_compass_accuracy", true) && !TrackPlayer.instance(context).isLoaded()){
            // The bitmap is 400 units wide; addBottomSpace cuts the height to 250 units, and the
            // dot's centre then sits 200 units down either way.
            Bitmap bitmap = Bitmap.createBitmap(calculateSize(400), calculateSize((addBottomSpace ? 250 : 400)), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            //Content paint
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.parseColor("#F17751"));
            // Alpha 80 of 255 keeps the filled wedge translucent so the map shows through it.
            paint.setAlpha(80);

            
            Paint pc = new Paint();
            pc.setTextAlign(Paint.Align.CENTER);
            pc.setColor(context.getResources().getColor(R.color.my_direction));
            pc.setStyle(Paint.Style.STROKE);
            pc.setStrokeWidth(calculateSize(3));

            Paint cp = new Paint();
            cp.setTextAlign(Paint.Align.CENTER);
            cp.setColor(context.getResources().getColor(R.color.my_direction));


            // Better accuracy narrows the wedge: 1, 2 and 3 give 60, 40 and 20 degrees, and any
            // other value gives 80.
            int arcSize = 80;
            switch (accuracy){
                case 1:
                    arcSize = 60;
                    break;
                case 2:
                    arcSize = 40;
                    break;
                case 3:
                    arcSize = 20;
                    break;
            }

            // Both rectangles are the same square, from -100 to 500 units and centred on (200,
            // 200). Its 300-unit radius reaches past the bitmap, so the wedge is clipped at the
            // edges.
            RectF myRect = new RectF();
            RectF myRectC = new RectF();
            myRect.set(
                    calculateSize(-100),
                    calculateSize(-100),
                    calculateSize(500),
                    calculateSize(500));
            myRectC.set(
                    calculateSize(-100),
                    calculateSize(-100),
                    calculateSize(500),
                    calculateSize(500));
            // Angle 270 points straight up, so starting at 270 minus half the sweep centres the
            // wedge on up: 60 degrees spans 240 to 300. useCenter true closes it into a pie slice,
            // which is filled first and then outlined with the stroke paint.
            canvas.drawArc (myRect, (270 - (arcSize/2)), arcSize, true, paint);
            canvas.drawArc (myRectC, (270 - (arcSize/2)), arcSize, true, pc);

            // Integer division runs before the multiply. A 562-pixel height gives 56 * 8 = 448
            // rather than 449.6, so the dot can sit a couple of pixels off the wedge's centre at
            // 450.
            canvas.drawCircle(canvas.getWidth() / 2, (addBottomSpace ? canvas.getHeight() / 10 * 8 : canvas.getWidth() / 2), calculateSize(30), cp);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{new BitmapDrawable(bitmap)});

            return layerDrawable;
        } else {
            // Canvas size and dot position match the wedge branch, so the dot lands at the same
            // spot in either mode.
            Bitmap bitmap = Bitmap.createBitmap(calculateSize(400), calculateSize((addBottomSpace ? 250 : 400)), Bitmap.Config.ARGB_8888);

            //Content paint
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(context.getResources().getColor(R.color.my_direction));

            Canvas canvas = new Canvas(bitmap);
            canvas.drawCircle(canvas.getWidth() / 2, (addBottomSpace ? canvas.getHeight() / 10 * 8 : canvas.getWidth() / 2), calculateSize(30), paint);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{new BitmapDrawable(bitmap)});

            return layerDrawable;
        }
    }

    public LayerDrawable generateMyLocationIconGPSBearing(boolean addBottomSpace) {
        // The bitmap is 100 units wide; addBottomSpace doubles the height to 200 units, leaving
        // the arrow in the top half.
        Bitmap bitmap = Bitmap.createBitmap(calculateSize(100), calculateSize((addBottomSpace ? 200 : 100)), Bitmap.Config.ARGB_8888);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // With the preference off, the bitmap stays fully transparent and is still returned.
        if (preferences.getBoolean("indicator_direction", true)) {
            Canvas canvas = new Canvas(bitmap);
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.mipmap.gps_bearing);
            // The arrow is scaled into a 64-unit square spanning x 18 to 82 and y 0 to 64, roughly
            // centred in the 100-unit width.
            canvas.drawBitmap(b, null, new RectF(calculateSize(18), calculateSize(0), calculateSize(64) + calculateSize(18), calculateSize(64) + calculateSize(0)), null);
        }

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{new BitmapDrawable(bitmap)});

        return layerDrawable;
    }



    /**
     * Rasterizes at the drawable's intrinsic size, which must be positive or createBitmap throws;
     * drawableToBitmap instead falls back to 1x1.
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Before Lollipop the drawable is wrapped by DrawableCompat and mutated, so its state is
        // not shared with other instances of the resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public Drawable generateAnimalIcon(Animal animal, Boolean bold, Boolean fullDetails){
        // The base column is 200 units wide, and a non-zero barking value widens it for the signal
        // icon drawn from x 200. Status "template" doubles the height to 800 units, though all
        // drawing stays within the top 400.
        Bitmap bitmap = Bitmap.createBitmap(
                calculateSize((animal.getBarkingValue() == 0 ? 200 : 300)),
                calculateSize(("template".equals(animal.getStatus())) ? 800 : 400),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        //Content paint
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(calculateSize(44));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(Color.WHITE);

        //Content paint left
        Paint paintLeft = new Paint();
        // Alignment is chosen once: long names are drawn left-aligned from x 10, short ones
        // centred at x 100.
        if (isNameLong(animal.getName())) {
            paintLeft.setTextAlign(Paint.Align.LEFT);
        } else {
            paintLeft.setTextAlign(Paint.Align.CENTER);
        }

        paintLeft.setTextSize(calculateSize(50));
        paintLeft.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintLeft.setColor(Color.WHITE);
        
        Drawable imageResource;
        int imageX = 30;
        int imageY = 200;


        // The icon depends on type and, for birds and dogs, on status. Birds use the same icon in
        // both states, and any unmatched combination falls back to the stopped dog.
        if (animal.getType() != null && animal.getStatus() != null && (animal.getType().equals("app_waypoint") || animal.getType().equals("waypoint"))){
            imageResource = ContextCompat.getDrawable(context, R.drawable.ic_point);
        } else if (animal.getType() != null && animal.getStatus() != null && animal.getType().equals("hunter")){
            imageResource = ContextCompat.getDrawable(context, R.drawable.ic_person);
        } else if (animal.getType() != null && animal.getStatus() != null && animal.getType().equals("bird") && animal.getStatus().equals("moving")) {
            imageResource = ContextCompat.getDrawable(context, R.drawable.ic_bird);
        } else if (animal.getType() != null && animal.getStatus() != null && animal.getType().equals("bird") && animal.getStatus().equals("stopped")) {
            imageResource = ContextCompat.getDrawable(context, R.drawable.ic_bird);
        } else if (animal.getType() != null && animal.getStatus() != null && animal.getType().equals("dog") && animal.getStatus().equals("moving")) {
            imageResource = ContextCompat.getDrawable(context, R.drawable.ic_dog_running);
        } else if (animal.getType() != null && animal.getStatus() != null && animal.getType().equals("dog") && animal.getStatus().equals("stopped")) {
            imageResource = ContextCompat.getDrawable(context, R.drawable.ic_dog_stopped);
        } else {
            imageResource = ContextCompat.getDrawable(context, R.drawable.ic_dog_stopped);
        }

        Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.ic_marker2);

        // SRC_ATOP keeps the pin's shape and transparency but replaces its colour with the
        // animal's colour.
        backgroundDrawable.setColorFilter(animal.getColor(), PorterDuff.Mode.SRC_ATOP);
        // The pin fills y 200 to 400; app waypoints are narrowed by 30 units on each side, to x
        // 30..170.
        if (animal.getType().equals("app_waypoint"))  backgroundDrawable.setBounds(calculateSize(0+imageX), calculateSize(200), calculateSize(200-imageX), calculateSize(400));
        else backgroundDrawable.setBounds(calculateSize(0), calculateSize(200), calculateSize(200), calculateSize(400));
        backgroundDrawable.draw(canvas);


        // Traced with imageX 30 and imageY 200: app_waypoint gets x 65..135, y 235..305; waypoint
        // x 15..185, y 225..315; hunter x 45..155, y 225..335; any other type x 30..170, y
        // 210..350.
        switch (animal.getType()){
            case "app_waypoint":
                imageResource.setBounds(
                        calculateSize(65),
                        calculateSize((int)Math.round(1.175*imageY)),
                        calculateSize(200 - 65),
                        calculateSize((int)Math.round(1.525*imageY)));

                break;
            case "waypoint":
                imageResource.setBounds(
                        calculateSize((int)Math.round(0.5*imageX)),
                        calculateSize((int)Math.round(1.125*imageY)),
                        calculateSize(200 - (int)Math.round(0.5*imageX)),
                        calculateSize((int)Math.round(1.575*imageY)));

                break;
            case "hunter":
                imageResource.setBounds(
                        calculateSize((int)Math.round(1.5*imageX)),
                        calculateSize((int)Math.round(1.125*imageY)),
                        calculateSize(200 - (int)Math.round(1.5*imageX)),
                        calculateSize((int)Math.round(1.675*imageY)));

                break;
            default:
                imageResource.setBounds(
                        calculateSize(0+imageX),
                        calculateSize(imageY+10),
                        calculateSize(200-imageX),
                        calculateSize((int)Math.round(1.75*imageY)));

                break;
        }

        imageResource.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        // Stale data is drawn at alpha 100 of 255 so old positions look faded.
        imageResource.setAlpha(animal.isDataOld(context) ? 100 : 255);
        imageResource.draw(canvas);
        // The drawable was not mutated, so its state may be shared with other drawables from the
        // same resource; restoring 255 keeps the fade from leaking into them.
        imageResource.setAlpha(255);

        // Values 1 to 4 select the matching signal level, and any other non-zero value, including
        // a negative one, uses level 4.
        if (animal.getBarkingValue() != 0){
            int imageSignal;
            switch (animal.getBarkingValue()){
                case 1:
                    imageSignal = R.drawable.ic_signal_1;
                    break;
                case 2:
                    imageSignal = R.drawable.ic_signal_2;
                    break;
                case 3:
                    imageSignal = R.drawable.ic_signal_3;
                    break;
                case 4:
                    imageSignal = R.drawable.ic_signal_4;
                    break;
                default:
                    imageSignal = R.drawable.ic_signal_4;
                    break;
            }

            Drawable signalImage = ContextCompat.getDrawable(context, imageSignal);
            signalImage.setColorFilter(animal.getColor(), PorterDuff.Mode.SRC_ATOP);
            // The signal is tinted with the animal's colour and placed at x 200..320, y 186..390,
            // beside the pin.
            signalImage.setBounds(calculateSize(200), calculateSize(186), calculateSize(200 + 120), calculateSize(186 + 204));
            signalImage.draw(canvas);
        }


        if (fullDetails){
            DistanceCalculator distanceCalculator = new DistanceCalculator(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // desc and value are parallel lists kept in the same order, holding at most three
            // rows: name, speed and distance. Waypoints never get a speed row.
            ArrayList<String> desc = new ArrayList<>();
            ArrayList<String> value = new ArrayList<>();
            if (preferences.getBoolean("indicator_device_name", true)){
                desc.add("name");
                value.add(animal.getName());
            }
            if (!animal.getType().equals("waypoint"))
                if (preferences.getBoolean("indicator_device_speed", true)){
                    desc.add("speed");
                    value.add(distanceCalculator.getStringValueOfSpeed(animal.getSpeedKmh()));
                }
            if (preferences.getBoolean("indicator_device_distance", true)){
                desc.add("distance");
                value.add(distanceCalculator.getDistanceString(animal.getLatitude(), animal.getLongitude()));
            }

            if (desc.size() != 0) {
                Drawable pattern = context.getResources().getDrawable(R.drawable.ic_square);
                pattern.setAlpha(200);
                pattern.setColorFilter(animal.getColor(), PorterDuff.Mode.SRC_ATOP);
                // The box's top rises 50 units for each row: three rows start it at y 22, one row
                // at 122. The bottom stays at 200, just above the pin, and x -20 pushes the left
                // edge off the bitmap.
                pattern.setBounds(calculateSize(-20), calculateSize((3 - desc.size()) * 50 + 50 - 28), calculateSize(200), calculateSize(200));
                pattern.draw(canvas);
            }


            Paint paint1 = new Paint();
            paint1.setTextSize(calculateSize(42));
            paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint1.setColor(Color.WHITE);
            // paint1 is right-aligned and paint2 left-aligned, so a number ends and its unit
            // begins at the same x.
            paint1.setTextAlign(Paint.Align.RIGHT);

            Paint paint2 = new Paint();
            paint2.setTextSize(calculateSize(28));
            paint2.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            paint2.setColor(Color.WHITE);
            paint2.setTextAlign(Paint.Align.LEFT);

            for (String key : desc){
                // indexOf finds the matching value because the three keys are distinct.
                int index = desc.indexOf(key);
                String val = value.get(index);
                if (val == null) val = "null";
                // Baselines are 50 units apart and shifted down 50 for each missing row, so the
                // last row always lands at y 184; two rows give 134 and 184.
                int atY = calculateSize((3 - desc.size()) * 50 + 50 + 34 + 50 * index);
                switch (key){
                    case "name":
                        canvas.drawText(val, (isNameLong(animal.getName()) ? calculateSize(10) : calculateSize(100)), atY, paintLeft);
                        break;
                    case "speed":
                        // Expects the number and unit separated by a space; only the first two
                        // parts are drawn, and the unit gets a leading space as a gap.
                        String[] valSpeed = val.split(" ");
                        valSpeed[1] = String.format(" %s", valSpeed[1]);
                        float width1 = paint1.measureText(valSpeed[0]);
                        float width2 = paint2.measureText(valSpeed[1]);

                        canvas.drawText(valSpeed[0], calcCenter(width1, width2), atY, paint1);
                        canvas.drawText(valSpeed[1], calcCenter(width1, width2), atY, paint2);
                        break;
                    case "distance":
                        String[] valDistance = val.split(" ");
                        valDistance[1] = String.format(" %s", valDistance[1]);
                        width1 = paint1.measureText(valDistance[0]);
                        width2 = paint2.measureText(valDistance[1]);

                        canvas.drawText(valDistance[0], calcCenter(width1, width2), atY, paint1);
                        canvas.drawText(valDistance[1], calcCenter(width1, width2), atY, paint2);
                        break;
                }
            }
        }

        // The id is drawn last so it sits on top of the pin, centred at x 100 with its baseline at
        // y 370.
        canvas.drawText(String.valueOf(animal.getId()), calculateSize(100), calculateSize(370), paint);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{new BitmapDrawable(bitmap)});

        return layerDrawable;
    }

    /**
     * Both branches equal 100 units plus (value1 - value2) / 2. With a number 60 wide, a unit 40
     * wide and a centre of 225, x is 235: the number spans 175..235 and the unit 235..275, so the
     * pair is centred on 225.
     */
    private float calcCenter(float value1, float value2){
        if (value1 < value2) return  calculateSize(100) - ((value2 + value1) / 2 - value1);
        else return calculateSize(100) + ((value1 + value2) / 2 - value2);
    }

    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = null;

        // A BitmapDrawable with a bitmap returns its own bitmap from getBitmap, with no new
        // drawing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        try {
            // Drawables with no intrinsic size, such as a plain colour, get a 1x1 bitmap filled by
            // the single draw below.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


        Canvas canvas = (bitmap != null) ? new Canvas(bitmap) : new Canvas();
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadBitmapFromView(Context context, View view) {
        // UNSPECIFIED specs let the view take its natural size. Measure and layout must come
        // before draw, and a zero measured width or height makes createBitmap throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);

        return bitmap;
    }

    private boolean isNameLong(String name){
        if (name == null) name = "null";

        Paint paintA = new Paint();
        paintA.setTextSize(50);
        paintA.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Measured at an unscaled text size of 50 and compared with 190 pixels, whatever the
        // density factor.
        return (paintA.measureText(name) >= 190);
    }
}
