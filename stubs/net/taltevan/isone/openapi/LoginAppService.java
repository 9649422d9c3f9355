/*
 * Stand-in for the login provider's app registry, kept in the store of the mall engine's current
 * merchant: each app gets a new id and a random appKey.
 */
package net.taltevan.isone.openapi;

import java.util.UUID;

import net.taltevan.pigeon.adapter.IPigeonEngine;

import org.json.JSONObject;

public class LoginAppService {
    IPigeonEngine pigeon;

    public void setPigeon(IPigeonEngine pigeon) {
        this.pigeon = pigeon;
    }

    /**
     * Stores the app and returns its new id.
     */
    public String addApp(String merchantId, JSONObject app, String userId) throws Exception {
        String id = "is1app_" + pigeon.getIdGenerator().getId("is1app");
        app.put("id", id);
        app.put("appKey", UUID.randomUUID().toString().replace("-", ""));
        app.put("userId", userId);
        pigeon.getFlexObjectFactory().saveContent(id, app.toString());
        return id;
    }

    /**
     * The app, null when the id is unknown.
     */
    public JSONObject getApp(String id) throws Exception {
        String content = pigeon.getFlexObjectFactory().getContent(id);
        return content == null ? null : new JSONObject(content);
    }
}
