/*
 * Plain data holder for an API partner: an id, which addPartner fills in, and a display name.
 */
package net.taltevan.saasadmin.api.bean;

public class Partner {
    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
