package com.huawei.baize.resource.excel.rw;

import com.huawei.baize.resource.excel.enums.FileCharset;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 文件读写器工厂
 *
 **/
public final class FileReaderWriterFactory {
    private FileReaderWriterFactory() {}

    /**
     * 以给定字符集读取文件
     *
     * @param file    文件
     * @param charset 字符集
     * @return {@link Reader}
     * @throws IOException IO异常
     */
    public static Reader makeReader(Path file, FileCharset charset) throws IOException {
        return Files.newBufferedReader(file, charset.getCharset());
    }

    /**
     * 以给定字符集写文件; an existing file is overwritten
     *
     * @param file    文件
     * @param charset 字符集
     * @return {@link Writer}
     * @throws IOException IO异常
     */
    public static Writer makeWriter(Path file, FileCharset charset) throws IOException {
        return Files.newBufferedWriter(file, charset.getCharset());
    }
}
