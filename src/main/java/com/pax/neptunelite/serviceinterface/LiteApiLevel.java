package com.pax.neptunelite.serviceinterface;

/**
 * The Neptune API level this app is built for.
 */
public class LiteApiLevel {
    private static final int LEVEL = 1;
    private static final int VER = 1;

    public static int getLevel() {
        return LEVEL;
    }

    public static int getVer() {
        return VER;
    }
}
