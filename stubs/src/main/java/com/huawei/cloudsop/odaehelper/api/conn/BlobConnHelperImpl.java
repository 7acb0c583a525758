// Stand-in for the runtime's BlobConnHelperImpl: file blob connections on folders under <data folder>/blob; a blob is made on first use.
package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.cloudsop.odaehelper.api.conn.file.IFileBlobConn;
import com.huawei.cloudsop.odaehelper.api.conn.file.LocalFileBlobConn;
import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

public class BlobConnHelperImpl implements BlobConnHelper.IBlobConnHelper {
    public BlobConnHelperImpl() {
    }

    @Override
    public IFileBlobConn createFileConn(String blobName) throws ServerException {
        return new LocalFileBlobConn(LocalDatasets.folder("blob", blobName));
    }

    /**
     * The store is a local folder: there is no service to wait for.
     */
    @Override
    public void init(long timeOut) {
    }
}
