package net.taltevan.saasadmin.stat.bean;

/**
 * The last day that was sorted, in milliseconds.
 */
public class SortResult {
    long lastSortDay;

    public long getLastSortDay() {
        return lastSortDay;
    }

    public void setLastSortDay(long lastSortDay) {
        this.lastSortDay = lastSortDay;
    }
}
