/*
 * Holds the settings for one snackbar message in a fluent builder: each with* or as* call stores a
 * value and returns the same instance, and SnackbarContentView reads the values back. Optional
 * values are nullable, so the is*Set checks can tell whether they were given.
 */
package cz.rentalio.dogtrace.gps.mainui.views;

import android.view.View;

public class SnackbarBuilder {

   private String text;
   private String buttonText;
   private View.OnClickListener listener;
   private Integer drawableRes;
   private Integer color;

   /**
    * Display time in milliseconds before the message is removed; SnackbarContentView ignores it
    * when loading is set.
    */
   private long duration = 6000;

   private boolean loading;

    public SnackbarBuilder(String text) {
        this.text = text;
    }

    public SnackbarBuilder withButton(String buttonText, View.OnClickListener listener){
        this.listener = listener;
        this.buttonText = buttonText;
        return this;
    }

    public SnackbarBuilder withIcon(int drawableIcon){
        this.drawableRes = drawableIcon;
        return this;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    String getButtonText() {
        return buttonText;
    }

    public String getText() {
        return text;
    }

    int getDrawableRes() {
        return drawableRes;
    }

    /**
     * Depends only on the text, so a listener without button text shows no button.
     */
    boolean isButtonSet() {
        return buttonText != null;
    }

    boolean isIconSet() {
        return drawableRes != null;
    }

    boolean isColorized() {
        return color != null;
    }

    public SnackbarBuilder withColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public long getDuration() {
        return duration;
    }

    public SnackbarBuilder withDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SnackbarBuilder asLoading() {
        this.loading = true;
        return this;
    }

    public boolean isLoading() {
        return loading;
    }
}
