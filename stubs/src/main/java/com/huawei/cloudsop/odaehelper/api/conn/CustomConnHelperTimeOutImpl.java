// Stand-in for the runtime's CustomConnHelperTimeOutImpl: custom-path connections on folders under <data folder>/custom for datasets of type "custom" in DatasetHelper.
package com.huawei.cloudsop.odaehelper.api.conn;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.cloudsop.odaehelper.api.conn.file.ICustomConn;
import com.huawei.cloudsop.odaehelper.api.conn.file.LocalCustomConn;
import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

public class CustomConnHelperTimeOutImpl implements CustomConnHelper.ICustomConnHelper {
    public CustomConnHelperTimeOutImpl() {
    }

    @Override
    public ICustomConn createCustomConn(String datasetName) throws ServerException, DatasetNotFoundException {
        JsonNode configs = LocalDatasets.configs(datasetName, "custom", null);
        return new LocalCustomConn(datasetName, configs.path("paths"), LocalDatasets.folder("custom", datasetName));
    }
}
