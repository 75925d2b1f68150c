<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>登录</title></head>
<body>
<form method="post" action="${pageContext.request.contextPath}/login">
    用户名：<input name="username"/>
    密码：<input name="password" type="password"/>
    <button type="submit">登录</button>
</form>
</body>
</html>
