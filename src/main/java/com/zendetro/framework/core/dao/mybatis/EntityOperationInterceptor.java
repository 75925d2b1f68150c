/*
 * Audits entity inserts, updates and deletes made through MyBatis by intercepting Executor.update,
 * which MyBatis uses for all three command kinds. intercept calls preLog before the statement runs
 * and postLog after it returns. For an update, preLog reads the stored row through a separate
 * session and stages its JSON as the before state. For a delete, it hands the stored row back so
 * postLog can record it. Each record is built in a per-thread EntityChangeList, passed to the bean
 * named by HANDLER_BEAN_NAME, and removed in a finally block; only parameter classes carrying
 * @Monitor with a matching MonitorType are recorded.
 */
package com.zendetro.framework.core.dao.mybatis;

import com.zendetro.framework.core.dao.EntityChangeHandler;
import com.zendetro.framework.core.dao.annotation.Monitor;
import com.zendetro.framework.core.dao.annotation.MonitorType;
import com.zendetro.framework.core.model.EntityChangeList;
import com.zendetro.framework.core.model.EntityChangeType;
import com.zendetro.framework.core.model.Persistentable;
import com.zendetro.framework.utils.JsonUtil;
import com.zendetro.framework.utils.SpringContextUtil;

import java.lang.annotation.Annotation;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Only Executor.update(MappedStatement, Object) is intercepted; queries go through other Executor
 * methods and never reach this class.
 */
@Intercepts(value = {
        @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),
})
public class EntityOperationInterceptor implements Interceptor {
    private static final Logger logger = LoggerFactory.getLogger(EntityOperationInterceptor.class);

    // Spring bean name of the EntityChangeHandler that receives each finished record.
    private static final String HANDLER_BEAN_NAME = "entityChangeListener";

    // Bean name of the factory preLog uses to open its own session for reading the stored row.
    private static final String SQL_SESSION_FACTORY_NAME = "sqlSessionFactory";

    // Appended to the entity class name to form a statement id, matching the selectByID id that
    // GenericMyBatisDaoImpl builds for getById.
    private static final String SQL_FIND = ".selectByID";

    // Filled on first use by logPersist, logRemove or logPostUpdate; logPreUpdate never needs it
    // because it only stages data.
    private EntityChangeHandler entityChangeHandler;

    // 增加threadlocal是避免多线程下数据错乱
    private ThreadLocal<EntityChangeList> entityChangeListThreadLocal = new ThreadLocal<EntityChangeList>() {
        // Runs on the first get in a thread after creation or after remove, so each intercepted
        // statement starts a fresh record stamped with the current time and client address. It
        // needs a servlet request bound to the thread through RequestContextHolder; with none,
        // getRequestAttributes returns null and this method throws a NullPointerException.
        @Override
        protected EntityChangeList initialValue() {
            EntityChangeList entityChangeList = new EntityChangeList();
            HttpServletRequest request = ((ServletRequestAttributes)
                    RequestContextHolder.getRequestAttributes()).getRequest();
            entityChangeList.setCreatedDate(new Date());
            entityChangeList.setOperatorIp(request.getRemoteAddr());
            return entityChangeList;
        }
    };

    /**
     * 记录新建的资源
     *
     * @param entity        新建的资源
     * @param operationType
     */
    private void logPersist(final Persistentable entity, final EntityChangeType operationType) {
        // The handler is looked up by bean name on first use rather than injected. Each method
        // that calls it repeats this check.
        if (this.entityChangeHandler == null) {
            this.entityChangeHandler = (EntityChangeHandler) SpringContextUtil
                    .getBean(HANDLER_BEAN_NAME);
        }
        // Same per-thread record that intercept removes afterwards, so nothing from this call
        // carries into the next statement on a reused thread.
        EntityChangeList entityChangeList = entityChangeListThreadLocal.get();
        entityChangeList.setClassName(entity.getClass().getName());
        // A creation has no prior state, so the before side is the empty string and the after side
        // holds the inserted entity, including any id set before the insert.
        entityChangeList.setBeforeChange("");
        entityChangeList.setEntityChangeType(operationType);
        entityChangeList.setAfterChange(JsonUtil.parseObjectToJson(entity));
        logger.info(entityChangeList.toString());
        this.entityChangeHandler.handleEntityChange(entityChangeList);
    }

    /**
     * 记录删除的资源
     *
     * @param entity        删除的资源
     * @param operationType
     */
    private void logRemove(final Persistentable entity, final EntityChangeType operationType) {
        if (this.entityChangeHandler == null) {
            this.entityChangeHandler = (EntityChangeHandler) SpringContextUtil
                    .getBean(HANDLER_BEAN_NAME);
        }
        EntityChangeList entityChangeList = entityChangeListThreadLocal.get();
        entityChangeList.setClassName(entity.getClass().getName());
        // Mirror of logPersist: the row is gone, so only the before side is filled, using the
        // entity preLog loaded before the delete ran.
        entityChangeList.setAfterChange("");
        entityChangeList.setEntityChangeType(operationType);
        entityChangeList.setBeforeChange(JsonUtil.parseObjectToJson(entity));
        logger.info(entityChangeList.toString());
        this.entityChangeHandler.handleEntityChange(entityChangeList);
    }

    /**
     * 更新资源前，记录旧资源内容到临时
     *
     * @param operationType
     */
    private void logPreUpdate(final Persistentable oldEntity, final EntityChangeType operationType) {
        // Only stages class, type and before JSON; nothing is sent until logPostUpdate adds the
        // after JSON to this same record within the same intercept call.
        EntityChangeList entityChangeList = entityChangeListThreadLocal.get();
        entityChangeList.setClassName(oldEntity.getClass().getName());
        entityChangeList.setEntityChangeType(operationType);
        entityChangeList.setBeforeChange(JsonUtil.parseObjectToJson(oldEntity));
    }

    /**
     * 更新资源后，记录新旧资源内容
     */
    private void logPostUpdate(final Persistentable entity) {
        if (this.entityChangeHandler == null) {
            this.entityChangeHandler = (EntityChangeHandler) SpringContextUtil
                    .getBean(HANDLER_BEAN_NAME);
        }
        // Relies on logPreUpdate having run earlier in this intercept call, since className, type
        // and beforeChange come from there.
        EntityChangeList entityChangeList = entityChangeListThreadLocal.get();
        entityChangeList.setAfterChange(JsonUtil.parseObjectToJson(entity));
        logger.info(entityChangeList.toString());
        this.entityChangeHandler.handleEntityChange(entityChangeList);
    }

    /**
     * 获取操作类型
     *
     * @param statement
     * @return
     */
    private EntityChangeType getEntityChangeType(MappedStatement statement) {
        // SELECT, FLUSH and UNKNOWN map to null, which matches no branch in preLog or postLog, so
        // nothing is recorded for them.
        String type = statement.getSqlCommandType().toString();
        switch (type.toUpperCase()) {
            case "INSERT":
                return EntityChangeType.CREATE;
            case "UPDATE":
                return EntityChangeType.UPDATE;
            case "DELETE":
                return EntityChangeType.DELETE;
            default:
                return null;
        }
    }

    // Returns the first annotation that is a Monitor, or null when none is present; callers cast
    // it to read types().
    public Annotation getMonitorAnnotation(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Monitor) {
                return annotation;
            }
        }
        return null;
    }

    private Persistentable preLog(MappedStatement statement, Object arg) {
        // The statement parameter must be a Persistentable; a Map or other parameter object fails
        // this cast before the statement runs.
        Persistentable entity = (Persistentable) arg;
        SqlSessionFactory sqlSessionFactory = (SqlSessionFactory) SpringContextUtil.getBean(SQL_SESSION_FACTORY_NAME);
        EntityChangeType entityChangeType = getEntityChangeType(statement);
        // 启用监控后才记录修改
        Annotation[] annotations = arg.getClass().getAnnotations();
        Annotation annotation = getMonitorAnnotation(annotations);
        if (annotation != null) {
            // The first entry in types() that matches decides the result, because both branches
            // return; a CREATE needs nothing before the insert and ends in null.
            for (MonitorType monitorType : ((Monitor) annotation).types()) {
                if ((monitorType == MonitorType.ALL || monitorType == MonitorType.UPDATE) && entityChangeType == EntityChangeType.UPDATE) {
                    try (SqlSession session = sqlSessionFactory.openSession()) {
                        // The row is read before the update runs, so the before JSON reflects the
                        // stored values, not the modified object passed in.
                        Persistentable oldEntity = (Persistentable) session.selectOne(entity.getClass().getName() + SQL_FIND, entity.getId());

                        // 更新前
                        logPreUpdate(oldEntity, entityChangeType);
                    }
                    // Update returns null because its old state is already staged in the
                    // thread-local record; only deletes pass the old entity back to intercept.
                    return null;
                } else if ((monitorType == MonitorType.ALL || monitorType == MonitorType.DELETE) && entityChangeType == EntityChangeType.DELETE) {
                    // 删除前
                    try (SqlSession session = sqlSessionFactory.openSession()) {
                        return (Persistentable) session.selectOne(entity.getClass().getName() + SQL_FIND, entity.getId());
                    }
                }
            }
        }
        return null;
    }

    // Called only after proceed returns normally, so a statement that throws produces no record.
    // Example: a class with types {DELETE} on a delete reaches logRemove with the row preLog
    // loaded, while the same class on an update matches no branch and records nothing.
    private void postLog(MappedStatement statement, Object arg, Persistentable oldEntity) {
        Persistentable entity = (Persistentable) arg;
        EntityChangeType entityChangeType = getEntityChangeType(statement);

        // 启用监控后才记录修改
        Annotation[] annotations = arg.getClass().getAnnotations();
        Annotation annotation = getMonitorAnnotation(annotations);
        if (annotation != null) {
            for (MonitorType monitorType : ((Monitor) annotation).types()) {
                if ((monitorType == MonitorType.ALL || monitorType == MonitorType.CREATE) && entityChangeType == EntityChangeType.CREATE) {
                    logPersist(entity, entityChangeType);
                } else if ((monitorType == MonitorType.ALL || monitorType == MonitorType.UPDATE) && entityChangeType == EntityChangeType.UPDATE) {
                    logPostUpdate(entity);
                } else if ((monitorType == MonitorType.ALL || monitorType == MonitorType.DELETE) && entityChangeType == EntityChangeType.DELETE) {
                    logRemove(oldEntity, entityChangeType);
                }
            }
        }
    }

    /**
     * 拦截update方法
     *
     * @param invocation
     * @return
     * @throws Throwable
     */
    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        //获取原始对象
        Object target = invocation.getTarget();
        Object result = null;
        //目标为Executor时才处理
        if (target instanceof Executor) {
            //获取参数，第一个是MappedStatement，第二个是参数对象
            Object[] args = invocation.getArgs();
            //获取我们的SQL命令语句类型,一共有insert,update,delete,select
            MappedStatement statement = (MappedStatement) args[0];
            // Must run before proceed so the update and delete paths can read the row while it
            // still holds its old values.
            Persistentable oldEntity = preLog(statement, args[1]);

            try {
                //调用方法的实现
                result = invocation.proceed();

                postLog(statement, args[1], oldEntity);
            } finally {
                // 清理线程变量，避免线程复用时沿用上一次的数据
                entityChangeListThreadLocal.remove();
            }
        }

        //返回最终的执行的结果
        return result;
    }

    //生成一个当前的拦截器对象
    @Override
    public Object plugin(Object target) {
        // Plugin.wrap proxies only targets implementing an intercepted interface, here Executor;
        // other targets come back unchanged.
        return Plugin.wrap(target, this);
    }

    // No configuration properties are read.
    @Override
    public void setProperties(Properties properties) {
    }
}
