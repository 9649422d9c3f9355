/*
 * Test setup shared by the unit tests. load points the data folders at a new temporary directory,
 * starts a small HTTP receiver in this process, sets the notice URLs to that receiver, and only
 * then builds applicationContext.xml, so the context reads these settings. Each notice the
 * receiver gets is kept in notices. newTenant uses the loaded services to create a tenant with a
 * domain and seeds its mall store.
 */
package net.taltevan.saasadmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.taltevan.pigeon.adapter.StaticPigeonEngine;
import net.taltevan.pigeon.saas.SaasPigeonEngine;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.sun.net.httpserver.HttpServer;

/**
 * Loads applicationContext.xml once for the unit tests, with its data in a fresh folder and the
 * notices sent to a receiver in this process.
 */
public class TestContext {
    /**
     * The notices received, one "path body" line each.
     */
    public static final List<String> notices = new CopyOnWriteArrayList<String>();

    /**
     * Guards load so the context and receiver are created once per JVM however many test classes
     * call it.
     */
    static boolean loaded;

    /**
     * synchronized keeps two callers from both seeing loaded false and building two contexts.
     */
    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        // Port 0 lets the system pick a free port; the real port is read back from the server
        // address below.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/", exchange -> {
            BufferedReader body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // Only the first line of the body is kept, after the request path and a space.
            notices.add(exchange.getRequestURI().getPath() + " " + body.readLine());
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        String receiverUrl = "http://localhost:" + receiver.getAddress().getPort();
        File dir = Files.createTempDirectory("saasadmin").toFile();
        // These properties must be set before the context is built on the next lines, since the
        // context is created after them.
        System.setProperty("pigeon.dir", new File(dir, "pigeon").getPath());
        System.setProperty("init.data.dir", new File(dir, "initdata").getPath());
        System.setProperty("rebuildIndexUrl", receiverUrl + "/rebuildIndex");
        System.setProperty("notifySaasAddUrl", receiverUrl + "/newSaasAccount");
        new ClassPathXmlApplicationContext("applicationContext.xml");
        // Set only after the context built, so a failed load is tried again on the next call.
        loaded = true;
    }

    /**
     * A new tenant with its domain bound; its mall store holds its own id under "tenant".
     */
    public static String newTenant(String domain) throws Exception {
        SaasAccount account = new SaasAccount();
        account.setName("Shop of " + domain);
        // add fills in the account id, which the following calls use.
        SaasEngine.saasAccountService.add(account);
        SaasEngine.saasAccountService.addDomainToAccount(domain, account.getId());
        // The current merchant must be set first, so the content saved next goes to this tenant's
        // store.
        mall().setCurrentMerchantId(account.getId());
        mall().getFlexObjectFactory().saveContent("tenant", account.getId());
        return account.getId();
    }

    public static SaasPigeonEngine mall() {
        // The static engine is cast to the SaaS engine so tests can switch the current merchant.
        return (SaasPigeonEngine) StaticPigeonEngine.pigeon;
    }
}
