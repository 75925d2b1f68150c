/*
 * JPA entity for one change made to another entity, mapped to table entity_change_list and held in
 * Hibernate's second-level cache with read-write concurrency. Each row names the changed entity
 * and its class, keeps before and after snapshots as text, the kind of change and the operator's
 * id and IP. toString joins these, with the creation date inherited from BaseEntity, into a
 * labelled multi-line report.
 */
package com.zendetro.framework.core.model;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "entity_change_list")
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class EntityChangeList extends BaseEntity<String> {

    /**
     * Optional display name; only className is required among the two names.
     */
    @Column(name = "entity_name", length = 200)
    private String entityName;
    @Column(name = "class_name", length = 200, nullable = false)
    private String className;
    /**
     * Snapshot text is capped at 2000 characters per column, the same for afterChange.
     */
    @Column(name = "before_change", length = 2000)
    private String beforeChange;
    @Column(name = "after_change", length = 2000)
    private String afterChange;
    @Column(name = "change_type", length = 1)
    private EntityChangeType entityChangeType;
    @Column(name = "operator_id", length = 32, nullable = false)
    private String operatorId;
    @Column(name = "operator_ip", length = 20)
    private String operatorIp;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getBeforeChange() {
        return beforeChange;
    }

    public void setBeforeChange(String beforeChange) {
        this.beforeChange = beforeChange;
    }

    public String getAfterChange() {
        return afterChange;
    }

    public void setAfterChange(String afterChange) {
        this.afterChange = afterChange;
    }

    public EntityChangeType getEntityChangeType() {
        return entityChangeType;
    }

    public void setEntityChangeType(EntityChangeType entityChangeType) {
        this.entityChangeType = entityChangeType;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorIp() {
        return operatorIp;
    }

    public void setOperatorIp(String operatorIp) {
        this.operatorIp = operatorIp;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public String toString() {
        // Fields that are null are appended by StringBuilder as the text null rather than skipped.
        StringBuilder buffer = new StringBuilder();
        buffer.append("实体类");
        buffer.append(entityName).append("(");
        buffer.append(className).append(")变更信息如下：\n");
        buffer.append("\n变更人ID：").append(operatorId);
        buffer.append("\n变更IP：").append(operatorIp);
        buffer.append("\n变更时间：").append(getCreatedDate());
        buffer.append("\n变更类型：");
        // The null check must come first, because switching on a null enum reference throws
        // NullPointerException.
        if (entityChangeType == null) {
            buffer.append("未知操作");
        } else switch (entityChangeType) {
            case CREATE:
                buffer.append("新建");
                break;
            case DELETE:
                buffer.append("删除");
                break;
            case UPDATE:
                buffer.append("更新");
                break;
            case READ:
                buffer.append("读取");
                break;
            case LOGIC_DEL:
                buffer.append("逻辑删除");
                break;
            // Not reached by the five current constants; covers any constant added later without a
            // label.
            default:
                buffer.append("未知操作");
                break;
        }
        buffer.append("\n变更前数据：").append(beforeChange);
        buffer.append("\n变更后数据：").append(afterChange);
        return buffer.toString();
    }
}
