<%@ page contentType="application/json; charset=UTF-8" import="org.json.JSONObject,net.taltevan.saasadmin.SaasEngine" %><%
    JSONObject result = new JSONObject();
    try {
        JSONObject params = new JSONObject(SaasEngine.saasAccountApiServer.decrypt(
                request.getParameter("encrypted"), request.getParameter("iv"), request.getParameter("partnerId")));
        String saasAccountId = SaasEngine.saasAccountService.getSaasAccountIdByDomain(params.optString("domain"));
        if (saasAccountId == null) {
            throw new Exception("域名不存在：" + params.optString("domain"));
        }
        result.put("saasAccountId", saasAccountId);
        result.put("state", "ok");
    } catch (Exception e) {
        result.put("state", "error");
        result.put("msg", e.getMessage());
    }
    out.print(result);
%>
