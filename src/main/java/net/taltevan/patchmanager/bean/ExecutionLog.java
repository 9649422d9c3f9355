/*
 * Plain data holder for the record of one patch run on one tenant: the patch and SaaS account ids,
 * begin and end times, and the output and error lines of the run.
 */
package net.taltevan.patchmanager.bean;

import java.util.List;

public class ExecutionLog {
	String id;
	String patchId;
	String saasAccountId;
	long beginTime;
	long endTime;
	/**
	 * In the patch tests, out holds each line the script printed, and err holds the error text
	 * when the run failed; each list is empty when nothing was written to it.
	 */
	List<String> out;
	List<String> err;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPatchId() {
		return patchId;
	}

	public void setPatchId(String patchId) {
		this.patchId = patchId;
	}

	public String getSaasAccountId() {
		return saasAccountId;
	}

	public void setSaasAccountId(String saasAccountId) {
		this.saasAccountId = saasAccountId;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public List<String> getOut() {
		return out;
	}

	public void setOut(List<String> out) {
		this.out = out;
	}

	public List<String> getErr() {
		return err;
	}

	public void setErr(List<String> err) {
		this.err = err;
	}
}
