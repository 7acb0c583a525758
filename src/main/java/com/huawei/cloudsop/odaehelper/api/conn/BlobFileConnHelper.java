package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.odaehelper.api.conn.blob.IBlobConn;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.util.concurrent.TimeoutException;

/**
 * Blob文件连接助手类 （创建流或者文件）
 *
 */
public final class BlobFileConnHelper {
    /**
     * Logger
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(BlobFileConnHelper.class);

    /**
     * Blob锁
     */
    private static final Object BLOB_LOCK = new Object();
    /**
     * Blob连接助手
     */
    private static volatile IBlobFileConnHelper iBlobConnHelper;

    /**
     * 私有构造方法
     */
    private BlobFileConnHelper() {
        super();
    }

    /**
     * 创建Blob文件连接（不设置超时时间）
     *
     * @param blobName blob名称
     * @return 文件连接
     * @throws ServerException 创建连接异常
     */
    public static IBlobConn createBlobConn(String blobName) throws ServerException {
        // Non-plugin path without a limit: if this call creates the helper, init runs with
        // Long.MAX_VALUE.
        IBlobFileConnHelper connHelper = getBlobConnHelper(false);
        return connHelper.createBlobConn(blobName);
    }

    /**
     * 创建Blob文件连接（设置插件配置）
     *
     * @param blobName blob名称
     * @param blobPluginConf blob额外支持插件配置
     * @return 文件连接
     * @throws ServerException 创建连接异常
     */
    public static IBlobConn createBlobConn(String blobName, String blobPluginConf) throws ServerException {
        // Plugin path: if this call creates the helper, init is skipped. The helper is shared, so
        // whichever overload runs first decides whether init is ever called on it.
        IBlobFileConnHelper connHelper = getBlobConnHelper(true);
        return connHelper.createBlobConn(blobName, blobPluginConf);
    }

    /**
     * 创建Blob文件连接（设置超时时间）
     *
     * @param blobName blob名称
     * @param timeOut 超时时间
     * @return 文件连接
     * @throws ServerException 创建连接异常
     */
    public static IBlobConn createBlobConn(String blobName, long timeOut)
            throws ServerException, TimeoutException {
        // timeOut takes effect only if this call creates the helper.
        IBlobFileConnHelper connHelper = getBlobConnHelper(false, timeOut);
        return connHelper.createBlobConn(blobName);
    }

    /**
     * 获取连接助手(设置不超时)
     *
     * @param isUsedInPlugin 判断使用在插件中还是直接代开流
     * @return 连接助手
     */
    private static IBlobFileConnHelper getBlobConnHelper(boolean isUsedInPlugin) throws ServerException {
        try {
            // A TimeoutException is logged and rethrown as ServerException without its cause.
            return getBlobConnHelper(isUsedInPlugin, Long.MAX_VALUE);
        } catch (TimeoutException e) {
            LOGGER.error("Create conn fail,e:{}", e);
            throw new ServerException("Create conn fail");
        }
    }

    /**
     * 获取连接助手（设置超时时间）
     *
     * @param timeOut 超时时间
     * @param isUsedInPlugin 判断使用在插件中还是直接代开流
     * @return 连接助手
     */
    private static IBlobFileConnHelper getBlobConnHelper(boolean isUsedInPlugin, long timeOut)
            throws ServerException, TimeoutException {
        synchronized (BLOB_LOCK) {
            if (iBlobConnHelper == null) {
                // Published only after the optional init finishes, so a failed init leaves the
                // field null and the next call retries.
                IBlobFileConnHelper tmpBlobConnHelper = ProxyObjectUtil
                        .getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.BlobFileConnHeplerImpl");
                if (!isUsedInPlugin) {
                    tmpBlobConnHelper.init(timeOut);
                }
                iBlobConnHelper = tmpBlobConnHelper;
            }
            return iBlobConnHelper;
        }
    }

    /**
     * 助手接口
     *
     */
    interface IBlobFileConnHelper {
        /**
         * 创建连接
         *
         * @param blobName blob名称
         * @return blob连接
         * @throws ServerException 创建连接异常
         */
        IBlobConn createBlobConn(String blobName) throws ServerException;

        /**
         * 创建连接
         *
         * @param blobName blob名称
         * @param blobPluginConf blob插件配置
         * @return blob连接
         * @throws ServerException 创建连接异常
         */
        default IBlobConn createBlobConn(String blobName, String blobPluginConf) throws ServerException {
            // Implementations that don't override this return null, and createBlobConn(blobName,
            // blobPluginConf) hands that null to its caller.
            return null;
        }

        /**
         * 初始化方法
         *
         * @param timeOut 超时时间
         */
        void init(long timeOut) throws TimeoutException;
    }
}
