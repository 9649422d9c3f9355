/*
 * Plain data holder for a stored patch: the script text, a comment and version, the tenants it
 * targets, the system it ran in, and its id and begin time.
 */
package net.taltevan.patchmanager.bean;

import java.util.List;

public class Patch {
	String id;
	long beginTime;
	/**
	 * The script text exactly as submitted; the tests read it back unchanged.
	 */
	String script;
	String comment;
	String version;
	/**
	 * The targets are kept in the order they were given, and the tests expect the list to come
	 * back in that order.
	 */
	List<String> saasAccountIds;
	/**
	 * The tests expect "mall" here for patches run through the patch service.
	 */
	String system;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<String> getSaasAccountIds() {
		return saasAccountIds;
	}

	public void setSaasAccountIds(List<String> saasAccountIds) {
		this.saasAccountIds = saasAccountIds;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}
}
