/*
 * Drives Article save, update, get and delete requests through mvc and reads back the entity
 * change records held by the AuditLogHandler. It matches records to an entity by searching each
 * record's before and after JSON for its id. A Note goes through plain EntityManager transactions
 * instead, to show which of its operations are recorded. The second test reads the stored Article
 * row with JDBC to see which column had sensitive words masked. It switches open_sensitive_replace
 * off around one save and restores it in a finally block, so later tests still see replacement on.
 */
package com.zendetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendetro.example.model.Article;
import com.zendetro.example.model.Note;
import com.zendetro.example.service.AuditLogHandler;
import com.zendetro.framework.core.model.EntityChangeList;
import com.zendetro.framework.core.model.EntityChangeType;
import com.zendetro.framework.core.sensitive.processer.Processer;
import com.zendetro.framework.utils.SysConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.servlet.http.Cookie;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Entity audit records of Article (and of a deleted Note), sensitive words replaced on save.
 */
public class AuditSensitiveWebTest extends AbstractWebTest {

    /**
     * Holds every change record written during the run; records() and last() filter it per entity.
     */
    @Resource
    private AuditLogHandler auditLog;

    @Resource
    private EntityManagerFactory emf;

    @Resource
    private DataSource dataSource;

    @Resource
    private SysConfig sysConfig;

    @Resource(name = "sensitiveProcesser")
    private Processer processer;

    /**
     * Reads the CSRFToken request attribute set when the article edit page is rendered for this
     * session; the save, update and delete posts below each fetch one first.
     */
    private String token(Cookie sid) throws Exception {
        return (String) mvc.perform(get("/article/").param("method", "edit").cookie(sid))
                .andReturn().getRequest().getAttribute("CSRFToken");
    }

    /**
     * Returns the new id from data.id of the JSON answer; a response without those fields makes
     * the chained get calls throw.
     */
    private String save(Cookie sid, String title, String content, String remark) throws Exception {
        String body = mvc.perform(post("/article/save").cookie(sid).param("CSRFToken", token(sid)).param("title", title)
                .param("content", content).param("remark", remark)).andReturn().getResponse().getContentAsString();
        return new ObjectMapper().readTree(body).get("data").get("id").asText();
    }

    /** The records whose JSON holds the given id, in order. */
    private List<EntityChangeList> records(String id) {
        List<EntityChangeList> list = new ArrayList<>();
        for (EntityChangeList r : auditLog.getRecords()) {
            // Joining both sides lets a record match whether the id appears only after the change
            // (create) or only before it (delete); being a substring test, an id found inside any
            // other value also matches.
            if ((r.getBeforeChange() + r.getAfterChange()).contains(id)) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * Keeps overwriting found, so the last record of that type in log order wins; with none it
     * returns null and the caller's assertion fails with a NullPointerException.
     */
    private EntityChangeList last(String id, EntityChangeType type) {
        EntityChangeList found = null;
        for (EntityChangeList r : records(id)) {
            found = r.getEntityChangeType() == type ? r : found;
        }
        return found;
    }

    @Test
    public void operationsGiveOneRecordEach() throws Exception {
        Cookie admin = login("admin", "admin123");
        String id = save(admin, "audit-old", "c", "r");
        mvc.perform(post("/article/update").cookie(admin).param("CSRFToken", token(admin)).param("id", id)
                .param("title", "audit-new"));
        mvc.perform(get("/article/get/" + id).cookie(admin));
        mvc.perform(post("/article/delete/" + id).cookie(admin).param("CSRFToken", token(admin)));
        // Every record touching the id, whatever its type, must name Article, its configured
        // entity name, the admin operator and the mock request's IP.
        for (EntityChangeList r : records(id)) {
            assertEquals(Article.class.getName(), r.getClassName());
            assertEquals("文章", r.getEntityName());
            assertEquals("admin", r.getOperatorId());
            assertEquals("127.0.0.1", r.getOperatorIp());
        }
        EntityChangeList created = last(id, EntityChangeType.CREATE);
        EntityChangeList updated = last(id, EntityChangeType.UPDATE);
        assertTrue(created.getAfterChange().contains("audit-old"));
        // The update posted only title, yet before holds content c and after holds content null:
        // the record compares whole entity snapshots, not the posted fields.
        assertTrue(updated.getBeforeChange().contains("\"title\":\"audit-old\",\"category\":null,\"content\":\"c\""));
        assertTrue(updated.getAfterChange().contains("\"title\":\"audit-new\",\"category\":null,\"content\":null"));
        assertNotSame(created, updated);
        // Strictly after, so the update's record must carry a later createdDate than the create's.
        assertTrue(updated.getCreatedDate().after(created.getCreatedDate()));
        assertTrue(last(id, EntityChangeType.READ).getBeforeChange().contains("audit-new"));
        // A logical delete writes the entity with delFlag set to 1 rather than removing the row.
        assertTrue(last(id, EntityChangeType.LOGIC_DEL).getAfterChange().contains("\"delFlag\":1"));
        // two logical deletes in one flush: a record each
        String second = save(admin, "audit-2", "c", "r");
        String third = save(admin, "audit-3", "c", "r");
        // Both ids are sent in one ids parameter and deleted by one request.
        mvc.perform(post("/article/delete").cookie(admin).param("ids", second, third).param("CSRFToken", token(admin)));
        assertTrue(last(second, EntityChangeType.LOGIC_DEL).getBeforeChange().contains("audit-2"));
        assertTrue(last(third, EntityChangeType.LOGIC_DEL).getBeforeChange().contains("audit-3"));

        // not @LogicDel, READ left out of its @Monitor types, no logged-in user; no DAO, so its update
        // (after Article's) is not recorded
        Note note = new Note();
        // Each step runs in its own EntityManager and transaction, so insert, update and remove
        // are committed separately.
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(note);
        em.getTransaction().commit();
        em.close();
        em = emf.createEntityManager();
        em.getTransaction().begin();
        em.find(Note.class, note.getId()).setUpdaterId("u2");
        em.getTransaction().commit();
        em.close();
        em = emf.createEntityManager();
        em.getTransaction().begin();
        em.remove(em.find(Note.class, note.getId()));
        em.getTransaction().commit();
        em.close();
        List<EntityChangeList> noted = records(note.getId());
        assertEquals(2, noted.size());
        // In log order the create comes first and the delete second.
        assertEquals(EntityChangeType.CREATE, noted.get(0).getEntityChangeType());
        assertEquals(EntityChangeType.DELETE, noted.get(1).getEntityChangeType());
        assertEquals(Note.class.getName(), noted.get(1).getEntityName());
        // Done outside any request, so the operator id falls back to a fixed marker.
        assertEquals("NO User", noted.get(1).getOperatorId());
        // No record anywhere in the log may lack a change type.
        for (EntityChangeList r : auditLog.getRecords()) {
            assertNotNull(r.getEntityChangeType());
        }
    }

    @Test
    public void sensitiveWordsReplacedInMarkedFieldWhenOpen() throws Exception {
        Cookie admin = login("admin", "admin123");
        String sql = "select content, remark from ex_article where id = ?";
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // save returns the id used as the query parameter; content has both matched words masked
        // while remark keeps its word, so only the marked field is processed. The row map is keyed
        // by the upper-case column labels the database returns.
        Map<String, Object> row = jdbc.queryForMap(sql, save(admin, "words", "不要赌博也不要诈骗", "备注赌博"));
        assertEquals("不要***也不要***", row.get("CONTENT"));
        assertEquals("备注赌博", row.get("REMARK"));
        // With replacement off, a word that was masked above is stored as posted.
        sysConfig.getConfig().setProperty("open_sensitive_replace", "false");
        try {
            assertEquals("不要赌博", jdbc.queryForMap(sql, save(admin, "words", "不要赌博", "r")).get("CONTENT"));
        } finally {
            sysConfig.getConfig().setProperty("open_sensitive_replace", "true");
        }
        // The processer matches the same words on its own, apart from any save.
        assertTrue(processer.isContain("有人诈骗"));
        assertFalse(processer.isContain("你好"));
    }
}
