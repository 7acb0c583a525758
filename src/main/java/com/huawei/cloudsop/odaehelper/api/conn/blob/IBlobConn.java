package com.huawei.cloudsop.odaehelper.api.conn.blob;

import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Blob的连接入口, 主要支持文本对象的存储以及原生格式的对象表格存储
 */
public interface IBlobConn {

    /**
     * 用于单独上传文件，发送InputStream的内容到服务端
     * @param fileBlobEvent
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public int sendEvent(FileBlobEvent fileBlobEvent) throws IOException, ServerException;

    /**
     * 用于单独上传文件
     * @param fileBlobEvent
     * @param fileName
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public int sendEvent(FileBlobEvent fileBlobEvent, String fileName) throws IOException, ServerException;

    /**
     * 用于单独上传文件
     * @param fileBlobEvent
     * @param containerPath
     * @param fileName
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public int sendEvent(FileBlobEvent fileBlobEvent, String containerPath, String fileName) throws IOException, ServerException;

    /**
     * 用于单独上传文件
     * @param fileBlobEvent
     * @param containerPath
     * @param fileName
     * @param paramsMap
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public int sendEvent(FileBlobEvent fileBlobEvent, String containerPath, String fileName, Map<String, String> paramsMap) throws IOException, ServerException;

    /**
     * 批量读取文件
     * 若想要单独读取一个文件，只需要输入文件地址
     * 若想要获取一个容器下的所有文件，则需要src为容器名，recursive为true
     * @param src
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public List<FileBlobEvent> readEvents(String src) throws IOException, ServerException;

    /**
     * Per the note above, pass a single file path to read one file, or pass a container name with
     * recursive set to true to get every file under that container.
     */
    public List<FileBlobEvent> readEvents(String src, boolean recursive) throws IOException, ServerException;

    /**
     * Same as the two-argument read, plus a map of string parameters. Which keys are used is left
     * to the implementation; this interface does not fix them.
     */
    public List<FileBlobEvent> readEvents(String src, boolean recursive, Map<String, String> paramMap) throws IOException, ServerException;

    /**
     * 删除文件
     * @param src
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public boolean deleteEvents(String src) throws IOException, ServerException;

    /**
     * list Blobs, 如果不输入path，则返回容器列表，如果输入了具体容器名，则返回该容器的文件
     * @param path
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public List<FileBlobMetadata> listBlobs(String path) throws IOException, ServerException;

    /**
     * list Blobs, 如果不输入path，则返回容器列表，如果输入了具体容器名，则返回该容器的文件
     * @param path
     * @param recursive
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public List<FileBlobMetadata> listBlobs(String path, boolean recursive) throws IOException, ServerException;

    /**
     * list Blobs, 如果不输入path，则返回容器列表，如果输入了具体容器名，则返回该容器的文件
     * @param path
     * @param recursive
     * @param paramMap
     * @return
     * @throws IOException
     * @throws ServerException
     */
    public List<FileBlobMetadata> listBlobs(String path, boolean recursive, Map<String, String> paramMap) throws IOException, ServerException;
}
