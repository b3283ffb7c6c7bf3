/*
 * Builds a new list, in the original order, holding only animals that are not hidden and whose
 * type is not "my_location"; the input list is left unchanged.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.content.Context;

import cz.rentalio.dogtrace.gps.models.Animal;

import java.util.ArrayList;

public class AnimalUtils {

    public static ArrayList<Animal> deleteHiddenAnimals(ArrayList<Animal> animals, Context context) {
        // DELETE HIDDEN ANIMALS

        ArrayList<Animal> noFound = new ArrayList<>();

        for (Animal animal : animals) {
            // Every animal's type must be non-null for the equals call.
            if (!animal.isHidden(context) && !animal.getType().equals("my_location"))
                noFound.add(animal);
        }

        return noFound;
    }

}
