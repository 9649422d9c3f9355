/*
 * Tracks one main billing account per SaaS tenant by storing the balance account's id under
 * "mainBillingAccount_" plus the tenant id in the pigeon flex store. Lookups read that mapping and
 * fetch full details from IBalanceAccountService. Creation refuses when a mapping already exists;
 * otherwise it creates a balance account owned by the tenant and then records the mapping.
 */
package net.taltevan.saasadmin.billing.impl;

import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.saasadmin.billing.IBillingAccountService;
import net.taltevan.saasadmin.saasdeposit.bean.BalanceAccount;
import net.taltevan.saasadmin.saasdeposit.service.IBalanceAccountService;

public class NormalBillingAccountService implements IBillingAccountService {

    IBalanceAccountService accountService;

    IPigeonEngine pigeon;

    public IBalanceAccountService getAccountService() {
        return accountService;
    }

    public void setAccountService(IBalanceAccountService accountService) {
        this.accountService = accountService;
    }

    public IPigeonEngine getPigeon() {
        return pigeon;
    }

    public void setPigeon(IPigeonEngine pigeon) {
        this.pigeon = pigeon;
    }

    @Override
    public String getMainBillingAccountId(String saasId) throws Exception {

        //每个saasId一般只能有一个计费主账号
        return pigeon.getFlexObjectFactory().getContent("mainBillingAccount_"+saasId);
    }

    @Override
    public BalanceAccount getMainBillingAccount(String saasId) throws Exception {

        String accountId = getMainBillingAccountId(saasId);
        // No mapping means the tenant has no main account yet, so null is returned without calling
        // the account service.
        if (accountId == null) {

            return null;
        } else {

            return accountService.getBalanceAccount(accountId);
        }
    }

    @Override
    public String createMainBillingAccount(BalanceAccount bac, String saasAccountId) throws Exception {

        if (getMainBillingAccountId(saasAccountId) != null) {
            throw new Exception("计费主账号已经存在。");
        } else {

            // The owner is set on the caller's bean before creation, so the object passed in is
            // modified.
            bac.setOwnerId(saasAccountId);
            String accountId = accountService.createAccount(bac);

            //这里存在并发问题：两个调用同时进入且都没有主账户时，会各自创建BalanceAccount，
            //因此这里不应该简单的对下面的方法进行调用，而应该用专门的原子方法才行。
            pigeon.getFlexObjectFactory().saveContent("mainBillingAccount_"+saasAccountId, accountId);
            return accountId;
        }
    }
}
