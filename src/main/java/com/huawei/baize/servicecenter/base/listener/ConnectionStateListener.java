package com.huawei.baize.servicecenter.base.listener;

/**
 * 配置中心服务连接状态的监听器接口
 */
public interface ConnectionStateListener {
    /**
     * <p>连接状态监听器</p>
     *
     * @param event  连接状态事件
     */
    void stateChanged(ConnectionStateEvent event);
}
