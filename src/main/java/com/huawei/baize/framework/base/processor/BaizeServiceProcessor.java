package com.huawei.baize.framework.base.processor;

import com.huawei.baize.framework.base.BaizeService;
import com.huawei.baize.framework.base.BaizeServiceContainer;

/**
 * 服务处理器
 * 服务处理器，进行服务的前置后置操作
 */
@FunctionalInterface
public interface BaizeServiceProcessor {

    /**
     * 获取服务之前的前处理操作
     *
     * @param service 服务
     * @param context 服务容器
     */
    void postProcessBeforeGetService(BaizeService service, BaizeServiceContainer context);

}
