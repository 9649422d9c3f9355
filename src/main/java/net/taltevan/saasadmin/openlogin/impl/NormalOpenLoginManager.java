/*
 * Links a client SaaS account's mall and community sites to a server account for shared login. The
 * server account gets an app registered through is1LoginAppService, and the client account gets
 * settings that point back at the server's pages. Mall settings are stored as entries of a
 * system-argument column under merchant "head_merchant" and read back one entry at a time.
 * Community settings are stored as one JSON string under the content key "config_args" through
 * snsPigeon. Each method resolves domains to SaasAccount objects first, then switches the current
 * merchant on mallPigeon or snsPigeon to the server or client account id before that side's
 * service calls, so the order of those switches matters. Both getters compare the stored app id
 * and key with the app held on the server side and throw when they differ.
 */
package net.taltevan.saasadmin.openlogin.impl;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.taltevan.isone.modules.IsoneModulesEngine;
import net.taltevan.isone.modules.sysargument.SysArgumentUtil;
import net.taltevan.isone.openapi.IsoneOpenApiEngine;
import net.taltevan.pigeon.saas.SaasPigeonEngine;
import net.taltevan.saasadmin.SaasEngine;
import net.taltevan.saasadmin.openlogin.IOpenLoginManager;
import net.taltevan.saasadmin.saasdomain.bean.SaasAccount;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Holds no state besides the three injected engines; the account, app and argument services are
 * reached through static fields of the engine classes.
 */
public class NormalOpenLoginManager implements IOpenLoginManager {

    /**
     * Its current merchant is switched between the server and client account ids in the mall
     * methods, and set to the server account in both community methods before app registration or
     * lookup.
     */
    SaasPigeonEngine mallPigeon;
    /**
     * Carries the client account as current merchant when the community "config_args" content is
     * saved or read.
     */
    SaasPigeonEngine snsPigeon;
    SaasPigeonEngine erpPigeon;

    public SaasPigeonEngine getMallPigeon() {
        return mallPigeon;
    }

    public void setMallPigeon(SaasPigeonEngine mallPigeon) {
        this.mallPigeon = mallPigeon;
    }

    public SaasPigeonEngine getSnsPigeon() {
        return snsPigeon;
    }

    public void setSnsPigeon(SaasPigeonEngine snsPigeon) {
        this.snsPigeon = snsPigeon;
    }

    public SaasPigeonEngine getErpPigeon() {
        return erpPigeon;
    }

    public void setErpPigeon(SaasPigeonEngine erpPigeon) {
        this.erpPigeon = erpPigeon;
    }

    /**
     * Fails before anything is written if either domain has no account. Otherwise it registers a
     * new app and then overwrites the client's login-service entries, so calling it again
     * registers a second app and points the client at the newer id and key.
     */
    @Override
    public void setMallUserProvider(String serverDomain, String clientDomain,long mode) throws Exception {
        // Both lookups run before either null check, so the error message names the server domain
        // whenever both are missing.
        SaasAccount serverAccount = SaasEngine.saasAccountService.getByDomain(serverDomain);
        SaasAccount clientAccount = SaasEngine.saasAccountService.getByDomain(clientDomain);

        if (serverAccount == null) {
            throw new Exception("server Domain does not exists." + serverDomain);
        }
        if (clientAccount == null) {
            throw new Exception("client Domain does not exists." + clientDomain);
        }

        // Describes the client site for the new app. Contact and phone are left empty, and the
        // certify and enable states are passed as the strings "0" and "1".
        JSONObject jApp = new JSONObject();
        jApp.put("webName", clientAccount.getName());
        jApp.put("webDomain", clientDomain);
        jApp.put("contact", "");
        jApp.put("tel", "");
        jApp.put("description", clientAccount.getDesc());
        jApp.put("certifyState", "0");
        jApp.put("enableState", "1");

        // register the app on the server side
        mallPigeon.setCurrentMerchantId(serverAccount.getId());

        // addApp returns only the id, so the app is read back to get the appKey the service
        // generated for it.
        String appId = IsoneOpenApiEngine.is1LoginAppService.addApp(null, jApp, "u_sys");
        jApp = IsoneOpenApiEngine.is1LoginAppService.getApp(appId);
        String appKey = jApp.optString("appKey");

        // These two values select the argument column on both the write path here and the read
        // path in getMallUserProvider, so they must stay equal in both methods.
        String merchantId = "head_merchant";
        String columnId = "col_sysargument_loginservice";

        // is1login client config------------------------------------
        mallPigeon.setCurrentMerchantId(clientAccount.getId());

        // Loads the client's existing column after the merchant switch; entries added below are
        // merged into it by key rather than replacing the whole column.
        JSONObject jSysArgument = IsoneModulesEngine.sysArgumentService.getSysArgument(merchantId, columnId, true);

        JSONObject jValue = new JSONObject();
        jValue.put("name", "登录接口显示控制");
        jValue.put("key", "loginShowType");
        jValue.put("value", "2");
        jValue.put("type", "0");
        jValue.put("isSys", true);
        jValue.put("description", "1--代表使用is1登录，不展开登录项;2 --代表使用is1登录，并且展开所有支持的登录项;5---代表作为is1登录的服务器。");
        SysArgumentUtil.addValue(jSysArgument, "loginShowType", jValue);


        jValue = new JSONObject();
        jValue.put("name", "启用第一电商合作登录");
        jValue.put("key", "is1AppEnable");
        jValue.put("value", "true");
        jValue.put("type", "0");
        jValue.put("isSys", true);
        jValue.put("description", "启用第一电商合作登录");
        SysArgumentUtil.addValue(jSysArgument, "is1AppEnable", jValue);


        jValue = new JSONObject();
        jValue.put("name", "登录接口服务地址");
        jValue.put("key", "is1AppServerUrl");
        jValue.put("value", "http://www.login-provider.example/openlogin/sign_in.jsp");
        jValue.put("type", "0");
        jValue.put("isSys", true);
        jValue.put("description", "作为登录提供方的请求地址");
        SysArgumentUtil.addValue(jSysArgument, "is1AppServerUrl", jValue);


        jValue = new JSONObject();
        jValue.put("name", "登录接入回调地址");
        jValue.put("key", "is1AppCallBack");
        // The callback and notify URLs use the client domain, while the check-login, logout and
        // register URLs below use the server domain, all over plain http.
        jValue.put("value", "http://" + clientDomain + "/openloginClient/callback.jsp");
        jValue.put("type", "0");
        jValue.put("isSys", true);
        jValue.put("description", "第一电商登录接入回调URL");
        SysArgumentUtil.addValue(jSysArgument, "is1AppCallBack", jValue);


        jValue = new JSONObject();
        jValue.put("name", "第一电商登录接入Key");
        jValue.put("key", "is1AppKey");
        jValue.put("value", appKey);
        jValue.put("type", "0");
        jValue.put("isSys", true);
        jValue.put("description", "第一电商登录接入Key");
        SysArgumentUtil.addValue(jSysArgument, "is1AppKey", jValue);


        jValue = new JSONObject();
        jValue.put("name", "第一电商登录接入Id");
        jValue.put("key", "is1AppId");
        jValue.put("value", appId);
        jValue.put("type", "0");
        jValue.put("isSys", true);
        jValue.put("description", "第一电商登录接入Id");
        SysArgumentUtil.addValue(jSysArgument, "is1AppId", jValue);


        // The long mode is stored as a number here, while getMallUserProvider reads it back with
        // optString. A mode of 2 therefore comes back as the string "2".
        jValue =new JSONObject();
        jValue.put("name","集成模式");
        jValue.put("key","mode");
        jValue.put("value",mode);
        jValue.put("type","0");
        jValue.put("isSys",true);
        jValue.put("description","1--受控模式\n2--对等模式");
        SysArgumentUtil.addValue(jSysArgument,"mode",jValue);

        jValue =new JSONObject();
        jValue.put("name","接受通知Url");
        jValue.put("key","onNotifyUrl");
        jValue.put("value","http://"+clientDomain+"/openloginClient/onNotify.jsp");
        jValue.put("type","0");
        jValue.put("isSys",true);
        jValue.put("description","接受通知的Url.");
        SysArgumentUtil.addValue(jSysArgument,"onNotifyUrl",jValue);

        jValue =new JSONObject();
        jValue.put("name","检查是否已登录Url");
        jValue.put("key","is1CheckLoginUrl");
        jValue.put("value","http://"+serverDomain+"/openlogin/checklogin.jsp");
        jValue.put("type","0");
        jValue.put("isSys",true);
        jValue.put("description","接受通知的Url.");
        SysArgumentUtil.addValue(jSysArgument,"is1CheckLoginUrl",jValue);

        jValue =new JSONObject();
        jValue.put("name","服务器退出Url");
        jValue.put("key","is1AppLogoutUrl");
        jValue.put("value","http://"+serverDomain+"/openlogin/logout.jsp");
        jValue.put("type","0");
        jValue.put("isSys",true);
        jValue.put("description","服务器退出Url.");
        SysArgumentUtil.addValue(jSysArgument,"is1AppLogoutUrl",jValue);

        jValue =new JSONObject();
        jValue.put("name","登录地址");
        jValue.put("key","is1RegisterUrl");
        jValue.put("value","http://"+serverDomain+"/openlogin/register.jsp");
        jValue.put("type","0");
        jValue.put("isSys",true);
        jValue.put("description","登录地址");
        SysArgumentUtil.addValue(jSysArgument,"is1RegisterUrl",jValue);



        // Nothing reaches the client's stored column until this single update. A failure in any
        // step above leaves the column unchanged, even after the app was already added on the
        // server.
        IsoneModulesEngine.sysArgumentService.updateSysArgument(jSysArgument, merchantId, columnId);
    }

    /**
     * Takes the client domain first, the reverse order of setMallUserProvider. Every value in the
     * returned map is a String read from the client's column, and the map is returned only after
     * the server-side app check passes.
     */
    @Override
    public Map getMallUserProvider(String clientDomain, String serverDomain) throws Exception {
        SaasAccount clientAccount = SaasEngine.saasAccountService.getByDomain(clientDomain);
        SaasAccount serverAccount = SaasEngine.saasAccountService.getByDomain(serverDomain);
        if(clientAccount==null){
            throw new Exception("client Domain does not exists." + clientDomain);
        }
        if(serverAccount==null){
            throw new Exception("server Domain does not exists." + serverDomain);
        }
        Map  result = new HashMap();

        String merchantId = "head_merchant";
        String columnId = "col_sysargument_loginservice";

        // The client's merchant is selected before reading its column. The switch to the server
        // account further down is needed before the app lookup.
        mallPigeon.setCurrentMerchantId(clientAccount.getId());
        JSONObject jSysArgument = IsoneModulesEngine.sysArgumentService.getSysArgument(merchantId, columnId, true);
        // 登录接口显示控制
        JSONObject jValue=SysArgumentUtil.getValue(jSysArgument,"loginShowType");
        // optString yields an empty string rather than null when an entry has no value, so the map
        // never holds null for these keys.
        result.put("loginShowType", jValue.optString("value"));
        // 启用第一电商合作登录
        jValue= SysArgumentUtil.getValue(jSysArgument,"is1AppEnable");
        result.put("is1AppEnable", jValue.optString("value"));
        // 登录接口服务地址
        jValue= SysArgumentUtil.getValue(jSysArgument,"is1AppServerUrl");
        result.put("is1AppServerUrl", jValue.optString("value"));
        // 登录接入回调地址
        jValue= SysArgumentUtil.getValue(jSysArgument,"is1AppCallBack");
        result.put("is1AppCallBack", jValue.optString("value"));
        // 第一电商登录接入Key
        jValue= SysArgumentUtil.getValue(jSysArgument,"is1AppKey");
        result.put("is1AppKey", jValue.optString("value"));
        // 第一电商登录接入Id
        jValue= SysArgumentUtil.getValue(jSysArgument,"is1AppId");
        result.put("is1AppId", jValue.optString("value"));
        // 集成模式
        jValue = SysArgumentUtil.getValue(jSysArgument,"mode");
        result.put("mode", jValue.optString("value"));

        jValue = SysArgumentUtil.getValue(jSysArgument,"is1CheckLoginUrl");
        result.put("is1CheckLoginUrl", jValue.optString("value"));

        jValue = SysArgumentUtil.getValue(jSysArgument,"is1AppLogoutUrl");
        result.put("is1AppLogoutUrl", jValue.optString("value"));

        jValue = SysArgumentUtil.getValue(jSysArgument,"is1RegisterUrl");
        result.put("is1RegisterUrl", jValue.optString("value"));

        jValue = SysArgumentUtil.getValue(jSysArgument,"onNotifyUrl");
        result.put("onNotifyUrl",jValue.optString("value"));


        mallPigeon.setCurrentMerchantId(serverAccount.getId());
        // The app id read from the client side is the key for the server-side lookup. If no app
        // exists under the server account, the method throws instead of returning the client
        // settings.
        JSONObject jApp = IsoneOpenApiEngine.is1LoginAppService.getApp((String) result.get("is1AppId"));
        if(jApp == null){
            throw new Exception("服务器端还没有相应的配置,appId="+result.get("is1AppId")+" 在服务器端不存在。");
        }
        String appKey = jApp.optString("appKey");
        // StringUtils.equals compares the two keys and also treats two nulls as equal. A key that
        // was regenerated on the server or edited on the client makes the read fail.
        if(!StringUtils.equals(appKey ,(String) result.get("is1AppKey"))){
            throw new Exception("服务器和客户端的appKey不相等。");
        }

        return result;
    }

    /**
     * Follows the same validation and app registration as the mall setup. The client's settings,
     * however, are written as one JSON blob through snsPigeon instead of system-argument entries.
     */
    @Override
    public void setSnsUserProvider(String serverDomain, String clientDomain) throws Exception {
        SaasAccount serverAccount = SaasEngine.saasAccountService.getByDomain(serverDomain);
        SaasAccount clientAccount = SaasEngine.saasAccountService.getByDomain(clientDomain);

        if (serverAccount == null) {
            throw new Exception("server Domain does not exists." + serverDomain);
        }
        if (clientAccount == null) {
            throw new Exception("client Domain does not exists." + clientDomain);
        }

        JSONObject jApp = new JSONObject();
        // The "-bbs" suffix keeps this app's site name apart from the mall app registered for the
        // same client account.
        jApp.put("webName", clientAccount.getName()+"-bbs");
        jApp.put("webDomain", clientDomain);
        jApp.put("contact", "");
        jApp.put("tel", "");
        jApp.put("description", clientAccount.getDesc());
        jApp.put("certifyState", "0");
        jApp.put("enableState", "1");

        // register the app on the server side
        mallPigeon.setCurrentMerchantId(serverAccount.getId());
        String appId = IsoneOpenApiEngine.is1LoginAppService.addApp(null, jApp, "u_sys");
        jApp = IsoneOpenApiEngine.is1LoginAppService.getApp(appId);
        String appKey = jApp.optString("appKey");
        // These key names differ from the mall ones ("is1CheckloginUrl" and "registerUrl"), and
        // getSnsUserProvider reads exactly these names. Renaming one side means renaming the
        // other.
        JSONObject jArgs = new JSONObject();

        // All server URLs are built from the server domain. getSnsUserProvider later recovers that
        // domain as the host of is1AppServerUrl, so this URL must keep the server domain as its
        // host.
        jArgs.put("is1AppServerUrl", "http://" + serverDomain  +"/openlogin/sign_in.jsp");
        jArgs.put("is1CheckloginUrl", "http://" + serverDomain  +"/openlogin/checklogin.jsp");
        jArgs.put("is1AppLogoutUrl", "http://" + serverDomain  +"/openlogin/logout.jsp");
        jArgs.put("registerUrl", "http://" + serverDomain  +"/openlogin/register.jsp");
        jArgs.put("is1AppCallBack", "http://" + clientDomain + "/login/callback.jsp");
        jArgs.put("is1AppId", appId);
        jArgs.put("is1AppKey",appKey);
        // Stored as epoch milliseconds in a JSON number. On read it comes back through optString
        // as a digit string.
        jArgs.put("dateTime",System.currentTimeMillis());

        snsPigeon.setCurrentMerchantId(clientAccount.getId());


        // Saving under "config_args" replaces the client's previous community settings as a whole.
        snsPigeon.getFlexObjectFactory().saveContent("config_args",jArgs.toString());
    }

    /**
     * Needs only the client domain, because the server account is found again from the stored
     * server URL.
     */
    @Override
    public Map getSnsUserProvider(String clientDomain) throws Exception {
        SaasAccount clientAccount = SaasEngine.saasAccountService.getByDomain(clientDomain);
        if(clientAccount==null){
            throw new Exception("client Domain does not exists." + clientDomain);
        }

        Map result = new HashMap();
        snsPigeon.setCurrentMerchantId(clientAccount.getId());
        String content = snsPigeon.getFlexObjectFactory().getContent("config_args");
        // isBlank treats a missing, empty or whitespace-only saved content as "not configured" and
        // throws before any parsing.
        if(StringUtils.isBlank(content)){
            throw new Exception("client "+clientDomain+" 还没有配置。");
        }
        JSONObject jarg = new JSONObject(content);
        result.put("is1AppId",jarg.optString("is1AppId"));
        result.put("is1AppKey",jarg.optString("is1AppKey"));
        result.put("is1AppServerUrl",jarg.optString("is1AppServerUrl"));
        result.put("is1CheckloginUrl",jarg.optString("is1CheckloginUrl"));
        result.put("is1AppLogoutUrl",jarg.optString("is1AppLogoutUrl"));
        result.put("registerUrl",jarg.optString("registerUrl"));
        result.put("is1AppCallBack",jarg.optString("is1AppCallBack"));
        result.put("dateTime",jarg.optString("dateTime"));


        // The app was registered under the server account, whose domain is the host of is1AppServerUrl.
        SaasAccount serverAccount = SaasEngine.saasAccountService.getByDomain(new URL(jarg.optString("is1AppServerUrl")).getHost());
        if(serverAccount==null){
            throw new Exception("server Domain does not exists." + jarg.optString("is1AppServerUrl"));
        }
        // The server account is selected on mallPigeon, as in setSnsUserProvider, before the app
        // is looked up by the stored id.
        mallPigeon.setCurrentMerchantId(serverAccount.getId());


        JSONObject jApp = IsoneOpenApiEngine.is1LoginAppService.getApp((String) result.get("is1AppId"));
        if(jApp == null){
            throw new Exception("服务器端还没有相应的配置,appId="+result.get("is1AppId")+" 在服务器端不存在。");
        }
        String appKey = jApp.optString("appKey");
        // Same key comparison as in getMallUserProvider: a missing key reads as "" on the client
        // side, so it matches only an empty server key.
        if(!StringUtils.equals(appKey ,(String) result.get("is1AppKey"))){
            throw new Exception("服务器和客户端的appKey不相等。");
        }



        return result;
    }
}
