package com.huawei.baize.servicecenter.base.registry;

import com.huawei.baize.servicecenter.base.discovery.DiscoveryClient;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;

/**
 * 配置中心服务客户端接口类
 */
public interface RegistryCenterService extends ConfigCenterService, DiscoveryClient {
    /**
     * <p>往配置中心创建临时节点</p>
     *
     * @param path      节点路径
     * @param instance  实例对象
     * @param <T>       节点属性
     * @throws BaizeServiceCenterException   往配置中心创建临时节点失败
     */
    <T extends Instance> void persistEphemeral(Path path, T instance) throws BaizeServiceCenterException;

    /**
     * <p>往配置中心创建临时节点</p>
     *
     * @param path      节点路径
     * @param data      节点数据
     * @throws BaizeServiceCenterException   往配置中心创建临时节点失败
     */
    void persistEphemeral(Path path, String data) throws BaizeServiceCenterException;

    /**
     * <p>获取事务</p>
     *
     * @return 事务
     */
    TransactionalRegistryCenterService transaction();

    /**
     * <p>清除缓存中的节点</p>
     *
     * @param path 需要清除的节点
     */
    void evictCacheData(Path path);
}
