/*
 * Contract for running a script patch against a list of SaaS accounts and for reading back the
 * recorded patches. It also reads execution logs per account and per patch, paged by a start
 * offset and a count.
 */
package net.taltevan.patchmanager;

import java.util.List;
import java.util.Map;

import net.taltevan.patchmanager.bean.ExecutionLog;
import net.taltevan.patchmanager.bean.Patch;

public interface IPatchService {
	public String execPatch(String script,  String comment, String version, List<String> saasAccountIds,List<String> serverLibs) throws Exception;

	public List<ExecutionLog> getExecutionLogs(final String saasAccountId,
			int from, int number) throws Exception;

	public List<Patch> getPatches(int from, int number) throws Exception;

	public int getPatchesSize() throws Exception;

	public List<Patch> getPatches(List<String> patchIds) throws Exception;

	public Patch getPatch(String patchId) throws Exception;

	public List<ExecutionLog> getPatchExecutionLog(String patchId, int from,
			int count) throws Exception;
	
	/**
	 * Works like execPatch but adds a map that is passed on to script execution. In
	 * NormalPatchService, execPatch delegates here with a null map.
	 */
	public String execPatchWithExtra(String script,  String comment, String version, List<String> saasAccountIds,List<String> serverLibs, Map extra) throws Exception;

}
