// Stand-in for the runtime's DatasetConnHelperImpl: stream datasets in memory, file datasets in the local data folder, both looked up in DatasetHelper.
package com.huawei.cloudsop.odaehelper.api.conn;

import com.huawei.cloudsop.odaehelper.api.conn.file.IFileDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.file.LocalFileDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.helper.LocalDatasets;
import com.huawei.cloudsop.odaehelper.api.conn.stream.IStreamDatasetConn;
import com.huawei.cloudsop.odaehelper.api.conn.stream.MemoryStreamDatasetConn;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.util.Map;

public class DatasetConnHelperImpl implements DatasetConnHelper.IDatasetConnHelper {
    public DatasetConnHelperImpl() {
    }

    @Override
    public IStreamDatasetConn createStreamConn(String datasetName, Map<String, Object> datasetProps)
            throws ServerException, DatasetNotFoundException {
        return createStreamConn(datasetName, null, datasetProps);
    }

    @Override
    public IStreamDatasetConn createStreamConn(String datasetName, String partitionPolcyName,
            Map<String, Object> datasetProps) throws ServerException, DatasetNotFoundException {
        LocalDatasets.configs(datasetName, "stream", partitionPolcyName);
        return new MemoryStreamDatasetConn<>(datasetName, datasetProps);
    }

    @Override
    public IFileDatasetConn createFileConn(String datasetName, Map<String, Object> datasetProps)
            throws ServerException, DatasetNotFoundException {
        return new LocalFileDatasetConn(datasetName,
                LocalDatasets.configs(datasetName, "file", null).path("partitionPolicy").asText(""),
                LocalDatasets.folder("file", datasetName));
    }
}
