/*
 * Stand-in for the platform's storage server client (pigeon): named sorted lists.
 */
package net.taltevan.pigeon.list;

public interface IListFactory {
    /**
     * null when the list does not exist and create is false.
     */
    ISortList getList(String name, boolean create) throws Exception;
}
