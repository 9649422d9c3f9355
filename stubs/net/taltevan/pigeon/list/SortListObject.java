/*
 * Stand-in for the platform's storage server client (pigeon): one entry of a sorted list.
 */
package net.taltevan.pigeon.list;

public class SortListObject {
    String key;
    String objid;

    public SortListObject() {
    }

    public SortListObject(String key, String objid) {
        this.key = key;
        this.objid = objid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getObjid() {
        return objid;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }
}
