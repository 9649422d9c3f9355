/*
 * Stand-in for the platform's storage server client (pigeon): the engine the whole program shares,
 * set from Spring.
 */
package net.taltevan.pigeon.adapter;

public class StaticPigeonEngine {
    public static IPigeonEngine pigeon;

    public void setPigeon(IPigeonEngine pigeon) {
        StaticPigeonEngine.pigeon = pigeon;
    }
}
