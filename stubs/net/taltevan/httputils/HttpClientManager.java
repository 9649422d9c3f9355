/*
 * Stand-in for the platform's HTTP utilities: hands out one shared Apache HttpClient.
 */
package net.taltevan.httputils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpClientManager {
    static final HttpClient client = HttpClients.createDefault();

    public HttpClient getHttpClient() {
        return client;
    }
}
