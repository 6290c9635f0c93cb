/*
 * Renders bytes as uppercase two-digit hex, so {0x0A, -1} gives "0AFF"; null gives an empty
 * string.
 */
package com.obronex.utils.crypto;

public class HexUtils {

    public static String toHex(byte[] data) {
        if (data == null) return "";
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
