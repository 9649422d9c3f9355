/*
 * Stand-in for the platform's storage server client (pigeon): a list ordered by key, then objid,
 * holding each (key, objid) once.
 */
package net.taltevan.pigeon.list;

import java.util.List;

public interface ISortList {
    void add(SortListObject obj) throws Exception;

    void delete(SortListObject obj) throws Exception;

    /**
     * The entries at positions from to from + number - 1 that exist; number -1 reads to the end.
     */
    List<SortListObject> getRange(int from, int number) throws Exception;

    long getSize() throws Exception;

    /**
     * Position of the last entry whose key is at most the probe's key, -1 when there is none.
     */
    long getLessOrEqualPos(SortListObject probe) throws Exception;
}
