/*
 * Converts an int to four bytes, most significant first; for example, 258 gives {0, 0, 1, 2}.
 */
package com.galnotra.sdk;

public class IntBytesConverter {
    public static byte[] intToBytes(int i) {
        byte[] result = new byte[4];
        result[3] = (byte) (i % 256);
        i >>= 8;
        result[2] = (byte) (i % 256);
        i >>= 8;
        result[1] = (byte) (i % 256);
        i >>= 8;
        result[0] = (byte) (i % 256);
        return result;
    }
}
