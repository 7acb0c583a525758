package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.odaehelper.api.conn.carbon.ICarbonDatasetConn;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * CarbonData连接帮助类
 *
 */
public final class CarbonConnHelper {

    /**
     * Logger
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(CarbonConnHelper.class);

    /**
     * CarbonData连接助手
     */
    private static volatile ICarbonConnHelper carbonConnHelper;

    /**
     * Carbon锁
     */
    private static final Object CARBON_LOCK = new Object();

    /**
     * 私有构造方法
     */
    private CarbonConnHelper() {
        super();
    }

    /**
     * 创建CarbonData连接(不设置超时时间)
     *
     * @param datasetName 数据集对象名称
     * @param carbonPluginProps carbon插件化配置
     * @return CarbonData连接
     * @throws ServerException 创建连接异常
     * @throws DatasetNotFoundException 指定数据集不存在
     */
    public static ICarbonDatasetConn createCarbonConn(String datasetName, Map<String, Object> carbonPluginProps)
            throws ServerException, DatasetNotFoundException {
        try {
            // Long.MAX_VALUE is passed as the init timeout. A TimeoutException is logged and
            // rethrown as ServerException without its cause.
            return createCarbonConn(datasetName, Long.MAX_VALUE, carbonPluginProps);
        } catch (TimeoutException e) {
            // 永不超时的请求不会抛出超时异常
            LOGGER.error("Create conn fail,e:{}", e);
            throw new ServerException("Create conn fail");
        }
    }

    /**
     * 创建CarbonData连接(设置超时时间)
     *
     * @param datasetName 数据集对象名称
     * @param timeOut 超时时间
     * @param carbonPluginProps carbon插件化配置
     * @return CarbonData连接
     * @throws ServerException 服务异常
     * @throws DatasetNotFoundException 指定数据集不存在
     * @throws TimeoutException 超时异常
     */
    public static ICarbonDatasetConn createCarbonConn(String datasetName, long timeOut, Map<String, Object> carbonPluginProps)
            throws ServerException, DatasetNotFoundException, TimeoutException {
        // The connection is also created inside the lock, so concurrent createCarbonConn calls run
        // one at a time, slow ones included.
        synchronized (CARBON_LOCK) {
            if (carbonConnHelper == null) {
                // timeOut is used only when the helper is first built. The helper is published
                // after init succeeds, so a failure leaves the field null for a retry.
                ICarbonConnHelper tmpCarbonConnHelper = ProxyObjectUtil
                        .getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.CarbonConnHelperImpl");
                tmpCarbonConnHelper.init(timeOut);
                carbonConnHelper = tmpCarbonConnHelper;
            }
            // carbonPluginProps is passed through on every call; only the helper is shared.
            return carbonConnHelper.createCarbonConn(datasetName, carbonPluginProps);
        }
    }

    /**
     * 助手接口
     *
     */
    interface ICarbonConnHelper {
        /**
         * 创建CarbonData连接
         *
         * @param datasetName 数据集对象名称
         * @param carbonPluginProps carbon插件化配置
         * @return CarbonData连接
         * @throws ServerException 服务异常
         * @throws DatasetNotFoundException 指定数据集不存在
         */
        ICarbonDatasetConn createCarbonConn(String datasetName, Map<String, Object> carbonPluginProps)
                throws ServerException, DatasetNotFoundException;

        /**
         * 初始化方法
         *
         * @param timeOut 超时时间
         * @throws TimeoutException 超时异常
         */
        void init(long timeOut) throws TimeoutException;
    }
}
