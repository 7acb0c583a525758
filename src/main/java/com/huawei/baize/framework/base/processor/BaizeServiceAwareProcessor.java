/*
 * Gives the service container to services that implement BaizeServiceContextAware by calling their
 * setter before the service is obtained.
 */
package com.huawei.baize.framework.base.processor;

import com.huawei.baize.framework.base.BaizeService;
import com.huawei.baize.framework.base.BaizeServiceContainer;
import com.huawei.baize.framework.base.BaizeServiceContextAware;

/**
 * 自动容器注解处理器
 * <p>
 * 自动容器注解处理器，采用setter方式进行注入容器
 * </p>
 *
 */
public class BaizeServiceAwareProcessor implements BaizeServiceProcessor {

    @Override
    public void postProcessBeforeGetService(BaizeService service, BaizeServiceContainer context) {
        processBaizeServiceAware(service, context);
    }

    private void processBaizeServiceAware(BaizeService service, BaizeServiceContainer context) {
        // Services that do not implement the interface are left unchanged, so this check is all
        // the processor does for them.
        if (service instanceof BaizeServiceContextAware) {
            ((BaizeServiceContextAware) service).setBaizeServiceContext(context);
        }
    }
}
