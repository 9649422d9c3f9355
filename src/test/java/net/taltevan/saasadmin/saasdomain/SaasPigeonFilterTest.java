/*
 * Checks which tenant SaasPigeonFilter makes current for a request. tenantSeen builds a fake
 * request from dynamic proxies that answer only the server name, the session and the saasId
 * header. It runs the request through the filter and, from inside the filter chain, reads the
 * tenant entry of the store that is current at that moment. The test expects the host's tenant for
 * ordinary requests, and the saasId header's tenant when the session is an admin's, even for an
 * unknown host.
 */
package net.taltevan.saasadmin.saasdomain;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.taltevan.pigeon.adapter.StaticPigeonEngine;
import net.taltevan.saasadmin.TestContext;
import net.taltevan.saasadmin.saasdomain.filter.SaasPigeonFilter;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaasPigeonFilterTest {

    @BeforeClass
    public static void load() throws Exception {
        TestContext.load();
    }

    /**
     * The "tenant" entry of the store that is current when the request passes the filter; admin
     * gives the request the session of a logged-in admin.
     */
    static String tenantSeen(final String host, final String saasIdHeader, boolean admin) throws Exception {
        // Every method of the admin session proxy returns the string good; without admin the
        // request has no session at all.
        final HttpSession session = admin ? (HttpSession) Proxy.newProxyInstance(SaasPigeonFilterTest.class.getClassLoader(),
                new Class[]{HttpSession.class}, (proxy, method, args) -> "good") : null;
        // Any other request method, including any other header, answers null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SaasPigeonFilterTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getServerName") ? host
                                : method.getName().equals("getSession") ? session
                                : method.getName().equals("getHeader") && "saasId".equals(args[0]) ? saasIdHeader : null);
        SaasPigeonFilter filter = new SaasPigeonFilter();
        // The config proxy answers null to every call, so init sees no init parameters.
        filter.init((FilterConfig) Proxy.newProxyInstance(SaasPigeonFilterTest.class.getClassLoader(),
                new Class[]{FilterConfig.class}, (proxy, method, args) -> null));
        final String[] seen = new String[1];
        // A null response is passed through. The chain lambda records the tenant while the
        // filter's choice is still current, and it rethrows storage errors unchecked because
        // FilterChain.doFilter may only throw IOException and ServletException.
        filter.doFilter(request, null,
                (req, resp) -> {
                    try {
                        seen[0] = StaticPigeonEngine.pigeon.getFlexObjectFactory().getContent("tenant");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
        return seen[0];
    }

    @Test
    public void theTenantOfTheHostOrTheAdminsHeaderIsCurrent() throws Exception {
        String a = TestContext.newTenant("filter-a.example.com");
        String b = TestContext.newTenant("filter-b.example.com");
        assertEquals(a, tenantSeen("filter-a.example.com", null, false));
        // Without an admin session the saasId header is ignored, and the host's tenant stays
        // current.
        assertEquals(a, tenantSeen("filter-a.example.com", b, false));
        assertEquals(b, tenantSeen("filter-a.example.com", b, true));
        // An admin's header selects the tenant even when the host matches no tenant.
        assertEquals(b, tenantSeen("unknown.example.com", b, true));
    }
}
