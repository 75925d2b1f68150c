/*
 * Records create, delete, update, logical-delete and read events of Persistentable entities as
 * EntityChangeList records and passes each one to an EntityChangeHandler bean looked up by name in
 * the Spring context. A class-level Monitor annotation chooses which event types are recorded and
 * the display name; a class without one has every type recorded under its class name. Create,
 * delete and read are built and sent within one callback. An update spans two callbacks:
 * logPreUpdate stores the stored-row JSON and the new JSON per entity in a thread-local identity
 * map, and logPostUpdate takes that record out, adds the operator and sends it. Each record's date
 * and client IP come from a thread-local that is created on first use after each removal, and the
 * operator comes from the Shiro subject.
 */
package com.zendetro.framework.core.dao.hibernate;

import com.zendetro.framework.core.dao.EntityChangeHandler;
import com.zendetro.framework.core.dao.annotation.Dictionary;
import com.zendetro.framework.core.dao.annotation.Monitor;
import com.zendetro.framework.core.dao.annotation.MonitorType;
import com.zendetro.framework.core.model.EntityChangeList;
import com.zendetro.framework.core.model.EntityChangeType;
import com.zendetro.framework.core.model.Persistentable;
import com.zendetro.framework.core.security.model.IUser;
import com.zendetro.framework.utils.JsonUtil;
import com.zendetro.framework.utils.Reflections;
import com.zendetro.framework.utils.SpringContextUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PreUpdate;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * JPA listener for Persistentable entities. Each thread holds one EntityChangeList per instance
 * until it is sent; it is removed from the thread before each send, so the next event starts anew.
 */
public class EntityOperationListener {
	private static final Logger logger = LoggerFactory
			.getLogger(EntityOperationListener.class);
	/**
	 * Fetched from the Spring context on the first callback that needs it and reused afterwards;
	 * logPreUpdate never uses it, since it sends nothing.
	 */
	private EntityChangeHandler entityChangeHandler;
	private static final String HANDLER_BEAN_NAME = "entityChangeListener";
	/**
	 * Holds the record being filled on the current thread; every sending method removes it, so the
	 * next event starts a record with its own date and IP.
	 */
	private ThreadLocal<EntityChangeList> entityChangeListThreadLocal;
	// Records filled in logPreUpdate, one per updated entity, until logPostUpdate sends them.
	private final ThreadLocal<Map<Persistentable, EntityChangeList>> updateRecords = ThreadLocal.withInitial(IdentityHashMap::new);
	public EntityOperationListener() {
		// The record is created on a thread's first get() after each remove(), so createdDate
		// and operatorIp are those of the event being recorded.
		entityChangeListThreadLocal = new ThreadLocal<EntityChangeList>() {
			@Override
			protected EntityChangeList initialValue() {
				EntityChangeList entityChangeList = new EntityChangeList();
				entityChangeList.setCreatedDate(new Date());
				// Outside a web request getRequestAttributes() returns null, so this chain throws
				// NullPointerException, which is caught and leaves operatorIp unset.
				try {
					HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
							.getRequestAttributes()).getRequest();
					entityChangeList.setOperatorIp(request.getRemoteAddr());
				} catch (NullPointerException e) {
					logger.debug("非Web环境，获取不到用户操作IP",e);
				}
				return entityChangeList;
			}
		};
	}
	
	@PostPersist
	public void logPersist(Persistentable entity) {
		if (entityChangeHandler == null) {
			entityChangeHandler = (EntityChangeHandler) SpringContextUtil.getBean(HANDLER_BEAN_NAME);
		}
		// getMonitorType falls back to ALL, so a class without Monitor passes every check below; a
		// Monitor with an empty types array passes none.
		MonitorType[] types = getMonitorType(entity.getClass());
		List<MonitorType> typeList = Arrays.asList(types);
		if(typeList.contains(MonitorType.ALL)
				|| typeList.contains(MonitorType.CREATE)){
			EntityChangeList entityChangeList = entityChangeListThreadLocal.get();
			entityChangeList.setClassName(entity.getClass().getName());
			// Null when there is no Monitor or its name is blank, and the fully qualified class
			// name is used instead.
			String entityName = getEntityName(entity.getClass());
			if(entityName == null){
				entityName = entity.getClass().getName();
			}
			entityChangeList.setEntityName(entityName);
			// A create has no prior state, so beforeChange is empty and afterChange holds the
			// entity as persisted.
			entityChangeList.setBeforeChange("");
			entityChangeList.setEntityChangeType(EntityChangeType.CREATE);
			entityChangeList.setAfterChange(JsonUtil.parseObjectToJson(entity));
			setOperator(entityChangeList);
			logger.info(entityChangeList.toString());
			// Removed before the handler runs, so any event recorded during or after that call
			// gets a new record instead of this one.
			entityChangeListThreadLocal.remove();
			entityChangeHandler.handleEntityChange(entityChangeList);
		}
	}

	@PostRemove
	public void logRemove(Persistentable entity) {
		if (entityChangeHandler == null) {
			entityChangeHandler = (EntityChangeHandler) SpringContextUtil
					.getBean(HANDLER_BEAN_NAME);
		}
		MonitorType[] types = getMonitorType(entity.getClass());
		List<MonitorType> typeList = Arrays.asList(types);
		if(typeList.contains(MonitorType.ALL)
				|| typeList.contains(MonitorType.DELETE)){
			EntityChangeList entityChangeList = entityChangeListThreadLocal.get();
			entityChangeList.setClassName(entity.getClass().getName());
			String entityName = getEntityName(entity.getClass());
			if(entityName == null){
				entityName = entity.getClass().getName();
			}
			entityChangeList.setEntityName(entityName);
			entityChangeList.setAfterChange("");
			entityChangeList.setEntityChangeType(EntityChangeType.DELETE);
			// Mirror of a create: the removed entity goes in beforeChange and afterChange is
			// empty.
			entityChangeList.setBeforeChange(JsonUtil.parseObjectToJson(entity));
			setOperator(entityChangeList);
			logger.info(entityChangeList.toString());
			entityChangeListThreadLocal.remove();
			entityChangeHandler.handleEntityChange(entityChangeList);
		}
	}
	
	@PreUpdate
	public void logPreUpdate(Persistentable entity) {

		ApplicationContext appContext = SpringContextUtil.getApplicationContext();
		// Takes the first GenericHibernateDaoImpl bean whose entity class equals the entity's
		// exact runtime class; a subclass of a DAO's entity class does not match.
		String[] daoNames = appContext.getBeanNamesForType(GenericHibernateDaoImpl.class);
		GenericHibernateDaoImpl dao = null;
		for (String daoName : daoNames) {
			GenericHibernateDaoImpl genericDao = (GenericHibernateDaoImpl)SpringContextUtil.getBean(daoName);
			Class entityClass = genericDao.getEntityClass();
			if(entity.getClass().equals(entityClass)) {
				dao = genericDao;
				break;
			}
		}
		// Nothing is recorded for updates of an entity class that no DAO matches.
		if(dao==null) return;
		
		MonitorType[] types = getMonitorType(entity.getClass());
		List<MonitorType> typeList = Arrays.asList(types);
		if(typeList.contains(MonitorType.ALL)
				|| typeList.contains(MonitorType.UPDATE)){
			EntityChangeList entityChangeList = entityChangeListThreadLocal.get();
			// Each entity of a flush gets its own record, so several updates in one flush are
			// each recorded.
			entityChangeListThreadLocal.remove();
			updateRecords.get().put(entity, entityChangeList);
			entityChangeList.setClassName(entity.getClass().getName());
			String entityName = getEntityName(entity.getClass());
			if (entityName == null) {
				entityName = entity.getClass().getName();
			}
			entityChangeList.setEntityName(entityName);
			// The stored state is read before decodeDataDictionary rewrites fields on the
			// entity itself, not on a copy. getById would return this very instance inside the
			// flush, so the row is read through a stateless session on the same connection
			// (it fires no @PostLoad).
			Session session = dao.entityManager.unwrap(Session.class);
			Persistentable oldEntity;
			// doReturningWork hands back the session's current JDBC connection, so the stateless
			// session reads inside the same transaction and sees the row before the pending UPDATE
			// for this entity runs.
			try (StatelessSession reader = session.getSessionFactory()
					.openStatelessSession(session.doReturningWork(connection -> connection))) {
				oldEntity = (Persistentable) reader.get(entity.getClass(), entity.getId());
			}
			// Run after the stored row is read, so only afterChange holds the decoded dictionary
			// values.
			decodeDataDictionary(entity);
			entityChangeList.setEntityChangeType(EntityChangeType.UPDATE);
			entityChangeList.setBeforeChange(JsonUtil.parseObjectToJson(oldEntity));
			entityChangeList.setAfterChange(JsonUtil.parseObjectToJson(entity));
		}
	}

	private void decodeDataDictionary(Persistentable entity){
		// Only fields declared on the entity's own class are scanned; Dictionary fields inherited
		// from a superclass are left as they are.
		Field[] fields = entity.getClass().getDeclaredFields();
		for (Field field : fields) {
			Dictionary dictionary = field.getAnnotation(Dictionary.class);
			if (dictionary!=null) {
				// A Dictionary field is read as a String; a null value is skipped.
				String fieldvalue = (String) Reflections.getFieldValue(entity, field.getName());
				if(null!=fieldvalue&&fieldvalue.contains(Dictionary.SEPERATOR)){
					// Splits on a literal "|". "DataDictionary|a|b" becomes "b" (index 2), and
					// "k|a|b|c" becomes "c" (index 3). A value never translated (no "|", or too few
					// segments) is left as it is.
					String[] value = fieldvalue.split("\\|");
					if (Dictionary.DEFAULT_DATA_DICTIONARY.equals(value[0]) && value.length > 2) {
						Reflections.setFieldValue(entity, field.getName(), value[2]);
					} else if (value.length > 3) {
						Reflections.setFieldValue(entity, field.getName(), value[3]);
					}
				}
			}
		}
	}

	
	@PostUpdate
	public void logPostUpdate(Persistentable entity) {
		if (entityChangeHandler == null) {
			entityChangeHandler = (EntityChangeHandler) SpringContextUtil
					.getBean(HANDLER_BEAN_NAME);
		}
		MonitorType[] types = getMonitorType(entity.getClass());
		List<MonitorType> typeList = Arrays.asList(types);
		if(typeList.contains(MonitorType.ALL)
				|| typeList.contains(MonitorType.UPDATE)){
			// The map is keyed by identity, so two distinct instances that are equal by equals()
			// still keep separate records.
			EntityChangeList entityChangeList = updateRecords.get().remove(entity);
			// logPreUpdate recorded nothing for it (no DAO matched), so nothing is sent.
			if (entityChangeList == null) {
				return;
			}
			// An update that leaves delFlag at 1 is sent as LOGIC_DEL, keeping the before and
			// after JSON captured in logPreUpdate.
			if(entity.getDelFlag()==1){
				entityChangeList.setEntityChangeType(EntityChangeType.LOGIC_DEL);
			}
			setOperator(entityChangeList);
			logger.info(entityChangeList.toString());
			entityChangeListThreadLocal.remove();
			entityChangeHandler.handleEntityChange(entityChangeList);
		}
	}

	@PostLoad
	public void logLoad(Persistentable entity) {
		if (entityChangeHandler == null) {
			entityChangeHandler = (EntityChangeHandler) SpringContextUtil
					.getBean(HANDLER_BEAN_NAME);
		}
		MonitorType[] types = getMonitorType(entity.getClass());
		List<MonitorType> typeList = Arrays.asList(types);
		if(typeList.contains(MonitorType.ALL)
				|| typeList.contains(MonitorType.READ)){
			// A read has no change, so the loaded state goes in beforeChange and afterChange is
			// empty; this runs for every load of a monitored class.
			EntityChangeList entityChangeList = entityChangeListThreadLocal.get();
			entityChangeList.setClassName(entity.getClass().getName());
			entityChangeList.setAfterChange("");
			String entityName = getEntityName(entity.getClass());
			if(entityName == null){
				entityName = entity.getClass().getName();
			}
			entityChangeList.setEntityName(entityName);
			entityChangeList.setEntityChangeType(EntityChangeType.READ);
			entityChangeList.setBeforeChange(JsonUtil.parseObjectToJson(entity));
			
			setOperator(entityChangeList);
			logger.info(entityChangeList.toString());
			entityChangeListThreadLocal.remove();
			entityChangeHandler.handleEntityChange(entityChangeList);
		}
	}

	/**
	 * 获取监听类监听类型
	 * 
	 * @param clazz
	 * @return
	 */
	private MonitorType[] getMonitorType(Class clazz) {
		// Returns the types of the first Monitor found.
		Annotation[] annotations = clazz.getAnnotations();
		for (Annotation annotation : annotations) {
			if (annotation instanceof Monitor) {
				Monitor monitor = (Monitor) annotation;
				return monitor.types();
			}
		}
		return new MonitorType[] { MonitorType.ALL };
	}

	/**
	 * 获取监听类名称
	 * 
	 * @param clazz
	 * @return
	 */
	private String getEntityName(Class clazz) {
		Annotation[] annotations = clazz.getAnnotations();
		for (Annotation annotation : annotations) {
			if (annotation instanceof Monitor) {
				Monitor monitor = (Monitor) annotation;
				String name = monitor.name();
				// A blank name counts as no name, so callers fall back to the class name.
				if (StringUtils.isNotBlank(name)) {
					return name;
				} else {
					return null;
				}
			}
		}
		return null;
	}

	private void setOperator(EntityChangeList entityChangeList) {
		try {
			Subject subject = SecurityUtils.getSubject();
			// The principal is cast to IUser; a principal of another type throws
			// ClassCastException, which the catch below turns into "NO User".
			if (subject != null && (subject.getPrincipal() != null)) {
				IUser user = (IUser) subject.getPrincipal();
				entityChangeList.setOperatorId(user.getUserId());
			} else {
				entityChangeList.setOperatorId("NO User");
			}
		} catch (Exception e) {
			// Shiro's getSubject throws when no SecurityManager is available, which also lands
			// here.
			entityChangeList.setOperatorId("NO User");
			logger.warn("当前无登录用户", e);
		}
	}
}
