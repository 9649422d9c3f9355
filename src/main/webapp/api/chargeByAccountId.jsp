<%@ page contentType="application/json; charset=UTF-8" import="org.json.JSONObject,net.taltevan.saasadmin.SaasEngine,net.taltevan.saasadmin.saasdeposit.bean.Transaction" %><%
    JSONObject result = new JSONObject();
    try {
        JSONObject params = new JSONObject(SaasEngine.saasAccountApiServer.decrypt(
                request.getParameter("encrypted"), request.getParameter("iv"), request.getParameter("partnerId")));
        Transaction transaction = new Transaction();
        // a tenant without a main billing account gives a null id, which doTransaction refuses
        transaction.setAccountId(SaasEngine.billingAccountService.getMainBillingAccountId(params.optString("saasAccountId")));
        transaction.setAmount(params.getBigDecimal("yuan"));
        transaction.setType(params.optString("type"));
        transaction.setSubmitTime(System.currentTimeMillis());
        SaasEngine.balanceAccountService.doTransaction(transaction);
        result.put("state", "ok");
    } catch (Exception e) {
        result.put("state", "error");
        result.put("msg", e.getMessage());
    }
    out.print(result);
%>
