package com.huawei.cloudsop.odaehelper.api.conn.carbon;

import com.huawei.cloudsop.odaehelper.api.conn.ProxyObjectUtil;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;
import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.schema.Schema;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * 数据发送的抽象包装
 */
public abstract class RecordEvent implements Serializable {
    /**
     * serial version id
     */
    private static final long serialVersionUID = -8842041564583733128L;

    /**
     * RecordEvent Creator
     */
    private static IRecordEventCreator recordEventCreatorGlobal;

    /**
     * get RecordEvent by schemaFields-array, objects-array
     * @param schemaFields
     * @param objects
     * @return
     */
    public static RecordEvent create(SchemaField[] schemaFields, Object[] objects) {
        // The field array is parsed into a Schema first, so every overload ends at the same shared
        // creator.
        return create(Schema.parser().parse(schemaFields), objects);
    }

    /**
     * get RecordEvent by schema, objects-array
     * @param schema
     * @param objects
     * @return
     */
    public static RecordEvent create(Schema schema, Object[] objects) {
        IRecordEventCreator recordEventCreator = getRecordEventCreator();
        return recordEventCreator.create(schema, objects);
    }

    /**
     * get RecordEvent by schemaFields-array, fieldName2ValueMaps
     * @param schemaFields
     * @param fieldName2ValueMaps
     * @return
     */
    public static RecordEvent create(SchemaField[] schemaFields, Map<String, Object> fieldName2ValueMaps) {
        return create(Schema.parser().parse(schemaFields), fieldName2ValueMaps);
    }

    /**
     * get RecordEvent by schema, fieldName2ValueMaps
     * @param schema
     * @param fieldName2ValueMaps
     * @return
     */
    public static RecordEvent create(Schema schema, Map<String, Object> fieldName2ValueMaps) {
        IRecordEventCreator recordEventCreator = getRecordEventCreator();
        return recordEventCreator.create(schema, fieldName2ValueMaps);
    }

    /**
     * get RecordEvent iterator by schemaFields, input stream, configKeyMap
     * @param schemaFields
     * @param recordLine
     * @param configKeyMap
     * @return
     */
    public static ClosableIterator<RecordEvent> create(SchemaField[] schemaFields, InputStream recordLine,
                                                       final Map<ICarbonDatasetConn.SupportConfigKey, Object> configKeyMap) {
        // The caller owns the returned iterator and should close it when done, because it is
        // Closeable.
        return create(Schema.parser().parse(schemaFields), recordLine, configKeyMap);
    }

    /**
     * get RecordEvent iterator by schema, input stream, configKeyMap
     * @param schema
     * @param recordLine
     * @param configKeyMap
     * @return
     */
    public static ClosableIterator<RecordEvent> create(Schema schema, InputStream recordLine,
                                                       final Map<ICarbonDatasetConn.SupportConfigKey, Object> configKeyMap) {
        IRecordEventCreator recordEventCreator = getRecordEventCreator();
        return recordEventCreator.create(schema, recordLine, configKeyMap);
    }

    /**
     * lazily create the RecordEvent creator through a proxy object
     */
    private static IRecordEventCreator getRecordEventCreator() {
        // The creator is built on first use and kept in the static field for all later calls.
        if (recordEventCreatorGlobal == null) {
            try {
                // The implementation is looked up by class name, so there is no compile-time link
                // to it. Renaming or moving that class breaks this only at runtime.
                String className = "com.huawei.cloudsop.odaehelper.api.conn.carbon.RecordEventCreator";
                recordEventCreatorGlobal = ProxyObjectUtil.getProxyObject(className);
            } catch (ServerException se) {
                // A proxy failure is turned into an unchecked exception, so every create overload
                // can throw it without declaring it. The field stays null, so the next call tries
                // again.
                throw new IllegalStateException("Can not create proxy object for RecordEventCreator", se);
            }
        }
        return recordEventCreatorGlobal;
    }

    /**
     * 专用于Csv文件的输出
     * @return
     */
    public abstract Object[] toCSV();

    /**
     * 将数据的内容转化成JSON对象
     * @return
     */
    public abstract Object toJSON();

    /**
     * 将数据内容转化成Key-Value类型的Map对象
     * @param schema
     * @return
     * @throws ServerException
     */
    public abstract Map<String, Object> toMap(Schema schema) throws ServerException;

    /**
     * 获取当前表的schema信息
     * @return
     */
    public abstract SchemaField[] getSchema();

    /**
     * 清除当前schema信息
     */
    public abstract void clearSchema();

    /**
     * 获取多层级格式的schema
     * @return
     */
    public abstract Schema getNestedSchema();

    /**
     * RecordEvent Creator Interface
     */
    interface IRecordEventCreator {

        RecordEvent create(Schema schema, Object[] objects);

        RecordEvent create(Schema schema, Map<String, Object> fieldName2ValueMaps);

        ClosableIterator<RecordEvent> create(Schema schema, InputStream recordLine,
                                    final Map<ICarbonDatasetConn.SupportConfigKey, Object> configKeyMap);
    }
}
