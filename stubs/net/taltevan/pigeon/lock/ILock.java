/*
 * Stand-in for the platform's storage server client (pigeon): a re-entrant lock per key.
 */
package net.taltevan.pigeon.lock;

public interface ILock {
    void Lock(String key) throws Exception;

    void Unlock(String key) throws Exception;
}
