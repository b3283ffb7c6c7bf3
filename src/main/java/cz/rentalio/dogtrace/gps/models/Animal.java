/*
 * Extends the collar position record with a display name and a color. It checks whether an animal
 * is hidden by looking up its id in a string set kept in the hidden_animals shared preferences.
 */
package cz.rentalio.dogtrace.gps.models;

import android.content.Context;

import java.io.Serializable;
import java.util.HashSet;

public class Animal extends Collar implements Serializable {

    /**
     * Copies the Collar fields through the Collar copy constructor; name and color start unset.
     */
    public Animal(Collar c) {
        super(c);
    }

    public Animal(){
        super();
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "Animal{" +
                "name='" + name + '\'' +
                ", color=" + color + '\'' +
                ", id=" + id + '\'' +
                ", deviceId=" + getDeviceId() +
                '}';
    }

    public boolean isHidden(Context context) {
        return Animal.isHidden(context, this.id);
    }

    /**
     * The id is compared in its string form; if no IDs set is stored, the empty default makes the
     * result false.
     */
    public static boolean isHidden(Context context, int animalId) {
        return context.getSharedPreferences("hidden_animals", Context.MODE_PRIVATE).getStringSet("IDs", new HashSet<String>()).contains(String.valueOf(animalId));
    }
}
