package com.huawei.baize.servicecenter.base.election;

import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.listener.CloseableListener;
import com.huawei.baize.servicecenter.base.listener.LeaderStateListener;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;

/**
 * 选主接口类
 */
public interface ElectionService extends Closeable {
    /**
     * <p>注册一个监听器来接收leader状态改变</p>
     *
     * @param listener 监听器
     * @return 监听器句柄，移除监听器时需要该句柄
     */
    CloseableListener registerLeaderStateListener(LeaderStateListener listener);

    /**
     * <p>注册一个监听器来接收leader状态改变</p>
     *
     * @param listener 监听器
     * @param executor 执行器服务
     * @return 监听器句柄，移除监听器时需要该句柄
     */
    CloseableListener registerLeaderStateListener(LeaderStateListener listener, ExecutorService executor);

    /**
     * <p>查询选主状态</p>
     *
     * @return 状态
     */
    boolean isLeadership();

    /**
     * <p>获取主节点地址</p>
     *
     * @return 主节点地址
     * @throws BaizeServiceCenterException  获取主节点地址失败
     */
    String getLeadership() throws BaizeServiceCenterException;

    /**
     * <p>启动选主服务</p>
     *
     * @throws BaizeServiceCenterException  启动选主服务失败
     */
    void start() throws BaizeServiceCenterException;
}
