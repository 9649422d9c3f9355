/*
 * Stand-in for the mall's system argument helpers: each value is filed under its key.
 */
package net.taltevan.isone.modules.sysargument;

import org.json.JSONObject;

public class SysArgumentUtil {
    public static void addValue(JSONObject sysArgument, String key, JSONObject value) {
        sysArgument.put(key, value);
    }

    /**
     * The value filed under key, an empty object when there is none.
     */
    public static JSONObject getValue(JSONObject sysArgument, String key) {
        JSONObject value = sysArgument.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }
}
