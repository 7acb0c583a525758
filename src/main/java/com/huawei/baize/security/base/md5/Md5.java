/*
 * Computes MD5 digests and returns them as hex strings, for a string (encoded as UTF-8), a byte
 * array, a single file, or a set of files in one directory. The file paths read in blocks of
 * BUFFER_SIZE bytes and feed each block into one digest. For the directory case, matching entries
 * are sorted and then hashed as if their contents were concatenated in that order, so pieces of a
 * split file give one combined digest.
 */
package com.huawei.baize.security.base.md5;

import com.huawei.baize.base.string.StringConvertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * MD5.
 */
public final class Md5 {
    private static final String ALG_MD5 = "MD5";
    /**
     * Size of the read buffer used when streaming file contents into the digest.
     */
    private static final int BUFFER_SIZE = 1024;

    private Md5() {}

    /**
     * String 类型的MD5.
     *
     * @param str String类型字符串
     * @return String MD5摘要
     * @throws NoSuchAlgorithmException 未找到MD5算法
     */
    public static String md5HexStr(String str) throws NoSuchAlgorithmException {
        // Fixing UTF-8 makes the digest independent of the platform default charset.
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        return md5HexStr(bytes);
    }

    /**
     * byte[]类型的MD5.
     *
     * @param bytes byte数组
     * @return String MD5摘要
     * @throws NoSuchAlgorithmException 未找到MD5算法
     */
    public static String md5HexStr(byte[] bytes) throws NoSuchAlgorithmException {
        // A new MessageDigest is obtained per call because instances carry state between update
        // and digest.
        MessageDigest md5Instance = MessageDigest.getInstance(ALG_MD5);
        md5Instance.update(bytes);
        byte[] digest = md5Instance.digest();
        return StringConvertUtils.byteArrToHexStr(digest);
    }

    /**
     * 文件的MD5.
     *
     * @param filePath 文件路径
     * @return String MD5摘要
     * @throws NoSuchAlgorithmException 未找到MD5算法
     * @throws IOException I/O异常
     */
    public static String md5HexStr(Path filePath) throws NoSuchAlgorithmException, IOException {
        MessageDigest md5Instance = MessageDigest.getInstance(ALG_MD5);
        byte[] bytes = new byte[BUFFER_SIZE];

        try (InputStream is = Files.newInputStream(filePath)) {
            // read returns -1 at end of stream; only the first len bytes of the buffer are valid,
            // so update uses that count rather than the full buffer.
            int len = is.read(bytes);
            while (len != -1) {
                md5Instance.update(bytes, 0, len);
                len = is.read(bytes);
            }
        }
        byte[] digest = md5Instance.digest();
        return StringConvertUtils.byteArrToHexStr(digest);
    }

    /**
     * 分片文件的MD5.
     *
     * @param dir 文件所在目录
     * @param filePrefix 文件名前缀，为空时不做限制
     * @return String MD5摘要，没有文件时返回空字符串
     * @throws IOException I/O异常
     * @throws NoSuchAlgorithmException 未找到MD5算法
     */
    public static String md5HexStr(Path dir, String filePrefix) throws IOException, NoSuchAlgorithmException {

        List<Path> targetPaths;

        // Files.list is not recursive and its stream holds an open directory handle, hence the
        // try-with-resources. Sorting uses Path natural order, which is lexicographic, so names
        // part1, part10, part2 are hashed in that order.
        try (Stream<Path> piecePaths = Files.list(dir)) {
            // 如果文件名前缀为空，则没有限制
            if (filePrefix == null || filePrefix.isEmpty()) {
                // 顺序计算
                targetPaths = piecePaths.sorted().collect(Collectors.toList());
            } else {
                // 获取分段文件
                targetPaths = piecePaths
                        .filter(path -> path.getFileName().toString().startsWith(filePrefix))
                        .sorted()
                        .collect(Collectors.toList());
            }
        }

        // 没有文件可供计算
        if (targetPaths.isEmpty()) {
            // An empty string, not the digest of empty input, signals that nothing matched.
            return "";
        }

        return calcMd5Pieces(targetPaths);
    }

    // 按列表顺序拼接所有文件内容计算MD5
    private static String calcMd5Pieces(List<Path> resourcePaths) throws IOException, NoSuchAlgorithmException {
        // One digest spans all files, so the result equals the MD5 of their contents joined in
        // list order.
        MessageDigest md5Instance = MessageDigest.getInstance(ALG_MD5);
        byte[] segment = new byte[BUFFER_SIZE];

        for (Path resourcePath : resourcePaths) {
            try (InputStream in = Files.newInputStream(resourcePath)) {
                int len = in.read(segment);
                while (len != -1) {
                    md5Instance.update(segment, 0, len);
                    len = in.read(segment);
                }
            }
        }

        byte[] digest = md5Instance.digest();
        return StringConvertUtils.byteArrToHexStr(digest);
    }
}
