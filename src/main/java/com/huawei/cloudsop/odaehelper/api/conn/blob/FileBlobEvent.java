/*
 * Bundles a blob item for upload or read: an optional content stream, a path and a file name. Each
 * constructor fills a different subset of these, and fields it skips stay null; the
 * single-argument constructor, for example, sets only the path. Getters return the stored values
 * directly, and there are no setters.
 */
package com.huawei.cloudsop.odaehelper.api.conn.blob;

import java.io.InputStream;

/**
 * 用于相关文件操作的数据类型封装
 */
public class FileBlobEvent {
  private InputStream dataInput;
  private String blobFilePath;
  private String blobFileName;

  public FileBlobEvent(String filePath){
    this.blobFilePath = filePath;
  }

  /**
   * The first argument is stored as the path and the second as the file name.
   */
  public FileBlobEvent(String containerPath, String blobFileName) {
    this.blobFilePath = containerPath;
    this.blobFileName = blobFileName;
  }

  public FileBlobEvent(InputStream dataInput, String blobFileName) {
    this.dataInput = dataInput;
    this.blobFileName = blobFileName;
  }

  public FileBlobEvent(InputStream dataInput, String containerPath, String blobFileName) {
    this.dataInput = dataInput;
    this.blobFileName = blobFileName;
    this.blobFilePath = containerPath;
  }

  /**
   * Takes the name and path from the metadata and leaves the stream null; a null argument fails
   * with NullPointerException.
   */
  public FileBlobEvent(FileBlobMetadata fileBlobMetadata) {
    this.blobFileName = fileBlobMetadata.getFileName();
    this.blobFilePath = fileBlobMetadata.getFilePath();
  }

  public InputStream getIs() {
    return dataInput;
  }

  public String getBlobFilePath() {
    return blobFilePath;
  }

  public String getBlobFileName() {
    return blobFileName;
  }
}
