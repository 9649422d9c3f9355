/*
 * Runs a named job once per SaaS account. args[0] names a class whose public static run(String[])
 * is invoked with the remaining arguments. Before each call, the current merchant id on the pigeon
 * engine and MidThreadLocal are set to that account's id. Nothing runs when the static pigeon
 * engine is unset or no arguments are given.
 */
package net.taltevan.saasadmin.cron;

import java.lang.reflect.Method;
import java.util.List;

import net.taltevan.discovery.search.client.util.MidThreadLocal;
import net.taltevan.pigeon.adapter.StaticPigeonEngine;
import net.taltevan.pigeon.saas.SaasPigeonEngine;
import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;

public class CronAgent {

    public static void run(String[] args) throws Exception {

        if (StaticPigeonEngine.pigeon == null) {
            System.out.println("CronAgent : StaticPigeonEngine.pigeon == null");
            return;
        }

        if (args.length < 1) {
            return;
        }

        String className = args[0];

        // With only a class name given, rawArgs is an empty array rather than null.
        String[] rawArgs = new String[args.length - 1];

        if (rawArgs.length > 0) {
            System.arraycopy(args, 1, rawArgs, 0, rawArgs.length);
        }

        Class[] parameterTypes = new Class[]{String[].class};
        Method runMethod = null;
        Class cronClass = Class.forName(className);
        try {

            runMethod = cronClass.getMethod("run", parameterTypes);
        } catch (NoSuchMethodException e) {

            e.printStackTrace();
            runMethod = null;
        }
        if (runMethod != null) {

            List<SaasAccount> accounts = SaasEngine.saasAccountService.getList(0, -1);
            for (SaasAccount account : accounts) {

                ((SaasPigeonEngine) StaticPigeonEngine.pigeon).setCurrentMerchantId(account.getId());
                MidThreadLocal.set(account.getId());

                // The array is wrapped in Object[] so it reaches the single String[] parameter
                // instead of being spread as varargs; the null target means run must be static.
                runMethod.invoke(null, new Object[]{rawArgs});
            }
        } else {
            System.out.println("ClassName : " + className + " run() method == null");
        }
    }
}
