package com.huawei.cloudsop.odaehelper.api.conn.file;

import com.huawei.cloudsop.odaehelper.api.conn.ProxyObjectUtil;
import com.huawei.cloudsop.odaehelper.api.exception.DatasetNotFoundException;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * 文件数据转换类，读取文件时将指定格式转换为map，内容转成文件时，将map根据配置的字段写入文件
 */
public final class FileProcessUtil {
    /**
     * Filled on the first call of any of the four public methods, then shared by all of them.
     */
    private static IFileProcessUtil fileProcessUtilProxyGlobal;

    private FileProcessUtil() {
    }

    /**
     * 转换为成parquet文件
     *
     * @param data      输入数据
     * @param outputDir 输出目录
     * @param dataset 输入数据所属datasetName
     * @return 总写入条数
     * @throws ServerException 写入失败，服务端异常
     */
    public static int writeParquet(Iterator<Map<String, Object>> data, File outputDir, String dataset) throws ServerException,
            DatasetNotFoundException {
        // Each public method is a pass-through; its return value and exceptions come straight from
        // the cached implementation.
        IFileProcessUtil fileProcessUtil = getFileProcessUtilProxyGlobal();
        return fileProcessUtil.writeParquet(data, outputDir, dataset);
    }

    /**
     * 读取parquet文件
     *
     * @param dataDir 输入目录
     * @param dataset dataset
     * @return 转换后的map
     * @throws ServerException 读取失败，服务端异常
     */
    public static Iterator<Map<String, Object>> readParquet(File dataDir, String dataset) throws ServerException,
            DatasetNotFoundException {
        IFileProcessUtil fileProcessUtil = getFileProcessUtilProxyGlobal();
        return fileProcessUtil.readParquet(dataDir, dataset);
    }

    /**
     * 转换为成Orc文件
     *
     * @param data      输入数据
     * @param outputDir 输出目录
     * @param dataset dataset
     * @return 总写入条数
     * @throws ServerException 写入失败，服务端异常
     */
    public static int writeOrc(Iterator<Map<String, Object>> data, File outputDir, String dataset) throws ServerException {
        // Unlike the Parquet pair, the Orc methods declare only ServerException, matching
        // IFileProcessUtil.
        IFileProcessUtil fileProcessUtil = getFileProcessUtilProxyGlobal();
        return fileProcessUtil.writeOrc(data, outputDir, dataset);
    }

    /**
     * 读取Orc文件
     *
     * @param dataDir 输入目录
     * @param dataset dataset
     * @return 转换后的map
     * @throws ServerException 读取失败，服务端异常
     */
    public static Iterator<Map<String, Object>> readOrc(File dataDir, String dataset) throws ServerException {
        IFileProcessUtil fileProcessUtil = getFileProcessUtilProxyGlobal();
        return fileProcessUtil.readOrc(dataDir, dataset);
    }

    private static IFileProcessUtil getFileProcessUtilProxyGlobal() throws ServerException {
        // The helper lookup runs first and its result is dropped; only the implementation is
        // cached. If either lookup throws, or the cast fails, the field stays null and the next
        // call repeats both lookups.
        if (fileProcessUtilProxyGlobal == null) {
            // 初始化meta数据
            ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.helper.FileProcessInit");
            // 初始化文件数据处理代理类
            fileProcessUtilProxyGlobal = (IFileProcessUtil) ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.api.conn.file.FileProcessUtilImpl");
        }
        return fileProcessUtilProxyGlobal;
    }

    /**
     * The object loaded in getFileProcessUtilProxyGlobal must implement this package-private
     * interface, or the cast there throws ClassCastException and nothing is cached.
     */
    interface IFileProcessUtil {
        /**
         * 转换为成parquet文件
         *
         * @param data      输入数据
         * @param outputDir 输出目录
         * @param dataset dataset
         * @return 总写入条数
         * @throws ServerException 写入失败，服务端异常
         */
        int writeParquet(Iterator<Map<String, Object>> data, File outputDir, String dataset) throws ServerException,
                DatasetNotFoundException;

        /**
         * 读取parquet文件
         *
         * @param dataDir 输入目录
         * @param dataset dataset
         * @return 转换后的map
         * @throws ServerException 读取失败，服务端异常
         */
        Iterator<Map<String, Object>> readParquet(File dataDir, String dataset) throws ServerException,
                DatasetNotFoundException;

        /**
         * 转换为成Orc文件
         *
         * @param data      输入数据
         * @param outputDir 输出目录
         * @param dataset dataset
         * @return 总写入条数
         * @throws ServerException 写入失败，服务端异常
         */
        int writeOrc(Iterator<Map<String, Object>> data, File outputDir, String dataset) throws ServerException;

        /**
         * 读取Orc文件
         *
         * @param dataDir 输入目录
         * @param dataset dataset
         * @return 转换后的map
         * @throws ServerException 读取失败，服务端异常
         */
        Iterator<Map<String, Object>> readOrc(File dataDir, String dataset) throws ServerException;
    }
}
