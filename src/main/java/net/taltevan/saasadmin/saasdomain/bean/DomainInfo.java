/*
 * Plain data holder for a domain record: its id, the domain name and a creation time.
 */
package net.taltevan.saasadmin.saasdomain.bean;

public class DomainInfo {
    String id;
    String domain;
    long createdTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
