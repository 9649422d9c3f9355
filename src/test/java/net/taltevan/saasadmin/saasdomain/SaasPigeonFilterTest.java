package net.taltevan.saasadmin.saasdomain;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;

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
     * The "tenant" entry of the store that is current when the request passes the filter.
     */
    static String tenantSeen(final String host, final String saasIdHeader) throws Exception {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SaasPigeonFilterTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getServerName") ? host
                                : method.getName().equals("getHeader") && "saasId".equals(args[0]) ? saasIdHeader : null);
        SaasPigeonFilter filter = new SaasPigeonFilter();
        filter.init((FilterConfig) Proxy.newProxyInstance(SaasPigeonFilterTest.class.getClassLoader(),
                new Class[]{FilterConfig.class}, (proxy, method, args) -> null));
        final String[] seen = new String[1];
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
    public void theTenantOfTheHostOrTheHeaderIsCurrent() throws Exception {
        String a = TestContext.newTenant("filter-a.example.com");
        String b = TestContext.newTenant("filter-b.example.com");
        assertEquals(a, tenantSeen("filter-a.example.com", null));
        assertEquals(b, tenantSeen("filter-a.example.com", b));
        assertEquals(b, tenantSeen("unknown.example.com", b));
    }
}
