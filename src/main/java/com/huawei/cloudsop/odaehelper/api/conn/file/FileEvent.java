/*
 * Describes one file event, either to write (a path or an input stream plus partition policy and
 * size) or to read (a source path plus output directory and file name); each constructor fills
 * only its own fields and leaves the rest null or zero.
 */
package com.huawei.cloudsop.odaehelper.api.conn.file;

import java.io.InputStream;

/**
 * 文件通用事件
 */
public class FileEvent {
    /**
     * Write constructors that omit the policy or size fall back to these two defaults; read
     * constructors leave partPolicyName null instead.
     */
    private static final String PART_POLICY_DEFAULT = "";
    private static final long FILE_SIZE_DEFAULT = 0L;

    private InputStream is;
    private String filePath;
    private String fileName;
    private long fileSize;
    private String partPolicyName;

    /** 仅当读取文件时才有此属性,用于存储生成的文件输出的路径,写文件时此属性无效 */
    private String destFileDir;
    private String destFileName;

    /**
     * 用于写入文件
     * @param filePath 文件全路径
     * @param partPolicyName 文件分区策略,默认分区策略为空
     * @param fileSize filePath文件大小,默认为0
     */
    public FileEvent(String filePath) {
        // Example: new FileEvent("a/f.csv") chains to this("a/f.csv", "") and then to
        // this("a/f.csv", "", 0L).
        this(filePath, PART_POLICY_DEFAULT);
    }

    public FileEvent(String filePath, String partPolicyName) {
        this(filePath, partPolicyName, FILE_SIZE_DEFAULT);
    }

    public FileEvent(String filePath, String partPolicyName, long fileSize) {
        this.filePath = filePath;
        this.partPolicyName = partPolicyName;
        this.fileSize = fileSize;
    }

    /**
     * 用于读取文件
     * @param filePath 文件对象存储路径
     * @param destFileDir 读取到的事件保存的输出目录
     * @param destFileName 读取到的事件保存的输出文件名
     */
    public FileEvent(String filePath, String destFileDir, String destFileName) {
        // Three String arguments select this read form, not the write form that takes a policy and
        // a long size, so is, fileName and partPolicyName stay null.
        this(filePath, destFileDir, destFileName, FILE_SIZE_DEFAULT);
    }

    public FileEvent(String filePath, String destFileDir, String destFileName, long fileSize) {
        this.filePath = filePath;
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
        this.fileSize = fileSize;
    }

    /**
     * 用于写入文件
     * @param is 用于创建文件的输入流
     * @param fileName 文件名
     * @param partPolicyName 文件分区策略,默认分区策略为空
     * @param fileSize is对应的文件大小
     */
    public FileEvent(InputStream is, String fileName) {
        this(is, fileName, PART_POLICY_DEFAULT);
    }

    public FileEvent(InputStream is, String fileName, String partPolicyName) {
        this(is, fileName, partPolicyName, FILE_SIZE_DEFAULT);
    }

    /**
     * Stream-based writes leave filePath null; only the protected constructor sets both a stream
     * and a path.
     */
    public FileEvent(InputStream is, String fileName, String partPolicyName, long fileSize) {
        this.is = is;
        this.fileName = fileName;
        this.partPolicyName = partPolicyName;
        this.fileSize = fileSize;
    }

    protected FileEvent(InputStream is, String fileName, String partPolicyName, String filePath, long fileSize) {
        this.is = is;
        this.fileName = fileName;
        this.partPolicyName = partPolicyName;
        this.fileSize = fileSize;
        this.filePath = filePath;
    }

    public InputStream getIs() {
        return is;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getPartPolicyName() {
        return partPolicyName;
    }

    /**
     * The output target fields have protected getters, so only subclasses and classes in this
     * package can read them.
     */
    protected String getDestFileDir() {
        return destFileDir;
    }

    protected String getDestFileName() {
        return destFileName;
    }
}
