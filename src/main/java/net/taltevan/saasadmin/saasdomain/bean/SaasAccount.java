/*
 * Plain data holder for a tenant account: id, name, description, how it is initialised, whether it
 * is still importing, and creation and last-change times.
 */
package net.taltevan.saasadmin.saasdomain.bean;

public class SaasAccount {
    String id;
    String name;
    String desc;
    /**
     * The partner API tests pass "shop" here and read it back from the importing list.
     */
    String initType;
    /**
     * The partner API test expects a freshly created tenant to come back from getImportingAccounts
     * with this flag set.
     */
    boolean importing;
    long createTime;
    long lastModified;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInitType() {
        return initType;
    }

    public void setInitType(String initType) {
        this.initType = initType;
    }

    public boolean isImporting() {
        return importing;
    }

    public void setImporting(boolean importing) {
        this.importing = importing;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
