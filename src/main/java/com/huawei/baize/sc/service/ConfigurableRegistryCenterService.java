package com.huawei.baize.sc.service;

import com.huawei.baize.framework.base.BaizeService;
import com.huawei.baize.sc.configuration.ServiceCenterConfigCache;
import com.huawei.baize.servicecenter.base.configuration.Configuration;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于读取注册中心配置信息生成RegistryCenterService的工具类。
 */
public class ConfigurableRegistryCenterService<T extends RegistryCenterService> implements BaizeService {

    private static final Logger log = LoggerFactory.getLogger(ConfigurableRegistryCenterService.class);

    private static final String CONNECTION_STRING = "connection.string";

    private static final String JOB_NAMESPACE = "job.namespace";

    private static final String SERVICE_CENTER_TYPE = "service.center.type";

    private Class<T> registryCenterServiceClass;

    private Configuration config;

    private Properties properties;

    /**
     * 构造工具类
     *
     * @param clz 在这个类里，初始化时就指定registry center类型
     */
    public ConfigurableRegistryCenterService(Class<T> clz) {
        this.registryCenterServiceClass = clz;
    }

    /**
     * 空构造函数，通过配置文件选择注册中心
     */
    public ConfigurableRegistryCenterService() {
    }

    /**
     * 设置构建注册中心所用的配置
     *
     * @param cfg config instance for building registry center
     * @return The instance of ConfigurableRegistryCenterService
     */
    public ConfigurableRegistryCenterService<T> buildConfiguration(Configuration cfg) {
        config = cfg;
        return this;
    }

    /**
     * Add properties to the properties of registry center service.
     *
     * @param props Attributes to be set
     * @return The instance of ConfigurableRegistryCenterService
     */
    public ConfigurableRegistryCenterService<T> buildProperties(Properties props) {
        this.properties = props;
        return this;
    }

    /**
     * Create RegistryCenterService instance according to class
     *
     * @return an instance of registry center service
     * @throws BaizeServiceCenterException For some reason,the exception may happen,
     *                                     it need to be catching and rethrowed ServiceCenterException  Exception
     */
    public RegistryCenterService buildRegistryCenterService() throws BaizeServiceCenterException {
        // With the no-arg constructor, the class field stays null unless
        // processAfterConstruction(Properties) set it, and the NullPointerException that follows
        // is not wrapped.
        try {
            // Needs an accessible no-arg constructor. The cast in processAfterConstruction is
            // unchecked, so a class that is not a RegistryCenterService only fails here, with
            // ClassCastException.
            RegistryCenterService service = registryCenterServiceClass.newInstance();
            // 设置属性值
            service.setProperties(properties);

            // 根据属性来初始化具体的注册中心操作组件
            service.init(config);

            return service;
        } catch (InstantiationException | IllegalAccessException e) {
            log.error("Error occurs in RegistryCenterService init.", e);
            throw new BaizeServiceCenterException("Error occurs in RegistryCenterService init.", e);
        }
    }

    @Override
    public void processAfterConstruction() {

    }

    /**
     * 根据注册中心配置信息初始化RegistryCenterService
     *
     * @param registerCenterProperties 注册中心配置
     */
    public void processAfterConstruction(Properties registerCenterProperties) {
        // A missing "service.center.type" is null and throws NullPointerException on the first
        // getInstance call. An unrecognised type gives a null class name, which Class.forName
        // rejects with NullPointerException.
        String serviceCenterType = registerCenterProperties.getProperty(SERVICE_CENTER_TYPE);
        String connectionString = registerCenterProperties.getProperty(CONNECTION_STRING);
        String jobNamespace = registerCenterProperties.getProperty(JOB_NAMESPACE);
        String registryServiceClass =
                ServiceCenterConfigCache.getInstance(serviceCenterType).getRegistryServiceClass();
        Class<?> clzz;
        try {
            // On ClassNotFoundException only a log entry is written. The class, configuration and
            // properties keep their earlier values, and a later build uses those.
            clzz = Class.forName(registryServiceClass);
            this.registryCenterServiceClass = (Class<T>) clzz;
            // Replaces any properties given earlier through buildProperties with an empty set.
            this.buildConfiguration(new Configuration(connectionString, jobNamespace, serviceCenterType))
                    .buildProperties(new Properties());
        } catch (ClassNotFoundException e) {
            log.error("Error occurs in registry center configuration", e);
        }
    }
}
