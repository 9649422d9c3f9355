/*
 * Stand-in for the search server's client: the merchant id of the current thread.
 */
package net.taltevan.discovery.search.client.util;

public class MidThreadLocal {
    static final ThreadLocal<String> mid = new ThreadLocal<String>();

    public static void set(String merchantId) {
        mid.set(merchantId);
    }
}
