/*
 * Mutable snapshot of one server at one moment: address, CPU and memory percentages, two long
 * counters, disk I/O, a list of network I/O entries and a map of ProcessStat entries.
 * NormalServerMonitorService assigns its id, indexes it by capture second under its address and
 * stores it whole as JSON.
 */
package net.taltevan.saasadmin.stat.bean;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ServerStat {
    /**
     * Overwritten by NormalServerMonitorService.add with "srvstat_" plus a generated ID, so any
     * value a caller sets is not kept.
     */
    String id;
    /**
     * Treated as milliseconds: the monitor service divides it by 1000 for the sort key, so 5000123
     * gives 5000.
     */
    long t;/*time they were captured*/
    /**
     * Selects the sort list "server_stats_" + serverIp, so the exact string must match between add
     * and get.
     */
    String serverIp;
    BigDecimal cpu_percent;
    BigDecimal mem_percent;
    long fh;
    long fr;

    DiskIO diskios;
    List<NetworkIO> networkios;
    Map<String, ProcessStat> pStats;

    public DiskIO getDiskios() {
        return diskios;
    }

    public void setDiskios(DiskIO diskios) {
        this.diskios = diskios;
    }

    public List<NetworkIO> getNetworkios() {
        return networkios;
    }

    public void setNetworkios(List<NetworkIO> networkios) {
        this.networkios = networkios;
    }

    public long getFh() {
        return fh;
    }

    public void setFh(long fh) {
        this.fh = fh;
    }

    public long getFr() {
        return fr;
    }

    public void setFr(long fr) {
        this.fr = fr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public BigDecimal getCpu_percent() {
        return cpu_percent;
    }

    public void setCpu_percent(BigDecimal cpu_percent) {
        this.cpu_percent = cpu_percent;
    }

    public BigDecimal getMem_percent() {
        return mem_percent;
    }

    public void setMem_percent(BigDecimal mem_percent) {
        this.mem_percent = mem_percent;
    }

    public Map<String, ProcessStat> getpStats() {
        return pStats;
    }

    public void setpStats(Map<String, ProcessStat> pStats) {
        this.pStats = pStats;
    }
}
