/*
 * Immutable pair of a file's folder path and file name, set once in the constructor and only read
 * afterwards.
 */
package com.huawei.cloudsop.odaehelper.api.conn.blob;

/**
 * 文件元数据: 所在路径与文件名
 */
public class FileBlobMetadata {
  private final String filePath;
  private final String fileName;

  public FileBlobMetadata(String filePath, String fileName) {
    this.filePath = filePath;
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFilePath() {
    return filePath;
  }
}
