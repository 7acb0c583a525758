// Stand-in for the runtime's CarbonConnHelperImpl: in-memory table connections for datasets of type "carbon" in DatasetHelper (schema, primaryKey, partitionPolicy).
package com.huawei.cloudsop.odaehelper.api.conn;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.cloudsop.odaehelper.api.conn.carbon.ICarbonDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.carbon.MemoryCarbonDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarbonConnHelperImpl implements CarbonConnHelper.ICarbonConnHelper {
    public CarbonConnHelperImpl() {
    }

    /**
     * The plug-in props select a remote table store's plug-ins; the tables here need none.
     */
    @Override
    public ICarbonDatasetConn createCarbonConn(String datasetName, Map<String, Object> carbonPluginProps)
            throws ServerException, DatasetNotFoundException {
        JsonNode configs = LocalDatasets.configs(datasetName, "carbon", null);
        Schema schema = LocalDatasets.schema(configs);
        if (schema == null) {
            throw new ServerException("Dataset " + datasetName + " has no schema");
        }
        List<String> primaryKey = new ArrayList<>();
        configs.path("primaryKey").forEach(column -> primaryKey.add(column.asText()));
        return new MemoryCarbonDatasetConn(datasetName, configs.path("partitionPolicy").asText(""), schema, primaryKey);
    }

    /**
     * The tables are in this JVM: there is no service to wait for.
     */
    @Override
    public void init(long timeOut) {
    }
}
