<%@ page contentType="text/html; charset=UTF-8" %><%
    request.setCharacterEncoding("UTF-8");
    String password = System.getProperty("adminPassword", application.getInitParameter("adminPassword"));
    String message = "";
    if ("POST".equals(request.getMethod())) {
        if (password.equals(request.getParameter("password"))) {
            session.setAttribute("login", "good");
            out.print("登录成功。");
            return;
        }
        message = "密码错误。";
    }
%><html>
<head><title>登录</title></head>
<body>
<p><%= message %></p>
<form method="post" action="login.jsp">
    密码：<input type="password" name="password"/>
    <input type="submit" value="登录"/>
</form>
</body>
</html>
