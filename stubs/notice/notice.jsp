<%--
  Stand-in for the search server (rebuild index) and the app told of new accounts: prints each
  notice it receives and answers 200.
--%><%@ page contentType="text/plain; charset=UTF-8" %><%
    StringBuilder notice = new StringBuilder("notice received:");
    for (java.util.Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
        notice.append(' ').append(param.getKey()).append('=').append(String.join(",", param.getValue()));
    }
    System.out.println(notice);
%>ok
