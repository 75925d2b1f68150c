<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>编辑文章</title></head>
<body>
<form method="post" action="${pageContext.request.contextPath}/article/${empty id ? 'save' : 'update'}">
    <input type="hidden" name="CSRFToken" value="${CSRFToken}"/>
    <input type="hidden" name="id" value="${id}"/>
    标题：<input name="title"/>
    分类：<input name="category"/>
    正文：<textarea name="content"></textarea>
    备注：<input name="remark"/>
    <button type="submit">保存</button>
</form>
</body>
</html>
