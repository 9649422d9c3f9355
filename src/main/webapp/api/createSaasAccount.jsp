<%@ page contentType="application/json; charset=UTF-8" import="org.json.JSONObject,net.taltevan.saasadmin.SaasEngine,net.taltevan.saasadmin.saasdomain.bean.SaasAccount,net.taltevan.saasadmin.saasdeposit.bean.BalanceAccount" %><%
    JSONObject result = new JSONObject();
    try {
        JSONObject params = new JSONObject(SaasEngine.saasAccountApiServer.decrypt(
                request.getParameter("encrypted"), request.getParameter("iv"), request.getParameter("partnerId")));
        String domain = params.optString("domain");
        if (SaasEngine.saasAccountService.getSaasAccountIdByDomain(domain) != null) {
            throw new Exception("域名已经被占用啦！");
        }
        SaasAccount account = new SaasAccount();
        account.setName(params.optString("name"));
        account.setInitType(params.optString("initType"));
        account.setImporting(true);
        SaasEngine.saasAccountService.add(account);
        SaasEngine.saasAccountService.addDomainToAccount(domain, account.getId());
        SaasEngine.billingAccountService.createMainBillingAccount(new BalanceAccount(), account.getId());
        SaasEngine.saasAccountService.addToImportQueue(account.getId());
        SaasEngine.saasAccountService.notifyNewSaasAccount(account.getId());
        result.put("saasAccountId", account.getId());
        result.put("state", "ok");
    } catch (Exception e) {
        result.put("state", "error");
        result.put("msg", e.getMessage());
    }
    out.print(result);
%>
