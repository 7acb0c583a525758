package com.huawei.cloudsop.odaehelper.api.conn.carbon;

import com.huawei.cloudsop.odaehelper.api.conn.file.FileEvent;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Carbondata的连接入口, 维护一个和后台数据表格对应的连接
 */
public interface ICarbonDatasetConn {

    /**
     * 全量覆写的方式发送数据至server
     * @param schemaFields
     * @param csvData
     * @param configKeyMap
     * @return
     * @throws ServerException
     * @throws DatasetNotFoundException
     */
    int overwrite(SchemaField[] schemaFields, FileEvent csvData, Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException, DatasetNotFoundException;

    /**
     * 全量覆写的方式发送数据至server
     * @param schema
     * @param csvData
     * @param configKeyMap
     * @return
     * @throws ServerException
     * @throws DatasetNotFoundException
     */
    default int overwrite(Schema schema, FileEvent csvData, Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException, DatasetNotFoundException {
        // This default always throws. An implementation must override it to accept a Schema.
        // Otherwise callers get a ServerException at runtime, not a compile error.
        throw new ServerException("Could not call default method.");
    }

    /**
     * 增量更新的方式发送数据至server
     * @param recordEvent
     * @param configKeyMap
     * @return
     * @throws ServerException
     * @throws DatasetNotFoundException
     */
    public int upsert(final RecordEvent recordEvent, final Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException, DatasetNotFoundException;

    /**
     * 增量更新的方式发送数据至server
     * @param recordEvents
     * @param configKeyMap
     * @return
     * @throws ServerException
     * @throws DatasetNotFoundException
     */
    public int upsert(final Iterator<RecordEvent> recordEvents, final Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException, DatasetNotFoundException;

    /**
     * 增量删除的方式发送数据至server
     * @param recordEvent
     * @param configKeyMap
     * @return
     * @throws ServerException
     */
    public int delete(final RecordEvent recordEvent, final Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException, DatasetNotFoundException;

    /**
     * 增量删除的方式发送数据至server
     * @param recordEvents
     * @param configKeyMap
     * @return
     * @throws ServerException
     */
    public int delete(final Iterator<RecordEvent> recordEvents, final Map<SupportConfigKey, Object> configKeyMap)
            throws ServerException, DatasetNotFoundException;

    /**
     * 获取Carbondata的实际执行table name 内容格式如下：
     * "datasetName":"c605dfcd525846b0b24218cfb9aaf925",
     * "partitionPolicyName":"HOUR",
     * "numberIndex":438278,
     * "createTblTime":1539226800000,
     * "baseTime":0,
     * "tableName":"c605dfcd525846b0b24218cfb9aaf925_1539226801000",
     * "updateTime":1539226801000
     */
    public CarbonTblMetaData getCarbonTblMetaData() throws ServerException;

    /**
     * 清空缓存数据, 如果传递的是流数据,需要将缓存的数据刷入至server
     * @throws ServerException
     */
    public void flush() throws ServerException;

    /**
     * send data as stream based on call back
     * @param recordEvent
     * @param iSendCallback
     * @return
     * @throws ServerException
     */
    public Future<StreamRecordMetadata> send(final RecordEvent recordEvent, final ISendCallback iSendCallback)
            throws ServerException;

    /**
     * send data as stream
     * @param recordEvent
     * @return
     * @throws ServerException
     */
    public Future<StreamRecordMetadata> send(final RecordEvent recordEvent) throws ServerException;

    /**
     * 资源类的关闭动作
     * @throws ServerException
     */
    public void close() throws ServerException;

    /**
     * 配置属性Key，可能包含在上述接口中
     */
    public static enum SupportConfigKey {
        /** operate time */
        OPT_FILED_FIELD("op.time.field"),

        /** format */
        FORMAT("format"),

        /** whether overwrite uses dup */
        OVER_WRITE_USE_DUP("overwrite.use.dup"),

        /** if upsert record auto complete */
        UPSERT_AUTO_COMPLETE("upsert.auto.complete"),

        /** if trim each column */
        CSV_FORMAT_IS_TRIM("csv.column.istrim"),

        /** csv comment delimiter */
        CSV_FORMAT_COMMENT("csv.format.comment"),

        /** csv split delimiter */
        CSV_FORMAT_DELIMITER("csv.format.delimiter"),

        /** csv quote delimiter */
        CSV_FORMAT_QUOTE("csv.format.quote"),

        /** csv escape delimiter */
        CSV_FORMAT_QUOTE_ESCAPE("csv.format.quoteescape"),

        /** csv first line has schema */
        CSV_HEADER_EXIST("csv.header.exist"),

        /** csv single column max size */
        CSV_COLUMN_MAXSIZE("csv.column.maxsize"),

        /** csv max column number */
        CSV_COLUMN_MAXNUMBER("csv.column.maxnumber");

        /**
         * Holds the dotted property name, for example "csv.format.delimiter" for
         * CSV_FORMAT_DELIMITER. The config maps in this interface are keyed by the enum constant,
         * not by this string. Their values are plain Object, and no type per key is enforced here.
         */
        private String configKey;

        private SupportConfigKey(String configKey){
            this.configKey = configKey;
        }

        /**
         * Returns the string form of the key, for example FORMAT gives "format". Use it where a
         * key has to be written out as text.
         */
        public String getConfigKey() {
            return configKey;
        }
    }
}
