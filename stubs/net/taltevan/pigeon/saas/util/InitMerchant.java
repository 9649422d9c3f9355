/*
 * Stand-in for the platform's storage server client (pigeon): loads a new merchant's init data.
 */
package net.taltevan.pigeon.saas.util;

import java.io.File;
import java.nio.file.Files;

import net.taltevan.pigeon.adapter.StaticPigeonEngine;
import net.taltevan.pigeon.saas.SaasPigeonEngine;

public class InitMerchant {
    /**
     * Stores each file of the folder dataPath, under its file name, into the merchant's store.
     */
    public static void init(String merchantId, String dataPath) throws Exception {
        File[] files = new File(dataPath).listFiles();
        if (files == null) {
            throw new Exception("init data folder does not exist: " + dataPath);
        }
        SaasPigeonEngine pigeon = (SaasPigeonEngine) StaticPigeonEngine.pigeon;
        pigeon.setCurrentMerchantId(merchantId);
        for (File file : files) {
            if (file.isFile()) {
                pigeon.getFlexObjectFactory().saveBytes(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }
}
