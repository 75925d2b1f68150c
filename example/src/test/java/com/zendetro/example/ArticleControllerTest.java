/*
 * Drives the /article endpoints end to end as the seeded admin user. Each test logs in first and
 * fetches a fresh CSRF token for every write. Replies are JSON with code 0 on success, or code -1
 * with a msg. Titles carry a per-instance UUID mark, so title-filtered list and page queries see
 * only this test's rows, not rows left by other tests.
 */
package com.zendetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendetro.framework.core.controller.CommonControllerException;
import com.zendetro.framework.core.controller.GenericExceptionHandler;
import com.zendetro.framework.utils.Identities;

import java.io.File;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPart;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * The generic CRUD of AbstractGenericController through the example's /article, with the filters and advices.
 */
public class ArticleControllerTest extends AbstractWebTest {

    private final ObjectMapper json = new ObjectMapper();

    private Cookie sid;

    /** Unique part of this test's titles. */
    private final String mark = Identities.uuid2();

    @Before
    public void logIn() throws Exception {
        sid = login("admin", "admin123");
    }

    /**
     * Requests the edit form only because it leaves a CSRFToken attribute on the request. The
     * token belongs to the session in sid, and a used token is refused later, so each write
     * fetches a new one.
     */
    private String token() throws Exception {
        return (String) mvc.perform(get("/article/").param("method", "edit").cookie(sid))
                .andReturn().getRequest().getAttribute("CSRFToken");
    }

    private MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.cookie(sid)).andReturn().getResponse();
    }

    private JsonNode send(MockHttpServletRequestBuilder request) throws Exception {
        return json.readTree(call(request).getContentAsString());
    }

    /**
     * Builds a save with a fresh token, a title and one extra field, but does not send it.
     */
    private MockHttpServletRequestBuilder save(String title, String field, String value) throws Exception {
        return post("/article/save").param("CSRFToken", token()).param("title", title).param(field, value);
    }

    /**
     * Sends that save and returns the new row's id, read from data.id in the reply.
     */
    private String id(String title, String field, String value) throws Exception {
        return send(save(title, field, value)).get("data").get("id").asText();
    }

    @Test
    public void saveAndUpdateCheckTokenAndConstraints() throws Exception {
        // With no title, validation answers code -1 with the @NotNull message.
        JsonNode r = send(post("/article/save").param("CSRFToken", token()));
        assertEquals(-1, r.get("code").asInt());
        assertEquals("标题不能为空", r.get("msg").asText());
        // A token that was never issued gets the CSRF refusal message.
        assertEquals("CSRF attack detected", send(post("/article/save").param("CSRFToken", "x").param("title", "t")).get("msg").asText());

        String token = token();
        JsonNode saved = send(post("/article/save").param("CSRFToken", token).param("title", mark)).get("data");
        // Ids are 32 characters long, and creatorId is filled from the logged-in user, not from
        // the request.
        assertEquals(32, saved.get("id").asText().length());
        assertEquals("u1", saved.get("creatorId").asText());
        // The token consumed by the save above is refused on reuse, so tokens are single use.
        assertEquals("CSRF attack detected", send(post("/article/save").param("CSRFToken", token).param("title", "t")).get("msg").asText());

        JsonNode updated = send(post("/article/update").param("CSRFToken", token()).param("id", saved.get("id").asText())
                .param("title", mark + "u")).get("data");
        // update keeps the stored createdDate while setting updaterId.
        assertEquals(saved.get("createdDate"), updated.get("createdDate"));
        assertEquals("u1", updated.get("updaterId").asText());
        assertEquals(mark + "u", send(get("/article/get/" + saved.get("id").asText())).get("title").asText());
        // a category that holds "|" but is no translated value
        assertEquals(0, send(post("/article/update").param("CSRFToken", token()).param("id", saved.get("id").asText())
                .param("title", mark).param("category", "news|tech")).get("code").asInt());
    }

    @Test
    public void getQueryListAndPagesFilterThroughTheSqlMap() throws Exception {
        // The rows are saved as b, a, c, out of title order, so the sorted page check below is
        // meaningful.
        String b = id(mark + "b", "category", "news");
        id(mark + "a", "category", "tech");
        id(mark + "c", "category", "news");
        // Reading by id replaces the code news with its dictionary rendering.
        assertEquals("DataDictionary|article_category|news|新闻", send(get("/article/get/" + b)).get("category").asText());
        // query answers a single object, not a list.
        assertEquals(b, send(post("/article/query").param("title", mark + "b")).get("id").asText());
        JsonNode list = send(post("/article/list").param("title", mark));
        assertEquals(3, list.size());
        for (JsonNode a : list) {
            assertTrue(a.get("category").asText().startsWith("DataDictionary|article_category|"));
        }
        // Two of the three rows have category news. With size 1 that makes two pages. Sorted title
        // desc the order is c then b, so page 1 holding b shows that pages count from 0.
        JsonNode page = send(post("/article/page").param("title", mark).param("category", "news")
                .param("page", "1").param("size", "1").param("sort", "title,desc"));
        assertEquals(2, page.get("totalElements").asInt());
        assertEquals(2, page.get("totalPages").asInt());
        assertEquals(b, page.get("content").get(0).get("id").asText());
        // count is the full total, 3, while data holds only one page of size 2.
        JsonNode lay = send(post("/article/layUIPage").param("title", mark).param("size", "2"));
        assertEquals(3, lay.get("count").asInt());
        assertEquals(2, lay.get("data").size());
    }

    @Test
    public void deleteIsLogicalAndAnswersMinusOneWhenNothingWent() throws Exception {
        // Three rows share the mark, so the list size can be followed as they are deleted.
        String a = id(mark, "remark", "x");
        String b = id(mark, "remark", "y");
        String c = id(mark, "remark", "z");
        // Both the path form and the ids form check the token before deleting.
        assertEquals("CSRF attack detected", send(post("/article/delete/" + a).param("CSRFToken", "x")).get("msg").asText());
        assertEquals("CSRF attack detected", send(post("/article/delete").param("ids", a).param("CSRFToken", "x")).get("msg").asText());
        assertEquals(0, send(post("/article/delete/" + a).param("CSRFToken", token())).get("code").asInt());
        // Logical delete: the row can still be read by id with delFlag 1, but list no longer
        // returns it.
        assertEquals(1, send(get("/article/get/" + a)).get("delFlag").asInt());
        assertEquals(2, send(post("/article/list").param("title", mark)).size());
        // An unknown id answers the not-found message.
        assertEquals("没有找到对象", send(post("/article/delete/none" + mark).param("CSRFToken", token())).get("msg").asText());
        // ids takes a comma-separated list.
        assertEquals(0, send(post("/article/delete").param("ids", b + "," + c).param("CSRFToken", token())).get("code").asInt());
        assertEquals(0, send(post("/article/list").param("title", mark)).size());
        assertEquals("没有找到对象", send(post("/article/delete").param("ids", "none" + mark).param("CSRFToken", token())).get("msg").asText());
    }

    /** A multipart request with one file part named attachment, as a browser sends it. */
    private MockHttpServletRequestBuilder withFile(String url, String fileName, String content) {
        // The post-processor adds a Part with a file name to the mock request. The name's
        // extension is what the tests below use to be accepted or refused.
        return fileUpload(url).with(request -> {
            request.addPart(new MockPart("attachment", fileName, content.getBytes()));
            return request;
        });
    }

    @Test
    public void uploadSaveWithAFileAndDownloadStayInsideUploadPath() throws Exception {
        // Stored attachment paths are expected to begin with this resolved directory.
        String uploadDir = new File("target/upload").getCanonicalPath();
        JsonNode r = send(withFile("/article/upload", "a.txt", "hello"));
        // upload puts its result as a JSON string inside msg, so that string is parsed a second
        // time to reach the path.
        String path = json.readTree(r.get("msg").asText()).get("attachment").asText();
        assertTrue(path.startsWith(uploadDir));
        // A .exe file is refused with code -1.
        assertEquals(-1, send(withFile("/article/upload", "a.exe", "x")).get("code").asInt());

        // A save with a file part stores the file and keeps its path in attachment, through the
        // binder rule in ArticleController.
        JsonNode saved = send(withFile("/article/save", "b.txt", "saved").param("CSRFToken", token()).param("title", mark)).get("data");
        assertTrue(saved.get("attachment").asText().startsWith(uploadDir));
        // download returns the content of the file at the row's attachment path.
        assertEquals("saved", call(get("/article/download/" + saved.get("id").asText() + "/attachment")).getContentAsString());
        JsonNode refused = send(withFile("/article/save", "b.exe", "x").param("CSRFToken", token()).param("title", mark));
        assertEquals(-1, refused.get("code").asInt());
        assertEquals("上传文件文件格式不合法，支持的文件格式为：txt、png、jpg、pdf", refused.get("msg").asText());

        // A path outside target/upload, set directly as the attachment value of a new row.
        String outside = new File("pom.xml").getAbsolutePath();
        refused = send(get("/article/download/" + id(mark, "attachment", outside) + "/attachment"));
        assertEquals(-1, refused.get("code").asInt());
        // download refuses it with the same message as a missing file.
        assertEquals("文件不存在", refused.get("msg").asText());
    }

    @Test
    public void filtersAndAdvices() throws Exception {
        // The stored content holds a script tag, to show how it is escaped on output.
        String id = id(mark, "content", "<script>alert(1)</script>");
        // The callback parameter makes the reply JSONP.
        MockHttpServletResponse response = call(get("/article/get/" + id).param("callback", "f"));
        assertEquals("*", response.getHeader("Access-Control-Allow-Origin"));
        assertEquals("POST, GET, OPTIONS, DELETE", response.getHeader("Access-Control-Allow-Methods"));
        // The JSONP body starts with an empty comment, then the callback name and the JSON object.
        assertTrue(response.getContentAsString().startsWith("/**/f({"));
        // The tag comes back HTML-escaped inside the JSON.
        assertTrue(response.getContentAsString().contains("\"content\":\"&lt;script&gt;alert(1)&lt;/script&gt;\""));

        // The exception handler is called directly, outside MockMvc. It maps the exception to the
        // error view and puts its message in the model.
        ModelAndView mav = new GenericExceptionHandler().handleError(new ServletWebRequest(new MockHttpServletRequest()),
                new CommonControllerException("boom"));
        assertEquals("error", mav.getViewName());
        assertEquals("boom", mav.getModel().get("message"));
    }
}
