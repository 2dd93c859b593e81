/*
 * Turns byte counts into readable sizes in steps of 1024, and turns money amounts into text with
 * two decimals. formatBytesValueAndUnit joins the number and the unit with "##" so callers can
 * split them apart; formatBytesInByte removes that separator.
 */
package com.jalbero.base.utils;

import java.util.Locale;

public class LYFormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** For example "12.3MB". */
    public static String formatBytesInByte(long bytes) {
        return formatBytesValueAndUnit(bytes).replace("##", "");
    }

    /** The value and its unit joined by "##", for example "12.3##MB". */
    public static String formatBytesValueAndUnit(long bytes) {
        double value = bytes;
        int unit = 0;
        // Stops at TB, so larger counts stay in TB. For example, 12900000 bytes divided by 1024
        // twice is about 12.30, which prints "12.3##MB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes have no decimals: 1023 gives "1023##B", while 1024 gives "1.0##KB". A
        // negative count never divides and stays in B.
        String number = unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.1f", value);
        return number + "##" + UNITS[unit];
    }

    /** Money with two decimals, for example "0.15". */
    public static String formatFloatRound(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
