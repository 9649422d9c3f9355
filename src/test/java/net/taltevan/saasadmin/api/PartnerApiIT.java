/*
 * Integration tests of the partner API against the webapp on localhost:8080, through the client in
 * SaasEngine. Before the tests a partner is added and given a key in this process's context. One
 * test runs the README example for a fresh domain and checks the tenant, its balance and its place
 * in the importing queue. The other checks that refusals come back as exceptions with the server's
 * message.
 */
package net.taltevan.saasadmin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.api.bean.Partner;
import net.taltevan.saasadmin.example.PartnerApiExample;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;

import org.apache.commons.lang.StringUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The partner API of the webapp that mvn verify starts, through the client.
 */
public class PartnerApiIT {
    static final String API = "http://localhost:8080/api";
    /**
     * The partner's key, also used to call the API below.
     */
    static final String KEY = "partner-api-it-key-00001";
    static String partnerId;

    @BeforeClass
    public static void addPartner() throws Exception {
        // Builds the context in the test process so the partner and key can be set up through its
        // services.
        new ClassPathXmlApplicationContext("applicationContext.xml");
        Partner partner = new Partner();
        // addPartner fills in the partner id, which setKey needs.
        SaasEngine.saasAccountApiServer.addPartner(partner);
        SaasEngine.saasAccountApiServer.setKey(partner.getId(), KEY);
        partnerId = partner.getId();
    }

    @Test
    public void theExampleCreatesAndChargesATenant() throws Exception {
        String domain = "it" + System.currentTimeMillis() + ".example.com";
        // The example creates the tenant for this domain and charges it 100.50 and then 50.
        PartnerApiExample.main(new String[]{domain});

        ISaasAccountApi api = SaasEngine.saasAccountApi;
        // Once the tenant exists, its domain is no longer available.
        assertFalse(api.isDomainOk(domain, KEY, partnerId, API));
        String saasAccountId = api.getSaasAccountIdByDomain(domain, KEY, partnerId, API);
        assertEquals(saasAccountId, SaasEngine.saasAccountService.getSaasAccountIdByDomain(domain));
        // 100.50 plus 50 gives 150.50; compareTo ignores scale, so 150.5 would also match.
        assertEquals(0, new BigDecimal("150.50").compareTo(
                SaasEngine.billingAccountService.getMainBillingAccount(saasAccountId).getBalance()));
        boolean queued = false;
        for (SaasAccount account : SaasEngine.saasAccountService.getImportingAccounts(0, -1)) {
            // The new tenant must be listed as importing with init type "shop".
            queued |= account.getId().equals(saasAccountId) && account.isImporting() && "shop".equals(account.getInitType());
        }
        assertTrue(queued);
    }

    @Test
    public void refusalsComeBackAsMessages() throws Exception {
        ISaasAccountApi api = SaasEngine.saasAccountApi;
        String domain = "it-taken" + System.currentTimeMillis() + ".example.com";
        // The first creation takes the domain, so the second call below is refused with the
        // domain-taken message.
        api.createSaasAccount(domain, "Taken", "shop", KEY, partnerId, API);
        assertEquals("域名已经被占用啦！", assertThrows(Exception.class,
                () -> api.createSaasAccount(domain, "Again", "shop", KEY, partnerId, API)).getMessage());
        // An unknown domain is refused with a message that names the domain.
        assertEquals("域名不存在：none.example.com", assertThrows(Exception.class,
                () -> api.getSaasAccountIdByDomain("none.example.com", KEY, partnerId, API)).getMessage());
        // A key that is not the partner's is refused; the test only checks that a message comes
        // back.
        assertTrue(StringUtils.isNotBlank(assertThrows(Exception.class,
                () -> api.isDomainOk(domain, "not-the-partner-key-0001", partnerId, API)).getMessage()));
    }
}
