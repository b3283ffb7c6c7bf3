/*
 * Decodes and encodes the collar byte formats. parseCollar reads two little-endian byte arrays
 * into a Collar. Part 0 carries position, elevation, speed and GPS accuracy, and part 1 carries
 * device id, signal, flags, battery, barking and data age. The remaining helpers convert ints to
 * byte arrays and format bytes as binary or hex text.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import cz.rentalio.dogtrace.gps.models.Collar;

import java.util.Arrays;

class DataParser {

    /**
     * Part 0 needs 14 bytes and part 1 needs 11 to carry every field. A shorter array is
     * zero-padded by Arrays.copyOfRange as long as it reaches each field's start; one that ends
     * before a field's start throws.
     */
    static Collar parseCollar(int i, byte[] bytes, byte[] bytes2) {

        int lat = convertBytes32ToInt(Arrays.copyOfRange(bytes, 0, 4));
        // Coordinates arrive as signed degrees times 10^7, e.g. raw 500750000 becomes 50.075.
        double latitude = (double) lat / 10000000;

        int lon = convertBytes32ToInt(Arrays.copyOfRange(bytes, 4, 8));
        double longitude = (double) lon / 10000000;

        // 16-bit fields are read unsigned, 0 to 65535.
        int elevation = convertBytes16ToInt(Arrays.copyOfRange(bytes, 8, 10));
        int speed = convertBytes16ToInt(Arrays.copyOfRange(bytes, 10, 12));
        int accuracyOfGPS = convertBytes16ToInt(Arrays.copyOfRange(bytes, 12, 14));

        int deviceId = convertBytes32ToInt(Arrays.copyOfRange(bytes2, 0, 4));
        int signalStrength = convertBytes8ToInt(Arrays.copyOfRange(bytes2, 4, 5));
        int status = convertBytes8ToInt(Arrays.copyOfRange(bytes2, 5, 6));
        int moving = convertBytes8ToInt(Arrays.copyOfRange(bytes2, 6, 7));
        int battery = convertBytes8ToInt(Arrays.copyOfRange(bytes2, 7, 8));
        int barking = convertBytes8ToInt(Arrays.copyOfRange(bytes2, 8, 9));
        int age = convertBytes16ToInt(Arrays.copyOfRange(bytes2, 9, 11));

        Collar collar = new Collar();
        // Slot i becomes id and order i + 1, so slot 0 is collar 1.
        collar.setId(i + 1);
        collar.setLatitude(String.valueOf(latitude));
        collar.setLongitude(String.valueOf(longitude));
        collar.setElevation(String.valueOf(elevation));
        collar.setSignalStrength(signalStrength);
        collar.setSpeed(speed);
        collar.setAccuracyOfGPS(accuracyOfGPS);
        collar.setBatteryStatus(battery);
        collar.setOrder(i + 1);
        collar.setStatus(moving == 1 ? "moving" : null);
        collar.setBarking(barking);
        collar.setDeviceId(deviceId);
        collar.setRawAgeOfData(age);

        // A collar without a device id gets a unique placeholder id per slot
        if (deviceId == 0) {
            collar.setDeviceId(Integer.MAX_VALUE - i);
        }

        return collar;
    }

    private static int convertBytes32ToInt(byte[] b) {
        int i = 0;
        // Little-endian: b[0] is the lowest byte, so {0x01, 0, 0, 0} gives 1, and b[3] at 0x80 or
        // above makes the result negative.
        i |= (b[3] & 0xFF) << 24;
        i |= (b[2] & 0xFF) << 16;
        i |= (b[1] & 0xFF) << 8;
        i |= (b[0] & 0xFF);
        return i;
    }

    private static int convertBytes16ToInt(byte[] b) {
        int i = 0;
        i |= (b[1] & 0xFF) << 8;
        i |= (b[0] & 0xFF);
        return i;
    }

    private static int convertBytes8ToInt(byte[] b) {
        int i = 0;
        i |= (b[0] & 0xFF);
        return i;
    }

    static byte[] intToByte32(int integer) {
        byte[] byteArray = new byte[4];
        // Big-endian, the reverse of convertBytes32ToInt: 0x01020304 becomes {01, 02, 03, 04}.
        byteArray[3] = (byte) (integer & 0xFF);
        byteArray[2] = (byte) ((integer >> 8) & 0xFF);
        byteArray[1] = (byte) ((integer >> 16) & 0xFF);
        byteArray[0] = (byte) ((integer >> 24) & 0xFF);
        return byteArray;
    }

    static byte[] intToByte8(int integer) {
        byte[] byteArray = new byte[1];
        // Keeps only the low 8 bits, so 256 becomes 0 and 255 becomes (byte) -1.
        byteArray[0] = (byte) (integer & 0xFF);
        return byteArray;
    }

    static String parseNotification(byte[] bytes) {
        // Needs at least two bytes and puts bytes[1] first, each as eight zero-padded bits, e.g.
        // {0x05, 0x01} gives "0000000100000101".
        return String.format("%8s", Integer.toBinaryString(bytes[1] & 0xFF)).replace(' ', '0') + String.format("%8s", Integer.toBinaryString(bytes[0] & 0xFF)).replace(' ', '0');
    }

    static String parseString(byte[] value) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte byteChar : value) {
            // Each byte becomes two lowercase hex digits plus a space, so {0x0A, (byte) 0xFF}
            // gives "0a ff ".
            stringBuilder.append(String.format("%2s", Integer.toHexString(byteChar & 0xFF)).replace(' ', '0'));
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }
}
