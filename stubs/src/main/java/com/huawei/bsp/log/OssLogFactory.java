// Stand-in for the platform's OssLogFactory: one OssLog per class name.
package com.huawei.bsp.log;

public final class OssLogFactory {
    private OssLogFactory() {
    }

    public static OssLog getLogger(Class<?> clazz) {
        return new OssLog(clazz.getName());
    }
}
