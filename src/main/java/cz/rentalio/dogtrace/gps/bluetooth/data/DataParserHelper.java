/*
 * Converts between raw Bluetooth payload bytes and ints or text. The decoders read little-endian
 * (first byte lowest), while intToByte32 writes big-endian, so those two are not inverses.
 * parseCollarsPositionsFromNotification builds on the bit string from parseNotification to list
 * which collar positions are flagged, and Debug holds process-wide mutable flags.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data;

import java.util.ArrayList;

public class DataParserHelper {

    /**
     * Little-endian: {0x01, 0x02, 0x00, 0x00} → 0x0201 = 513. Masking with 0xFF stops bytes of
     * 0x80 and above from sign-extending, and an array shorter than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    static int convertBytes32ToInt(byte[] data) {
        int resultInt = (data[3] & 0xFF) << 24 | (data[2] & 0xFF) << 16
                | (data[1] & 0xFF) << 8 | (data[0] & 0xFF);

        return resultInt;
    }

    /**
     * Uses the first two bytes little-endian and always gives a result from 0 to 65535: {0xFF,
     * 0x01} → 511.
     */
    static int convertBytes16ToInt(byte[] data) {
        int resultInt = (data[1] & 0xFF) << 8 | (data[0] & 0xFF);

        return resultInt;
    }

    static int convertBytes8ToInt(byte[] data) {
        return data[0] & 0xFF;
    }

    static int[] convertBytes8To2Int(byte[] data) {
        int lowerByte = data[0] & 0xF; // spodní 4 bity
        // The upper value is masked to 4 bits, so a byte of 0x80 or more gives 8..15: 0xA3
        // gives 3 and 10.
        int upperByte = (data[0] >> 4) & 0xF;

        return new int[]{lowerByte, upperByte};
    }

    /**
     * Writes the bytes from last to first, each as 8 zero-padded binary digits, so the string
     * reads most significant bit first for a little-endian value: {0x01, 0x80} →
     * "1000000000000001".
     */
    public static String parseNotification(byte[] data) {
        StringBuilder sb = new StringBuilder();

        for (int i = data.length - 1; i >= 0; i--) {
            sb.append(String.format("%8s", Integer.toBinaryString(data[i] & 0xFF)).replace(' ', '0'));
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits followed by a space; for example, {0x0A,
            // 0xFF} becomes "0a ff" once the final space is removed.
            sb.append(String.format("%2s", Integer.toHexString(b & 0xFF)).replace(' ', '0'));
            sb.append(" ");
        }
        // An empty array leaves nothing to delete and gives an empty string.
        return sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * Walks the bit string from its end, which is bit 0 of data[0] upward, numbering bits from 1
     * and collecting those that are set. The loop stops before string index 9, so the top nine
     * bits are ignored and a one-byte array yields an empty list. For example, {0x05, 0x00} has
     * bits 0 and 2 set and gives [1, 3].
     */
    public static ArrayList<Integer> parseCollarsPositionsFromNotification(byte[] data) {
        String mask = parseNotification(data);
        ArrayList<Integer> existingCollarIds = new ArrayList<>();
        int index = 1;
        for (int i = mask.length() - 1; i > 8; i--) {
            if (mask.charAt(i) == '1') {
                existingCollarIds.add(index);
            }
            index++;
        }
        return existingCollarIds;
    }

    /**
     * The sign extension from >> on a negative byte does not change the result for pos 0–7,
     * because only the lowest bit is kept.
     */
    static int getBitAt(byte data, int pos) {
        return (data >> pos) & 1;
    }

    /**
     * Big-endian: 513 → {0x00, 0x00, 0x02, 0x01}, the reverse byte order of convertBytes32ToInt.
     */
    public static byte[] intToByte32(int data) {
        return new byte[]{
                (byte) ((data >> 24) & 0xFF),
                (byte) ((data >> 16) & 0xFF),
                (byte) ((data >> 8) & 0xFF),
                (byte) (data & 0xFF)
        };
    }

    /**
     * Packs two nibbles into one byte; the high value is not masked, but the byte cast keeps only
     * 8 bits. (3, 10) → 0xA3, the inverse of convertBytes8To2Int.
     */
    public static byte[] intToByte4and4(int onlyLow4bits, int onlyHight4bit) {
        return new byte[]{
                (byte) ((onlyHight4bit << 4) | (onlyLow4bits & 0xF))
        };
    }

    public static byte[] intToByte8(int data) {
        return new byte[]{
                (byte) (data & 0xFF)
        };
    }

    /**
     * Static flags shared across the whole process, all false until something sets them.
     */
    public static class Debug {

        public static boolean boarHunting = false;
        public static boolean moving = false;
        public static boolean barking = false;

    }
}
