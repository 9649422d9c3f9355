/*
 * Partner registry that adds, updates, fetches and pages partners, keeps a key per partner id, and
 * decrypts a partner's encrypted text with a given IV.
 */
package net.taltevan.saasadmin.api;

import java.util.List;

import net.taltevan.saasadmin.api.bean.Partner;

public interface ISaasAccountApiServer {

	public String getKeyByPartner(String partnerId) throws Exception;

	public Partner getPartner(String partnerId) throws Exception;

	public void setKey(String partnerId, String key) throws Exception;

	public void addPartner(Partner partner) throws Exception;

	public void updatePartner(Partner partner) throws Exception;

	public List<Partner> listPartners(int from, int number) throws Exception;
    
	/**
	 * The partner id selects which partner the text is decrypted for.
	 */
	public String decrypt(String encrypted, String iv, String partnerId) throws Exception;
}
