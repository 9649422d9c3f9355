package net.taltevan.saasadmin.stat.bean;

/**
 * One url's figure in a Stat detail list; the natural order puts the largest value first.
 */
public class StatValue implements Comparable<StatValue> {
    String urlKey;
    long value;
    long v;

    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getV() {
        return v;
    }

    public void setV(long v) {
        this.v = v;
    }

    @Override
    public int compareTo(StatValue o) {
        return Long.compare(o.value, value);
    }
}
