/*
 * Records each patch and its per-account runs in one pigeon store, while running the script
 * through a second engine. execPatchWithExtra checks every account id and saves the patch in a
 * time-sorted list of all patches. Then, for each account, it runs the script, builds an execution
 * log and indexes that log both under the account and under the patch. The read methods page
 * through those lists with Util.getObjects, using the same pigeon object factory.
 */
package net.taltevan.patchmanager.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.taltevan.patchmanager.IPatchService;
import net.taltevan.patchmanager.bean.ExecutionLog;
import net.taltevan.patchmanager.bean.Patch;
import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.pigeon.saas.SaasPigeonEngine;
import net.taltevan.pigeon.util.ClientTools;
import net.taltevan.pigeon.util.CommonTools;
import net.taltevan.saasadmin.util.Util;

import org.apache.commons.lang.StringUtils;

public class NormalPatchService implements IPatchService {

	/**
	 * Store used for patches, logs, their sort lists and id generation.
	 */
	IPigeonEngine pigeon;
	/**
	 * Engine the patch script runs against; when it is a SaasPigeonEngine it is switched to each
	 * account in turn.
	 */
	IPigeonEngine appPigeon;
	/**
	 * Copied onto each new patch as its system.
	 */
	String system;

	public String getSystem() {
		return system;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	public IPigeonEngine getAppPigeon() {
		return appPigeon;
	}
	public void setAppPigeon(IPigeonEngine appPigeon) {
		this.appPigeon = appPigeon;
	}
	public IPigeonEngine getPigeon() {
		return pigeon;
	}
	public void setPigeon(IPigeonEngine pigeon) {
		this.pigeon = pigeon;
	}
	/**
	 * Accepts "saasAccount_" followed by 4 to 20 digits. For example, "saasAccount_1234" passes,
	 * while "saasAccount_123" and "saasAccount_12a4" fail. The literal "default" is also accepted.
	 */
	static Pattern saasAccountIdPattern = Pattern.compile("^saasAccount_\\d{4,20}$");
	boolean isValidSaasAccountId(String saasAccountId) {
		if(StringUtils.equals(saasAccountId, "default")){
			return true;
		}
		return saasAccountIdPattern.matcher(saasAccountId).matches();
	}
	
	/**
	 * Same shape for patches: "patch_" followed by 4 to 20 digits.
	 */
	static Pattern patchIdPattern = Pattern.compile("^patch_\\d{4,20}$");
	boolean isValidPatchId(String patchId) {
		return patchIdPattern.matcher(patchId).matches();
	}
	
	ISortList getPatchList() throws Exception {
		return pigeon.getListFactory().getList("_allPatches_", true);
	}

	/**
	 * Returns null for an id that fails isValidSaasAccountId instead of building a list name from
	 * it, so every list name holds a checked id.
	 */
	ISortList getExecutionLogList(String saasAccountId) throws Exception {
		if (!isValidSaasAccountId(saasAccountId)) {
			return null;
		}
		String listName = "executionLogs_" + saasAccountId;
		return pigeon.getListFactory().getList(listName, true);
	}

	/**
	 * Returns null unless the id matches patchIdPattern.
	 */
	ISortList getPatchExecutionLogList(String patchId) throws Exception {
		if (!isValidPatchId(patchId)) {
			return null;
		}
		String listName = "PatchExecutionLogs_" + patchId;
		return pigeon.getListFactory().getList(listName, true);
	}

	@Override
	public String execPatch(String script,String comment, String version, List<String> saasAccountIds,List<String> serverLibs) throws Exception {
		return execPatchWithExtra(script, comment, version, saasAccountIds, serverLibs, null);
	}
	

	@Override
	public List<ExecutionLog> getExecutionLogs(final String saasAccountId,
			int from, int number) throws Exception {
		return Util.getObjects(getExecutionLogList(saasAccountId), from, number, ExecutionLog.class, pigeon.getFlexObjectFactory());
	}

	@Override
	public List<Patch> getPatches(int from, int number) throws Exception {
		return Util.getObjects(getPatchList(), from, number, Patch.class, pigeon.getFlexObjectFactory(),true);
	}

	@Override
	public int getPatchesSize() throws Exception {
		// Narrows the list's long size to an int.
		return (int)getPatchList().getSize();
	}

	@Override
	public List<Patch> getPatches(List<String> patchIds) throws Exception {
		return Util.getObjects(patchIds, Patch.class, pigeon.getFlexObjectFactory());
	}
	@Override
	public Patch getPatch(String patchId) throws Exception {
		return Util.getObject(patchId, Patch.class, pigeon.getFlexObjectFactory());
	}

	@Override
	public List<ExecutionLog> getPatchExecutionLog(String patchId, int from,
			int count) throws Exception {
		return Util.getObjects(getPatchExecutionLogList(patchId), from, count, ExecutionLog.class, pigeon.getFlexObjectFactory());
	}

	@Override
	public String execPatchWithExtra(String script, String comment,
			String version, List<String> saasAccountIds, List<String> serverLibs,
			Map extra) throws Exception {
		// Every id is checked before anything is stored, so one bad id aborts the call with no
		// patch recorded and no script run. An empty list passes the check and records a patch
		// that has no logs.
		for (String saasAccountId : saasAccountIds) {
			if (!isValidSaasAccountId(saasAccountId)) {
				throw new Exception("saasAccountId is not valid: " + saasAccountId);
			}
		}
		long patchBeginTime = System.currentTimeMillis();
		Patch patch = new Patch();
		patch.setBeginTime(patchBeginTime);
		patch.setScript(script);
		patch.setComment(comment);
		patch.setVersion(version);
		patch.setSaasAccountIds(saasAccountIds);
		patch.setSystem(system);
		
		// The id is the prefix plus the generator's next "patch" id. It must pass isValidPatchId,
		// or getPatchExecutionLogList below returns null.
		patch.setId("patch_" + pigeon.getIdGenerator().getId("patch"));
		pigeon.getFlexObjectFactory().addContent(patch.getId(), Util.beanToJson(patch));
		// The sort key is the begin time in whole seconds, formatted to width 12; for example,
		// 5,500 ms gives the key for 5.
		getPatchList().add(
				new SortListObject(CommonTools.getComparableString(
						patchBeginTime / 1000, 12),
						patch.getId()));

		for (String saasAccountId : saasAccountIds) {

			long beginTime = System.currentTimeMillis();
			// Switches the engine to this account before the script runs for it.
			if (appPigeon instanceof SaasPigeonEngine) {
				((SaasPigeonEngine) appPigeon)
						.setCurrentMerchantId(saasAccountId);
			}
			List<String> errMsgs = new ArrayList<String>();
			// Error messages gathered in errMsgs and the returned output are both stored on the
			// log.
			List<String> out = ClientTools.executePigeonScript20(script,
					errMsgs, serverLibs, appPigeon, extra);
			long endTime = System.currentTimeMillis();


			ExecutionLog log = new ExecutionLog();
			log.setBeginTime(beginTime);
			log.setEndTime(endTime);
			log.setId("executionLog_" + pigeon.getIdGenerator().getId("executionLog"));
			log.setPatchId(patch.getId());
			log.setOut(out);
			log.setSaasAccountId(saasAccountId);
			log.setErr(errMsgs);

			// The account id was validated above, so this lookup gets a list. The log is indexed
			// under the account and under the patch, both keyed by this run's begin second.
			getExecutionLogList(
					saasAccountId)
					.add(new SortListObject(CommonTools.getComparableString(
							beginTime / 1000, 12),
							log.getId()));

			getPatchExecutionLogList(patch.getId())
					.add(new SortListObject(CommonTools.getComparableString(
							beginTime / 1000, 12),
							log.getId()));

			// The log body is saved last, after both index entries are added.
			pigeon.getFlexObjectFactory().saveBytes(log.getId(),Util.beanToJson(log));
		}
		return patch.getId();
	}

}
