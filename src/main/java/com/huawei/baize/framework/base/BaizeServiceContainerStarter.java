/*
 * Holds one lazily created container that builds every service named in baizeService.properties.
 * The constructor makes one definition per registered class, configure attaches each service's
 * settings to its definition, and init then builds the services. Each service is built by calling
 * its no-argument constructor, running the two processors with this container, and calling
 * processAfterConstruction. While init runs, getService builds a requested service on demand, so a
 * service can ask for another during its own setup; a set of services whose build has begun keeps
 * two services that ask for each other from looping. BaizeServiceBox calls configure before init,
 * so settings are in place when services are built.
 */
package com.huawei.baize.framework.base;

import com.huawei.baize.framework.base.model.BaizeServiceDefinition;
import com.huawei.baize.framework.base.processor.AutoRegisterAnnotationProcessor;
import com.huawei.baize.framework.base.processor.BaizeServiceAwareProcessor;
import com.huawei.baize.framework.base.processor.BaizeServiceProcessor;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaizeServiceContainerStarter
 */
final class BaizeServiceContainerStarter implements BaizeServiceContainer, BaizeServiceInitialization {

    private static final Logger LOG = LoggerFactory.getLogger(BaizeServiceContainerStarter.class);

    /**
     * One definition per distinct registered class, keyed by that class, so each class yields at
     * most one instance.
     */
    private final Map<Class<?>, BaizeServiceDefinition> baizeServiceCache;

    private final Map<String, Class<?>> serviceMap;

    /**
     * The services whose build has begun while init runs; null before and after init.
     */
    private Set<Class<?>> building;

    private BaizeServiceContainerStarter() {
        LOG.info("start create BaizeServiceContainer: ");
        this.baizeServiceCache = new ConcurrentHashMap<>();
        // If two names map to one class, that class keeps a single definition, named by whichever
        // entry comes later in iteration.
        serviceMap = BaizeServiceConfig.getServiceMap();
        for (Map.Entry<String, Class<?>> entry : this.serviceMap.entrySet()) {
            BaizeServiceDefinition serviceDefinition = new BaizeServiceDefinition();
            serviceDefinition.setName(entry.getKey());
            baizeServiceCache.put(entry.getValue(), serviceDefinition);
        }
        LOG.info("create BaizeServiceContainer success.");
    }

    /**
     * getInstance
     * @return BaizeServiceContainerStarter
     */
    static BaizeServiceContainerStarter getInstance() {
        // The holder class is loaded on the first call, so the container is built once and only
        // when first needed.
        return BaizeServiceContainerSingleton.INSTANCE;
    }

    /**
     * configure
     * @param baizeServiceConfig baize service config
     */
    @Override
    public void configure(BaizeServiceConfig baizeServiceConfig) {
        Map<Class<?>, Properties> serviceConfigs = baizeServiceConfig.getConfigs();
        for (Map.Entry<Class<?>, Properties> serviceConfig: serviceConfigs.entrySet()) {
            Class<?> serviceClass = serviceConfig.getKey();
            // Settings for classes with no definition are logged and skipped; a second configure
            // replaces a service's earlier Properties.
            BaizeServiceDefinition serviceDefinition = baizeServiceCache.get(serviceClass);
            if (serviceDefinition == null) {
                LOG.warn("fail to find service class of {}", serviceClass);
                continue;
            }
            serviceDefinition.setConfiguration(serviceConfig.getValue());
        }
    }

    /**
     * init
     */
    @Override
    public void init() {
        // Services are built in the map's iteration order; a service that another one asks for
        // while it is built is built first (see getService).
        building = new HashSet<>();
        // A class already built through an earlier nested getService call is skipped by
        // loadService.
        for (Class<?> serviceClass : this.serviceMap.values()) {
            loadService(serviceClass);
        }
        // Cleared so that getService after init only returns built instances and never builds.
        building = null;
    }

    /**
     * getService
     * @param serviceClass baize service interface
     * @param <T> baize service interface
     * @return baize service interface object
     */
    @Override
    public synchronized <T extends BaizeService> Optional<T> getService(Class<T> serviceClass) {

        BaizeServiceDefinition definition = baizeServiceCache.get(serviceClass);
        if (definition == null) {
            LOG.error("fail to find service of {}", serviceClass);
            return Optional.empty();
        }

        // While init runs, a listed service that is not built yet is built first; one whose build
        // has begun (two services naming each other) is not built again.
        if (building != null && !building.contains(serviceClass)) {
            // Example: while A's setup asks for B, B is built and stored before A continues; if
            // B's setup then asks for A, A is already in the set and has no instance yet, so that
            // call returns an empty Optional.
            loadService(serviceClass);
        }

        // The instance was created from this same class key, so the cast holds.
        T service = (T) definition.getService();
        return Optional.ofNullable(service);
    }

    private void loadService(Class<?> serviceClass) {
        if (!BaizeService.class.isAssignableFrom(serviceClass)) {
            LOG.error("error service class of {}", serviceClass);
            return;
        }
        BaizeServiceDefinition serviceDefinition = baizeServiceCache.get(serviceClass);
        if (serviceDefinition == null) {
            LOG.error("fail to find service of {}", serviceClass);
            return;
        }

        // A service that is already built is left as is, so each class is constructed once.
        BaizeService service = serviceDefinition.getService();
        if (service != null) {
            return;
        }
        // Marked before construction so that nested getService calls for this class do not start a
        // second build; a class whose construction fails stays marked and unbuilt for the rest of
        // init.
        building.add(serviceClass);

        // 构造BaizeService实现类
        try {
            service = (BaizeService) serviceClass.newInstance();
        } catch (InstantiationException e) {
            LOG.error("Instantiate object of {} failed", serviceClass);
            return;
        } catch (IllegalAccessException e) {
            LOG.error("Fail to find method in class {}", serviceClass.getName());
            return;
        }

        // Processors run in argument order and before processAfterConstruction, and this container
        // is passed to each one.
        processBaizeServiceProcessor(
            service,
            this,
            new AutoRegisterAnnotationProcessor(),
            new BaizeServiceAwareProcessor());

        // Services that got settings from configure receive the Properties overload; the others
        // receive the no-argument one.
        Properties conf = serviceDefinition.getConfiguration();
        if (conf != null) {
            service.processAfterConstruction(conf);
        } else {
            service.processAfterConstruction();
        }
        // Stored only after setup finishes, so until then getService for this class finds no
        // instance.
        serviceDefinition.setService(service);
    }

    /**
     * Counts definitions, one per distinct registered class, whether or not the class has been
     * built.
     */
    public int size() {
        return this.baizeServiceCache.size();
    }

    private static class BaizeServiceContainerSingleton {
        private static final BaizeServiceContainerStarter INSTANCE = new BaizeServiceContainerStarter();
    }

    /**
     * processBaizeServiceProcessor
     * @param service BaizeService
     * @param context service container
     * @param processors processors applied to the service
     */
    private void processBaizeServiceProcessor(
        BaizeService service,
        BaizeServiceContainerStarter context,
        BaizeServiceProcessor... processors) {
        for (BaizeServiceProcessor processor : processors) {
            processor.postProcessBeforeGetService(service, context);
        }
    }
}
