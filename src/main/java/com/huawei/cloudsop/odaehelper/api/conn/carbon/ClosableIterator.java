package com.huawei.cloudsop.odaehelper.api.conn.carbon;

import java.io.Closeable;
import java.util.Iterator;

/**
 * 可关闭的遍历器
 *
 */
public interface ClosableIterator<T> extends Iterator<T>, Closeable {
}
