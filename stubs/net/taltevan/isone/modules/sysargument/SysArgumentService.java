/*
 * Stand-in for the mall's system argument service: one JSON object per merchant and column, kept
 * in the store of the mall engine's current merchant.
 */
package net.taltevan.isone.modules.sysargument;

import net.taltevan.pigeon.adapter.IPigeonEngine;

import org.json.JSONObject;

public class SysArgumentService {
    IPigeonEngine pigeon;

    public void setPigeon(IPigeonEngine pigeon) {
        this.pigeon = pigeon;
    }

    /**
     * The stored arguments; when there are none, a new empty object if create is set, else null.
     */
    public JSONObject getSysArgument(String merchantId, String columnId, boolean create) throws Exception {
        String content = pigeon.getFlexObjectFactory().getContent("sysargument_" + merchantId + "_" + columnId);
        if (content == null) {
            return create ? new JSONObject() : null;
        }
        return new JSONObject(content);
    }

    public void updateSysArgument(JSONObject sysArgument, String merchantId, String columnId) throws Exception {
        pigeon.getFlexObjectFactory().saveContent("sysargument_" + merchantId + "_" + columnId, sysArgument.toString());
    }
}
