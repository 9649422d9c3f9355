/*
 * Registry of the admin services kept in public static fields: account, balance, billing,
 * statistics, partner API server, patch, open login, account API and server monitor. Each setter
 * writes the static field rather than an instance field. After one instance is configured, any
 * code can reach a service as SaasEngine.statService and so on, and every instance's getters
 * return the same values. A later set on any instance replaces that service for all callers.
 */
package net.taltevan.saasadmin;

import net.taltevan.patchmanager.IPatchService;
import net.taltevan.saasadmin.api.ISaasAccountApi;
import net.taltevan.saasadmin.api.ISaasAccountApiServer;
import net.taltevan.saasadmin.billing.IBillingAccountService;
import net.taltevan.saasadmin.openlogin.IOpenLoginManager;
import net.taltevan.saasadmin.saasdeposit.service.IBalanceAccountService;
import net.taltevan.saasadmin.saasdomain.service.ISaasAccountService;
import net.taltevan.saasadmin.stat.service.IServerMonitorService;
import net.taltevan.saasadmin.stat.service.IStatService;

public class SaasEngine {

	/**
	 * Each field stays null until its setter is called; nothing here checks for that.
	 */
	public static ISaasAccountService saasAccountService;
	public static IBalanceAccountService balanceAccountService;
	public static IBillingAccountService billingAccountService;
	public static IStatService statService;
	public static ISaasAccountApiServer saasAccountApiServer;
	/**
	 * Same IPatchService contract as the PatchEngine services, held in a separate field.
	 */
	public static IPatchService patchService;
	public static IOpenLoginManager openLoginManager;
	/**
	 * Account calls made with a partner key against an API URL, whereas saasAccountApiServer
	 * manages partner records and keys.
	 */
	public static ISaasAccountApi saasAccountApi;
	public static IServerMonitorService serverMonitorService;
	
	
	
	public IOpenLoginManager getOpenLoginManager() {
		return openLoginManager;
	}

	public void setOpenLoginManager(IOpenLoginManager openLoginManager) {
		// The parameter shadows the static field, hence the class-qualified assignment; the same
		// holds in every setter here.
		SaasEngine.openLoginManager = openLoginManager;
	}

	public IPatchService getPatchService() {
		return patchService;
	}

	public void setPatchService(IPatchService patchService) {
		SaasEngine.patchService = patchService;
	}

	public ISaasAccountApi getSaasAccountApi() {
		return saasAccountApi;
	}

	public void setSaasAccountApi(ISaasAccountApi saasAccountApi) {
		SaasEngine.saasAccountApi = saasAccountApi;
	}

	public ISaasAccountApiServer getSaasAccountApiServer() {
		return saasAccountApiServer;
	}

	public void setSaasAccountApiServer(
			ISaasAccountApiServer saasAccountApiServer) {
		SaasEngine.saasAccountApiServer = saasAccountApiServer;
	}

	public IServerMonitorService getServerMonitorService() {
		return serverMonitorService;
	}

	public void setServerMonitorService(
			IServerMonitorService serverMonitorService) {
		SaasEngine.serverMonitorService = serverMonitorService;
	}

	public IStatService getStatService() {
		return statService;
	}

	public void setStatService(IStatService statService) {
		SaasEngine.statService = statService;
	}

	public ISaasAccountService getSaasAccountService() {
		return saasAccountService;
	}

	public void setSaasAccountService(ISaasAccountService saasAccountService) {
		SaasEngine.saasAccountService = saasAccountService;
	}

	public IBalanceAccountService getBalanceAccountService() {
		return balanceAccountService;
	}

	public void setBalanceAccountService(
			IBalanceAccountService balanceAccountService) {
		SaasEngine.balanceAccountService = balanceAccountService;
	}

	public IBillingAccountService getBillingAccountService() {
		return billingAccountService;
	}

	public void setBillingAccountService(
			IBillingAccountService billingAccountService) {
		SaasEngine.billingAccountService = billingAccountService;
	}

}
