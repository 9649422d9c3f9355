/*
 * Declares the balance-account operations: creating an account and returning its id, applying a
 * transaction and returning the resulting balance, paging one account's transaction logs, and
 * loading an account by id.
 */
package net.taltevan.saasadmin.saasdeposit.service;

import java.math.BigDecimal;
import java.util.List;

import net.taltevan.saasadmin.saasdeposit.bean.BalanceAccount;
import net.taltevan.saasadmin.saasdeposit.bean.Transaction;
import net.taltevan.saasadmin.saasdeposit.bean.TransactionLog;

public interface IBalanceAccountService {
    String createAccount(BalanceAccount ba) throws Exception ;
    BigDecimal doTransaction(Transaction t) throws Exception;
    List<TransactionLog> getTransactionLogs(String balanceAccountId,int from,int number) throws Exception;
    BalanceAccount getBalanceAccount(String baid) throws Exception ;
}
