/*
 * Contract for storing ServerStat snapshots per server address, reading them back by time range
 * and listing the known addresses.
 */
package net.taltevan.saasadmin.stat.service;

import java.util.List;

import net.taltevan.saasadmin.stat.bean.ServerStat;

public interface IServerMonitorService {
    public void add(ServerStat stat) throws Exception;

    public List<ServerStat> get(String server, long from, long to) throws Exception;

    public List<String> getAllServers() throws Exception;
}
