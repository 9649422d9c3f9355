/*
 * Plain data holder for one requested change to a balance account: the target account id, a signed
 * amount, a type label and a submit time.
 */
package net.taltevan.saasadmin.saasdeposit.bean;

import java.math.BigDecimal;

public class Transaction {
    String accountId;
    /**
     * Signed: in the tests, "10.50" raises a balance and "-3" lowers it, so 10.50 then -3 leaves
     * 7.50.
     */
    BigDecimal amount;
    /**
     * The tests only use "deposit".
     */
    String type;
    long submitTime;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }
}
