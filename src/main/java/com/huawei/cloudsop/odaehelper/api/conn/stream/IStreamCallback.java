package com.huawei.cloudsop.odaehelper.api.conn.stream;

/**
 * 定制发消息时的回调
 *
 * @param <K> key
 * @param <V> value
 */
public abstract class IStreamCallback<K, V> {
    /**
     * 原始事件
     */
    protected StreamEvent<K, V> event;

    /**
     * Keeps the event in the protected field for subclasses; onCompletion also receives an event
     * argument.
     */
    public IStreamCallback(StreamEvent<K, V> event) {
        this.event = event;
    }

    /**
     * 定义回调调用详情
     *
     * @param metadata  消息标记
     * @param exception 线程内异常
     * @param event     原始events对象
     */
    public abstract void onCompletion(IEventMetadata metadata, Exception exception, StreamEvent<K, V> event);
}
