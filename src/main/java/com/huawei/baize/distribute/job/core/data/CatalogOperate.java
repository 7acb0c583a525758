/*
 * Reads and writes the job's nodes in the registry center under "/jobName", turning module names
 * into paths through CatalogInfo. The read and write methods catch BaizeServiceCenterException,
 * log it and return a default (false, null or an empty list) or do nothing, so callers cannot tell
 * a failure from a missing node; elect is the one that propagates it. One election service factory
 * is shared by every instance in the JVM, and sharding results are written in a single registry
 * transaction.
 */
package com.huawei.baize.distribute.job.core.data;

import com.huawei.baize.distribute.job.api.strategy.JobInstance;
import com.huawei.baize.distribute.job.core.model.ShardingModule;
import com.huawei.baize.sc.service.ElectionManager;
import com.huawei.baize.servicecenter.base.election.ElectionServiceFactory;
import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.listener.ConnectionStateListener;
import com.huawei.baize.servicecenter.base.listener.DataChangedEventListener;
import com.huawei.baize.servicecenter.base.registry.Path;
import com.huawei.baize.servicecenter.base.registry.Paths;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;
import com.huawei.baize.servicecenter.base.registry.TransactionalRegistryCenterService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogOperate {
    private static final Logger log = LoggerFactory.getLogger(CatalogOperate.class);


    private final RegistryCenterService registryCenterService;

    private final String jobName;
    
    private final CatalogInfo catalogInfo;

    /**
     * Static, so it is created from the registry of whichever instance calls elect first. It is
     * volatile so the unlocked check in getSingletonElectionServiceFactory sees a fully published
     * reference.
     */
    private static volatile ElectionServiceFactory electServiceFactory;

    public CatalogOperate(final RegistryCenterService registryCenterService, final String jobName) {
        this.jobName = jobName;
        // Built from the same jobName as the root checks, so module paths and "/" + jobName point
        // into the same subtree.
        catalogInfo = new CatalogInfo(jobName);
        this.registryCenterService = registryCenterService;
    }

    public boolean existCatalog(final String moduleName) {
        boolean isExisted = false;
        try {
            // A failed check also returns false, which makes createCatalog try to create the node
            // and makes removeCatalog skip its removal.
            isExisted = registryCenterService.isExisted(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)));
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService judge exist path failed!", serviceCenterException);
        }
        return isExisted;
    }

    public String getCatalogData(final String moduleName) {
        String data = null;
        try {
            // Null here means either no data or a logged failure.
            data = registryCenterService.get(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)));
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService get catalog data failed!", serviceCenterException);
        }
        return data;
    }
    public String getCatalogDataFromRegister(final String moduleName) {
        String data = null;
        try {
            // Same as getCatalogData, but reads through getFromRemote instead of get; it also
            // returns null on failure.
            data = registryCenterService.getFromRemote(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)));
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService get catalog data failed!", serviceCenterException);
        }
        return data;
    }

    public List<String> getChildrenCatalogData(final String moduleName) {
        // The default is the immutable Collections.emptyList, so callers must not add to the list
        // returned after a failure.
        List<String> childrenList = Collections.emptyList();
        try {
            childrenList = registryCenterService.listChildren(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)));
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService get children list failed!", serviceCenterException);
        }
        return childrenList;
    }

    private boolean existRootCatalog() {
        boolean isExisted = false;
        try {
            isExisted = registryCenterService.isExisted(Paths.get("/" + jobName));
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService judge exist root path failed!", serviceCenterException);
        }
        return isExisted;
    }

    public void createCatalog(final String moduleName) {
        // Nothing happens when the job root is missing, and an existing node is left as is instead
        // of being reset to the empty value.
        if (existRootCatalog() && !existCatalog(moduleName)) {
            try {
                registryCenterService.persist(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)), "");
            } catch (BaizeServiceCenterException serviceCenterException) {
                log.error("registryCenterService create catalog failed!", serviceCenterException);
            }
        }
    }

    public void removeCatalog(final String moduleName) {
        if (existCatalog(moduleName)) {
            try {
                registryCenterService.remove(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)));
            } catch (BaizeServiceCenterException serviceCenterException) {
                log.error("registryCenterService remove catalog failed!", serviceCenterException);
            }
        }
    }

    public void setCatalogData(final String moduleName, final String value) {
        try {
            // Unlike createCatalog, it checks neither the root nor an existing node before
            // writing.
            registryCenterService.persist(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)), value);
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService set catalog failed!", serviceCenterException);
        }
    }

    public void setTempCatalogData(final String moduleName, final String value) {
        try {
            registryCenterService.persistEphemeral(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)), value);
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService set tmp catalog failed!", serviceCenterException);
        }
    }

    public void updateCatalogData(final String moduleName, final String value) {
        try {
            registryCenterService.update(Paths.get(catalogInfo.getAbsoluteCatalog(moduleName)), value);
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService update catalog failed!", serviceCenterException);
        }
    }

    public void addDataListener(final DataChangedEventListener dataChangedEventListener) {
        try {
            // Registered on the job root instead of a module path.
            registryCenterService.watch(Paths.get("/" + jobName), dataChangedEventListener);
        } catch (BaizeServiceCenterException serviceCenterException) {
            log.error("registryCenterService watch dataChangedEventListener failed!", serviceCenterException);
        }
    }

    public void addStateListener(final ConnectionStateListener connectionStateListener) {
        registryCenterService.registerConnectionStateListener(connectionStateListener);
    }

    public ElectionServiceFactory elect() throws BaizeServiceCenterException {
        // The registry passed is used only if no factory exists yet; later callers get the first
        // factory whatever their own registry is.
        return getSingletonElectionServiceFactory(this.registryCenterService);
    }

    private static ElectionServiceFactory getSingletonElectionServiceFactory(RegistryCenterService registryCenterService) throws BaizeServiceCenterException{
        // Fast path without locking once the factory exists.
        if (electServiceFactory != null) {
            return electServiceFactory;
        }
        synchronized (CatalogOperate.class){
            try {
                // Re-checked under the lock so two threads that both passed the first check build
                // only one factory.
                if (electServiceFactory == null) {
                    electServiceFactory = ElectionManager
                            .createElectionServiceFactory(registryCenterService).buildElectionServiceFactory();
                }
            } catch (BaizeServiceCenterException e){
                log.error("Create election ServiceFactory error", e);
                // On failure the field stays null, so the next call tries again; the exception
                // goes to the caller after being logged.
                throw e;
            }
        }
        return electServiceFactory;
    }

    public Path getAbsolutePath(String moduleName){
        return Paths.get(catalogInfo.getAbsoluteCatalog(moduleName));
    }

    /**
     * <方法> 将分片结果写入到配置中心，并更新分片datameta
     *
     * @param shardingResults 分片结果
     */
    public void persistShardingInfoInTransaction(Map<JobInstance, List<Integer>> shardingResults){
        // Each create and remove below is queued on this one transaction and committed together at
        // the end.
        final TransactionalRegistryCenterService transaction = registryCenterService.transaction();
        try {
            for (Map.Entry<JobInstance, List<Integer>> entry : shardingResults.entrySet()) {
                for (int shardingItem : entry.getValue()) {
                    String instanceNodePath = catalogInfo.getAbsoluteCatalog(ShardingModule.getShardRootSInstance(shardingItem));
                    // Each item gets its own node, whose value is the owning instance's id. The
                    // node path comes from ShardingModule.getShardRootSInstance for that item.
                    transaction.createPersistent(Paths.get(instanceNodePath), entry.getKey().getInstanceId());
                }
            }
            // The two leader sharding markers are removed in the same commit as the item nodes.
            // With an empty result map, these removes are all that gets committed.
            transaction.remove(Paths.get(catalogInfo.getAbsoluteCatalog("leader/sharding/necessary")));
            transaction.remove(Paths.get(catalogInfo.getAbsoluteCatalog("leader/sharding/processing")));
            transaction.commit();
        } catch (final BaizeServiceCenterException cause) {
            // An exception before commit skips the commit, and the method still returns normally,
            // so callers get no signal.
            log.error("Persisting sharding information failed!", cause);
        }
    }
    
}
