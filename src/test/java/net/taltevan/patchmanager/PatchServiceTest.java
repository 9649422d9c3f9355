/*
 * Tests for the patch service against the shared TestContext. A patch is run over a list of
 * tenants; for each tenant the service switches the mall store to that tenant, runs the script
 * with any library files and extra values, and stores one execution log. The tests then read the
 * logs back per tenant and per patch, and check the stored patch record. The second test shows
 * that a failing tenant does not stop the next one, that patch listing puts the newest first, and
 * that a bad tenant id rejects the whole patch before anything runs.
 */
package net.taltevan.patchmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.taltevan.patchmanager.bean.ExecutionLog;
import net.taltevan.patchmanager.bean.Patch;
import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.TestContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class PatchServiceTest {
    IPatchService service = SaasEngine.patchService;

    @BeforeClass
    public static void load() throws Exception {
        // Must run before any service call, since the services come from the context that load
        // creates.
        TestContext.load();
    }

    @Test
    public void aPatchRunsOncePerTenantAndIsLogged() throws Exception {
        // Each tenant's store holds its own id under "tenant", which the script prints back.
        String a = TestContext.newTenant("patch-a.example.com");
        String b = TestContext.newTenant("patch-b.example.com");
        // A library file whose function the patch script calls, showing that library paths are
        // loaded before the script runs.
        File lib = File.createTempFile("lib", ".js");
        Files.write(lib.toPath(), "function mark(v) { pigeon.getFlexObjectFactory().saveContent('patched', v); }".getBytes("utf-8"));
        // extra is the map passed to execPatchWithExtra, and print lines are captured into the
        // log's out list.
        String script = "mark(extra.get('value')); print('marked ' + pigeon.getFlexObjectFactory().getContent('tenant'));";

        String patchId = service.execPatchWithExtra(script, "mark tenants", "1.0", Arrays.asList(a, b),
                Arrays.asList(lib.getPath()), Collections.singletonMap("value", "v2"));

        // Switching the current merchant is needed before reading, since the flex object factory
        // reads the current tenant's store.
        for (String tenant : Arrays.asList(a, b)) {
            TestContext.mall().setCurrentMerchantId(tenant);
            assertEquals("v2", TestContext.mall().getFlexObjectFactory().getContent("patched"));
            List<ExecutionLog> logs = service.getExecutionLogs(tenant, 0, -1);
            // Exactly one log per tenant shows the patch ran once for each target.
            assertEquals(1, logs.size());
            assertEquals(patchId, logs.get(0).getPatchId());
            assertEquals(Arrays.asList("marked " + tenant), logs.get(0).getOut());
        }
        Patch patch = service.getPatch(patchId);
        assertEquals(script, patch.getScript());
        assertEquals(Arrays.asList(a, b), patch.getSaasAccountIds());
        assertEquals("mall", patch.getSystem());
        // One log per target, two in all.
        assertEquals(2, service.getPatchExecutionLog(patchId, 0, -1).size());
    }

    @Test
    public void aFailingTenantIsLoggedAndTheNextStillRuns() throws Exception {
        String a = TestContext.newTenant("patch-broken.example.com");
        String b = TestContext.newTenant("patch-fine.example.com");
        TestContext.mall().setCurrentMerchantId(a);
        // Only tenant a gets the "broken" key, so the script below throws for a and prints "ok"
        // for b.
        TestContext.mall().getFlexObjectFactory().saveContent("broken", "yes");
        // A first patch on b alone, used later to check listing order and b's log count.
        String older = service.execPatch("print('first');", "first", "1.0", Arrays.asList(b), null);

        String patchId = service.execPatch("if (pigeon.getFlexObjectFactory().getContent('broken') != null) throw new Error('boom'); print('ok');",
                "may fail", "1.1", Arrays.asList(a, b), null);

        List<ExecutionLog> logs = service.getPatchExecutionLog(patchId, 0, -1);
        // Logs come in target order: a first, with the thrown error and no output.
        assertEquals(a, logs.get(0).getSaasAccountId());
        assertTrue(logs.get(0).getErr().get(0).contains("boom"));
        assertTrue(logs.get(0).getOut().isEmpty());
        // b still ran after a failed.
        assertEquals(Arrays.asList("ok"), logs.get(1).getOut());
        assertTrue(logs.get(1).getErr().isEmpty());

        List<Patch> newest = service.getPatches(0, 2);
        // getPatches(0, 2) lists the newest patch first.
        assertEquals(Arrays.asList(patchId, older), Arrays.asList(newest.get(0).getId(), newest.get(1).getId()));
        assertEquals(newest.size(), service.getPatches(Arrays.asList(patchId, older)).size());
        assertTrue(service.getPatchesSize() >= 2);

        // an id that is no tenant's stops the patch before it runs anywhere
        int size = service.getPatchesSize();
        // A target id with "../" in it is refused, and the message names the offending id.
        assertTrue(assertThrows(Exception.class, () -> service.execPatch("print('again');", "bad id", "1.2",
                Arrays.asList(b, "../" + b), null)).getMessage().contains("../" + b));
        // The patch count is unchanged, so the refused patch was not stored.
        assertEquals(size, service.getPatchesSize());
        // b has logs only from the two earlier patches, so the refused patch did not run on b
        // either, though b came first in its list.
        assertEquals(2, service.getExecutionLogs(b, 0, -1).size());
    }
}
