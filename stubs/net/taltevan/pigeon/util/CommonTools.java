/*
 * Stand-in for the platform's storage server client (pigeon): sort keys for its lists.
 */
package net.taltevan.pigeon.util;

public class CommonTools {
    /**
     * v zero-padded to len digits, so that larger values sort later.
     */
    public static String getComparableString(long v, int len) {
        return String.format("%0" + len + "d", v);
    }

    /**
     * 10^len - 1 - v zero-padded to len digits, so that larger values sort first.
     */
    public static String getRevertComparableString(long v, int len) {
        return getComparableString((long) Math.pow(10, len) - 1 - v, len);
    }
}
