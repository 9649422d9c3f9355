/*
 * A Transaction as it was applied: the logged fields plus a log id and the balance just before and
 * just after.
 */
package net.taltevan.saasadmin.saasdeposit.bean;

import java.math.BigDecimal;

public class TransactionLog extends Transaction {
    String id;
    /**
     * For -3 applied to 10.50, the tests expect beforeAmount 10.50 and afterAmount 7.50, so
     * afterAmount equals beforeAmount plus amount.
     */
    BigDecimal beforeAmount;
    BigDecimal afterAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BigDecimal getBeforeAmount() {
        return beforeAmount;
    }

    public void setBeforeAmount(BigDecimal beforeAmount) {
        this.beforeAmount = beforeAmount;
    }

    public BigDecimal getAfterAmount() {
        return afterAmount;
    }

    public void setAfterAmount(BigDecimal afterAmount) {
        this.afterAmount = afterAmount;
    }
}
