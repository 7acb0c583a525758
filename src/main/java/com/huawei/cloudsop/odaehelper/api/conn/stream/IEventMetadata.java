package com.huawei.cloudsop.odaehelper.api.conn.stream;

/**
 * 消息元数据
 */
public interface IEventMetadata {
    /**
     * 消息编号
     *
     * @return 消息编号
     */
    long offset();

    /**
     * 分片编号
     *
     * @return 分片编号
     */
    int partition();


    /**
     * 通道名称
     *
     * @return 通道名称
     */
    String dataset();
}
