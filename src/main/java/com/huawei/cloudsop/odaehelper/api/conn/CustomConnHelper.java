package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.cloudsop.odaehelper.api.conn.file.ICustomConn;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.util.concurrent.TimeoutException;

/**
 * 自定义格式连接助手
 *
 *
 */
public final class CustomConnHelper {
    /**
     * 自定义格式连接助手
     */
    private volatile ICustomConnHelper customConnTimeOutHelper;

    /**
     * 初始化锁
     */
    private final Object initLock = new Object();

    /**
     * 自定义格式连接助手类单例
     */
    private static CustomConnHelper instance = null;

    /**
     * 自定义格式连接助手
     */
    private CustomConnHelper() {
        super();
    }

    /**
     * 获取单例实例
     *
     * @return 单例实例
     */
    public static synchronized CustomConnHelper getInstance() {
        // getInstance is synchronized, which also makes the non-volatile instance field visible to
        // every caller.
        if (null == instance) {
            instance = new CustomConnHelper();
        }
        return instance;
    }

    /**
     * 创建自定义格式连接（设置超时时间）
     *
     * @param datasetName 数据集对象名称
     * @param timeOut 超时时间
     * @return 自定义格式连接
     * @throws ServerException 服务异常
     * @throws DatasetNotFoundException 指定数据集不存在
     * @throws TimeoutException 超时异常
     */
    public ICustomConn createCustomConn(String datasetName, long timeOut)
            throws ServerException, DatasetNotFoundException, TimeoutException {
        ICustomConnHelper connHelper = getCustomConnHelper(timeOut);
        return connHelper.createCustomConn(datasetName);
    }

    /**
     * 获取自定义格式连接助手（设置超时时间）
     *
     * @param timeOut 超时时间
     * @return 自定义格式连接助手
     * @throws ServerException 内部异常
     * @throws TimeoutException 超时异常
     */
    private ICustomConnHelper getCustomConnHelper(long timeOut)
            throws ServerException, TimeoutException {
        // Double-checked locking: because the field is volatile, later calls can skip the lock
        // once the helper is set.
        if (customConnTimeOutHelper == null) {
            synchronized (initLock) {
                if (customConnTimeOutHelper == null) {
                    // Init runs before the field is published, so other threads never see an
                    // uninitialised helper. The timeOut of the first successful call is the one
                    // that sticks.
                    ICustomConnHelper tmpConnHelper = ProxyObjectUtil
                            .getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.CustomConnHelperTimeOutImpl");
                    tmpConnHelper.init(timeOut);
                    customConnTimeOutHelper = tmpConnHelper;
                }
            }
        }

        return customConnTimeOutHelper;
    }


    /**
     * 自定义格式连接助手接口
     */
    interface ICustomConnHelper {
        /**
         * 创建自定义格式连接
         *
         * @param datasetName 数据集对象名称
         * @return 自定义格式连接
         * @throws ServerException 服务异常
         * @throws DatasetNotFoundException 指定数据集不存在
         */
        ICustomConn createCustomConn(String datasetName)
                throws ServerException, DatasetNotFoundException;

        /**
         * 初始化方法（设置超时时间）
         *
         * @param timeOut 超时时间
         * @throws TimeoutException 超时异常
         */
        default void init(long timeOut) throws TimeoutException {

        }
    }
}
