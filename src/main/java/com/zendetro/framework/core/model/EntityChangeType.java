/*
 * Kinds of entity change, each with an integer code 0 to 4.
 */
package com.zendetro.framework.core.model;

/**
 * 实体变更类型
 */
public enum EntityChangeType {

    CREATE(0),UPDATE(1),DELETE(2),READ(3),LOGIC_DEL(4);

    Integer type;

    //只有这样才能给枚举对象指定值
    //相当将枚举对象构造起来，需要参数
    private EntityChangeType(Integer type){
        this.type = type;
    }
}
