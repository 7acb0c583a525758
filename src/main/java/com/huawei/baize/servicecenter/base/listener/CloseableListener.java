package com.huawei.baize.servicecenter.base.listener;

import java.io.Closeable;

/**
 * 可以关闭的监听器
 */
public interface CloseableListener extends Closeable {
}
