/*
 * Client side of a partner API for SaaS accounts. Each public method packs its arguments and the
 * current time into a JSON object. It encrypts that object with triple DES under the partner's key
 * and a fresh random IV, then posts it through doPost to a named .jsp endpoint under apiUrl. The
 * reply is parsed as JSON: a "state" of "ok" yields the method's result, and anything else becomes
 * an Exception carrying the "msg" text. The HttpClient comes from the injected HttpClientManager,
 * so setManager must be called before any request.
 */
package net.taltevan.saasadmin.api.impl;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.taltevan.encryption.EncryptUtils;
import net.taltevan.httputils.HttpClientManager;
import net.taltevan.saasadmin.api.ISaasAccountApi;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SaasAccountApi implements ISaasAccountApi {
    /**
     * Source of the HttpClient used by doPost; it stays null until setManager is called, and any
     * request made before then throws a NullPointerException.
     */
    HttpClientManager manager;

    public HttpClientManager getManager() {
        return manager;
    }

    public void setManager(HttpClientManager manager) {
        this.manager = manager;
    }

    /**
     * Sends the three fields as a UTF-8 url-encoded POST body and returns the response body
     * decoded as UTF-8. The payload and IV arrive already hex-encoded, so form encoding leaves
     * them unchanged. partnerId is sent in clear, since only the payload is encrypted.
     */
    String doPost(String encrypted, String iv, String url, String partnerId) throws IOException {

        HttpPost post = new HttpPost(url);
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("encrypted", encrypted));
        formparams.add(new BasicNameValuePair("iv", iv));
        formparams.add(new BasicNameValuePair("partnerId", partnerId));
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
        post.setEntity(entity);
        HttpClient client = getManager().getHttpClient();
        // Reads the whole response entity into bytes, or returns null when the response carries no
        // entity.
        ResponseHandler<byte[]> handler = new ResponseHandler<byte[]>() {
            public byte[] handleResponse(
                    final HttpResponse response) throws ClientProtocolException, IOException {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return EntityUtils.toByteArray(entity);
                } else {
                    return null;
                }
            }
        };
        byte[] bytes = client.execute(post, handler);
        return new String(bytes, "utf-8");
    }

    @Override
    public boolean isDomainOk(String domain, String key, String partnerId, String apiUrl) throws Exception {
        String fullUrl=apiUrl+"/isDomainOk.jsp";
        // A new random 8-byte IV for each request, matching the triple DES block size, so
        // identical payloads encrypt differently; it is sent hex-encoded as 16 characters
        // alongside the ciphertext.
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[8];
        random.nextBytes(iv);
        String ivString = Hex.encodeHexString(iv);

        // Milliseconds since the epoch, put inside the encrypted payload so each request's
        // plaintext carries its send time.
        long timeStamp = System.currentTimeMillis();

        JSONObject jParams = new JSONObject();
        jParams.put("timeStamp", timeStamp);
        jParams.put("domain", domain);
        // The partner key's UTF-8 bytes serve as the cipher key and the JSON text's UTF-8 bytes as
        // the plaintext; the ciphertext is hex-encoded so it can travel as a form field.
        byte[] encrypted = EncryptUtils.encryptDes3(key.getBytes("utf-8"), jParams.toString().getBytes("utf-8"), iv);
        String encryptedString = Hex.encodeHexString(encrypted);

        String responseText = doPost(encryptedString, ivString, fullUrl, partnerId);
        JSONObject result = new JSONObject(responseText);

        // optString returns an empty string when "state" is absent, so a reply without it counts
        // as a failure and throws with the possibly empty "msg".
        if (StringUtils.equals(result.optString("state"), "ok")) {
            // optBoolean gives false when "isDomainOk" is missing or not a boolean, so such an ok
            // reply reads as false.
            return result.optBoolean("isDomainOk");
        } else {
            throw new Exception(result.optString("msg"));
        }
    }

    @Override
    public String getSaasAccountIdByDomain(String domain, String key, String partnerId, String apiUrl) throws Exception {
        String fullUrl=apiUrl+"/getSaasAccountIdByDomain.jsp";
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[8];
        random.nextBytes(iv);
        String ivString = Hex.encodeHexString(iv);

        long timeStamp = System.currentTimeMillis();

        JSONObject jParams = new JSONObject();
        jParams.put("timeStamp", timeStamp);
        jParams.put("domain", domain);
        byte[] encrypted = EncryptUtils.encryptDes3(key.getBytes("utf-8"), jParams.toString().getBytes("utf-8"), iv);
        String encryptedString = Hex.encodeHexString(encrypted);

        String responseText = doPost(encryptedString, ivString, fullUrl, partnerId);
        JSONObject result = new JSONObject(responseText);

        if (StringUtils.equals(result.optString("state"), "ok")) {
            return result.optString("saasAccountId");
        } else {
            throw new Exception(result.optString("msg"));
        }
    }

    @Override
    public String createSaasAccount(String domain, String name,String initType, String key, String partnerId, String apiUrl) throws Exception {
        String fullUrl=apiUrl+"/createSaasAccount.jsp";
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[8];
        random.nextBytes(iv);
        String ivString = Hex.encodeHexString(iv);

        long timeStamp = System.currentTimeMillis();

        JSONObject jParams = new JSONObject();
        jParams.put("timeStamp", timeStamp);
        jParams.put("domain", domain);
        jParams.put("name", name);
        jParams.put("initType",initType);
        byte[] encrypted = EncryptUtils.encryptDes3(key.getBytes("utf-8"), jParams.toString().getBytes("utf-8"), iv);
        String encryptedString = Hex.encodeHexString(encrypted);

        String responseText = doPost(encryptedString, ivString, fullUrl, partnerId);
        JSONObject result = new JSONObject(responseText);

        if (StringUtils.equals(result.optString("state"), "ok")) {
            return result.optString("saasAccountId");
        } else {
            throw new Exception(result.optString("msg"));
        }
    }

    @Override
    public void chargeByAccountId(String saasAccountId, String type,BigDecimal yuan, String reason,String key, String partnerId, String apiUrl) throws Exception {
        String fullUrl=apiUrl+"/chargeByAccountId.jsp";
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[8];
        random.nextBytes(iv);
        String ivString = Hex.encodeHexString(iv);

        long timeStamp = System.currentTimeMillis();

        JSONObject jParams = new JSONObject();

        // A null type becomes an empty string so the "type" key is still sent, because org.json's
        // put with a null value removes the key instead of storing it.
        if(type==null){
            type="";
        }
        jParams.put("timeStamp", timeStamp);
        jParams.put("saasAccountId", saasAccountId);
        jParams.put("yuan", yuan);
        jParams.put("type",type);
        byte[] encrypted = EncryptUtils.encryptDes3(key.getBytes("utf-8"), jParams.toString().getBytes("utf-8"), iv);
        String encryptedString = Hex.encodeHexString(encrypted);

        String responseText = doPost(encryptedString, ivString, fullUrl, partnerId);
        JSONObject result = new JSONObject(responseText);

        if (StringUtils.equals(result.optString("state"), "ok")) {
            return;
        } else {
            throw new Exception(result.optString("msg"));
        }
    }
}
