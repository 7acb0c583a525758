/*
 * Describes an AES cipher setting: a transformation string in the form algorithm/mode/padding and,
 * for CBC modes only, an initialization vector given either as a string or as bytes. The
 * constructors are package-private, so callers outside the package go through the static
 * factories. AesCipher splits the transformation on "/" and, when the mode part is CBC, builds its
 * IV from getIvKey if non-null, otherwise from getIvBytes.
 */
package com.huawei.baize.security.base.aes;

import java.util.Arrays;

/**
 * <p>密钥加解密标识.</p>
 * <p>组成结构:加解密算法/加解密模式/填充方式</p>
 */
public class AesMode {
    /**
     * The middle part of this string selects whether AesCipher builds an IV, so each factory must
     * keep the three-part format.
     */
    private final String transformation;
    /**
     * At most one of ivKey and ivBytes is set by any constructor; the ECB constructor sets
     * neither.
     */
    private String ivKey;
    private byte[] ivBytes;

    AesMode(String transformation, String ivKey) {
        this.transformation = transformation;
        this.ivKey = ivKey;
    }

    AesMode(String transformation, byte[] ivBytes) {
        this.transformation = transformation;
        // The input array is copied, so later changes by the caller do not alter the stored IV.
        this.ivBytes = Arrays.copyOf(ivBytes, ivBytes.length);
    }

    /**
     * 加解密时采用PKCS5填充方式，加解密模式为CBC，且采用Iv向量，Iv是字符串
     *
     * @param ivKey 初始向量key
     * @return AesModel
     */
    public static AesMode cbcPKCS5Padding(String ivKey) {
        return new AesMode("AES/CBC/PKCS5Padding", ivKey);
    }

    /**
     * 加解密时采用PKCS5填充方式，加解密模式为CBC，且采用Iv向量，Iv是字节
     *
     * @param ivBytes 初始向量key
     * @return AesModel
     */
    public static AesMode cbcPKCS5Padding(byte[] ivBytes) {
        return new AesMode("AES/CBC/PKCS5Padding", ivBytes);
    }

    /**
     * 加解密时不填充，数据长度须为128位的整数倍，加解密模式为CBC，且采用Iv向量，Iv是字符串
     *
     * @param ivKey 初始向量key
     * @return AesModel
     */
    public static AesMode cbcNoPadding(String ivKey) {
        return new AesMode("AES/CBC/NoPadding", ivKey);
    }

    /**
     * 加解密时不填充，数据长度须为128位的整数倍，加解密模式为CBC，且采用Iv向量，Iv是字节
     *
     * @param ivBytes 初始向量key
     * @return AesModel
     */
    public static AesMode cbcNoPadding(byte[] ivBytes) {
        return new AesMode("AES/CBC/NoPadding", ivBytes);
    }

    /**
     * 加解密时采用PKCS5填充方式，加解密模式为ECB
     *
     * @return AesModel
     */
    public static AesMode ecbPKCS5Padding() {
        return new AesMode("AES/ECB/PKCS5Padding");
    }

    /**
     * 加解密时不填充，数据长度须为128位的整数倍，加解密模式为ECB
     *
     * @return AesModel
     */
    public static AesMode ecbNoPadding() {
        return new AesMode("AES/ECB/NoPadding");
    }

    byte[] getIvBytes() {
        // A copy is returned so the caller cannot modify the stored IV bytes.
        return Arrays.copyOf(ivBytes, ivBytes.length);
    }

    /**
     * AES密钥加解密标识.<br>
     * 组成结构:加解密算法+加解密模式+填充方式
     *
     * @param transformation 密钥加解密标识
     */
    AesMode(String transformation) {
        this.transformation = transformation;
    }

    public String getTransformation() {
        return transformation;
    }

    public String getIvKey() {
        return ivKey;
    }
}
