/*
 * Hands out blob file connections through one lazily created implementation, loaded by class name
 * via ProxyObjectUtil and cached in a static field. Both createFileConn overloads fetch that
 * helper and delegate to it, and the overload without a timeout asks for it with Long.MAX_VALUE.
 * The helper is built and initialised under BLOB_CONN_LOCK. The timeout given on the first
 * successful build is the one that counts, since later calls reuse the cached helper.
 */
package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.odaehelper.api.conn.file.IFileBlobConn;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.util.concurrent.TimeoutException;

/**
 * Blob连接辅助类
 *
 */
public final class BlobConnHelper {
    /**
     * Logger
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(BlobConnHelper.class);

    /**
     * 实际实现类
     */
    private static volatile IBlobConnHelper blobConnHelper;

    /**
     * Blob锁
     */
    private static final Object BLOB_CONN_LOCK = new Object();

    /**
     * 私有构造方法
     *
     */
    private BlobConnHelper() {
        super();
    }

    /**
     * 创建文件连接（永久连接）
     *
     * @param blobName blob名称
     * @return 文件连接
     * @throws ServerException 内部异常
     */
    public static IFileBlobConn createFileConn(String blobName) throws ServerException {
        IBlobConnHelper connHelper = getBlobConnHelper();
        return connHelper.createFileConn(blobName);
    }

    /**
     * 创建文件连接（设置超时时间）
     *
     * @param blobName blob名称
     * @param timeOut  超时时间
     * @return 文件连接
     * @throws ServerException 内部异常
     * @throws TimeoutException 超时异常
     */
    public static IFileBlobConn createFileConn(String blobName, long timeOut)
            throws ServerException, TimeoutException {
        // timeOut bounds only the helper's init on first creation; the connection call below
        // receives just the name, so once the helper is cached the value has no effect.
        IBlobConnHelper connHelper = getBlobConnHelper(timeOut);
        return connHelper.createFileConn(blobName);
    }

    /**
     * 获取实现类
     *
     * @return 实现类
     */
    private static IBlobConnHelper getBlobConnHelper() throws ServerException {
        try {
            return getBlobConnHelper(Long.MAX_VALUE);
        } catch (TimeoutException e) {
            // 永不超时的请求不会抛出超时异常
            LOGGER.error("Create conn fail,e:{}", e);
            // The TimeoutException is logged but not attached, so callers see only this fixed
            // message.
            throw new ServerException("Create conn fail");
        }
    }

    /**
     * 获取实现类（设置超时时间）
     *
     * @param timeOut 超时时间
     * @return 实现类
     */
    private static IBlobConnHelper getBlobConnHelper(long timeOut)
            throws ServerException, TimeoutException {
        synchronized (BLOB_CONN_LOCK) {
            if (blobConnHelper == null) {
                IBlobConnHelper tmpBlobConnHelper = ProxyObjectUtil
                        .getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.BlobConnHelperImpl");
                // init runs before the field is assigned, so no caller sees an uninitialised
                // helper; if init throws, the field stays null and the next call loads and
                // initialises a new object.
                tmpBlobConnHelper.init(timeOut);
                blobConnHelper = tmpBlobConnHelper;
            }
            return blobConnHelper;
        }
    }

    /**
     * 实现类接口
     *
     */
    interface IBlobConnHelper {
        /**
         * 创建文件连接（永久连接）
         *
         * @param blobName blob名称
         * @return 文件连接
         * @throws ServerException 创建文件连接异常
         */
        IFileBlobConn createFileConn(String blobName) throws ServerException;

        /**
         * 初始化方法
         *
         * @param timeOut 超时时间
         */
        void init(long timeOut) throws TimeoutException;
    }
}
