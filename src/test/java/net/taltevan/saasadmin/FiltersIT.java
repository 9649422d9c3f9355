/*
 * Integration tests that talk over HTTP to the webapp on localhost:8080. The call helper sends a
 * request and returns status, Location and body, which the tests check to see the login gate on
 * admin pages and how requests are routed to a tenant by Host or by the saasId header. One client
 * is reused, so a login made through it holds for the later calls of the same test.
 */
package net.taltevan.saasadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The admin gate and the tenant routing of the webapp that mvn verify starts.
 */
public class FiltersIT {
    static final String BASE = "http://localhost:8080";
    /**
     * Redirects are not followed, so a 302 and its Location reach the tests instead of the page
     * behind them.
     */
    CloseableHttpClient client = HttpClients.custom().disableRedirectHandling().build();

    /**
     * Status, Location and body of the answer.
     */
    List<String> call(HttpUriRequest request) throws Exception {
        HttpResponse response = client.execute(request);
        // An empty string stands for no Location header, so the list always has three entries.
        String location = response.containsHeader("Location") ? response.getFirstHeader("Location").getValue() : "";
        // Index 0 is the status code as text, 1 the Location, 2 the body read as UTF-8.
        return Arrays.asList("" + response.getStatusLine().getStatusCode(), location, EntityUtils.toString(response.getEntity(), "UTF-8"));
    }

    List<String> login(String password) throws Exception {
        HttpPost post = new HttpPost(BASE + "/login.jsp");
        // The password goes as a form field, as the login page's form sends it.
        post.setEntity(new StringEntity("password=" + password, ContentType.APPLICATION_FORM_URLENCODED));
        return call(post);
    }

    @Test
    public void adminPagesNeedALogin() throws Exception {
        // Without a login, admin paths answer with the body "not login.".
        assertEquals("not login.", call(new HttpGet(BASE + "/admin/")).get(2));
        assertEquals("not login.", call(new HttpGet(BASE + "/admin/login-help")).get(2));
        assertTrue(call(new HttpGet(BASE + "/login.jsp")).get(2).contains("<form"));
        // The api path is reachable without a login.
        assertEquals("200", call(new HttpGet(BASE + "/api/isDomainOk.jsp")).get(0));
        // A wrong password answers with the wrong-password message and does not log in, as the
        // next line checks.
        assertTrue(login("wrong").get(2).contains("密码错误"));
        assertEquals("not login.", call(new HttpGet(BASE + "/admin/")).get(2));

        login("admin");
        // After logging in, the admin gate lets the request through; the 404 shows it got past the
        // gate.
        assertEquals("404", call(new HttpGet(BASE + "/admin/")).get(0));
    }

    @Test
    public void requestsAreRoutedToTheirTenant() throws Exception {
        // The context is loaded in the test process so newTenant can create a tenant and bind its
        // domain.
        new ClassPathXmlApplicationContext("applicationContext.xml");
        // A time-based domain keeps repeated runs from clashing with domains already bound.
        String domain = "route" + System.currentTimeMillis() + ".example.com";
        String tenant = TestContext.newTenant(domain);

        HttpGet byHost = new HttpGet(BASE + "/interface/x");
        // Routing by Host header: the bound domain gets through to the tenant, where the path is
        // not found.
        byHost.setHeader("Host", domain);
        assertEquals("404", call(byHost).get(0));
        HttpGet byHeader = new HttpGet(BASE + "/interface/x");
        byHeader.setHeader("saasId", tenant);
        // Routing by the saasId header answers 302 until the client has logged in, and 404 after.
        assertEquals("302", call(byHeader).get(0));
        login("admin");
        assertEquals("404", call(byHeader).get(0));

        List<String> unknown = call(new HttpGet(BASE + "/interface/x"));
        assertEquals("302", unknown.get(0));
        // A request that matches no tenant is redirected to the admin page.
        assertTrue(unknown.get(1).endsWith("/admin/"));
    }
}
