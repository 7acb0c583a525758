package com.huawei.baize.servicecenter.base.listener;

/**
 * leader状态监听器
 */
public interface LeaderStateListener {
    /**
     * <p>该方法为当发现自己不是leader时的回调方法</p>
     */
    void notLeader();

    /**
     * <p>该方法为当发现自己成为leader时的回调方法</p>
     */
    void leader();
}
