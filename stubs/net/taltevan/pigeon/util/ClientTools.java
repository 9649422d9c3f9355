/*
 * Stand-in for the platform's storage server client (pigeon): runs a patch script as JavaScript
 * with Rhino.
 */
package net.taltevan.pigeon.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.taltevan.pigeon.adapter.IPigeonEngine;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ClientTools {
    /**
     * Runs each serverLibs file, then the script, with pigeon bound to the engine and extra to the
     * map. Returns the lines the script printed; an error's message goes into errMsgs.
     */
    public static List<String> executePigeonScript20(String script, List<String> errMsgs, List<String> serverLibs,
                                                     IPigeonEngine pigeon, Map extra) {
        final List<String> out = new ArrayList<String>();
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "pigeon", Context.javaToJS(pigeon, scope));
            ScriptableObject.putProperty(scope, "extra", Context.javaToJS(extra, scope));
            ScriptableObject.putProperty(scope, "print", new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    out.add(args.length == 0 ? "" : Context.toString(args[0]));
                    return Context.getUndefinedValue();
                }
            });
            if (serverLibs != null) {
                for (String lib : serverLibs) {
                    String source = new String(Files.readAllBytes(new File(lib).toPath()), StandardCharsets.UTF_8);
                    cx.evaluateString(scope, source, lib, 1, null);
                }
            }
            cx.evaluateString(scope, script, "patch", 1, null);
        } catch (Exception e) {
            errMsgs.add(e.getMessage());
        } finally {
            Context.exit();
        }
        return out;
    }
}
