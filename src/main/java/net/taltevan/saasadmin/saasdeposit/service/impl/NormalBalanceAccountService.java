/*
 * Keeps balance accounts and their transaction logs in the pigeon store as JSON objects under
 * their own ids, indexed by sorted lists. doTransaction locks the account id, writes a log, adds
 * it to the account's list and to the global list, then saves the new balance; getTransactionLogs
 * pages the per-account list.
 */
package net.taltevan.saasadmin.saasdeposit.service.impl;

import java.math.BigDecimal;
import java.util.List;

import net.taltevan.pigeon.adapter.IPigeonStoreEngine;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.util.CommonTools;
import net.taltevan.saasadmin.saasdeposit.bean.BalanceAccount;
import net.taltevan.saasadmin.saasdeposit.bean.Transaction;
import net.taltevan.saasadmin.saasdeposit.bean.TransactionLog;
import net.taltevan.saasadmin.saasdeposit.service.IBalanceAccountService;
import net.taltevan.saasadmin.util.Util;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public class NormalBalanceAccountService implements IBalanceAccountService {
    IPigeonStoreEngine pigeon;
    ISortList getAllAccountsList() throws Exception{
        return pigeon.getListFactory().getList("allBalanceAccounts", true);
    }
    ISortList getTransactionLogsList(String accountId) throws Exception {
        return pigeon.getListFactory().getList("baclogs_" + accountId, true);
    }
    ISortList getTransactionLogsList() throws Exception {
        return pigeon.getListFactory().getList("allbaclogs", true);
    }

    public IPigeonStoreEngine getPigeon() {
        return pigeon;
    }

    public void setPigeon(IPigeonStoreEngine pigeon) {
        this.pigeon = pigeon;
    }
    @Override
    public String createAccount(BalanceAccount account) throws Exception {
        // The stored id is "bac_" plus the next number from the "bac" sequence, and it replaces
        // any id the caller set on the bean.
        String accountId="bac_"+pigeon.getIdGenerator().getId("bac");
        account.setId(accountId);
        pigeon.getFlexObjectFactory().addContent(accountId, Util.beanToJson(account));
        getAllAccountsList().add(new SortListObject(accountId,accountId));
        return accountId;
    }

    @Override
    public BigDecimal doTransaction(Transaction transaction) throws Exception {
        if(StringUtils.isBlank(transaction.getAccountId()))
        {
            throw new Exception("账号不能为空！");
        }
        try{
            // Everything from reading the balance to saving it runs while the account id is
            // locked, and the finally block unlocks even when a step throws.
            pigeon.getLock().Lock(transaction.getAccountId());
            BalanceAccount account =getBalanceAccount(transaction.getAccountId());
            if(account==null){
                throw new Exception("账号不存在！"+transaction.getAccountId());
            }
            BigDecimal beforeAmount= account.getBalance();
            TransactionLog log = new TransactionLog();
            BeanUtils.copyProperties(log,transaction);
            log.setBeforeAmount(beforeAmount);
            // The amount is added, so a negative amount lowers the balance: a balance of 100.00
            // with an amount of -30.00 gives an after amount of 70.00.
            log.setAfterAmount(beforeAmount.add(transaction.getAmount()));
            log.setId("baclog_" + pigeon.getIdGenerator().getId("baclog"));
            pigeon.getFlexObjectFactory().addContent(log.getId(), Util.beanToJson(log));
            SortListObject sobj = new SortListObject();
            // The key is the submit time in whole seconds (1500 ms gives 1), passed through
            // getRevertComparableString with width 12; the same entry goes into both log lists.
            sobj.setKey(CommonTools.getRevertComparableString(log.getSubmitTime() / 1000,12));
            sobj.setObjid(log.getId());
            getTransactionLogsList(transaction.getAccountId()).add(sobj);
            getTransactionLogsList().add(sobj);
            account.setBalance(beforeAmount.add(transaction.getAmount()));
            // The balance is saved only after the log is stored and indexed, so a failure in an
            // earlier step leaves the stored balance unchanged.
            pigeon.getFlexObjectFactory().saveBytes(account.getId(), Util.beanToJson(account));
            return log.getAfterAmount();
        }finally{
            pigeon.getLock().Unlock(transaction.getAccountId());
        }

    }

    @Override
    public List<TransactionLog> getTransactionLogs(String accountId, int from, int number) throws Exception {
        return Util.getObjects(getTransactionLogsList(accountId),from,number,TransactionLog.class,pigeon.getFlexObjectFactory());
    }

    @Override
    public BalanceAccount getBalanceAccount(String accountId) throws Exception {
        // Missing or empty content counts as no account, which doTransaction turns into its
        // "account does not exist" exception.
        byte[] bytes = pigeon.getFlexObjectFactory().getBytes(accountId);
        if (bytes == null || bytes.length == 0){
            return null;
        }
        return Util.bytesToBean(bytes,BalanceAccount.class);
    }
}
