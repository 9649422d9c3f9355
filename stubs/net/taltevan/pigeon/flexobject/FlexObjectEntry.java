/*
 * Stand-in for the platform's storage server client (pigeon): one stored object.
 */
package net.taltevan.pigeon.flexobject;

public class FlexObjectEntry {
    byte[] bytes;

    public FlexObjectEntry(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public static boolean isEmpty(FlexObjectEntry entry) {
        return entry == null || entry.bytes == null || entry.bytes.length == 0;
    }
}
