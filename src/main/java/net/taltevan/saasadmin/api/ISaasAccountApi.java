/*
 * Operations for checking domains, looking up and creating SaaS accounts, and charging them
 * through a partner interface. Every method takes the partner's key, partner id and API URL
 * alongside its own arguments.
 */
package net.taltevan.saasadmin.api;

import java.math.BigDecimal;

/**
 * chargeByAccountId returns nothing, so it can report failure only by throwing.
 */
public interface ISaasAccountApi {

	/**
	 * 检测使用此域名是否可以创建账户，域名是否符合规范或者未注册
	 */
	public boolean isDomainOk(String domain, String key, String partnerId, String apiUrl) throws Exception;

	/**
	 * 根据此域名，获取帐户的id
	 */
	public String getSaasAccountIdByDomain(String domain, String key,
			String partnerId, String apiUrl) throws Exception;

	/**
	 * 创建帐户。
	 */
	public String createSaasAccount(String domain, String name, String initType,
			String key, String partnerId, String apiUrl) throws Exception;

	/**
	 * 请求第三方代理用saasAccountId帐户充值，涉及到的业务逻辑，核对，余额等操作，参数用key加密
	 */
	public void chargeByAccountId(String saasAccountId, String type,
			BigDecimal yuan, String reason, String key,
			String partnerId, String apiUrl) throws Exception;

}
