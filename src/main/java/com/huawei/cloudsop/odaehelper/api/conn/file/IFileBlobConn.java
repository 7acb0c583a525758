package com.huawei.cloudsop.odaehelper.api.conn.file;

import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 字节文件发送接收
 */
public interface IFileBlobConn {
    /**
     * 发送事件
     *
     * @param event      事件
     * @param closeInput 发送完成是否自动关闭事件的输入流
     * @return 实际写入字节数
     * @throws IOException                  IO错误
     * @throws ServerException 服务端错误
     */
    int sendEvent(FileEvent event) throws IOException, ServerException;
    /**
     * The javadoc above, including closeInput, describes this overload; sendEvent(FileEvent) takes
     * no closeInput argument, so how it treats the event's stream is left to the implementing
     * class.
     */
    int sendEvent(FileEvent event, boolean closeInput) throws IOException, ServerException;

    /**
     * 发送事件
     *
     * @param event      事件
     * @param closeInput 发送完成是否自动关闭事件的输入流
     * @param allowOverWrite 是否允许覆盖
     * @return 实际写入字节数
     * @throws IOException                  IO错误
     * @throws ServerException 数据上传失败
     */
    int sendEvent(FileEvent event, boolean closeInput, boolean allowOverWrite) throws IOException, ServerException;

    /**
     * 发送事件
     *
     * @param event      事件
     * @param closeInput 发送完成是否自动关闭事件的输入流
     * @param allowOverWrite 是否允许覆盖
     * @param URIProperties URI自定义参数
     * @return 实际写入字节数
     * @throws IOException                  IO错误
     * @throws ServerException 服务端错误
     */
    int sendEvent(FileEvent event, boolean closeInput, boolean allowOverWrite, Map<String, String> URIProperties) throws IOException, ServerException;

    /**
     * 读取所有事件
     *
     * @return 事件列表
     * @throws IOException IO错误
     */
    List<FileEvent> readEvents() throws IOException, ServerException;

    /**
     * 读取所有事件
     *
     * @param URIProperties URI自定义参数
     * @return 事件列表
     * @throws IOException IO错误
     */
    List<FileEvent> readEvents(Map<String, String> URIProperties) throws IOException, ServerException;

    /**
     * 读取事件
     *
     * @param partitionPath 分区路径
     * @return 事件列表
     * @throws IOException IO错误
     */
    List<FileEvent> readEvents(String partitionPath) throws IOException, ServerException;

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     * @return 删除成功返回true，失败返回false
     * @throws IOException  IO错误
     * @throws ServerException 服务端错误
     */
    boolean deleteEvens(String filePath) throws IOException, ServerException;

    /**
     * 查询指定路径下文件
     *
     * @param prefix 文件路径前缀
     * @return 文件路径
     * @throws IOException IO错误
     * @throws ServerException 服务端错误
     */
    List<String> listEvents(String prefix) throws IOException, ServerException;


    /**
     * 关闭连接
     */
    void close();
}
