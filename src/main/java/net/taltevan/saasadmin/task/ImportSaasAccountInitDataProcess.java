/*
 * Loads initial data for SaaS accounts waiting in the import queue, in batches of 100, until the
 * service returns none. For each account, points the shared engine at its id, loads data from a
 * folder chosen by its init type, asks for an index rebuild, then clears its importing flag and
 * removes it from the queue.
 */
package net.taltevan.saasadmin.task;

import java.util.List;

import net.taltevan.pigeon.adapter.StaticPigeonEngine;
import net.taltevan.pigeon.saas.SaasPigeonEngine;
import net.taltevan.pigeon.saas.util.InitMerchant;
import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;

public class ImportSaasAccountInitDataProcess {

	public static boolean isRunning = false;
	public static final String LOCK_KEY = "ImportSaasAccountInitDataProcess";

	public static void run(String[] args) throws Exception {
		// 这个锁表示当前进程的执行状态。
		// 如果正在执行，函数将直接返回
		synchronized (LOCK_KEY) {
			if (isRunning)
				return;
			isRunning = true;
		}

		try {
			String path = args[0];
			List<SaasAccount> waitingAccounts;
			while (true) {
				// Always reads from offset 0, so the loop moves on only because finished accounts
				// leave the queue.
				waitingAccounts = SaasEngine.saasAccountService.getImportingAccounts(0, 100);
				if (waitingAccounts.size() == 0) {
					break;
				}

				for (SaasAccount saas : waitingAccounts) {
					if (!saas.isImporting())
						continue;

					((SaasPigeonEngine) StaticPigeonEngine.pigeon).setCurrentMerchantId(saas.getId());
					// The data folder is args[0], a slash, then the account's init type.
					String dataPath = path + "/" + saas.getInitType();
					InitMerchant.init(saas.getId(), dataPath);
					// 通知重建索引
					SaasEngine.saasAccountService.notifyRebuildIndex(saas.getId());
					//修改导入状态
					saas.setImporting(false);
					SaasEngine.saasAccountService.update(saas);
					SaasEngine.saasAccountService.removeFromImportQueue(saas.getId());
				}
			}
		}
		finally {
			// Reset in finally so a failed import does not make every later call return at once.
			isRunning = false;
		}
	}
}
