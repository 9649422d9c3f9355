/*
 * Exercises the open-login manager against four tenants created once for the class: one login
 * server and three clients, of which the mall and SNS clients get configured and the last never
 * does. Each read-back test sets an integration through the manager, reads it back from the client
 * side, and checks the app key against the one in the server tenant's app registry, which
 * registeredKey looks up. The refusal test checks exception messages for unknown domains and for a
 * client that was never configured.
 */
package net.taltevan.saasadmin.openlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import net.taltevan.isone.openapi.IsoneOpenApiEngine;
import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.TestContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class OpenLoginManagerTest {
    IOpenLoginManager manager = SaasEngine.openLoginManager;
    /**
     * Saas account id of the login server tenant, filled once by load and used by registeredKey to
     * switch the current merchant.
     */
    static String server;

    @BeforeClass
    public static void load() throws Exception {
        // TestContext must be loaded before any tenant is created; the four tenants are shared by
        // every test in the class.
        TestContext.load();
        server = TestContext.newTenant("login-server.example.com");
        TestContext.newTenant("mall-client.example.com");
        TestContext.newTenant("sns-client.example.com");
        TestContext.newTenant("unset-client.example.com");
    }

    /**
     * The appKey of the provider's app as the server tenant holds it.
     */
    static String registeredKey(Map provider) throws Exception {
        // The app registry is read with the server tenant as the mall engine's current merchant,
        // so that tenant is made current before the lookup.
        TestContext.mall().setCurrentMerchantId(server);
        return IsoneOpenApiEngine.is1LoginAppService.getApp((String) provider.get("is1AppId")).getString("appKey");
    }

    @Test
    public void mallClientReadsBackItsIntegration() throws Exception {
        manager.setMallUserProvider("login-server.example.com", "mall-client.example.com", 2);
        Map provider = manager.getMallUserProvider("mall-client.example.com", "login-server.example.com");
        // The mode comes back as the string form of the int passed in, and the URLs follow from
        // the two domains: the callback is on the client, while check-login and register are on
        // the server.
        assertEquals("2", provider.get("mode"));
        assertEquals(registeredKey(provider), provider.get("is1AppKey"));
        assertEquals("http://mall-client.example.com/openloginClient/callback.jsp", provider.get("is1AppCallBack"));
        assertEquals("http://login-server.example.com/openlogin/checklogin.jsp", provider.get("is1CheckLoginUrl"));
        assertEquals("http://login-server.example.com/openlogin/register.jsp", provider.get("is1RegisterUrl"));

        // Setting the integration again with mode 1 is expected to register a fresh app, so the
        // app id changes while the stored key still matches the registry.
        manager.setMallUserProvider("login-server.example.com", "mall-client.example.com", 1);
        Map again = manager.getMallUserProvider("mall-client.example.com", "login-server.example.com");
        assertEquals("1", again.get("mode"));
        assertNotEquals(provider.get("is1AppId"), again.get("is1AppId"));
        assertEquals(registeredKey(again), again.get("is1AppKey"));
    }

    @Test
    public void snsClientReadsBackItsIntegration() throws Exception {
        manager.setSnsUserProvider("login-server.example.com", "sns-client.example.com");
        // The SNS read takes only the client domain, yet the register URL still points at the
        // server domain given to setSnsUserProvider.
        Map provider = manager.getSnsUserProvider("sns-client.example.com");
        assertEquals(registeredKey(provider), provider.get("is1AppKey"));
        assertEquals("http://login-server.example.com/openlogin/register.jsp", provider.get("registerUrl"));
        assertEquals("http://sns-client.example.com/login/callback.jsp", provider.get("is1AppCallBack"));
    }

    @Test
    public void unknownDomainsAndUnsetClientsAreRefused() throws Exception {
        // An unknown server domain and an unknown client domain are each refused, and each is told
        // apart by its message prefix.
        assertTrue(assertThrows(Exception.class, () -> manager.setMallUserProvider("none.example.com",
                "mall-client.example.com", 1)).getMessage().startsWith("server Domain does not exists."));
        assertTrue(assertThrows(Exception.class, () -> manager.setSnsUserProvider("login-server.example.com",
                "none.example.com")).getMessage().startsWith("client Domain does not exists."));
        // The client that was never configured is refused on both read paths, with a different
        // message for the SNS read and for the mall read.
        assertTrue(assertThrows(Exception.class, () -> manager.getSnsUserProvider("unset-client.example.com"))
                .getMessage().contains("还没有配置"));
        assertTrue(assertThrows(Exception.class, () -> manager.getMallUserProvider("unset-client.example.com",
                "login-server.example.com")).getMessage().startsWith("服务器端还没有相应的配置"));
    }
}
