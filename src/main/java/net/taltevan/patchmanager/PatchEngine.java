/*
 * Holds one patch service each for mall, SNS and ERP in static fields. The instance setters write
 * those statics, so setting them on any instance makes the services reachable everywhere as
 * PatchEngine.mallPatchService and so on.
 */
package net.taltevan.patchmanager;

public class PatchEngine {
	
	public static IPatchService mallPatchService;
	public static IPatchService snsPatchService;
	public static IPatchService erpPatchService;
	
	public IPatchService getMallPatchService() {
		return mallPatchService;
	}
	public void setMallPatchService(IPatchService mallPatchService) {
		PatchEngine.mallPatchService = mallPatchService;
	}
	public IPatchService getSnsPatchService() {
		return snsPatchService;
	}
	public void setSnsPatchService(IPatchService snsPatchService) {
		PatchEngine.snsPatchService = snsPatchService;
	}
	public IPatchService getErpPatchService() {
		return erpPatchService;
	}
	public void setErpPatchService(IPatchService erpPatchService) {
		PatchEngine.erpPatchService = erpPatchService;
	}

}
