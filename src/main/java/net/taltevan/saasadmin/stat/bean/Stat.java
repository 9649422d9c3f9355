/*
 * Mutable traffic record for one time slot, holding four long totals and four lists of per-URL
 * StatValue details; NormalStatService stores it per domain, indexed by ts, and sums several such
 * records into one per slot.
 */
package net.taltevan.saasadmin.stat.bean;

import java.util.List;

public class Stat {
    /**
     * Compared as a plain string when ranges are read and lists are merged, so values must be
     * fixed width, like the yyyyMMddHHmm and yyyyMMdd strings the time-grid methods produce.
     */
    String ts;
    long t;/*time they were captured*/
    String id;
    long ib;
    long ob;
    long pt;
    long v;

    /**
     * addStat reads each urlKey in these four lists as a key into the caller's local URL map and
     * replaces it with a global "gk_" ID before the record is stored.
     */
    List<StatValue> ptd;
    List<StatValue> ibd;
    List<StatValue> obd;
    List<StatValue> vd;

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public long getIb() {
        return ib;
    }

    public void setIb(long ib) {
        this.ib = ib;
    }

    public long getOb() {
        return ob;
    }

    public void setOb(long ob) {
        this.ob = ob;
    }

    public long getPt() {
        return pt;
    }

    public void setPt(long pt) {
        this.pt = pt;
    }

    public long getV() {
        return v;
    }

    public void setV(long v) {
        this.v = v;
    }

    public List<StatValue> getPtd() {
        return ptd;
    }

    public void setPtd(List<StatValue> ptd) {
        this.ptd = ptd;
    }

    public List<StatValue> getIbd() {
        return ibd;
    }

    public void setIbd(List<StatValue> ibd) {
        this.ibd = ibd;
    }

    public List<StatValue> getObd() {
        return obd;
    }

    public void setObd(List<StatValue> obd) {
        this.obd = obd;
    }

    public List<StatValue> getVd() {
        return vd;
    }

    public void setVd(List<StatValue> vd) {
        this.vd = vd;
    }
}
