/*
 * Single-method callback interface whose one method takes no arguments and returns nothing.
 */
package cz.rentalio.dogtrace.gps.bluetooth.events;

public interface AnimalsUpdatedEvent {
        void AnimalsUpdatedEvent();
}
