/*
 * Stand-in for the platform's storage server client (pigeon): the file engine with each merchant's
 * data kept apart; the current merchant is held per thread.
 */
package net.taltevan.pigeon.saas;

import java.io.File;

import net.taltevan.pigeon.adapter.FilePigeonEngine;

public class SaasPigeonEngine extends FilePigeonEngine {
    final ThreadLocal<String> currentMerchantId = ThreadLocal.withInitial(() -> "");

    public void setCurrentMerchantId(String merchantId) {
        currentMerchantId.set(merchantId == null ? "" : merchantId);
    }

    @Override
    protected File getRoot() {
        return new File(super.getRoot(), fileName(currentMerchantId.get()));
    }
}
