package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.odaehelper.api.conn.file.IFileDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.stream.IStreamDatasetConn;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 通用数据集连接助手类
 *
 */
public final class DatasetConnHelper {
    /**
     * IDatasetConnHelper实例
     */
    private IDatasetConnHelper datasetConnHelper;

    /**
     * IDatasetConnTimeOutHelper实例
     */
    private IDatasetConnHelper datasetConnTimeOutHelper;

    /**
     * 初始化锁
     */
    private final Object initLock = new Object();

    /**
     * 日志输出器
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(DatasetConnHelper.class);


    /**
     * 数据集连接助手
     */
    private static DatasetConnHelper instance = null;

    /**
     * 私有空参构造方法
     */
    private DatasetConnHelper() {
        super();
    }

    /**
     * 获取单例实例
     *
     * @return 单例实例
     */
    public static synchronized DatasetConnHelper getInstance() {
        // getInstance is synchronized, so only one instance is created and the non-volatile field
        // is visible to all callers.
        if (null == instance) {
            instance = new DatasetConnHelper();
        }
        return instance;
    }

    /**
     * 创建流式数据集连接(不设置超时时间）
     *
     * @param datasetName         数据集对象名称
     * @param datasetProps datasetPlugins 支持的插件及其配置参数
     * @return 流式数据集连接
     * @throws ServerException          服务异常
     * @throws DatasetNotFoundException 指定数据集不存在
     */
    public IStreamDatasetConn createStreamConn(String datasetName,
                                               Map<String, Object> datasetProps)
            throws ServerException, DatasetNotFoundException {
        // Overloads without a timeout use the helper built from DatasetConnHelperImpl. Overloads
        // with a timeout use a separate one built from DatasetConnHelperTimeOutImpl. The two share
        // no state.
        IDatasetConnHelper connHelper = getDatasetConnHelper();
        return connHelper.createStreamConn(datasetName, datasetProps);
    }

    /**
     * 创建流式数据集连接（设置超时时间）
     *
     * @param datasetName         数据集对象名称
     * @param timeOut             超时时间
     * @param datasetProps datasetPlugins 支持的插件及其配置参数
     * @return 流式数据集连接
     * @throws ServerException          服务异常
     * @throws DatasetNotFoundException 指定数据集不存在
     * @throws TimeoutException         超时异常
     */
    public IStreamDatasetConn createStreamConn(String datasetName,
                                               long timeOut, Map<String, Object> datasetProps)
            throws ServerException, DatasetNotFoundException, TimeoutException {
        // timeOut takes effect only if this call creates the timeout helper. Later calls reuse it
        // with the first timeout.
        IDatasetConnHelper connHelper = getDatasetConnHelper(timeOut);
        return connHelper.createStreamConn(datasetName, datasetProps);
    }

    /**
     * 创建流式数据集连接(不设置超时时间)
     *
     * @param datasetName         数据集对象名称
     * @param partitionPolcyName  分区策略名称
     * @param datasetProps datasetPlugins 支持的插件及其配置参数
     * @return 流式数据集连接
     * @throws ServerException          服务异常
     * @throws DatasetNotFoundException 指定数据集不存在
     */
    public IStreamDatasetConn createStreamConn(String datasetName,
                                               String partitionPolcyName,
                                               Map<String, Object> datasetProps)
            throws ServerException, DatasetNotFoundException {
        // partitionPolcyName is passed unchanged to the helper without a timeout.
        IDatasetConnHelper connHelper = getDatasetConnHelper();
        return connHelper.createStreamConn(datasetName, partitionPolcyName, datasetProps);
    }

    /**
     * 创建流式数据集连接(设置超时时间)
     *
     * @param datasetName         数据集对象名称
     * @param partitionPolcyName  分区策略名称
     * @param timeOut             超时时间
     * @param datasetProps datasetPlugins 支持的插件及其配置参数
     * @return 流式数据集连接
     * @throws ServerException          服务异常
     * @throws DatasetNotFoundException 指定数据集不存在
     * @throws TimeoutException         超时异常
     */
    public IStreamDatasetConn createStreamConn(String datasetName,
                                               String partitionPolcyName,
                                               long timeOut,
                                               Map<String, Object> datasetProps)
            throws ServerException, DatasetNotFoundException, TimeoutException {
        // Same timeout helper as the other timed overloads; this timeOut is ignored once it
        // exists.
        IDatasetConnHelper connHelper = getDatasetConnHelper(timeOut);
        return connHelper.createStreamConn(datasetName, partitionPolcyName, datasetProps);
    }

    /**
     * 创建文件数据集连接(不设置超时时间)
     *
     * @param datasetName         数据集对象名称
     * @param datasetProps datasetPlugins 支持的插件及其配置参数
     * @return 文件数据集连接
     * @throws ServerException          服务异常
     * @throws DatasetNotFoundException 指定数据集不存在
     */
    public IFileDatasetConn createFileConn(String datasetName,
                                           Map<String, Object> datasetProps)
            throws ServerException, DatasetNotFoundException {
        IDatasetConnHelper connHelper = getDatasetConnHelper();
        return connHelper.createFileConn(datasetName, datasetProps);
    }

    /**
     * 创建文件数据集连接(设置超时时间)
     *
     * @param datasetName         数据集对象名称
     * @param timeOut             超时时间
     * @param datasetProps datasetPlugins 支持的插件及其配置参数
     * @return 文件数据集连接
     * @throws ServerException          服务异常
     * @throws DatasetNotFoundException 指定数据集不存在
     * @throws TimeoutException         超时异常
     */
    public IFileDatasetConn createFileConn(String datasetName,
                                           long timeOut, Map<String, Object> datasetProps)
            throws ServerException, DatasetNotFoundException, TimeoutException {
        // Same timeout helper as the timed stream overloads, so the first timeout used by any of
        // them applies here.
        IDatasetConnHelper connHelper = getDatasetConnHelper(timeOut);
        return connHelper.createFileConn(datasetName, datasetProps);
    }

    /**
     * 获取数据集连接助手实例(不设置超时时间)
     *
     * @return 数据集连接助手实例
     * @throws ServerException 内部异常
     */
    private IDatasetConnHelper getDatasetConnHelper() throws ServerException {
        // Both helper fields are plain, non-volatile fields. Reading them only inside initLock is
        // what makes a value set by another thread visible. Both getters share this lock, so each
        // waits while the other builds its helper.
        synchronized (initLock) {
            if (datasetConnHelper == null) {
                // init is never called on this helper, so DatasetConnHelperImpl receives no
                // timeout. If getProxyObject throws, the field stays null and the next call
                // retries.
                datasetConnHelper = ProxyObjectUtil
                        .getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.DatasetConnHelperImpl");
            }

            return datasetConnHelper;
        }
    }

    /**
     * 获取数据集连接助手实例(设置超时时间)
     *
     * @param timeOut 超时时间
     * @return 数据集连接助手实例
     * @throws ServerException  内部异常
     * @throws TimeoutException 超时异常
     */
    private IDatasetConnHelper getDatasetConnHelper(long timeOut)
            throws ServerException, TimeoutException {
        synchronized (initLock) {
            if (datasetConnTimeOutHelper == null) {
                // Kept in a local until init returns, so a failed or timed-out init leaves the
                // field null. The next call then retries with its own timeout.
                IDatasetConnHelper tmpConnHelper = ProxyObjectUtil
                        .getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.DatasetConnHelperTimeOutImpl");
                tmpConnHelper.init(timeOut);
                datasetConnTimeOutHelper = tmpConnHelper;
            }

            return datasetConnTimeOutHelper;
        }
    }

    /**
     * 通用数据集连接助手接口
     *
     */
    interface IDatasetConnHelper {
        /**
         * 创建流式数据集连接
         *
         * @param datasetName         数据集对象名称
         * @param datasetProps datasetPlugins 支持的插件及其配置参数
         * @return 数据集连接
         * @throws ServerException          服务异常
         * @throws DatasetNotFoundException 指定数据集不存在
         */
        IStreamDatasetConn createStreamConn(String datasetName,
                                            Map<String, Object> datasetProps)
                throws ServerException, DatasetNotFoundException;

        /**
         * 创建流式数据集连接（指定分区策略）
         *
         * @param datasetName         数据集对象名称
         * @param partitionPolcyName  分区策略对象名称
         * @param datasetProps datasetPlugins 支持的插件及其配置参数
         * @return 流式数据集连接
         * @throws ServerException          服务异常
         * @throws DatasetNotFoundException 指定数据集不存在
         */
        IStreamDatasetConn createStreamConn(String datasetName,
                                            String partitionPolcyName,
                                            Map<String, Object> datasetProps)
                throws ServerException, DatasetNotFoundException;

        /**
         * 创建文件数据集连接
         *
         * @param datasetName         数据集对象名称
         * @param datasetProps datasetPlugins 支持的插件及其配置参数
         * @return 数据集连接
         * @throws ServerException          服务异常
         * @throws DatasetNotFoundException 指定数据集不存在
         */
        IFileDatasetConn createFileConn(String datasetName,
                                        Map<String, Object> datasetProps)
                throws ServerException, DatasetNotFoundException;

        /**
         * 初始化方法
         *
         * @param timeOut 超时时间
         * @throws TimeoutException 超时异常
         */
        default void init(long timeOut) throws TimeoutException {

        }
    }
}
