/*
 * Reads UTF-8 text files and classpath resources into single strings, and collects files by name
 * suffix under a directory tree. The two readers share the same stream chain and loop and close
 * every stream through try-with-resources; when reading fails they log and return null.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.io.LineIterator;

public final class FileUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(FileUtil.class);

    /**
     * Default initial capacity of the content buffer, not a limit on line or file length.
     */
    private static final int MAX_LINE_LENTH = 1024;

    private FileUtil() {}
    /**
     * 读取文件内容
     *
     * @param fileName 文件名
     * @return ret
     */
    public static String readFileToString(String fileName) {
        return readFileToString(fileName, MAX_LINE_LENTH);
    }

    /**
     * 读取文件内容
     *
     * @param fileName 文件名
     * @param maxLineLenth 内容缓冲区的初始容量
     * @return ret
     */
    public static String readFileToString(String fileName, int maxLineLenth) {
        // LineIterator drops line terminators, so lines are joined with no separator: a file
        // holding "a\nb" reads as "ab". maxLineLenth only presizes the buffer, so longer content
        // still grows it.
        StringBuffer content = new StringBuffer(maxLineLenth);
        try (
            InputStream fileStream = Files.newInputStream(Paths.get(fileName));
            InputStreamReader inputFileReader = new InputStreamReader(fileStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputFileReader);
            LineIterator lineIterator = new LineIterator(reader);
        ) {
            while (lineIterator.hasNext()) {
                content.append(lineIterator.next());
            }
            return content.toString();
        } catch (IOException e) {
            LOGGER.error("read file by lines failed.");
        }
        // Reached only after an IOException, such as a missing file, which is logged without the
        // path.
        return null;
    }

    /**
     * 从资源文件里面读取
     *
     * @param cl 类加载器
     * @param fileName 文件名
     * @return ret
     */
    public static String readResourceFileToString(ClassLoader cl, String fileName) {
        StringBuffer content = new StringBuffer();
        // A missing resource gives null before any reader is opened; moving the stream into the
        // try header makes sure it is closed on every path.
        InputStream resourceStream = cl.getResourceAsStream(fileName);
        if (resourceStream == null) {
            LOGGER.error("resource file not found.");
            return null;
        }
        try (
            InputStream fileStream = resourceStream;
            InputStreamReader inputFileReader = new InputStreamReader(fileStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputFileReader);
            LineIterator lineIterator = new LineIterator(reader);
        ) {
            while (lineIterator.hasNext()) {
                content.append(lineIterator.next());
            }
            return content.toString();
        } catch (IOException e) {
            LOGGER.error("read file by lines failed.");
        }
        return null;
    }

    /**
     * 遍历文件夹
     *
     * @param path 文件路径
     * @param resultFiles 结果
     * @param end 文件后缀
     */
    public static void traverseFolder(String path, List<String> resultFiles, String end) {
        // Recurses into each subdirectory and appends matching canonical paths to the caller's
        // list. Existing entries are kept, and order follows listFiles, which is unspecified.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        // listFiles gives null when path is a plain file or cannot be read, so both cases return
        // silently.
        if (files == null) {
            return;
        }
        for (File child : files) {
            try {
                // A child whose canonical path cannot be resolved is logged and skipped, and the
                // rest of the directory is still visited.
                String absolutePath = child.getCanonicalPath();
                if (child.isDirectory()) {
                    traverseFolder(absolutePath, resultFiles, end);
                } else if (absolutePath.endsWith(end)) {
                    resultFiles.add(absolutePath);
                }
            } catch (IOException e) {
                LOGGER.error("getCanonicalPath failed.");
            }
        }
    }
}
