package com.huawei.cloudsop.odaehelper.api.conn.file;

import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 发送文件事件的到Data Set
 */
public interface IFileDatasetConn {

    /**
     * 写入文件事件
     *
     * @param event    文件事件
     * @return 数据块实际写入成功的条数
     * @throws IOException                  IO错误
     * @throws DatasetNotFoundException dataset不存在
     * @throws ServerException              服务端错误
     */
    int sendEvent(FileEvent event) throws IOException, DatasetNotFoundException, ServerException;

    /**
     * 写入文件事件
     *
     * @param event          文件事件
     * @param closeInput     写入文件是否自动关闭流
     * @return 数据块实际写入成功的条数
     * @throws IOException                  IO错误
     * @throws DatasetNotFoundException dataset不存在
     * @throws ServerException              服务端错误
     */
    int sendEvent(FileEvent event, boolean closeInput) throws IOException, DatasetNotFoundException,
            ServerException;

    /**
     * 写入文件事件
     *
     * @param event          文件事件
     * @param closeInput     写入文件是否自动关闭流
     * @param allowOverWrite 对象存储路径是否允许覆盖已存在对象
     * @return 数据块实际写入成功的条数
     * @throws IOException                  IO错误
     * @throws DatasetNotFoundException dataset不存在
     * @throws ServerException              服务端错误
     */
    int sendEvent(FileEvent event, boolean closeInput, boolean allowOverWrite) throws IOException, DatasetNotFoundException,
            ServerException;

    /**
     * 写入文件事件
     *
     * @param event          文件事件
     * @param closeInput     写入文件是否自动关闭流
     * @param allowOverWrite 对象存储路径是否允许覆盖已存在对象
     * @param URIProperties URI自定义参数
     * @return 数据块实际写入成功的条数
     * @throws IOException                  IO错误
     * @throws DatasetNotFoundException dataset不存在
     * @throws ServerException              服务端错误
     */
    int sendEvent(FileEvent event, boolean closeInput, boolean allowOverWrite, Map<String, String> URIProperties) throws IOException, DatasetNotFoundException,
            ServerException;

    /**
     * 写入文件事件
     *
     * @param event         文件事件
     * @param dataStartTime 数据开始时间
     * @param dataEndTime   数据结束时间
     * @return 数据时间块实际写入成功的条数
     * @throws IOException                  IO错误
     * @throws DatasetNotFoundException dataset不存在
     * @throws ServerException 数据上传失败
     */
    int sendEvent(FileEvent event, long dataStartTime, long dataEndTime) throws IOException, DatasetNotFoundException,
            ServerException;


    /**
     * 写入文件事件
     *
     * @param event         文件事件
     * @param dataStartTime 数据开始时间
     * @param dataEndTime   数据结束时间
     * @param closeInput    对象存储完成后是否自动关闭流
     * @return 数据时间块实际写入成功的条数
     * @throws IOException                  IO错误
     * @throws DatasetNotFoundException dataset不存在
     * @throws ServerException              服务端错误
     */
    int sendEvent(FileEvent event, long dataStartTime, long dataEndTime, boolean closeInput)
            throws IOException, DatasetNotFoundException, ServerException;

    /**
     * 写入文件事件
     *
     * @param event          文件事件
     * @param dataStartTime  数据开始时间
     * @param dataEndTime    数据结束时间
     * @param closeInput     对象存储完成后是否自动关闭流
     * @param allowOverWrite 对象存储是否允许覆盖已存在对象
     * @return 数据时间块实际写入成功的条数
     * @throws IOException                  IO错误
     * @throws DatasetNotFoundException dataset不存在
     * @throws ServerException              服务端错误
     */
    int sendEvent(FileEvent event, long dataStartTime, long dataEndTime, boolean closeInput, boolean allowOverWrite)
            throws IOException, DatasetNotFoundException, ServerException;

    /**
     * 写入文件事件
     *
     * @param event          文件事件
     * @param dataStartTime  数据开始时间
     * @param dataEndTime    数据结束时间
     * @param closeInput     对象存储完成后是否自动关闭流
     * @param allowOverWrite 对象存储是否允许覆盖已存在对象
     * @param URIProperties URI自定义参数
     * @return 数据时间块实际写入成功的条数
     * @throws IOException                  IO错误
     * @throws DatasetNotFoundException dataset不存在
     * @throws ServerException              服务端错误
     */
    int sendEvent(FileEvent event, long dataStartTime, long dataEndTime, boolean closeInput, boolean allowOverWrite,
                  Map<String, String> URIProperties)
            throws IOException, DatasetNotFoundException, ServerException;

    /**
     * 读取指定分区所有文件事件
     *
     * @param destFilePath 指定目标文件名/分区文件夹名
     * @return 读取到的所有文件事件列表
     * @throws IOException             IO异常
     * @throws DatasetNotFoundException dataSet不存在
     * @throws ServerException         服务端错误
     */
    List<FileEvent> readEvents(String destFilePath) throws IOException, DatasetNotFoundException, ServerException;

    /**
     * 读取所有文件事件
     *
     * @return 读取到的所有文件事件列表
     * @throws IOException             IO异常
     * @throws DatasetNotFoundException dataSet不存在
     * @throws ServerException         服务端错误
     */
    List<FileEvent> readEvents() throws IOException, DatasetNotFoundException, ServerException;

    /**
     * 读取指定时间范围内文件事件
     *
     * @param dataStartTime 指定的文件时间范围
     * @param dataEndTime   指定的文件时间范围
     * @return 读取到的所有文件事件列表
     * @throws IOException             IO异常
     * @throws DatasetNotFoundException dataSet不存在
     * @throws ServerException         服务端错误
     */
    List<FileEvent> readEvents(long dataStartTime, long dataEndTime) throws IOException, DatasetNotFoundException,
            ServerException;

    /**
     * 读取所有文件事件
     *
     * @param URIProperties URI自定义参数
     * @return 读取到的所有文件事件列表
     * @throws IOException             IO异常
     * @throws DatasetNotFoundException dataSet不存在
     * @throws ServerException         服务端错误
     */
    List<FileEvent> readEvents(Map<String, String> URIProperties) throws IOException, DatasetNotFoundException,
            ServerException;

    /**
     * 读取指定前缀和时间范围内的所有文件事件
     *
     * @param fileNamePrefix 指定前缀
     * @return 读取到的所有文件事件列表
     * @throws IOException             IO异常
     * @throws DatasetNotFoundException dataSet不存在
     * @throws ServerException         服务端错误
     */
    List<FileEvent> readEvents(String fileNamePrefix, long dataStartTime, long dataEndTime) throws IOException,
            DatasetNotFoundException, ServerException;

    /**
     * 读取指定前缀和条件范围内的所有文件事件
     *
     * @param fileNamePrefix 指定前缀
     * @return 读取到的所有文件事件列表
     * @throws IOException 由于IO异常
     */
    List<FileEvent> readEvents(String fileNamePrefix, Map<String, String> URIProperties) throws IOException,
            DatasetNotFoundException, ServerException;

    /**
     * 写入分区成功的标志文件，默认实现直接抛出异常
     *
     * @param fileEvent 需要在数据文件分区夹下写入成功标志文件
     * @return 写入结果
     * @throws IOException IO异常
     */
    default int writeSuccessFile(FileEvent fileEvent, Map<String, String> URIProperties) throws IOException, ServerException {
        // The default writes nothing and never returns normally. On an implementation without an
        // override, every call fails with ServerException, never with IOException, so callers must
        // handle ServerException even when no IO takes place.
        throw new ServerException("Please use Method after implementation!");
    }


    /**
     * 写入分区成功的标志文件，默认实现直接抛出异常
     *
     * @param fileEvent         需要在数据文件分区夹下写入成功标志文件
     * @param dataStartTime     数据开始时间
     * @param dataEndTime       数据结束时间
     * @return 写入结果
     * @throws IOException IO异常
     */
    default int writeSuccessFile(FileEvent fileEvent,long dataStartTime, long dataEndTime, Map<String, String> URIProperties) throws IOException, ServerException {
        // A separate default: overriding the URIProperties-only overload leaves this one
        // unchanged, and it still throws ServerException until it is overridden itself. The time
        // range is never read here.
        throw new ServerException("Please use Method after implementation!");
    }

    /**
     * 关闭文件Dataset连接
     */
    void close();
}
