<%@ page contentType="application/json; charset=UTF-8" import="org.json.JSONObject,net.taltevan.saasadmin.SaasEngine,org.apache.commons.lang.StringUtils" %><%
    JSONObject result = new JSONObject();
    try {
        JSONObject params = new JSONObject(SaasEngine.saasAccountApiServer.decrypt(
                request.getParameter("encrypted"), request.getParameter("iv"), request.getParameter("partnerId")));
        String domain = params.optString("domain");
        result.put("isDomainOk", StringUtils.isNotBlank(domain)
                && SaasEngine.saasAccountService.getSaasAccountIdByDomain(domain) == null);
        result.put("state", "ok");
    } catch (Exception e) {
        result.put("state", "error");
        result.put("msg", e.getMessage());
    }
    out.print(result);
%>
