/*
 * Plain data holder for a server: its id, its IP address and a first-seen time.
 */
package net.taltevan.saasadmin.stat.bean;

public class Server {
    String id;
    String ip;
    long firstTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }
}
