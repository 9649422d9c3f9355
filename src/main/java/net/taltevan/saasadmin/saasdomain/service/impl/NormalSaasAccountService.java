/*
 * Stores tenant accounts and their domains in the pigeon store. Accounts are JSON objects under
 * their ids, indexed by the saaAccounts list; each domain has two records: its name mapped to the
 * raw account-id bytes, which getByDomain and getSaasAccountIdByDomain read, and a DomainInfo
 * object indexed in the account's domain list. addDomainToAccount writes the mapping under a lock
 * on the domain name and refuses a taken name. A separate list holds accounts waiting for import,
 * and two methods post form requests to configured URLs.
 */
package net.taltevan.saasadmin.saasdomain.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.taltevan.httputils.HttpClientManager;
import net.taltevan.pigeon.adapter.IPigeonStoreEngine;
import net.taltevan.pigeon.flexobject.FlexObjectEntry;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.util.CommonTools;
import net.taltevan.saasadmin.saasdomain.bean.DomainInfo;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;
import net.taltevan.saasadmin.saasdomain.service.ISaasAccountService;
import net.taltevan.saasadmin.util.Util;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NormalSaasAccountService implements ISaasAccountService {
    IPigeonStoreEngine pigeon;
    HttpClientManager httpClientManager;
    /**
     * Target of notifyRebuildIndex, posted with a saasAccountId form field.
     */
    String rebuildIndexUrl;
    /**
     * Target of notifyNewSaasAccount, posted with a saasId form field.
     */
    String notifySaasAddUrl;


    public String getNotifySaasAddUrl() {
        return notifySaasAddUrl;
    }

    public void setNotifySaasAddUrl(String notifySaasAddUrl) {
        this.notifySaasAddUrl = notifySaasAddUrl;
    }

    public HttpClientManager getHttpClientManager() {
        return httpClientManager;
    }

    public void setHttpClientManager(HttpClientManager httpClientManager) {
        this.httpClientManager = httpClientManager;
    }

    public String getRebuildIndexUrl() {
        return rebuildIndexUrl;
    }

    public void setRebuildIndexUrl(String rebuildIndexUrl) {
        this.rebuildIndexUrl = rebuildIndexUrl;
    }

    public IPigeonStoreEngine getPigeon() {
        return pigeon;
    }

    public void setPigeon(IPigeonStoreEngine pigeon) {
        this.pigeon = pigeon;
    }
    private ISortList getAllSaasAccountList() throws Exception {
        return pigeon.getListFactory().getList("saaAccounts",true);
    }

    /**
     * 检查域名是否可以使用
     */
    boolean checkDomain(String domain, String accountId) throws Exception {
        byte[] bytes = pigeon.getFlexObjectFactory().getBytes(domain);
        if (bytes == null||bytes.length==0){
            return true;
        }
        return false;
    }

    @Override
    public void add(SaasAccount saasAccount) throws Exception {
        try{
            // Every add and update takes this same lock name.
            pigeon.getLock().Lock("saasAccount");
            // A fresh id is drawn from the "saasAccount" sequence first, then replaced by the
            // caller's id when one is set; the list entry and the stored object both use the final
            // id.
            String newId="saasAccount_"+pigeon.getIdGenerator().getId("saasAccount");
            if(StringUtils.isNotBlank(saasAccount.getId())){
                newId=saasAccount.getId();
            }
            saasAccount.setId(newId);
            saasAccount.setCreateTime(System.currentTimeMillis());
            saasAccount.setLastModified(saasAccount.getCreateTime());
            SortListObject sobj= new SortListObject();
            sobj.setObjid(newId);
            // The list key comes from the creation time through getRevertComparableString with
            // width 12, and lastModified starts equal to the creation time.
            sobj.setKey(CommonTools.getRevertComparableString(saasAccount.getCreateTime(),12));
            getAllSaasAccountList().add(sobj);
            pigeon.getFlexObjectFactory().addContent(newId, Util.beanToJson(saasAccount));

        }finally {
            pigeon.getLock().Unlock("saasAccount");
        }
    }

    @Override
    public void update(SaasAccount saasAccount) throws Exception {
        try{
            pigeon.getLock().Lock("saasAccount");
            // The whole bean is written over the record with that id, so fields such as createTime
            // are stored exactly as the caller passes them; the account list is not touched.
            saasAccount.setLastModified(System.currentTimeMillis());
            pigeon.getFlexObjectFactory().addContent(saasAccount.getId(),Util.beanToJson(saasAccount));
        }finally {
            pigeon.getLock().Unlock("saasAccount");
        }
    }

    @Override
    public SaasAccount getByDomain(String domain) throws Exception {
        byte[] bytes = pigeon.getFlexObjectFactory().getBytes(domain);
        if (bytes == null||bytes.length==0){
            return null;
        }
        // A domain key holds the account id as UTF-8 text, not the account itself, so a second
        // read by that id loads the account.
        String id = new String(bytes,"utf-8");
        return getById(id);
    }

    @Override
    public SaasAccount getById(String id) throws Exception {
        byte[] bytes = pigeon.getFlexObjectFactory().getBytes(id);
        if (bytes == null || bytes.length == 0){
            return null;
        }
        return Util.bytesToBean(bytes,SaasAccount.class);
    }

    @Override
    public List<SaasAccount> getList(int from, int number) throws Exception {
        // Entries whose content is missing are skipped, so the result can hold fewer than number
        // accounts.
        List<SortListObject> objs= getAllSaasAccountList().getRange(from,number);
        List<String> ids= Util.getIds(objs);
        List<FlexObjectEntry> flexObjects = pigeon.getFlexObjectFactory().getFlexObjects(ids);
        Vector<SaasAccount> result =new Vector<SaasAccount>();
        for (FlexObjectEntry entry: flexObjects){
            if(entry!=null &&entry.getBytes()!=null){
                result.add(Util.bytesToBean(entry.getBytes(), SaasAccount.class));
            }
        }
        return result;
    }

    /**
     * Each account's DomainInfo entries live in a list named by appending the account id.
     */
    ISortList  getDomainList(String id) throws Exception{
        return pigeon.getListFactory().getList("domainList_"+id,true);
    }
    @Override
    public void addDomainToAccount(DomainInfo domain, String id) throws Exception {
        try{
            // The check and the write of the name-to-id mapping run under one lock on the domain
            // name, and an existing mapping makes the call throw before anything is written.
            pigeon.getLock().Lock(domain.getDomain());
            if(!checkDomain(domain.getDomain(),id)){
                throw new Exception("域名已经被占用啦！");
            }
            pigeon.getFlexObjectFactory().addContent(domain.getDomain(),id.getBytes("utf-8"));
        }finally {
            pigeon.getLock().Unlock(domain.getDomain());
        }
        // These steps run after the lock is released; the list key is the creation time in whole
        // seconds as text, so 12345678 ms gives "12345".
        domain.setCreatedTime(System.currentTimeMillis());
        domain.setId("domainInfo_"+pigeon.getIdGenerator().getId("domainInfo"));
        pigeon.getFlexObjectFactory().addContent(domain.getId(),Util.beanToJson(domain));
        SortListObject sobj = new SortListObject();
        sobj.setObjid(domain.getId());
        sobj.setKey("" + domain.getCreatedTime()/1000);
        getDomainList(id).add(sobj);

    }

    @Override
    public void addDomainToAccount(String domain, String id) throws Exception {
        DomainInfo di = new DomainInfo();
        di.setDomain(domain);
        addDomainToAccount(di,id);
    }

    @Override
    public List<DomainInfo> getDomains(String saasAccountId, int from, int number) throws Exception {
        return Util.getObjects(getDomainList(saasAccountId),from,number,DomainInfo.class,pigeon.getFlexObjectFactory());
    }

    @Override
    public void deleteDomain(String saasAccountId, String domainInfoId) throws Exception{
        // The list entry is rebuilt with the same key rule as addDomainToAccount so delete can
        // match it, then the name mapping is removed so the name can be claimed again; the
        // DomainInfo object itself stays stored.
        DomainInfo domain = Util.getObject(domainInfoId,
                DomainInfo.class, pigeon.getFlexObjectFactory());
        SortListObject sobj = new SortListObject();
        sobj.setObjid(domain.getId());
        sobj.setKey("" + domain.getCreatedTime()/1000);
        getDomainList(saasAccountId).delete(sobj);
        pigeon.getFlexObjectFactory().deleteContent(domain.getDomain());
    }

    @Override
    public DomainInfo getFirstDomain(String saasAccountId) throws Exception {
        // The first domain in list order, or null when the account has none.
        List<DomainInfo> domains=getDomains(saasAccountId,0,1);
        if(domains.size()>0){
            return domains.get(0);
        }
        return null;
    }

    @Override
    public String getSaasAccountIdByDomain(String domain) throws Exception {
        // Reads the same name-to-id mapping as getByDomain but stops at the id, without loading
        // the account.
        byte[] bytes = pigeon.getFlexObjectFactory().getBytes(domain);
        if (bytes == null || bytes.length == 0){
            return null;
        }
        return new String(bytes,"utf-8");
    }

    /**
     * Queue entries use the account id as both key and object id, so removal builds an identical
     * entry to delete it and getImportingAccounts loads each account by that id.
     */
    ISortList getImportQueue()throws Exception{
        return pigeon.getListFactory().getList("saasAccountImportQue",true);
    }
    @Override
    public void addToImportQueue(String saasAccountId) throws Exception {
        getImportQueue().add(new SortListObject(saasAccountId,saasAccountId));
    }

    @Override
    public List<SaasAccount> getImportingAccounts(int from, int num ) throws Exception{
        return Util.getObjects(getImportQueue(), from, num, SaasAccount.class, pigeon.getFlexObjectFactory());

    }

    @Override
    public void removeFromImportQueue(String saasAccountId) throws Exception{
        getImportQueue().delete(new SortListObject(saasAccountId,saasAccountId));
    }

    @Override
    public void notifyRebuildIndex(String saasAccountId) throws Exception{
        // Sends saasAccountId as a UTF-8 form field by POST; the handler reads the body into bytes
        // that are then dropped, and failures of execute propagate to the caller.
        HttpPost post = new HttpPost(rebuildIndexUrl);
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("saasAccountId",saasAccountId));
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
        post.setEntity(entity);
        HttpClient client = httpClientManager.getHttpClient();
        ResponseHandler<byte[]> handler = new ResponseHandler<byte[]>() {
            @Override
            public byte[] handleResponse(HttpResponse response) throws ClientProtocolException,
                    IOException {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return EntityUtils.toByteArray(entity);
                } else {
                    return null;
                }
            }
        };
        client.execute(post, handler);
    }
    @Override
    public void notifyNewSaasAccount(String saasAccountId) throws IOException {
        // Same request shape as notifyRebuildIndex, but sent to notifySaasAddUrl with the field
        // named saasId.
        HttpPost post = new HttpPost(notifySaasAddUrl);
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("saasId",saasAccountId));
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
        post.setEntity(entity);
        HttpClient client = httpClientManager.getHttpClient();
        ResponseHandler<byte[]> handler = new ResponseHandler<byte[]>() {
            @Override
            public byte[] handleResponse(HttpResponse response) throws ClientProtocolException,
                    IOException {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return EntityUtils.toByteArray(entity);
                } else {
                    return null;
                }
            }
        };
        client.execute(post, handler);
    }
}
