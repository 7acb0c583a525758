/*
 * Maps a service center type string to two class names, the registry service class and the
 * election service factory class, held in one lazily created process-wide instance. getInstance
 * creates the instance and runs initConfig only on the first call, so the type passed then fixes
 * both names for every later caller, whatever type they pass. The getters return those stored
 * names for other classes to load by reflection.
 */
package com.huawei.baize.sc.configuration;

/**
 * 按注册中心类型缓存对应的注册服务类名和选主工厂类名
 */
public final class ServiceCenterConfigCache {

    private static ServiceCenterConfigCache instance;

    private static final String SERVICE_CENTER_TYPE_ZK = "zookeeper";

    private static final String SERVICE_CENTER_TYPE_ETCD = "etcd";

    private static final String REGISTRY_SERVICE_CLASS_ZK =
            "com.huawei.baize.sc.zookeeper.registry.ZkRegistryCenterService";

    private static final String REGISTRY_SERVICE_CLASS_ETCD = "";

    private static final String ELECTION_SERVICE_FACTORY_CLASS_ZK =
            "com.huawei.baize.sc.zookeeper.election.ZkElectionServiceFactory";

    private static final String ELECTION_SERVICE_FACTORY_CLASS_ETCD = "";

    private String registryServiceClass;

    private String electionServiceFactoryClass;

    private ServiceCenterConfigCache() {
    }

    public static synchronized ServiceCenterConfigCache getInstance(String serviceCenterType) {
        if (null == instance) {
            instance = new ServiceCenterConfigCache();
            instance.initConfig(serviceCenterType);
        }
        return instance;
    }

    private void initConfig(String serviceCenterType) {
        // A type matching neither constant leaves both names null, and a null type throws
        // NullPointerException here.
        if (serviceCenterType.equals(SERVICE_CENTER_TYPE_ZK)) {
            registryServiceClass = REGISTRY_SERVICE_CLASS_ZK;
            electionServiceFactoryClass = ELECTION_SERVICE_FACTORY_CLASS_ZK;
        } else if (serviceCenterType.equals(SERVICE_CENTER_TYPE_ETCD)) {
            registryServiceClass = REGISTRY_SERVICE_CLASS_ETCD;
            electionServiceFactoryClass = ELECTION_SERVICE_FACTORY_CLASS_ETCD;
        }
    }

    public String getRegistryServiceClass() {
        return registryServiceClass;
    }

    public String getElectionServiceFactoryClass() {
        return electionServiceFactoryClass;
    }

}
