/*
 * Turns a registry center service's configuration into a builder for an election service factory.
 * createElectionServiceFactory looks up the factory class name in ServiceCenterConfigCache by the
 * service's center type and loads it by reflection. It then wraps the class in a
 * ConfigurableElectionServiceFactory that carries the service's configuration and properties.
 * Callers then call buildElectionServiceFactory, which instantiates the class and calls init with
 * those values. A class name that cannot be loaded is logged and yields null instead of an
 * exception.
 */
package com.huawei.baize.sc.service;

import com.huawei.baize.sc.configuration.ServiceCenterConfigCache;
import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.election.ElectionServiceFactory;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于选主工具类类，根据注册中心类型选择不同的选主工厂
 */
public final class ElectionManager {

    private static final Logger log = LoggerFactory.getLogger(ElectionManager.class);

    private ElectionManager() {
        // Throwing here makes even reflective construction fail, since the class offers only
        // static methods.
        throw new IllegalStateException("Utility Class");
    }

    /**
     * 根据注册中心配置信息来选出不同的选主工厂并创建
     *
     * @param rcs 注册中心服务
     * @param <T> 选主工厂类型
     * @return 可配置的选主工厂，找不到实现类时返回null
     */
    public static <T extends ElectionServiceFactory> ConfigurableElectionServiceFactory<T> createElectionServiceFactory(
            RegistryCenterService rcs) {
        Class<?> clzz;
        ConfigurableElectionServiceFactory<T> configurableElectionServiceFactory = null;
        // If the cache was already initialized by an earlier caller, this returns the name chosen
        // for that first type, not necessarily the type of rcs.
        String electionServiceFactoryClass =
                ServiceCenterConfigCache.getInstance(rcs.getConfiguration().getServiceCenterType())
                        .getElectionServiceFactoryClass();
        try {
            clzz = Class.forName(electionServiceFactoryClass);
            Class<T> electionServiceFactoryImplClass = (Class<T>) clzz;
            configurableElectionServiceFactory =
                    use(electionServiceFactoryImplClass).configuration(rcs.getConfiguration())
                            .properties(rcs.getProperties());
        } catch (ClassNotFoundException e) {
            log.error("Error occurs in registry center configuration", e);
        }
        return configurableElectionServiceFactory;
    }

    private static <T extends ElectionServiceFactory> ConfigurableElectionServiceFactory<T> use(Class<T> clzz) {
        return new ConfigurableElectionServiceFactory<>(clzz);
    }

    /**
     * 选举工厂，具体的配置类，负责选主工厂的构建
     */
    public static class ConfigurableElectionServiceFactory<T extends ElectionServiceFactory> {

        private final Class<T> clazz;

        private Configuration config;

        private Properties props;

        ConfigurableElectionServiceFactory(Class<T> clz) {
            this.clazz = clz;
        }

        /**
         * These private setters are only chained inside createElectionServiceFactory, so config
         * and props are set before the builder reaches callers.
         */
        private synchronized ConfigurableElectionServiceFactory<T> configuration(Configuration cfg) {
            this.config = cfg;
            return this;
        }

        private synchronized ConfigurableElectionServiceFactory<T> properties(Properties ps) {
            this.props = ps;
            return this;
        }

        /**
         * 开始创造选举工厂类，根据配置文件和注册中心的类型来
         *
         * @return 选举工厂
         * @throws BaizeServiceCenterException 实例化选举工厂失败时抛出
         */
        public synchronized ElectionServiceFactory buildElectionServiceFactory() throws BaizeServiceCenterException {
            try {
                // Needs an accessible no-argument constructor; Class.newInstance also rethrows any
                // checked exception from that constructor, which this catch does not wrap.
                T esf = clazz.newInstance();
                esf.init(this.config, this.props);
                return esf;
            } catch (InstantiationException | IllegalAccessException e) {
                log.error("Instance ElectionServiceFactory failed.", e);
                throw new BaizeServiceCenterException("Create electionServiceFactory failed", e);
            }
        }
    }
}
