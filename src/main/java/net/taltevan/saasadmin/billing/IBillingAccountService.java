package net.taltevan.saasadmin.billing;

import net.taltevan.saasadmin.saasdeposit.bean.BalanceAccount;

/**
 * 计费系统的账单账户服务，管理每个SAAS租户的计费主账户。
 */
public interface IBillingAccountService {

    /**
     * 查询该SAAS租户使用的主费用账户ID。
     *
     * @param saasId SAAS租户的ID。
     * @return 主费用账户ID
     * @throws Exception
     */
    String getMainBillingAccountId(String saasId) throws Exception;


    /**
     * 获得主账户的完整信息
     *
     * @param saasId SAAS租户的ID。
     * @return 主费用账户的完整信息。
     * @throws Exception
     */
    BalanceAccount getMainBillingAccount(String saasId) throws Exception;


    /**
     * 创建计费主账户，并把saasAccountId与BalanceAccount进行绑定。
     *
     * @param bac 计费主账户。
     * @param saasAccountId SAAS租户的ID。
     * @return 新的主计费账户ID。
     * @throws Exception
     */
    String createMainBillingAccount(BalanceAccount bac, String saasAccountId) throws Exception;
}
