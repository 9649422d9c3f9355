/*
 * Mutable holder for six BigDecimal disk I/O figures; ServerStat keeps one in its diskios field,
 * so it is stored and loaded along with that snapshot.
 */
package net.taltevan.saasadmin.stat.bean;

import java.math.BigDecimal;

public class DiskIO {
    /**
     * Every field stays null until its setter runs; the class neither checks nor derives any
     * value.
     */
    BigDecimal rps;
    BigDecimal wps;
    BigDecimal rbps;
    BigDecimal wbps;
    BigDecimal rtps;
    BigDecimal wtps;

    public BigDecimal getRps() {
        return rps;
    }

    public void setRps(BigDecimal rps) {
        this.rps = rps;
    }

    public BigDecimal getWps() {
        return wps;
    }

    public void setWps(BigDecimal wps) {
        this.wps = wps;
    }

    public BigDecimal getRbps() {
        return rbps;
    }

    public void setRbps(BigDecimal rbps) {
        this.rbps = rbps;
    }

    public BigDecimal getWbps() {
        return wbps;
    }

    public void setWbps(BigDecimal wbps) {
        this.wbps = wbps;
    }

    public BigDecimal getRtps() {
        return rtps;
    }

    public void setRtps(BigDecimal rtps) {
        this.rtps = rtps;
    }

    public BigDecimal getWtps() {
        return wtps;
    }

    public void setWtps(BigDecimal wtps) {
        this.wtps = wtps;
    }
}
