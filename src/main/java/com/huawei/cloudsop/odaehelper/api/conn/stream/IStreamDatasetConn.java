package com.huawei.cloudsop.odaehelper.api.conn.stream;

import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.util.List;
import java.util.concurrent.Future;

/**
 * 流式数据源 CONN
 *
 * @param <K> Key
 * @param <V> Value
 */
public interface IStreamDatasetConn<K, V> {

    /**
     * 发送事件
     *
     * @param event 事件
     * @return 事件元数据
     */
    Future<IEventMetadata> sendEvent(StreamEvent<K, V> event) throws ServerException, DatasetNotFoundException;

    /**
     * 发送事件
     *
     * @param event    事件
     * @param callback 回调
     * @return 事件元数据
     */
    Future<IEventMetadata> sendEvent(StreamEvent<K, V> event, IStreamCallback<K, V> callback) throws ServerException,
            DatasetNotFoundException;

    /**
     * 读取信息
     *
     * @param timeout 超时时间
     * @return 接收到的KEY VALUE键值对
     */
    List<StreamEvent<K, V>> readEvents(int timeout) throws ServerException, DatasetNotFoundException;

    /**
     * 提交
     */
    void commit();

    /**
     * 提交
     *
     * @param sync 是否为同步提交
     */
    void commit(boolean sync);

    /**
     * 关闭连接
     */
    void close();

    /**
     * 限定关闭等待时间
     *
     * @param timeoutms 等待时间(ms)
     */
    void close(long timeoutms);
}
