// Stand-in for the runtime's DatasetConnHelperTimeOutImpl: the same local stream and file datasets as DatasetConnHelperImpl; there is no remote service for init to wait on.
package com.huawei.cloudsop.odaehelper.api.conn;

public class DatasetConnHelperTimeOutImpl extends DatasetConnHelperImpl {
    public DatasetConnHelperTimeOutImpl() {
    }
}
