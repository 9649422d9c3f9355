/*
 * Checks how the SaaS account service maps accounts to domains: creating tenants, attaching extra
 * domains, looking accounts up by domain, listing, updating, deleting a domain and moving a freed
 * domain to another account. A second test checks that a domain already held by one account is
 * refused to another and stays with its holder.
 */
package net.taltevan.saasadmin.saasdomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.TestContext;
import net.taltevan.saasadmin.saasdomain.bean.DomainInfo;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;
import net.taltevan.saasadmin.saasdomain.service.ISaasAccountService;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaasAccountServiceTest {
    ISaasAccountService service = SaasEngine.saasAccountService;

    @BeforeClass
    public static void load() throws Exception {
        TestContext.load();
    }

    @Test
    public void accountsHoldTheirDomains() throws Exception {
        String a = TestContext.newTenant("a1.accounts.example.com");
        service.addDomainToAccount("a2.accounts.example.com", a);
        String b = TestContext.newTenant("b.accounts.example.com");
        // Tenant ids are expected as saasAccount_ followed by exactly five digits.
        assertTrue(a.matches("saasAccount_\\d{5}"));

        assertEquals(a, service.getByDomain("a2.accounts.example.com").getId());
        assertEquals(b, service.getSaasAccountIdByDomain("b.accounts.example.com"));
        // An unknown domain gives null rather than an exception.
        assertNull(service.getByDomain("none.accounts.example.com"));
        // The test expects a count of -1 to list all domains; account a holds both the domain it
        // was created with and the added a2.
        List<DomainInfo> domains = service.getDomains(a, 0, -1);
        assertEquals(2, domains.size());
        // The first domain is the one the tenant was created with, not the one added later.
        assertEquals("a1.accounts.example.com", service.getFirstDomain(a).getDomain());

        SaasAccount account = service.getById(b);
        account.setDesc("changed");
        service.update(account);
        assertEquals("changed", service.getById(b).getDesc());
        List<String> ids = new ArrayList<String>();
        for (SaasAccount each : service.getList(0, -1)) {
            ids.add(each.getId());
        }
        assertTrue(ids.contains(a) && ids.contains(b));

        // domains.get(0) is a1 here, as the next two assertions require: deleting it frees that
        // name, and a2 becomes the first domain.
        service.deleteDomain(a, domains.get(0).getId());
        assertNull(service.getSaasAccountIdByDomain("a1.accounts.example.com"));
        assertEquals("a2.accounts.example.com", service.getFirstDomain(a).getDomain());
        // Once freed, a domain can be attached to a different account.
        service.addDomainToAccount("a1.accounts.example.com", b);
        assertEquals(b, service.getSaasAccountIdByDomain("a1.accounts.example.com"));
    }

    @Test
    public void aTakenDomainIsRefused() throws Exception {
        String a = TestContext.newTenant("taken.accounts.example.com");
        String b = TestContext.newTenant("other.accounts.example.com");
        assertEquals("域名已经被占用啦！",
                assertThrows(Exception.class, () -> service.addDomainToAccount("taken.accounts.example.com", b)).getMessage());
        assertEquals(a, service.getSaasAccountIdByDomain("taken.accounts.example.com"));
    }
}
