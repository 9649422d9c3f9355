/*
 * Runnable example of the partner API against the webapp on localhost:8080. The admin side adds a
 * partner through the server and sets its key; the partner side then uses that key and id to check
 * a domain, create a tenant on it, look the tenant up, and charge it twice, printing each step and
 * the final balance. A domain can be passed as the first argument; the partner API integration
 * test runs it this way.
 */
package net.taltevan.saasadmin.example;

import java.math.BigDecimal;

import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.api.ISaasAccountApi;
import net.taltevan.saasadmin.api.bean.Partner;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The README example, run while the webapp runs: the admin adds a partner and sets its key, then
 * the partner creates a tenant through the partner API and charges it twice.
 */
public class PartnerApiExample {

    public static void main(String[] args) throws Exception {
        // A time-based default keeps repeated runs from reusing a taken domain.
        String domain = args.length > 0 ? args[0] : "shop" + System.currentTimeMillis() + ".example.com";
        String apiUrl = "http://localhost:8080/api";
        // The context supplies the SaasEngine services used below and is closed when done.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        try {
            // the admin's part
            Partner partner = new Partner();
            partner.setName("Example partner");
            // addPartner fills in the id that setKey and the API calls need.
            SaasEngine.saasAccountApiServer.addPartner(partner);
            String key = "example-partner-key-0001";
            SaasEngine.saasAccountApiServer.setKey(partner.getId(), key);

            // the partner's part
            ISaasAccountApi api = SaasEngine.saasAccountApi;
            // Printed before and after creation: the domain should be available only before.
            System.out.println("isDomainOk " + domain + ": " + api.isDomainOk(domain, key, partner.getId(), apiUrl));
            String saasAccountId = api.createSaasAccount(domain, "Example shop", "shop", key, partner.getId(), apiUrl);
            System.out.println("createSaasAccount: " + saasAccountId);
            System.out.println("isDomainOk " + domain + ": " + api.isDomainOk(domain, key, partner.getId(), apiUrl));
            System.out.println("getSaasAccountIdByDomain: " + api.getSaasAccountIdByDomain(domain, key, partner.getId(), apiUrl));
            // Two deposits of 100.50 and 50 leave the main billing account at 150.50 for a new
            // tenant.
            api.chargeByAccountId(saasAccountId, "deposit", new BigDecimal("100.50"), "", key, partner.getId(), apiUrl);
            api.chargeByAccountId(saasAccountId, "deposit", new BigDecimal("50"), "", key, partner.getId(), apiUrl);
            System.out.println("balance after two charges: "
                    + SaasEngine.billingAccountService.getMainBillingAccount(saasAccountId).getBalance());
        } finally {
            // Closing in finally releases the context even when an API call throws.
            context.close();
        }
    }
}
