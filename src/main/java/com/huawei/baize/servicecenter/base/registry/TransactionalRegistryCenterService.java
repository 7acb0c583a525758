package com.huawei.baize.servicecenter.base.registry;

import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.transaction.Transaction;

/**
 * 配置中心事务接口类
 */
public interface TransactionalRegistryCenterService extends Transaction {
    /**
     * <p>添加临时的配置信息</p>
     *
     * @param path          配置中心的节点路径
     * @param inst         Instance的实例
     * @param <T>          Instance的实例
     * @return 事务客户端
     * @throws BaizeServiceCenterException  添加临时的配置信息失败
     */
    <T extends Instance> TransactionalRegistryCenterService createEphemeral(Path path, T inst)
            throws BaizeServiceCenterException;

    /**
     * <p>添加临时的配置信息</p>
     *
     * @param path      配置中心的节点路径 
     * @param data      配置的数据 
     * @return 事务客户端
     * @throws BaizeServiceCenterException  添加临时的配置信息失败
     */
    TransactionalRegistryCenterService createEphemeral(Path path, String data) throws BaizeServiceCenterException;

    /**
     * <p>添加持久的配置信息</p>
     *
     * @param path         配置中心的节点路径
     * @param inst         配置的实例对象
     * @param <T>          配置的类型
     * @return 事务客户端
     * @throws BaizeServiceCenterException  添加持久的配置信息失败
     */
    <T extends Instance> TransactionalRegistryCenterService createPersistent(Path path, T inst)
            throws BaizeServiceCenterException;

    /**
     * <p>添加持久的配置信息</p>
     *
     * @param path   配置中心的节点路径
     * @param data   配置的数据
     * @return 事务客户端
     * @throws BaizeServiceCenterException  添加持久的配置信息失败
     */
    TransactionalRegistryCenterService createPersistent(Path path, String data) throws BaizeServiceCenterException;

    /**
     * <p>更新节点的配置信息</p>
     *
     * @param path     配置中心的节点路径
     * @param inst    配置的实例对象
     * @param <T>     配置的类型
     * @return 事务客户端
     * @throws BaizeServiceCenterException 更新节点的配置信息失败
     */
    <T extends Instance> TransactionalRegistryCenterService update(Path path, T inst)
            throws BaizeServiceCenterException;

    /**
     * <p>更新节点的配置信息</p>
     *
     * @param path     配置中心的节点路径
     * @param data     配置的数据
     * @return 事务客户端
     * @throws BaizeServiceCenterException  更新节点的配置信息失败
     */
    TransactionalRegistryCenterService update(Path path, String data) throws BaizeServiceCenterException;

    /**
     * <p>删除节点的配置信息</p>
     *
     * @param path    配置中心的节点路径
     * @return 事务客户端
     * @throws BaizeServiceCenterException  删除节点的配置信息失败
     */
    TransactionalRegistryCenterService remove(Path path) throws BaizeServiceCenterException;
}
