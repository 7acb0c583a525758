package com.huawei.cloudsop.odaehelper.api.conn.file;

import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/***
 * 文件自定义driver
 *
 */
public interface ICustomConn {
    /**
     * 写入自定义事件
     * @param event 文件对应信息,包含文件输入流,文件自定义路径policy
     * @exception IOException
     */
    void write(CustomEvent event) throws IOException, ServerException;

    /**
     * 写入自定义事件
     * @param event 文件对应信息,包含文件输入流,文件自定义路径policy
     * @param autoCloseStream 会话完成是否自动关闭事件输入流
     * @exception IOException
     */
    void write(CustomEvent event, boolean autoCloseStream) throws IOException, ServerException;

    /**
     * 写入自定义事件
     * @param event 文件对应信息,包含文件输入流,文件自定义路径policy
     * @param autoCloseStream 会话完成是否自动关闭事件输入流
     * @param overwrite 是否覆盖自定义路径下的已存在文件
     * @exception IOException
     */
    void write(CustomEvent event, boolean autoCloseStream, boolean overwrite) throws IOException, ServerException;

    /**
     * 写入自定义事件
     * @param event 文件对应信息,包含文件输入流,文件自定义路径policy
     * @param autoCloseStream 会话完成是否自动关闭事件输入流
     * @param overwrite 是否覆盖自定义路径下的已存在文件
     * @param URIProperties URI自定义参数
     * @exception IOException
     */
    void write(CustomEvent event, boolean autoCloseStream, boolean overwrite, Map<String, String> URIProperties) throws IOException, ServerException;

    /**
     * 根据policy名称读取所有自定义事件
     * @param policyName 读取使用的策略名称
     * @param key 策略所需要的key-value键值对
     * @return 此文件对应自定义事件列表
     * @throws IOException IO错误
     */
    List<CustomEvent> readEvents(String policyName, Map<String, String> key) throws IOException, ServerException;

    /**
     * 根据policy名称与key信息获取此文件的ObjectPath
     * @param policyName 读取使用的策略名称
     * @param key 策略所需要的key-value键值对
     */
    String getCustomPath(String policyName, Map<String, String> key) throws IOException, ServerException;

    /**
     * 根据key信息获取此文件的ObjectPath
     * @param key 策略所需要的key-value键值对
     */
    String getCustomPath(Map<String, String> key) throws IOException, ServerException;

    /**
     * 删除指定自定义路径的文件
     * @param policyName 读取使用的策略名称
     * @param key 策略所需要的key-value键值对
     */
    void delCustomPath(String policyName, Map<String, String> key) throws IOException, ServerException;

    /**
     * 删除指定自定义路径的文件
     * @param key 策略所需要的key-value键值对
     */
    void delCustomPath(Map<String, String> key) throws IOException, ServerException;
}
