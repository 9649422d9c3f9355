/*
 * Plain data holder for two decimal figures, CPU and memory percentages of a process.
 */
package net.taltevan.saasadmin.stat.bean;

import java.math.BigDecimal;

public class ProcessStat {
    /**
     * Gson maps fields by name, so these underscore names are the JSON keys read and written.
     */
    BigDecimal cpu_percent;
    BigDecimal mem_percent;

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
}
