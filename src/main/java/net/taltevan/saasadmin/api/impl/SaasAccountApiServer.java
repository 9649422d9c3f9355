/*
 * Server-side store and decoder for API partners, backed by the pigeon engine. Partners are kept
 * as JSON under generated ids and paged through a shared sorted list. Each partner's key is stored
 * separately under partnerId + "_key". decrypt looks up that key and reverses the hex and triple
 * DES encoding that SaasAccountApi applies to request payloads.
 */
package net.taltevan.saasadmin.api.impl;

import java.util.List;

import net.taltevan.encryption.EncryptUtils;
import net.taltevan.pigeon.adapter.IPigeonEngine;
import net.taltevan.pigeon.list.ISortList;
import net.taltevan.pigeon.list.SortListObject;
import net.taltevan.saasadmin.api.ISaasAccountApiServer;
import net.taltevan.saasadmin.api.bean.Partner;
import net.taltevan.saasadmin.util.Util;

import org.apache.commons.codec.binary.Hex;

public class SaasAccountApiServer implements ISaasAccountApiServer {
    IPigeonEngine pigeon;

    public IPigeonEngine getPigeon() {
        return pigeon;
    }

    public void setPigeon(IPigeonEngine pigeon) {
        this.pigeon = pigeon;
    }

    /**
     * Each call fetches the same named sorted list; addPartner appends to it and listPartners
     * pages through it.
     */
    ISortList getSortList() throws Exception {
        //存放partner ID的有序列表。
        String key = "saasAccountApiPartners";
        return pigeon.getListFactory().getList(key, true);
    }

    @Override
    public String getKeyByPartner(String partnerId) throws Exception {
        return pigeon.getFlexObjectFactory().getContent(partnerId + "_key");
    }

    @Override
    public Partner getPartner(String partnerId) throws Exception {
        return Util.getObject(partnerId, Partner.class, pigeon.getFlexObjectFactory());
    }

    @Override
    public void setKey(String partnerId, String key) throws Exception {
        pigeon.getFlexObjectFactory().saveContent(partnerId + "_key", key);
    }

    @Override
    public void addPartner(Partner partner) throws Exception {
        // The id joins a fixed prefix with the next number from the "saasAccountApiPartner" id
        // sequence. It is written into the bean before serialising so the stored JSON holds its
        // own id.
        String id = "saasAccountApiPartner_" + pigeon.getIdGenerator().getId("saasAccountApiPartner");
        partner.setId(id);
        pigeon.getFlexObjectFactory().addContent(id, Util.beanToJson(partner));
        SortListObject sobj = new SortListObject();
        sobj.setKey(id);
        sobj.setObjid(id);
        getSortList().add(sobj);
    }

    @Override
    public void updatePartner(Partner partner) throws Exception {
        // Overwrites the JSON under the partner's existing id and leaves the sorted list
        // untouched, so only partners added through addPartner appear in listPartners.
        pigeon.getFlexObjectFactory().saveBytes(partner.getId(), Util.beanToJson(partner));
    }

    @Override
    public List<Partner> listPartners(int from, int number) throws Exception {
        return Util.getObjects(getSortList(), from, number, Partner.class, pigeon.getFlexObjectFactory());
    }

    @Override
    public String decrypt(String encrypted, String iv, String partnerId) throws Exception {
        // If no key was stored for the partner, key is null and getBytes throws; malformed hex in
        // either argument makes decodeHex throw.
        String key = getKeyByPartner(partnerId);
        byte[] encryptedBytes = Hex.decodeHex(encrypted.toCharArray());
        byte[] ivb = Hex.decodeHex(iv.toCharArray());
        byte[] plainBytes = EncryptUtils.decryptDes3(key.getBytes("utf-8"), encryptedBytes, ivb);
        return new String(plainBytes, "utf-8");
    }
}
