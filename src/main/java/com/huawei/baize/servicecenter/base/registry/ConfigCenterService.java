package com.huawei.baize.servicecenter.base.registry;

import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.listener.CloseableListener;
import com.huawei.baize.servicecenter.base.listener.ConnectionStateListener;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

/**
 * 配置中心客户端接口类
 */
public interface ConfigCenterService extends AutoCloseable {
    /**
     * <p>初始化客户端</p>
     *
     * @param configuration  配置中心的参数
     * @throws BaizeServiceCenterException  初始化客户端失败
     */
    void init(Configuration configuration) throws BaizeServiceCenterException;

    /**
     * <p>关闭配置中心客户端</p>
     *
     * @throws IOException  关闭配置中心客户端失败
     */
    @Override
    void close() throws IOException;

    /**
     * <p>在配置中心创建持久节点</p>
     *
     * @param path      配置中心的节点路径
     * @param instance  配置的实例对象
     * @param <T>       配置的类型
     * @throws BaizeServiceCenterException   在配置中心创建持久节点失败
     */
    <T extends Instance> void persist(Path path, T instance) throws BaizeServiceCenterException;

    /**
     * <p>在配置中心创建持久节点</p>
     *
     * @param path      配置中心的节点路径
     * @param data      配置的数据
     * @throws BaizeServiceCenterException  在配置中心创建持久节点失败
     */
    void persist(Path path, String data) throws BaizeServiceCenterException;

    /**
     * <p>更新配置信息</p>
     *
     * @param path      配置中心的节点路径
     * @param instance  配置的实例对象
     * @param <T>       配置的类型
     * @throws BaizeServiceCenterException    更新配置信息失败
     */
    <T extends Instance> void update(Path path, T instance) throws BaizeServiceCenterException;

    /**
     * <p>更新配置信息</p>
     *
     * @param path      配置中心的节点路径
     * @param data      配置的数据
     * @throws BaizeServiceCenterException 更新配置信息失败
     */
    void update(Path path, String data) throws BaizeServiceCenterException;

    /**
     * <p>删除配置信息</p>
     *
     * @param path   配置中心的节点路径
     * @throws BaizeServiceCenterException  删除配置信息失败
     */
    void remove(Path path) throws BaizeServiceCenterException;

    /**
     * <p>添加连接状态监听器</p>
     *
     * @param listener 监听器
     * @return 监听器句柄，移除监听器时需要该句柄
     */
    CloseableListener registerConnectionStateListener(ConnectionStateListener listener);

    /**
     * <p>添加连接状态监听器</p>
     *
     * @param listener 监听器
     * @param executor 执行器服务
     * @return 监听器句柄，移除监听器时需要该句柄
     */
    CloseableListener registerConnectionStateListener(ConnectionStateListener listener, ExecutorService executor);

    /**
     * <p>获取配置中心的类型</p>
     *
     * @return 字符串类型
     */
    String getType();

    /**
     * <p>获取连接参数</p>
     *
     * @return 连接参数
     */
    Properties getProperties();

    /**
     * <p>获取配置中心的一些参数</p>
     *
     * @return 配置中心的一些参数
     */
    Configuration getConfiguration();

    /**
     * <p>设置连接参数</p>
     *
     * @param props  连接参数
     */
    void setProperties(Properties props);
}
