package com.huawei.baize.servicecenter.base.listener;

/**
 * 配置中心节点数据更新的监听器
 */
public interface DataChangedEventListener {
    /**
     * <p>发送数据变更的事件</p>
     *
     * @param event  事件
     */
    void dataChanged(DataChangedEvent event);
}
