/*
 * Runs the background tasks against the test context: the import process that loads a tenant's
 * init data from a folder, the new-account notice, CronAgent running a named class's static run
 * for each tenant, and the flow sort process. run and seen are the task CronAgent is pointed at.
 * run records the tenant entry of the current store plus its first argument, so the cron tests can
 * see which tenant was current for each call. seen is static and shared, so each cron test clears
 * it before running.
 */
package net.taltevan.saasadmin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.adapter.StaticPigeonEngine;
import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.TestContext;
import net.taltevan.saasadmin.cron.CronAgent;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;
import net.taltevan.saasadmin.stat.bean.SortResult;

import org.junit.BeforeClass;
import org.junit.Test;

public class TasksTest {
    /**
     * What run saw of each tenant it ran for.
     */
    static final List<String> seen = new ArrayList<String>();

    /**
     * The task that CronAgent runs.
     */
    public static void run(String[] args) throws Exception {
        // The cron test expects id plus "!" here, so args[0] is the argument that followed the
        // class name in CronAgent's arguments.
        seen.add(StaticPigeonEngine.pigeon.getFlexObjectFactory().getContent("tenant") + args[0]);
    }

    @BeforeClass
    public static void load() throws Exception {
        TestContext.load();
    }

    @Test
    public void importLoadsTheInitDataOfQueuedTenants() throws Exception {
        // The init.data.dir system property must be set. Init data sits in a subfolder named after
        // the account's init type, shop here.
        File initData = new File(System.getProperty("init.data.dir"));
        new File(initData, "shop").mkdirs();
        Files.write(new File(initData, "shop/products.json").toPath(), "[\"tea\"]".getBytes("utf-8"));
        Files.write(new File(initData, "shop/pages.json").toPath(), "[\"home\"]".getBytes("utf-8"));
        SaasAccount account = new SaasAccount();
        account.setInitType("shop");
        account.setImporting(true);
        // The account is both marked as importing and queued. Afterwards the test expects the flag
        // cleared and no importing accounts left.
        SaasEngine.saasAccountService.add(account);
        SaasEngine.saasAccountService.addToImportQueue(account.getId());

        // The process gets the init data folder as its first argument.
        ImportSaasAccountInitDataProcess.run(new String[]{initData.getPath()});

        // Each file is expected as a content entry, under its file name, in the new tenant's
        // store.
        TestContext.mall().setCurrentMerchantId(account.getId());
        assertEquals("[\"tea\"]", TestContext.mall().getFlexObjectFactory().getContent("products.json"));
        assertEquals("[\"home\"]", TestContext.mall().getFlexObjectFactory().getContent("pages.json"));
        assertFalse(SaasEngine.saasAccountService.getById(account.getId()).isImporting());
        assertTrue(SaasEngine.saasAccountService.getImportingAccounts(0, -1).isEmpty());
        // After the import, a rebuildIndex notice naming the account is expected among the notices
        // TestContext records.
        assertTrue(TestContext.notices.contains("/rebuildIndex saasAccountId=" + account.getId()));
    }

    @Test
    public void newAccountNoticeReachesItsUrl() throws Exception {
        SaasEngine.saasAccountService.notifyNewSaasAccount("saasAccount_12345");
        assertTrue(TestContext.notices.contains("/newSaasAccount saasId=saasAccount_12345"));
    }

    @Test
    public void cronAgentRunsTheTaskOncePerTenant() throws Exception {
        TestContext.newTenant("cron-a.example.com");
        TestContext.newTenant("cron-b.example.com");
        List<String> expected = new ArrayList<String>();
        // Each account gets its own id as its tenant entry, so run can tell which tenant was
        // current. expected follows getList order, so the assertion requires CronAgent to visit
        // the tenants once each, in that same order.
        for (SaasAccount account : SaasEngine.saasAccountService.getList(0, -1)) {
            TestContext.mall().setCurrentMerchantId(account.getId());
            TestContext.mall().getFlexObjectFactory().saveContent("tenant", account.getId());
            expected.add(account.getId() + "!");
        }
        seen.clear();
        CronAgent.run(new String[]{TasksTest.class.getName(), "!"});
        assertEquals(expected, seen);
    }

    @Test
    public void cronAgentOnlyPrintsWithoutAnEngineOrARunMethod() throws Exception {
        seen.clear();
        // String has no static run method, and with no engine set even TasksTest's run must not be
        // reached; seen staying empty covers both cases.
        CronAgent.run(new String[]{String.class.getName()});
        IPigeonEngine engine = StaticPigeonEngine.pigeon;
        StaticPigeonEngine.pigeon = null;
        try {
            CronAgent.run(new String[]{TasksTest.class.getName(), "!"});
        } finally {
            // The engine is restored in finally so that later tests still find it if the call
            // throws.
            StaticPigeonEngine.pigeon = engine;
        }
        assertTrue(seen.isEmpty());
    }

    @Test
    public void sortDomainByFlowRunsFromTheLastSortedDay() throws Exception {
        SortResult result = new SortResult();
        // The last sort day is set to three days before now in epoch milliseconds and read back
        // before the process starts from it.
        result.setLastSortDay(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        SaasEngine.statService.setLastSortDay(result);
        assertEquals(result.getLastSortDay(), SaasEngine.statService.getLastSortDay().getLastSortDay());
        SortDomainByFlowProcess.run(new String[0]);
        // isRunning must be back to false once run returns.
        assertFalse(SortDomainByFlowProcess.isRunning);
    }
}
