/*
 * Stand-in for the mall's modules engine: holds its system argument service, set from Spring.
 */
package net.taltevan.isone.modules;

import net.taltevan.isone.modules.sysargument.SysArgumentService;

public class IsoneModulesEngine {
    public static SysArgumentService sysArgumentService;

    public void setSysArgumentService(SysArgumentService sysArgumentService) {
        IsoneModulesEngine.sysArgumentService = sysArgumentService;
    }
}
