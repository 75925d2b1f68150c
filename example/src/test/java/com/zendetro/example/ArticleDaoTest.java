/*
 * Checks GenericHibernateDaoImpl's query helpers through ArticleDao and UserDao on H2. Each test
 * first batch-saves three articles titled b, a, c that share a fresh UUID remark. Every query
 * filters on that remark, so rows from other tests never count. Assertions sit inside the same
 * TransactionTemplate callback as the calls, so a failing AssertionError rolls that callback back.
 */
package com.zendetro.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendetro.example.dao.ArticleDao;
import com.zendetro.example.dao.UserDao;
import com.zendetro.example.model.Article;
import com.zendetro.example.model.User;
import com.zendetro.framework.utils.Identities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * GenericHibernateDaoImpl's own calls through the example's ArticleDao on H2 (queries of the test SQL map
 * sqlmap/article-dao-test.xml), each inside a transaction.
 */
public class ArticleDaoTest extends AbstractWebTest {

    @Autowired
    private ArticleDao dao;

    @Autowired
    private UserDao userDao;

    @Autowired
    private PlatformTransactionManager transactionManager;

    private TransactionTemplate tx;

    /** Unique remark of this test's rows. */
    private String remark;

    private Map<String, Object> params;

    @Before
    public void setUp() {
        tx = new TransactionTemplate(transactionManager);
        remark = Identities.uuid2();
        params = new HashMap<>();
        params.put("remark", remark);
        // Saved as b, a, c, out of title order, so the ordering checks below show that the queries
        // sort.
        tx.execute(s -> dao.batchSave(Arrays.asList(article("b"), article("a"), article("c"))));
    }

    private Article article(String title) {
        Article a = new Article();
        a.setTitle(title);
        a.setRemark(remark);
        return a;
    }

    /**
     * Copies params instead of changing it, so each query keeps the remark filter and adds one
     * key.
     */
    private Map<String, Object> with(String key, Object value) {
        Map<String, Object> map = new HashMap<>(params);
        map.put(key, value);
        return map;
    }

    @Test
    public void sqlMapQueries() {
        tx.execute(s -> {
            // Results come back in title order a, b, c, and the index checks below rely on that.
            List<Article> list = dao.find("daoTestFind", params);
            assertEquals("a", list.get(0).getTitle());
            assertEquals(3, list.size());
            assertEquals("b", ((Article) dao.singleResult("daoTestFind", with("title", "b"))).getTitle());
            // singleResult answers null, not an exception, when nothing matches.
            assertNull(dao.singleResult("daoTestFind", with("title", "none")));
            // getMap and getList give rows as maps keyed by column name, for both query keys.
            assertEquals("c", dao.getMap("daoTestFind", with("title", "c")).get("title"));
            assertEquals("c", dao.getMap("daoTestSqlList", with("title", "c")).get("title"));
            assertEquals("b", dao.getList("daoTestFind", params).get(1).get("title"));
            assertEquals("c", dao.getList("daoTestSqlList", with("title", "c")).get(0).get("title"));
            // With arguments 2 and 5 the first result is c, the third row in title order, so 2
            // acts as a row offset.
            assertEquals("c", dao.pageList("daoTestFind", params, 2, 5).get(0).getTitle());

            // Page 0 of size 2 holds two rows, while the total still counts all three.
            Page<Article> page = dao.page("daoTestFind", params, new PageRequest(0, 2));
            assertEquals(3, page.getTotalElements());
            assertEquals(2, page.getContent().size());
            // titled is read by the template alone
            page = dao.page("daoTestSqlPage", with("titled", true), new PageRequest(1, 2, Sort.Direction.DESC, "title"));
            assertEquals(3, page.getTotalElements());
            assertEquals("a", page.getContent().get(0).getTitle());

            assertEquals("c", dao.getObjectListBySqlKey("daoTestSqlList", with("title", "c"), Article.class).get(0).getTitle());
            // executeByKey returns the number of changed rows: all three with this remark.
            assertEquals(3, dao.executeByKey("daoTestUpdate", with("content", "x")));
            return null;
        });
    }

    @Test
    public void nativeSql() {
        tx.execute(s -> {
            // Named parameters come from the map, and only title a matches.
            String sql = "update ex_article set content = :content where remark = :remark and title = :title";
            Map<String, Object> p = with("content", "m");
            p.put("title", "a");
            assertEquals(1, dao.executeSql(sql, p));
            // Positional parameters ?1 to ?3 take the list items in order.
            assertEquals(1, dao.executeSql("update ex_article set content = ?1 where remark = ?2 and title = ?3",
                    Arrays.<Object>asList("l", remark, "b")));
            // Quoted aliases keep lower-case keys for the map lookups, since H2 upper-cases
            // unquoted names.
            String select = "select title as \"title\", content as \"content\" from ex_article where remark = :remark";
            assertEquals("m", dao.getMapBySql(select + " and title = 'a'", params).get("content"));
            assertEquals(3, dao.getListBySql(select, params).size());
            String all = "select * from ex_article where remark = :remark";
            // Maps select * onto Article. The content l was written by the positional update
            // above.
            assertEquals("l", dao.getObjectBySql(all + " and title = 'b'", params, Article.class).getContent());
            assertEquals(3, dao.getObjectListBySql(all, params, Article.class).size());
            Page<Article> page = dao.pageBySql(all, params, new PageRequest(0, 2, Sort.Direction.ASC, "title"), Article.class);
            assertEquals(3, page.getTotalElements());
            // Sorted title asc, page 0 is a then b.
            assertEquals("b", page.getContent().get(1).getTitle());
            // Positional form of the same query. The extra like '%' condition still keeps all
            // three rows.
            assertEquals(3, dao.pageBySql(all.replace(":remark", "?1 and title like '%'"), Arrays.<Object>asList(remark),
                    new PageRequest(0, 2), Article.class).getTotalElements());
            String withSubquery = "select a.*, (select count(*) from ex_article b where b.remark = a.remark) as same_remark"
                    + " from ex_article a where a.remark = :remark";
            // The total stays 3 with a nested select in the select list.
            assertEquals(3, dao.pageBySql(withSubquery, params, new PageRequest(0, 2), Article.class).getTotalElements());
            return null;
        });
    }

    /** Batch calls on UserDao (Article's audit listener fails on several updates in one flush; not this job). */
    @Test
    public void batchAndFindByPage() {
        // userId is the remark plus b, a or c, so the users are unique to this run.
        List<User> users = new ArrayList<>();
        for (String name : Arrays.asList("b", "a", "c")) {
            User u = new User();
            u.setUserId(remark + name);
            u.setPassword(remark);
            users.add(u);
        }
        tx.execute(s -> userDao.batchSave(users));
        // Swapping the first character of the remark gives a 32-character value that differs from
        // the saved password. The filter matches only once batchUpdate has written it.
        Map<String, Object> byPassword = new HashMap<>();
        byPassword.put("password", "u" + remark.substring(1)); // 32 chars like the column
        for (User u : users) {
            u.setPassword((String) byPassword.get("password"));
        }
        tx.execute(s -> userDao.batchUpdate(users));
        // Sorted userId desc, the first user on page 0 is the c user.
        Page<User> page = tx.execute(s -> userDao.findByPage(byPassword, new PageRequest(0, 2, Sort.Direction.DESC, "userId")));
        assertEquals(3, page.getTotalElements());
        assertEquals(remark + "c", page.getContent().get(0).getUserId());
        // batchDelete returns how many users it removed.
        assertEquals(3, (int) tx.execute(s -> userDao.batchDelete(users)));
        // After the delete nothing matches the new password.
        assertEquals(0L, (long) tx.execute(s -> userDao.findByPage(byPassword, new PageRequest(0, 5)).getTotalElements()));
    }
}
