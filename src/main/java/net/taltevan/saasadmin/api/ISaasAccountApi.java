package net.taltevan.saasadmin.api;

import java.math.BigDecimal;

public interface ISaasAccountApi {

	/**
	 * 检测使用此域名是否可以创建账户，域名是否符合规范或者未注册
	 */
	public boolean isDomainOk(String partnerId, String key, String domain, String cryptDomain) throws Exception;

	/**
	 * 根据此域名，获取帐户的id
	 */
	public String getSaasAccountIdByDomain(String partnerId, String key,
			String domain, String cryptDomain) throws Exception;

	/**
	 * 创建帐户。
	 */
	public String createSaasAccount(String partnerId, String key, String domain,
			String name, String email, String cryptDomain) throws Exception;

	/**
	 * 请求第三方代理用useSaasAccountId帐户充值，涉及到的业务逻辑，核对，余额等操作，先计算sign核对参数
	 */
	public void chargeByAccountId(String partnerId, String key,
			BigDecimal amount, String useSaasAccountId, String orderId,
			String ts, String sign) throws Exception;

}
