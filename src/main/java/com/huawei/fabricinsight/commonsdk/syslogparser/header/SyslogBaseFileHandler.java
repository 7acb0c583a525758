/*
 * Reads a classpath resource as UTF-8 and returns its lines joined into one string with the line
 * breaks removed. Caps on line count and line length limit the read. Every failure ends in an
 * empty string instead of an exception, including a resource that does not exist. The config
 * loaders treat that empty string as the cue to read from the file system instead.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.header;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.io.LineIterator;

/**
 * syslog基础文件类
 */
public final class SyslogBaseFileHandler {
    private static final ICLog LOGGER = ICLogFactory.getLog(SyslogBaseFileHandler.class);
    private static final SyslogBaseFileHandler INSTANCE = new SyslogBaseFileHandler();

    /**
     * Longest accepted line in characters; one longer line discards the whole content.
     */
    private static final int MAX_LINE_LENGTH = 500;
    /**
     * Checked before each line is read; going past the cap returns "" instead of truncated
     * content.
     */
    private static final int MAX_LINES = 2048;
    private static final String EMPTY = "";

    public static SyslogBaseFileHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 读取配置文件中内容转成字符串
     *
     * @param fileName 文件名
     * @return 转换后字符串
     */
    public String getConfigContent2String(String fileName) {

        ClassLoader cl = getClass().getClassLoader();

        if (Objects.isNull(cl)) {
            LOGGER.error("parse config classLoader error");
            return EMPTY;
        }

        StringBuilder jsonStrBuilder = new StringBuilder();

        // A missing resource gives a null stream, so the InputStreamReader constructor throws
        // NullPointerException, which the general catch below turns into "".
        try (InputStream fileStream = cl.getResourceAsStream(fileName);
             InputStreamReader inReader = new InputStreamReader(fileStream, StandardCharsets.UTF_8);
             BufferedReader configReader = new BufferedReader(inReader)
        ) {
            LineIterator lineIterator = new LineIterator(configReader);
            int lineCount = 0;
            while (lineIterator.hasNext()) {
                if (lineCount++ > MAX_LINES) {
                    LOGGER.error("lines too many");
                    return EMPTY;
                }
                String line = lineIterator.nextLine();
                if (Objects.isNull(line)) {
                    continue;
                }
                // 单行长度检查
                if (line.length() > MAX_LINE_LENGTH) {
                    LOGGER.error("line too long");
                    return EMPTY;
                }
                // No separator is added between lines, so "a" followed by "b" becomes "ab".
                jsonStrBuilder.append(line);
            }

            return jsonStrBuilder.toString();
        } catch (Exception exception) {
            LOGGER.error("parse config io exception");
            return EMPTY;
        }
    }

}
