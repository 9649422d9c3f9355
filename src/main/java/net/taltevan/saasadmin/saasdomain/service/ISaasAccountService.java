/*
 * Declares the tenant-account operations: storing and loading accounts, linking domains to an
 * account and resolving a domain back to it, a queue of accounts awaiting import, and HTTP
 * notifications about index rebuilds and new accounts.
 */
package net.taltevan.saasadmin.saasdomain.service;

import java.io.IOException;
import java.util.List;

import net.taltevan.saasadmin.saasdomain.bean.DomainInfo;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;

public interface ISaasAccountService {
    void add(SaasAccount saasAccount) throws Exception;
    void update(SaasAccount saasAccount) throws Exception;
    /**
     * Returns the whole account for a domain, where getSaasAccountIdByDomain returns only its id.
     */
    SaasAccount getByDomain(String domain) throws Exception;
    SaasAccount getById(String id) throws Exception;
    List<SaasAccount> getList(int from, int num) throws Exception;
    /**
     * Both overloads link a domain to the account with the given id; the String form only wraps
     * the name in a new DomainInfo.
     */
    void addDomainToAccount(DomainInfo domain,String saasid) throws Exception;
    void addDomainToAccount(String domain,String saasid) throws Exception;
    List<DomainInfo> getDomains(String saasAccountId, int from, int number) throws Exception;
    void deleteDomain(String saasAccountId, String domainInfoId)  throws Exception ;
    DomainInfo getFirstDomain(String saasAccountId) throws Exception;
    String getSaasAccountIdByDomain(String domain) throws Exception ;
    void addToImportQueue(String saasAccountId) throws Exception;
    List<SaasAccount> getImportingAccounts(int from,int num )throws Exception;
    void removeFromImportQueue(String saasAccountId)  throws Exception ;
    void notifyRebuildIndex(String saasAccountId) throws Exception;
    void notifyNewSaasAccount(String saasAccountId) throws IOException;
}
