package com.huawei.baize.servicecenter.base.election;

import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.registry.Path;

import java.io.Closeable;
import java.util.Properties;

/**
 * 选主服务工厂类接口
 */
public interface ElectionServiceFactory extends Closeable {
    /**
     * <p>初始化选主服务工厂类</p>
     *
     * @param configuration  配置中心参数
     * @param params         选主额外参数
     * @throws BaizeServiceCenterException   初始化选主服务工厂类失败
     */
    void init(Configuration configuration, Properties params) throws BaizeServiceCenterException;

    /**
     * <p>获取选主类</p>
     *
     * @param path  选主path
     * @return 选主类
     */
    ElectionService getElectionService(Path path);

    /**
     * <p>获取选主类</p>
     *
     * @param path  选主path
     * @param id    选主的id
     * @return 选主类
     */
    ElectionService getElectionService(Path path, String id);
}
