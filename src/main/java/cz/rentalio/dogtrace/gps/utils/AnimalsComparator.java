/*
 * Orders animals by ascending id, so a sort lists the lowest id first.
 */
package cz.rentalio.dogtrace.gps.utils;

import cz.rentalio.dogtrace.gps.models.Animal;

import java.util.Comparator;

public class AnimalsComparator implements Comparator<Animal> {

    @Override
    public int compare(Animal o1, Animal o2) {
        return o1.getId() - o2.getId();
    }
}
