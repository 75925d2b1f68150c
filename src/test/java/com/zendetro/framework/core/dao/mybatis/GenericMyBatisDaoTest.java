/*
 * Runs GenericMyBatisDaoImpl against an in-memory H2 database built by a nested Spring
 * configuration. Two entity types are used: Item, monitored for every change type, and Plain,
 * monitored for creation only. Change records from the DAO layer reach the context's
 * EntityChangeHandler bean, which appends them to the static RECORDS list, so tests read the audit
 * trail there. Each test binds a mock HTTP request first, because the records' operator IP is
 * expected to be that request's address.
 */
package com.zendetro.framework.core.dao.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.pagehelper.PageInterceptor;
import com.zendetro.framework.core.dao.EntityChangeHandler;
import com.zendetro.framework.core.dao.annotation.Monitor;
import com.zendetro.framework.core.dao.annotation.MonitorType;
import com.zendetro.framework.core.model.BaseEntity;
import com.zendetro.framework.core.model.EntityChangeList;
import com.zendetro.framework.core.model.EntityChangeType;
import com.zendetro.framework.utils.JsonUtil;
import com.zendetro.framework.utils.SpringContextUtil;
import com.zendetro.framework.utils.SysConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration
public class GenericMyBatisDaoTest {

    /**
     * Static so that the handler bean, a method reference created inside Config, and the test
     * methods share one list; it is cleared before each test.
     */
    static final List<EntityChangeList> RECORDS = new ArrayList<>();

    /**
     * With no types given, the audit test expects create, update and delete all to be recorded.
     */
    @Monitor
    public static class Item extends BaseEntity<String> {
        private String name;
        private Integer qty;

        public Item() {
        }

        Item(String name, Integer qty) {
            this.name = name;
            this.qty = qty;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getQty() { return qty; }
        public void setQty(Integer qty) { this.qty = qty; }
    }

    @Monitor(types = MonitorType.CREATE)
    public static class Plain extends BaseEntity<String> {
    }

    public static class ItemDao extends GenericMyBatisDaoImpl<Item, String> {
    }

    public static class PlainDao extends GenericMyBatisDaoImpl<Plain, String> {
    }

    @Configuration
    @Import(SpringContextUtil.class)
    static class Config {
        @Bean
        public DataSource dataSource() {
            // A unique name gives each context its own database, and schema.sql creates the tables
            // before any test runs.
            return new EmbeddedDatabaseBuilder().generateUniqueName(true).setType(EmbeddedDatabaseType.H2)
                    .addScript("com/zendetro/framework/core/dao/mybatis/schema.sql").build();
        }

        @Bean
        public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) throws Exception {
            org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
            // Maps underscore columns such as created_date onto camelCase properties such as
            // createdDate, which the tests read.
            configuration.setMapUnderscoreToCamelCase(true);
            PageInterceptor pageInterceptor = new PageInterceptor();
            Properties properties = new Properties();
            // PageHelper needs this dialect to write the H2 paging SQL used by page and pageList.
            properties.setProperty("helperDialect", "h2");
            pageInterceptor.setProperties(properties);
            SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
            factory.setDataSource(dataSource);
            factory.setConfiguration(configuration);
            factory.setTypeAliases(new Class<?>[]{Item.class, Plain.class});
            factory.setMapperLocations(new PathMatchingResourcePatternResolver()
                    .getResources("classpath:com/zendetro/framework/core/dao/mybatis/*Mapper.xml"));
            factory.setPlugins(new Interceptor[]{new EntityOperationInterceptor(), pageInterceptor});
            return factory;
        }

        @Bean
        public SqlSessionTemplate sqlSession(SqlSessionFactory sqlSessionFactory) {
            return new SqlSessionTemplate(sqlSessionFactory);
        }

        @Bean
        public SysConfig sysConfig() {
            return new SysConfig();
        }

        @Bean
        public ItemDao itemDao() {
            return new ItemDao();
        }

        @Bean
        public PlainDao plainDao() {
            return new PlainDao();
        }

        @Bean
        public EntityChangeHandler entityChangeListener() {
            return RECORDS::add;
        }
    }

    @Autowired
    private ItemDao itemDao;

    @Autowired
    private PlainDao plainDao;

    @Before
    public void bindRequest() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        RECORDS.clear();
    }

    @After
    public void unbindRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    private static String names(List<Item> items) {
        // Joins names in result order, writing null for a missing row, as in b,null.
        return items.stream().map(i -> i == null ? "null" : i.getName()).collect(Collectors.joining(","));
    }

    @Test
    public void crudAndPaging() {
        List<String> ids = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            // Saves a, b, c, d, each with qty 1 except b with 2, keeping the generated ids in
            // order.
            ids.add(itemDao.save(new Item(name, name.equals("b") ? 2 : 1)).getId());
        }
        Item a = itemDao.getById(ids.get(0));
        // The generated id is 32 characters long, and save fills createdDate.
        assertEquals(32, a.getId().length());
        assertNotNull(a.getCreatedDate());
        a.setQty(5);
        itemDao.update(a);
        assertEquals(Integer.valueOf(5), itemDao.getById(a.getId()).getQty());
        a.setQty(2);
        // a has an id that exists, so saveOrUpdate updates it to qty 2; e has a preset id with no
        // row, so saveOrUpdate inserts it and fills createdDate.
        itemDao.saveOrUpdate(a);
        Item e = new Item("e", 2);
        e.setId("e-new");
        itemDao.saveOrUpdate(e);
        assertNotNull(itemDao.getById("e-new").getCreatedDate());

        assertEquals("a,b,e", names(itemDao.findByProperty(Collections.singletonMap("qty", 2))));
        assertEquals("a,b,c,d,e", names(itemDao.findAll()));
        // find keeps the position of each requested id and puts null where an id has no row.
        assertEquals("b,null", names(itemDao.find(Arrays.asList(ids.get(1), "missing"))));
        // PageRequest pages are zero-based, so page 1 of size 2 skips a and b and returns c and d,
        // while the total still counts all five rows.
        Page<Item> page = itemDao.page("selectByPage", null, new PageRequest(1, 2));
        assertEquals("c,d", names(page.getContent()));
        assertEquals(5, page.getTotalElements());
        // With arguments 1 and 3, the expected result skips one row and stops after the third,
        // giving b, c.
        assertEquals("b,c", names(itemDao.pageList("selectAll", null, 1, 3)));

        assertTrue(itemDao.delete(itemDao.getById(ids.get(2))));
        // c was already deleted, so deleting its id again reports false.
        assertFalse(itemDao.deleteById(ids.get(2)));
        // Five ids are passed but one has no row, so the count of deleted rows is 4.
        assertEquals(4, itemDao.batchDeleteById(Arrays.asList(ids.get(0), ids.get(1), "missing", ids.get(3), "e-new")));
        assertTrue(itemDao.findAll().isEmpty());
    }

    private static void check(EntityChangeList record, EntityChangeType type, Object before, Object after) {
        assertEquals(type, record.getEntityChangeType());
        assertEquals(Item.class.getName(), record.getClassName());
        assertEquals("127.0.0.1", record.getOperatorIp());
        assertEquals(before, qty(record.getBeforeChange()));
        assertEquals(after, qty(record.getAfterChange()));
    }

    /**
     * An empty snapshot string means no state on that side and reads as null, as for before on
     * create and after on delete.
     */
    private static Object qty(String json) {
        return json.isEmpty() ? null : JsonUtil.jsonToObject(json, Map.class).get("qty");
    }

    @Test
    public void auditRecordsMonitoredEntitiesOnly() {
        // The item's qty goes from 1 to 2 and then the item is deleted, giving the sequence traced
        // in records 0 to 2.
        Item item = itemDao.save(new Item("x", 1));
        item.setQty(2);
        itemDao.update(item);
        itemDao.deleteById(item.getId());
        Plain plain = plainDao.save(new Plain());
        plainDao.update(plain);
        plainDao.deleteById(plain.getId());

        // Plain is monitored for CREATE only: its update and delete give no record
        assertEquals(4, RECORDS.size());
        // The last record is Plain's creation; only its type is checked, since check expects
        // Item's class name.
        assertEquals(EntityChangeType.CREATE, RECORDS.get(3).getEntityChangeType());
        check(RECORDS.get(0), EntityChangeType.CREATE, null, 1);
        assertEquals(item.getId(), JsonUtil.jsonToObject(RECORDS.get(0).getAfterChange(), Map.class).get("id"));
        // before is 1 although the object already held 2 when update ran, so the before snapshot
        // reflects the stored row, not the object passed in.
        check(RECORDS.get(1), EntityChangeType.UPDATE, 1, 2);
        // deleteById passes only an id, yet before shows qty 2, so the row's state is read before
        // it is deleted.
        check(RECORDS.get(2), EntityChangeType.DELETE, 2, null);
    }
}
