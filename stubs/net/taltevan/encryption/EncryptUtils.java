/*
 * Stand-in for the platform's encryption library: triple DES (DESede/CBC/PKCS5Padding) from the
 * JDK, keyed by the first 24 bytes of the key.
 */
package net.taltevan.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtils {
    public static byte[] encryptDes3(byte[] key, byte[] data, byte[] iv) throws Exception {
        return des3(Cipher.ENCRYPT_MODE, key, data, iv);
    }

    public static byte[] decryptDes3(byte[] key, byte[] data, byte[] iv) throws Exception {
        return des3(Cipher.DECRYPT_MODE, key, data, iv);
    }

    static byte[] des3(int mode, byte[] key, byte[] data, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)),
                new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
