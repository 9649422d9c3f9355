/*
 * Stand-in for the platform's storage server client (pigeon): the same store as IPigeonStoreEngine.
 */
package net.taltevan.pigeon.adapter;

public interface IPigeonEngine extends IPigeonStoreEngine {
}
