/*
 * Mutable holder for one set of network I/O counters plus a nic string; ServerStat keeps a list of
 * these, so one snapshot can carry several, each with its own nic value.
 */
package net.taltevan.saasadmin.stat.bean;

import java.math.BigDecimal;

public class NetworkIO {
    /**
     * The only String field; the eight counters below are BigDecimal, and all nine fields stay
     * null until set, with no checking and no derived values.
     */
    String nic;
    BigDecimal bsent;
    BigDecimal brecv;
    BigDecimal psent;
    BigDecimal precv;
    BigDecimal errin;
    BigDecimal errout;
    BigDecimal dropin;
    BigDecimal dropout;

    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    public BigDecimal getBsent() {
        return bsent;
    }

    public void setBsent(BigDecimal bsent) {
        this.bsent = bsent;
    }

    public BigDecimal getBrecv() {
        return brecv;
    }

    public void setBrecv(BigDecimal brecv) {
        this.brecv = brecv;
    }

    public BigDecimal getPsent() {
        return psent;
    }

    public void setPsent(BigDecimal psent) {
        this.psent = psent;
    }

    public BigDecimal getPrecv() {
        return precv;
    }

    public void setPrecv(BigDecimal precv) {
        this.precv = precv;
    }

    public BigDecimal getErrin() {
        return errin;
    }

    public void setErrin(BigDecimal errin) {
        this.errin = errin;
    }

    public BigDecimal getErrout() {
        return errout;
    }

    public void setErrout(BigDecimal errout) {
        this.errout = errout;
    }

    public BigDecimal getDropin() {
        return dropin;
    }

    public void setDropin(BigDecimal dropin) {
        this.dropin = dropin;
    }

    public BigDecimal getDropout() {
        return dropout;
    }

    public void setDropout(BigDecimal dropout) {
        this.dropout = dropout;
    }
}
