/*
 * Tests for the partner store of the API server: adding, renaming, listing and keying partners,
 * and decrypting a request with a partner's own key. A request is encrypted with triple DES using
 * one partner's key and an IV, sent as hex, and must only decrypt with that partner's id.
 */
package net.taltevan.saasadmin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.taltevan.encryption.EncryptUtils;
import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.TestContext;
import net.taltevan.saasadmin.api.bean.Partner;

import org.apache.commons.codec.binary.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaasAccountApiServerTest {
    ISaasAccountApiServer server = SaasEngine.saasAccountApiServer;

    @BeforeClass
    public static void load() throws Exception {
        TestContext.load();
    }

    /**
     * addPartner fills in the id that setKey and the tests use.
     */
    Partner addPartner(String name, String key) throws Exception {
        Partner partner = new Partner();
        partner.setName(name);
        server.addPartner(partner);
        server.setKey(partner.getId(), key);
        return partner;
    }

    @Test
    public void partnersDecryptWithTheirOwnKey() throws Exception {
        Partner one = addPartner("one", "partner-one-key-12345678");
        Partner two = addPartner("two", "partner-two-key-12345678");
        // Partner ids take the form saasAccountApiPartner_ followed by five digits.
        assertTrue(one.getId().matches("saasAccountApiPartner_\\d{5}"));
        two.setName("two renamed");
        server.updatePartner(two);
        assertEquals("two renamed", server.getPartner(two.getId()).getName());
        List<String> names = new ArrayList<String>();
        // Partners are listed from 0 with -1 as the count; the test only checks that both names
        // are in the result.
        for (Partner partner : server.listPartners(0, -1)) {
            names.add(partner.getName());
        }
        assertTrue(names.contains("one") && names.contains("two renamed"));
        assertEquals("partner-one-key-12345678", server.getKeyByPartner(one.getId()));

        // An eight-byte IV, the block size triple DES uses.
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] encrypted = EncryptUtils.encryptDes3("partner-one-key-12345678".getBytes("utf-8"),
                "{\"domain\":\"域名.example.com\"}".getBytes("utf-8"), iv);
        // decrypt takes the ciphertext and IV as hex and gives back the UTF-8 text, non-ASCII
        // characters included.
        assertEquals("{\"domain\":\"域名.example.com\"}",
                server.decrypt(Hex.encodeHexString(encrypted), Hex.encodeHexString(iv), one.getId()));
        // The same ciphertext with another partner's id fails, since that partner's key is used.
        assertThrows(Exception.class,
                () -> server.decrypt(Hex.encodeHexString(encrypted), Hex.encodeHexString(iv), two.getId()));
    }
}
