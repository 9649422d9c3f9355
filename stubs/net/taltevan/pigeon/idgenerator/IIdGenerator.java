/*
 * Stand-in for the platform's storage server client (pigeon): counters per name, from 10000 up.
 */
package net.taltevan.pigeon.idgenerator;

public interface IIdGenerator {
    long getId(String name) throws Exception;
}
