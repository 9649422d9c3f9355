/*
 * Plain data holder that pairs an id with a url string.
 */
package net.taltevan.saasadmin.stat.bean;

public class GlobalUrl {
    String id;
    String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
