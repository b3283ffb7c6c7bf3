/*
 * Pairs a UUID string with a raw byte value; the array is stored and returned as passed, not
 * copied.
 */
package cz.rentalio.dogtrace.gps.models;

import java.util.Arrays;

public class CharacteristicData {

    private String uuid;
    private byte[] value;

    public CharacteristicData(String uuid, byte[] value) {
        this.uuid = uuid;
        this.value = value;
    }

    public String getUuid() {
        return uuid;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "CharacteristicData{" +
                "uuid='" + uuid + '\'' +
                ", value=" + Arrays.toString(value) +
                '}';
    }
}
