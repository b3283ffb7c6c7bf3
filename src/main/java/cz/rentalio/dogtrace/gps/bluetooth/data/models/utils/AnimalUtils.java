/*
 * Filters collar lists down to the ones to display, and orders collars by id through a comparator.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models.utils;

import android.content.Context;

import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;

import java.util.ArrayList;
import java.util.Comparator;

public class AnimalUtils {

    /**
     * Returns a new list with the non-null collars that are not hidden for the given context and
     * whose type is not "my_location", kept in input order; animals is only read.
     */
    public static ArrayList<Collar> deleteHiddenAnimals (
            ArrayList<Collar> animals,
            Context context) {

        ArrayList<Collar> outputArray = new ArrayList<>();
        ArrayList< Collar > inputCopy = new ArrayList<>();

        outputArray.clear ();
        inputCopy.clear ();
        inputCopy.addAll (animals);
        for (Collar collar : inputCopy) {
            // getType is called without a null check, so every non-null collar must carry a type.
            if (collar != null && !collar.isHidden (context) && !collar.getType().equals("my_location")) {
                outputArray.add (collar);
            }
        }
        return new ArrayList<> (outputArray);
    }

    public static class AnimalsComparator implements Comparator<Collar> {

        @Override
        public int compare(Collar collar1, Collar collar2) {

            // Orders by id ascending: ids 3 and 7 give -4, so the first collar sorts before the
            // second.
            return collar1.getId() - collar2.getId();
        }
    }
}
