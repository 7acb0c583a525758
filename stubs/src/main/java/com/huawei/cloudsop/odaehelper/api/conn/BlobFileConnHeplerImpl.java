// Stand-in for the runtime's BlobFileConnHeplerImpl (spelled so by BlobFileConnHelper): container-aware blob connections on folders under <data folder>/blob; a blob is made on first use.
package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.cloudsop.odaehelper.api.conn.blob.IBlobConn;
import com.huawei.cloudsop.odaehelper.api.conn.blob.LocalBlobConn;
import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

public class BlobFileConnHeplerImpl implements BlobFileConnHelper.IBlobFileConnHelper {
    public BlobFileConnHeplerImpl() {
    }

    @Override
    public IBlobConn createBlobConn(String blobName) throws ServerException {
        return new LocalBlobConn(LocalDatasets.folder("blob", blobName));
    }

    /**
     * The plug-in configuration selects a remote store's plug-in; the local folder needs none.
     */
    @Override
    public IBlobConn createBlobConn(String blobName, String blobPluginConf) throws ServerException {
        return createBlobConn(blobName);
    }

    /**
     * The store is a local folder: there is no service to wait for.
     */
    @Override
    public void init(long timeOut) {
    }
}
