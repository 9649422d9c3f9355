/*
 * Tests for balance accounts and the main billing account of a tenant. doTransaction applies a
 * signed amount to an account, returns the new balance and logs the balance before and after; logs
 * come back newest first. A transaction needs a non-blank id of an existing account. A tenant can
 * have one main billing account, which is found by the tenant id and owned by it.
 */
package net.taltevan.saasadmin.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.TestContext;
import net.taltevan.saasadmin.saasdeposit.bean.BalanceAccount;
import net.taltevan.saasadmin.saasdeposit.bean.Transaction;
import net.taltevan.saasadmin.saasdeposit.bean.TransactionLog;
import net.taltevan.saasadmin.saasdeposit.service.IBalanceAccountService;

import org.junit.BeforeClass;
import org.junit.Test;

public class BalanceAndBillingTest {
    IBalanceAccountService balance = SaasEngine.balanceAccountService;
    IBillingAccountService billing = SaasEngine.billingAccountService;

    @BeforeClass
    public static void load() throws Exception {
        TestContext.load();
    }

    /**
     * Builds a deposit; the sign of the amount decides whether the balance goes up or down.
     */
    static Transaction transaction(String accountId, String amount, long submitTime) {
        Transaction transaction = new Transaction();
        transaction.setAccountId(accountId);
        transaction.setAmount(new BigDecimal(amount));
        transaction.setType("deposit");
        transaction.setSubmitTime(submitTime);
        return transaction;
    }

    @Test
    public void transactionsAddUpAndAreLoggedNewestFirst() throws Exception {
        String id = balance.createAccount(new BalanceAccount());
        // A new account starts at zero, so the first deposit returns 10.50.
        assertEquals(new BigDecimal("10.50"), balance.doTransaction(transaction(id, "10.50", 1000000L)));
        // 10.50 plus -3 gives 7.50, the value returned and stored.
        assertEquals(new BigDecimal("7.50"), balance.doTransaction(transaction(id, "-3", 2000000L)));
        assertEquals(new BigDecimal("7.50"), balance.getBalanceAccount(id).getBalance());

        // Logs come newest first: index 0 is the -3 transaction, index 1 the first deposit.
        List<TransactionLog> logs = balance.getTransactionLogs(id, 0, -1);
        assertEquals(2, logs.size());
        assertEquals(new BigDecimal("-3"), logs.get(0).getAmount());
        assertEquals(new BigDecimal("10.50"), logs.get(0).getBeforeAmount());
        assertEquals(new BigDecimal("7.50"), logs.get(0).getAfterAmount());
        // The submit time given is kept in the log.
        assertEquals(1000000L, logs.get(1).getSubmitTime());
    }

    @Test
    public void transactionsNeedAnExistingAccount() throws Exception {
        // A blank account id is refused before any lookup.
        assertEquals("账号不能为空！",
                assertThrows(Exception.class, () -> balance.doTransaction(transaction(" ", "1", 0))).getMessage());
        // An unknown id is refused; the message starts with the account-missing text.
        assertTrue(assertThrows(Exception.class, () -> balance.doTransaction(transaction("bac_none", "1", 0)))
                .getMessage().startsWith("账号不存在！"));
    }

    @Test
    public void aTenantHasOneMainBillingAccount() throws Exception {
        String tenant = TestContext.newTenant("billing.example.com");
        // createMainBillingAccount returns the new account's id, found again through the tenant.
        String id = billing.createMainBillingAccount(new BalanceAccount(), tenant);
        assertEquals(id, billing.getMainBillingAccountId(tenant));
        assertEquals(tenant, billing.getMainBillingAccount(tenant).getOwnerId());
        // A tenant with no main account gives null rather than an error.
        assertNull(billing.getMainBillingAccount("saasAccount_none"));

        // A second main account for the same tenant is refused.
        assertEquals("计费主账号已经存在。", assertThrows(Exception.class,
                () -> billing.createMainBillingAccount(new BalanceAccount(), tenant)).getMessage());
        // The first account stays the main one after the refused attempt.
        assertEquals(id, billing.getMainBillingAccountId(tenant));
    }
}
