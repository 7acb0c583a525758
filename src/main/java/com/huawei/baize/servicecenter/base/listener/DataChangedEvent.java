/*
 * Carries one node change (path, type and new data) to DataChangedEventListener.dataChanged. Its
 * fields are set only by the constructor and have no setters.
 */
package com.huawei.baize.servicecenter.base.listener;

/**
 * 节点数据变更事件
 */
public class DataChangedEvent {
    private String path; // 变更数据的路径
    private Type type; // 变更的类型
    private String data; // 变更的数据

    public DataChangedEvent(String path, Type type, String data) {
        this.path = path;
        this.type = type;
        this.data = data;
    }

    /**
     * <p>重载为string</p>
     *
     * @return 字符串
     */
    @Override
    public String toString() {
        // Leaves out data, so a logged event shows only the path and the change type.
        return "DataChangedEvent(path=" + getPath() + ", type=" + getType() + ")";
    }

    public String getPath() {
        return path;
    }

    public Type getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    /**
     * 事件的类型
     */
    public enum Type {
        /**
         * 节点创建完成时触发此事件
         */
        NODE_ADDED,

        /**
         * 节点数据改变时触发此事件
         */
        NODE_UPDATED,

        /**
         * 删除节点时触发此事件
         */
        NODE_REMOVED,

        /**
         * 其他事件会触发此事件
         */
        IGNORED
    }
}
