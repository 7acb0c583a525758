package com.huawei.baize.security.base.aes;

import com.huawei.baize.base.bytes.ByteConvertUtils;
import com.huawei.baize.base.common.Conditions;
import com.huawei.baize.base.string.StringConvertUtils;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * AES加解密
 */
public class AesCipher {
    private static final String ALG_AES = "AES";
    private static final String UTF_8 = "UTF-8";

    private IvParameterSpec iv;
    private final String transformation;

    /**
     * 构造AES加解密
     *
     * @param aesMode 加解密模式
     */
    public AesCipher(AesMode aesMode) {
        Conditions.requireArgument(aesMode != null);
        this.transformation = aesMode.getTransformation();
        String mode = this.transformation.split("/")[1];

        if (mode.equals("CBC")) {
            // 当加解密模式为CBC时，才有初始矢量
            iv = aesMode.getIvKey() != null
                    ? new IvParameterSpec(aesMode.getIvKey().getBytes(StandardCharsets.UTF_8))
                    : new IvParameterSpec(aesMode.getIvBytes());
        }
    }

    /**
     * 加密.
     *
     * @param plainData 明文数据
     * @param key 密钥
     * @return 密文
     * @throws GeneralSecurityException 安全异常
     */
    public byte[] encrypt(byte[] plainData, byte[] key) throws GeneralSecurityException {
        Conditions.requireArgument(ArrayUtils.isNotEmpty(plainData));
        Conditions.requireArgument(ArrayUtils.isNotEmpty(key));

        return doCipher(Cipher.ENCRYPT_MODE, plainData, key);
    }

    /**
     * 明文内容加密后，再通过16进制编码，返回字符串.
     *
     * @param plainData 需要加密的明文
     * @param key 密钥
     * @return 返回加密+hex编码后的字符串
     * @throws GeneralSecurityException 安全异常
     */
    public String encryptToHexStr(byte[] plainData, byte[] key) throws GeneralSecurityException {
        byte[] encrypt = encrypt(plainData, key);
        return StringConvertUtils.byteArrToHexStr(encrypt);
    }

    /**
     * 明文字符数组内容加密后，再通过16进制编码，返回字符串.
     *
     * @param plainData 需要加密的明文字符组
     * @param key 密钥
     * @return 返回加密+hex编码后的字符串
     * @throws GeneralSecurityException 安全异常
     */
    public String encryptToHexStr(char[] plainData, byte[] key) throws GeneralSecurityException {
        try {
            byte[] plainByte = ByteConvertUtils.charArrayToByteArray(plainData, UTF_8);
            return encryptToHexStr(plainByte, key);
        } catch (CharacterCodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * 明文字符数组内容加密后，再通过16进制编码，返回字符串.
     *
     * @param plainData 需要加密的明文字符组
     * @param key 密钥字符组
     * @return 返回加密+hex编码后的字符串
     * @throws GeneralSecurityException 安全异常
     */
    public String encryptToHexStr(char[] plainData, char[] key) throws GeneralSecurityException {
        try {
            byte[] plainByte = ByteConvertUtils.charArrayToByteArray(plainData, UTF_8);
            byte[] keyByte = ByteConvertUtils.charArrayToByteArray(key, UTF_8);
            byte[] encrypt = encrypt(plainByte, keyByte);
            return StringConvertUtils.byteArrToHexStr(encrypt);
        } catch (CharacterCodingException e) {
            throw new GeneralSecurityException(e);
        }
    }


    /**
     * 解密.
     *
     * @param cipherData 密文
     * @param key 密钥
     * @return 明文
     * @throws GeneralSecurityException 安全异常
     */
    public byte[] decrypt(byte[] cipherData, byte[] key) throws GeneralSecurityException {
        Conditions.requireArgument(ArrayUtils.isNotEmpty(cipherData));
        Conditions.requireArgument(ArrayUtils.isNotEmpty(key));

        return doCipher(Cipher.DECRYPT_MODE, cipherData, key);
    }

    /**
     * 先通过16进制解码，再解密，返回字节数组.
     *
     * @param hexCipherData 先进行hex解码，再执行解密
     * @param key 密钥
     * @return 返回hex解码+解密后的字节数组
     * @throws GeneralSecurityException 安全异常
     */
    public byte[] decryptHexStr(String hexCipherData, byte[] key) throws GeneralSecurityException {
        byte[] cipherByte = StringConvertUtils.hexStrToByteArr(hexCipherData);

        return decrypt(cipherByte, key);
    }

    /**
     * 先通过16进制解码，再解密，返回明文字符组.
     *
     * @param hexCipherData 先进行hex解码，再执行解密
     * @param key 密钥
     * @return 返回hex解码+解密后的明文字符数组
     * @throws GeneralSecurityException 安全异常
     */
    public char[] decryptHexStr(String hexCipherData, char[] key) throws GeneralSecurityException {
        try {
            byte[] keyByte = ByteConvertUtils.charArrayToByteArray(key, UTF_8);
            byte[] plainData = decryptHexStr(hexCipherData, keyByte);
            return ByteConvertUtils.byteArrayToCharArray(plainData, UTF_8);
        } catch (CharacterCodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * 首先进行加密，再将加密后的数据进行Base64编码.
     *
     * @param plainData 明文字节数组
     * @param key 密钥，采用字节数组方式输入
     * @return 返回加密+Base64编码后的字符串
     * @throws GeneralSecurityException 安全异常
     */
    public String encryptToBase64Str(byte[] plainData, byte[] key) throws GeneralSecurityException {
        Conditions.requireArgument(ArrayUtils.isNotEmpty(plainData));
        Conditions.requireArgument(ArrayUtils.isNotEmpty(key));

        byte[] encrypt = encrypt(plainData, key);
        return Base64.getEncoder().encodeToString(encrypt);
    }

    /**
     * 首先进行加密，再将加密后的数据进行Base64编码.
     *
     * @param plainData 明文字符数组
     * @param key 密钥，采用字节数组方式输入
     * @return 返回加密+Base64编码后的字符串
     * @throws GeneralSecurityException 安全异常
     */
    public String encryptToBase64Str(char[] plainData, byte[] key) throws GeneralSecurityException {
        try {
            byte[] plainByte = ByteConvertUtils.charArrayToByteArray(plainData, UTF_8);
            return encryptToBase64Str(plainByte, key);
        } catch (CharacterCodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * 首先进行加密，再将加密后的数据进行Base64编码.
     *
     * @param plainData 明文字符数组
     * @param key 密钥，采用字符数组方式输入
     * @return 返回加密+Base64编码后的字符串
     * @throws GeneralSecurityException 安全异常
     */
    public String encryptToBase64Str(char[] plainData, char[] key) throws GeneralSecurityException {
        try {
            byte[] plainByte = ByteConvertUtils.charArrayToByteArray(plainData, UTF_8);
            byte[] keyByte = ByteConvertUtils.charArrayToByteArray(key, UTF_8);
            return encryptToBase64Str(plainByte, keyByte);
        } catch (CharacterCodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * 首先进行Base64解码，再进行解密.
     *
     * @param base64CipherData 先进行Base64解码，再解密的数据
     * @param key 加密密钥
     * @return 解密后的数据
     * @throws GeneralSecurityException 安全异常
     */
    public byte[] decryptBase64Str(String base64CipherData, byte[] key) throws GeneralSecurityException {
        Conditions.requireArgument(StringUtils.isNotEmpty(base64CipherData));
        Conditions.requireArgument(ArrayUtils.isNotEmpty(key));

        byte[] cipherData = base64CipherData.getBytes(StandardCharsets.UTF_8);
        byte[] cipherDecodeData = Base64.getDecoder().decode(cipherData);

        return decrypt(cipherDecodeData, key);
    }

    /**
     * 首先进行Base64解码，再进行解密.
     *
     * @param base64CipherData 先进行Base64解码，再解密的数据
     * @param key 加密密钥
     * @return 解密后的数据
     * @throws GeneralSecurityException 安全异常
     */
    public char[] decryptBase64Str(String base64CipherData, char[] key) throws GeneralSecurityException {
        try {
            byte[] keyByte = ByteConvertUtils.charArrayToByteArray(key, UTF_8);
            byte[] plainData = decryptBase64Str(base64CipherData, keyByte);
            return ByteConvertUtils.byteArrayToCharArray(plainData, UTF_8);
        } catch (CharacterCodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * 加解密码组装.
     *
     * @param mode 模式，Cipher.ENCRYPT_MODE，Cipher.DECRYPT_MODE
     * @param data 数据
     * @param key 密钥，采用字节数组方式输入
     * @return 加解密结果
     * @throws GeneralSecurityException 安全异常
     */
    private byte[] doCipher(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        if (iv != null) {
            cipher.init(mode, new SecretKeySpec(key, ALG_AES), iv);
        } else {
            cipher.init(mode, new SecretKeySpec(key, ALG_AES));
        }

        return cipher.doFinal(data);
    }
}
