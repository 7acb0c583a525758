/*
 * Reads and writes a job's SimpleJobConfiguration as JSON in the config catalog of the registry
 * through CatalogOperate. The two getters parse the stored text and return null when a
 * BaizeResourceException is thrown, so callers have to handle null. persist first loads the stored
 * configuration through find and rejects a job class that differs from the stored one. It then
 * writes only when the catalog is missing or the new configuration differs by equals.
 */
package com.huawei.baize.distribute.job.core.service;

import com.huawei.baize.distribute.job.core.config.simple.SimpleJobConfiguration;
import com.huawei.baize.distribute.job.core.data.CatalogOperate;
import com.huawei.baize.distribute.job.core.model.ConfigurationModule;
import com.huawei.baize.distribute.job.exception.BaizeJobException;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonParseUtils;
import com.huawei.baize.servicecenter.base.registry.RegistryCenterService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobConfigurationService {
    private static final Logger log = LoggerFactory.getLogger(JobConfigurationService.class);

    private final CatalogOperate catalogOperate;

    public JobConfigurationService(RegistryCenterService regCenter, String jobName) {
        this.catalogOperate = new CatalogOperate(regCenter, jobName);
    }

    public SimpleJobConfiguration getSimpleJobConfiguration() {
        try {
            // The read and the parse share one catch, so a failure in either is logged and mapped
            // to null.
            String catalogStr = catalogOperate.getCatalogData(ConfigurationModule.ROOT);
            return JsonParseUtils.parseObject(catalogStr, SimpleJobConfiguration.class);
        } catch (BaizeResourceException e) {
            log.error("Get job config error!", e);
            return null;
        }
    }

    public SimpleJobConfiguration getSimpleJobConfigurationDirectly() {
        try {
            String catalogStr = catalogOperate.getCatalogDataFromRegister(ConfigurationModule.ROOT);
            return JsonParseUtils.parseObject(catalogStr, SimpleJobConfiguration.class);
        } catch (BaizeResourceException e) {
            log.error("Get job config directly error!", e);
            return null;
        }
    }

    /**
     * Throws BaizeJobException on a class conflict, on a read failure in find, or on a write
     * failure. A stored config with equal content is left untouched, so repeated starts with an
     * unchanged config cause no write.
     */
    public void persist(SimpleJobConfiguration jobConfig) throws BaizeJobException {
        Optional<SimpleJobConfiguration> jobConfigFromZk = checkConflictJob(jobConfig);
        if (!catalogOperate.existCatalog(ConfigurationModule.ROOT) || isNeedUpdated(jobConfigFromZk.orElse(null), jobConfig)) {
            try {
                catalogOperate.setCatalogData(ConfigurationModule.ROOT, JsonParseUtils.toJsonString(jobConfig));
                log.info("Old jobConfig is: {}. Update to : {}.", jobConfigFromZk.orElse(null) == null ? "null" : JsonParseUtils.toJsonString(jobConfigFromZk.orElse(null)), JsonParseUtils.toJsonString(jobConfig));
            } catch (BaizeResourceException e) {
                throw new BaizeJobException("Job config persist error!", e);
            }
        }
    }

    private boolean isNeedUpdated(SimpleJobConfiguration jobConfigFromZk, SimpleJobConfiguration jobConfig) {
        // With nothing stored, jobConfigFromZk is null, so any non-null config counts as changed;
        // a null jobConfig never triggers an update through this check.
        return jobConfig != null && !jobConfig.equals(jobConfigFromZk);
    }

    private Optional<SimpleJobConfiguration> checkConflictJob(SimpleJobConfiguration jobConfig) throws BaizeJobException {
        Optional<SimpleJobConfiguration> jobConfigFromZk;
        try {
            jobConfigFromZk = find();
        } catch (BaizeResourceException e) {
            throw new BaizeJobException("Job config find from ZK error!", e);
        }
        if (jobConfigFromZk.isPresent() && !jobConfigFromZk.get().getJobClass().equals(jobConfig.getJobClass())) {
            throw new BaizeJobException("Job conflict with register!");
        }
        return jobConfigFromZk;
    }

    private Optional<SimpleJobConfiguration> find() throws BaizeResourceException {
        // An absent catalog yields an empty Optional, which checkConflictJob accepts and persist
        // treats as nothing stored.
        if (!catalogOperate.existCatalog(ConfigurationModule.ROOT)) {
            return Optional.empty();
        }
        // A stored value that parses to null is removed, so the next persist finds no catalog and
        // writes afresh.
        final SimpleJobConfiguration result = JsonParseUtils.parseObject(catalogOperate.getCatalogData(ConfigurationModule.ROOT), SimpleJobConfiguration.class);
        if (null == result) {
            catalogOperate.removeCatalog(ConfigurationModule.ROOT);
        }
        return Optional.ofNullable(result);
    }
}
