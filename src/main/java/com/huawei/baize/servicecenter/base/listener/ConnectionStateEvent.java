/*
 * Holds one connection-state value, set once in the constructor and read through getType, so an
 * event never changes after it is created.
 */
package com.huawei.baize.servicecenter.base.listener;

/**
 * 配置中心连接状态变更事件
 */
public class ConnectionStateEvent {
    private final Type type; // 新的连接状态

    public ConnectionStateEvent(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // A null type prints as "ConnectionStateEvent(type=null)" rather than throwing.
        return "ConnectionStateEvent(type=" + getType() + ")";
    }

    public Type getType() {
        return type;
    }

    /**
     * 连接状态的类型
     */
    public enum Type {
        /**
         * 第一次连接成功
         */
        CONNECTED,

        /**
         * 连接中断，会话可能仍然有效
         */
        SUSPENDED,

        /**
         * 中断后重新连接成功
         */
        RECONNECTED,

        /**
         * 连接丢失，会话已失效
         */
        LOST,

        /**
         * 以只读方式连接
         */
        READ_ONLY
    }
}
