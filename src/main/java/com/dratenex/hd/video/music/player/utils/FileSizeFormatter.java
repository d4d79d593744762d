/*
 * Stateless static helpers that turn sizes into binary or decimal units and times into clock text,
 * both formatted in the US locale so digits and the decimal point do not follow the device.
 */
package com.dratenex.hd.video.music.player.utils;

import java.util.Locale;

/**
 * Turns byte counts and millisecond times into the text the screens show.
 */
public class FileSizeFormatter {

    /**
     * 1536 gives "1.5 KB". si counts in steps of 1000 instead of 1024.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        double value = bytes;
        int exponent = 0;
        // Divides until below one unit, at most six times; 1536 / 1024 = 1.5 after one step, and
        // exponent 1 picks 'K', giving "1.5 KB".
        while (value >= unit && exponent < 6) {
            value /= unit;
            exponent++;
        }
        // Below one unit the exact count shows without decimals, such as "1023 B"; negative counts
        // never enter the loop and land here too.
        if (exponent == 0) {
            return bytes + " B";
        }
        return String.format(Locale.US, "%.1f %cB", value, "KMGTPE".charAt(exponent - 1));
    }

    /**
     * A time in milliseconds, given as text, as "H:MM:SS" from one hour up and "MM:SS" below:
     * "3725000" gives "1:02:05" and "65000" gives "01:05".
     */
    public static String format(String millis) {
        // Integer division drops leftover milliseconds: "65999" counts as 65 seconds, "01:05".
        // Text that is not a number throws NumberFormatException.
        long totalSeconds = Long.parseLong(millis) / 1000;
        long hours = totalSeconds / 3600;
        // Example: 3725 seconds give hours 1, minutes 62 % 60 = 2 and seconds 5.
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
