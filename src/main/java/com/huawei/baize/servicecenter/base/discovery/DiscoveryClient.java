package com.huawei.baize.servicecenter.base.discovery;

import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.listener.CloseableListener;
import com.huawei.baize.servicecenter.base.listener.DataChangedEventListener;
import com.huawei.baize.servicecenter.base.registry.Instance;
import com.huawei.baize.servicecenter.base.registry.Path;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 配置中心服务发现客户端接口类
 */
public interface DiscoveryClient {
    /**
     * <p>从配置中心获取数据（未注册监听器，不会从远端获取数据）</p>
     *
     * @param path  需要获取的数据路径
     * @return 数据
     * @throws BaizeServiceCenterException  从配置中心获取数据失败
     */
    String get(Path path) throws BaizeServiceCenterException;

    /**
     * <p>从配置中心获取数据（未注册监听器，不会从远端获取数据）</p>
     *
     * @param path     需要获取的数据路径
     * @param type     数据的类型
     * @param <T>      数据的类型
     * @return 转换好类型的数据
     * @throws BaizeServiceCenterException  从配置中心获取数据失败
     */
    <T extends Instance> T get(Path path, Class<T> type) throws BaizeServiceCenterException;

    /**
     * <p>从配置中心读取数据</p>
     *
     * @param path  需要读取数据的路径
     * @return 数据
     * @throws BaizeServiceCenterException  从配置中心读取数据失败
     */
    String getFromRemote(Path path) throws BaizeServiceCenterException;

    /**
     * <p>从配置中心读取数据</p>
     *
     * @param path  需要获取的数据路径
     * @param type     数据的类型
     * @param <T>      数据的类型
     * @return 转换好类型的数据
     * @throws BaizeServiceCenterException   从配置中心读取数据失败
     */
    <T extends Instance> T getFromRemote(Path path, Class<T> type) throws BaizeServiceCenterException;

    /**
     * <p>获取节点的子节点的个数</p>
     *
     * @param path  配置中心的节点路径
     * @return 子节点数目
     * @throws BaizeServiceCenterException  获取节点的子节点的个数失败
     */
    int getNumChildren(Path path) throws BaizeServiceCenterException;

    /**
     * <p>获取某个节点的所有子节点路径</p>
     *
     * @param path  配置中心的节点路径
     * @return 路径列表
     * @throws BaizeServiceCenterException  获取某个节点的所有子节点路径失败
     */
    List<String> listChildren(Path path) throws BaizeServiceCenterException;

    /**
     * <p>检查配置中心中节点是否存在</p>
     *
     * @param path   路径
     * @return 存在为true否则为false
     * @throws BaizeServiceCenterException  检查配置中心中节点是否存在失败
     */
    boolean isExisted(Path path) throws BaizeServiceCenterException;

    /**
     * <p>为节点添加监听器</p>
     *
     * @param path      配置中心的节点路径
     * @param listener  监听器
     * @return 监听器句柄，移除监听器时需要该句柄
     * @throws BaizeServiceCenterException   为节点添加监听器失败
     */
    CloseableListener watch(Path path, DataChangedEventListener listener) throws BaizeServiceCenterException;

    /**
     * <p>为节点添加监听器</p>
     *
     * @param path      配置中心的节点路径
     * @param listener  监听器
     * @param executor  执行器服务
     * @return 监听器句柄，移除监听器时需要该句柄
     * @throws BaizeServiceCenterException   为节点添加监听器失败
     */
    CloseableListener watch(Path path, DataChangedEventListener listener, ExecutorService executor)
            throws BaizeServiceCenterException;
}
