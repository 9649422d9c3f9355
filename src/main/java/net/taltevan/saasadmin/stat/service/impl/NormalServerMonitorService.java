/*
 * Stores server snapshots in the pigeon engine: each address gets a Server record, an entry in the
 * shared "_all_Servers" list and its own sort list of snapshot IDs keyed by capture second. add
 * and get both register an unknown address first; snapshot bodies are kept as JSON under their
 * "srvstat_" IDs. setPigeon must be called before any other method.
 */
package net.taltevan.saasadmin.stat.service.impl;

import java.util.ArrayList;
import java.util.List;

import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.flexobject.FlexObjectEntry;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.util.CommonTools;
import net.taltevan.saasadmin.stat.bean.Server;
import net.taltevan.saasadmin.stat.bean.ServerStat;
import net.taltevan.saasadmin.stat.service.IServerMonitorService;
import net.taltevan.saasadmin.util.Util;

import org.apache.commons.codec.digest.DigestUtils;

public class NormalServerMonitorService implements IServerMonitorService {
    IPigeonEngine pigeon;

    public IPigeonEngine getPigeon() {
        return pigeon;
    }

    public void setPigeon(IPigeonEngine pigeon) {
        this.pigeon = pigeon;
    }

    ISortList getAllServersList() throws Exception {
        return pigeon.getListFactory().getList("_all_Servers", true);
    }


    boolean isServerExisted(String ip) throws Exception {
        // Existence is judged only by the MD5-keyed marker that getList writes last, not by the
        // all-servers list.
        String key = "server_" + DigestUtils.md5Hex(ip.getBytes("utf-8"));
        FlexObjectEntry entry = pigeon.getFlexObjectFactory().getFlexObject(key);
        if (FlexObjectEntry.isEmpty(entry)) {
            return false;
        }
        return true;
    }

    /**
     * A new address is saved twice as the same JSON: under its generated ID, which is what
     * "_all_Servers" lists, and under the MD5 marker key. Because get also goes through here,
     * reading an unknown address registers it.
     */
    ISortList getList(String ip) throws Exception {
        if (!isServerExisted(ip)) {
            Server srv = new Server();
            srv.setFirstTime(System.currentTimeMillis());
            srv.setIp(ip);
            srv.setId("server_" + pigeon.getIdGenerator().getId("server"));
            byte[] srvBytes = Util.beanToJson(srv);
            pigeon.getFlexObjectFactory().saveBytes(srv.getId(), srvBytes);

            getAllServersList().add(new SortListObject(srv.getId(), srv.getId()));

            String key = "server_" + DigestUtils.md5Hex(ip.getBytes("utf-8"));
            pigeon.getFlexObjectFactory().saveBytes(key, srvBytes);
        }
        return pigeon.getListFactory().getList("server_stats_" + ip, true);
    }

    @Override
    public void add(ServerStat stat) throws Exception {
        ISortList list = getList(stat.getServerIp());
        String statId = "srvstat_" + pigeon.getIdGenerator().getId("serverStat");
        stat.setId(statId);

        // Key is t in whole seconds passed with width 12 to CommonTools.getComparableString; get
        // builds its bounds the same way, so the two must stay in step.
        SortListObject sobj = new SortListObject(CommonTools.getComparableString(stat.getT() / 1000, 12), stat.getId());
        list.add(sobj);

        pigeon.getFlexObjectFactory().saveBytes(stat.getId(), Util.beanToJson(stat));
    }

    @Override
    public List<ServerStat> get(String server, long from, long to) throws Exception {
        ISortList list = getList(server);
        // The range runs from the last entry at or before from to the last at or before to;
        // positions 3 and 7 give 5 snapshots starting at position 3.
        int posFrom = (int) list.getLessOrEqualPos(new SortListObject(CommonTools.getComparableString(from / 1000, 12), ""));
        int posTo = (int) list.getLessOrEqualPos(new SortListObject(CommonTools.getComparableString(to / 1000, 12), ""));
        return Util.getObjects(list, posFrom, posTo - posFrom + 1, ServerStat.class, pigeon.getFlexObjectFactory());
    }

    @Override
    public List<String> getAllServers() throws Exception {
        ISortList list = getAllServersList();
        List<Server> servers = Util.getObjects(list, 0, -1, Server.class, pigeon.getFlexObjectFactory());
        List<String> result = new ArrayList<String>();
        for (Server server : servers) {
            result.add(server.getIp());
        }
        return result;
    }
}
