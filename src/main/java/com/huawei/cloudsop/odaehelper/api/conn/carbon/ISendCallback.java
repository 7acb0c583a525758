/*
 * Callback for stream sends that receives record metadata and an exception argument.
 */
package com.huawei.cloudsop.odaehelper.api.conn.carbon;

/**
 * 流方式发送数据的完成回调
 */
public interface ISendCallback {
    void onCompletion(StreamRecordMetadata metadata, Exception exception);
}
