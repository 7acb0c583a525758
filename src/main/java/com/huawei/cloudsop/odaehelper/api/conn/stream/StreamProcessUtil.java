/*
 * Serializes maps to Avro byte arrays and back by forwarding each static call to one processor
 * object, which is created on first use and then kept in a static field for every later call.
 */
package com.huawei.cloudsop.odaehelper.api.conn.stream;

import com.huawei.cloudsop.odaehelper.api.conn.ProxyObjectUtil;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.util.Iterator;
import java.util.Map;

/**
 * 流数据转换类
 */
public class StreamProcessUtil {

    /**
     * Null until the first serialize or deserialize call; both methods share this one instance.
     */
    private static IStreamProcessor streamProcessUtil;

    interface IStreamProcessor {
        /**
         * 序列化为 avro数据
         *
         * @param data    输入数据
         * @param dataset 输入数据所属dataset
         * @return 转换后的序列
         * @throws ServerException 写入失败，服务端异常
         */
        Iterator<byte[]> serializeAvro(Iterator<Map<String, Object>> data, String dataset) throws ServerException;

        /**
         * 反序列化 avro 数据
         *
         * @param data    输入数据
         * @param dataset dataset
         * @return 转换后的map
         * @throws ServerException 读取失败，服务端异常
         */
        Iterator<Map<String, Object>> deserializeAvro(Iterator<byte[]> data, String dataset) throws ServerException;
    }

    private StreamProcessUtil() {
    }

    public static Iterator<byte[]> serializeAvro(Iterator<Map<String, Object>> data, String dataset) throws ServerException {
        IStreamProcessor processUtil = getStreamProcessUtilProxyGlobal();
        return processUtil.serializeAvro(data, dataset);
    }

    /**
     * Takes the same path as serializeAvro: the dataset name is passed unchanged to the shared
     * processor.
     */
    public static Iterator<Map<String, Object>> deserializeAvro(Iterator<byte[]> data, String dataset) throws ServerException {
        IStreamProcessor processUtil = getStreamProcessUtilProxyGlobal();
        return processUtil.deserializeAvro(data, dataset);
    }
    private static IStreamProcessor getStreamProcessUtilProxyGlobal() throws ServerException {
        // The init proxy object is requested first and its result discarded; if either request
        // throws ServerException, the field stays null and the next call tries both requests
        // again.
        if (streamProcessUtil == null) {
            // 初始化meta数据
            ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.helper.FileProcessInit");
            // 初始化流数据处理代理类
            streamProcessUtil = (IStreamProcessor) ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.stream.StreamProcessorImpl");
        }
        return streamProcessUtil;
    }
}
