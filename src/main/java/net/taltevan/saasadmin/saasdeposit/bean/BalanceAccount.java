/*
 * Plain data holder for a money account: its id, the id of its owner, and a decimal balance.
 */
package net.taltevan.saasadmin.saasdeposit.bean;

import java.math.BigDecimal;

public class BalanceAccount {
    String id;
    String ownerId;
    /**
     * A new account reads zero rather than null, so the first transaction has a starting amount to
     * add to.
     */
    BigDecimal balance = BigDecimal.ZERO;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
