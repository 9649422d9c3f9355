/*
 * Checks that server monitor samples are stored and then found by server IP and time range. add
 * stores a sample with one java process entry at 12.5 percent CPU. The test adds three samples for
 * one server and one for another, then checks time ranges and the list of servers.
 */
package net.taltevan.saasadmin.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.TestContext;
import net.taltevan.saasadmin.stat.bean.ProcessStat;
import net.taltevan.saasadmin.stat.bean.ServerStat;
import net.taltevan.saasadmin.stat.service.IServerMonitorService;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerMonitorServiceTest {
    IServerMonitorService service = SaasEngine.serverMonitorService;

    @BeforeClass
    public static void load() throws Exception {
        TestContext.load();
    }

    ServerStat add(String ip, long t) throws Exception {
        ServerStat stat = new ServerStat();
        stat.setServerIp(ip);
        stat.setT(t);
        ProcessStat java = new ProcessStat();
        java.setCpu_percent(new BigDecimal("12.5"));
        stat.setpStats(Collections.singletonMap("java", java));
        service.add(stat);
        return stat;
    }

    static List<Long> times(List<ServerStat> stats) {
        List<Long> times = new ArrayList<Long>();
        for (ServerStat stat : stats) {
            times.add(stat.getT());
        }
        return times;
    }

    @Test
    public void samplesAreFoundByServerAndTime() throws Exception {
        // add is expected to set an id of the form srvstat_ plus five digits on the object passed
        // in.
        assertTrue(add("10.1.1.1", 1000000L).getId().matches("srvstat_\\d{5}"));
        add("10.1.1.1", 2000000L);
        add("10.1.1.1", 3000000L);
        add("10.1.1.2", 2000000L);

        List<ServerStat> found = service.get("10.1.1.1", 2000000L, 2500000L);
        assertEquals(Arrays.asList(2000000L), times(found));
        assertEquals(new BigDecimal("12.5"), found.get(0).getpStats().get("java").getCpu_percent());
        // each bound resolves to the last sample at or before it
        assertEquals(Arrays.asList(1000000L, 2000000L, 3000000L), times(service.get("10.1.1.1", 1500000L, 3000000L)));
        // A lower bound before the first sample starts at the first sample: 0 gives 1000000 and
        // 2000000, while 3000000 lies past the upper bound.
        assertEquals(Arrays.asList(1000000L, 2000000L), times(service.get("10.1.1.1", 0L, 2500000L)));

        List<String> servers = service.getAllServers();
        // Each IP appears once in the server list, however many samples it has.
        assertEquals(1, Collections.frequency(servers, "10.1.1.1"));
        assertEquals(1, Collections.frequency(servers, "10.1.1.2"));
    }
}
