/*
 * Packs a version made of a date string in "yyyyMMdd" form, a sub-version and a level into one
 * big-endian int, and unpacks such an int again. The date becomes a count of days since the epoch
 * stored in the top two bytes, and the sub-version and level each take one of the low two bytes.
 * The single instance holds no state, so pack and unpack depend only on their arguments.
 */
package com.pax.neptunelite.serviceinterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Version {

    private static Version version;

    private Version() {

    }

    public synchronized static Version getInstance() {
        if (version == null) {
            version = new Version();
        }
        return version;
    }

    /**
     * pack a version entity into a number
     */
    public int pack(VersionEntity ve) {

        // for date bytes
        byte[] date = shortToByteArray(daysFromEpoch(ve.getDate()));

        // for version bytes
        byte[] ver = new byte[4];
        // Worked example: 300 days gives the bytes 0x01 and 0x2C; with sub-version 0 and level 5
        // the result is 0x012C0005, which is 19660805.
        ver[0] = date[0];
        ver[1] = date[1];
        // The byte casts keep only the low 8 bits of sub-version and level.
        ver[2] = (byte) ve.getSubVer();
        ver[3] = (byte) ve.getLevel();

        // to an int
        return intFromByteArray(ver, 0);
    }


    /**
     * unpack for the version number to an entity
     */
    public VersionEntity unpack(int v) {

        byte[] ver = intToByteArray(v);

        byte[] date = new byte[2];
        date[0] = ver[0];
        date[1] = ver[1];

        // The two date bytes become a signed short, so a day count above 32767 comes back as a
        // negative offset before the epoch.
        String strDate = getDate(shortFromByteArray(date, 0));
        return new VersionEntity(strDate, ver[2], ver[3]);
    }

    public VersionEntity createEntity(String date, int subVer, int level) {
        return new VersionEntity(date, subVer, level);
    }


    //<<==============================================================================>>//
    //part@0: convert methods
    /**
     * String--date type
     * the default DATE string format is "yyyyMMdd"
     */
    private short daysFromEpoch(String tarDate) {
        // An unparseable date is only printed and packs as day 0, the epoch itself.
        short xcts = 0;
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd"); // sdf can only judge "yyyyMMdd" format
        java.util.Date date = null;
        java.util.Date epoch = null;
        try {
            date = myFormatter.parse(tarDate);
            epoch = myFormatter.parse("19700101");
            // The millisecond difference is divided by one day in milliseconds, and the short cast
            // keeps only the low 16 bits of the result.
            xcts = (short) ((date.getTime() - epoch.getTime()) / (24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return xcts;
    }

    private String getDate(int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); // sdf can only judge "yyyyMMdd" format
        java.util.Date epoch;
        String tarDate = null;
        try {
            epoch = sdf.parse("19700101");
            java.util.Date dt = new java.util.Date(epoch.getTime() + (long) days * 24 * 60 * 60 * 1000);
            tarDate = sdf.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tarDate;
    }

    private byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < 2; i++) {
            // For i = 0 the shift is 8, so the high byte comes first, in big-endian order.
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xFF);
        }
        return targets;
    }

    private int intFromByteArray(byte[] bytes, int start) {
        // Each byte is sign-extended when shifted, so each mask keeps only that byte's own 8 bits;
        // without the masks a byte such as 0xFF would set every higher bit.
        return bytes[start] << 24 & 0xFF000000
                | bytes[start + 1] << 16 & 0x00FF0000
                | bytes[start + 2] << 8 & 0x0000FF00
                | bytes[start + 3] & 0x000000FF;
    }

    private byte[] intToByteArray(int s) {
        byte[] targets = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xFF);
        }
        return targets;
    }

    private short shortFromByteArray(byte[] bytes, int start) {
        // Masking with 0x00FF stops a negative low byte from filling the high byte with ones.
        return (short) (bytes[start] << 8 & 0xFF00 | bytes[start + 1] & 0x00FF);
    }

    /**
     * encapsulate the version num to an entity
     */
    public class VersionEntity {
        private String date;
        private int subVer;
        private int level;

        public VersionEntity(String date, int subVer, int level) {
            this.date = date;
            this.subVer = subVer;
            this.level = level;
        }

        // getters
        public String getDate() {
            return date;
        }

        public int getSubVer() {
            return subVer;
        }

        public int getLevel() {
            return level;
        }
    }
}
