/*
 * Derives and checks password hashes with PBKDF2 over HMAC-SHA256. The generating overloads build
 * a PBEKeySpec from password, salt, iteration count and key length, run it through a
 * SecretKeyFactory, and turn the derived key bytes into a string. Validation recomputes that
 * string with the same salt and parameters and compares it to the stored one, so both sides must
 * use identical salt, iterations and bit size.
 */
package com.huawei.baize.security.base.hash;

import com.huawei.baize.base.string.StringConvertUtils;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Objects;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * String Hash编码工具类 提供对字符串通过盐值的方式加密
 *
 */
public final class HashEncrptUtils {

    /**
     * Looked up on every call; if the runtime provider lacks it, getInstance throws
     * NoSuchAlgorithmException.
     */
    private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA256";

    private static final Logger LOGGER = LoggerFactory.getLogger(HashEncrptUtils.class);

    /**
     * Serves both as the default count and as the threshold below which a warning is logged.
     */
    private static final int PBKDF2_ITERATIONS = 10000;

    private static final int HASH_BIT_SIZE = 256;

    private HashEncrptUtils() {

    }

    /**
     * 校验待加密字符串是否和同一盐值加密过的结果一致
     *
     * @param attemptedPassword 待加密字符
     * @param encryptedPassword 待校验Hash字符
     * @param salt             盐值
     * @return true: 一致
     */
    public static boolean validate(char[] attemptedPassword, String encryptedPassword, byte[] salt)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Uses the defaults, so it matches only hashes made with 10000 iterations and 256 bits.
        return validate(attemptedPassword, encryptedPassword, salt, PBKDF2_ITERATIONS, HASH_BIT_SIZE);
    }

    /**
     * 校验待加密字符串是否和同一盐值加密过的结果一致
     *
     * @param attemptedPassword 待加密字符
     * @param encryptedPassword 待校验Hash字符
     * @param salt             盐值
     * @param pbkdf2Iterations  迭代次数
     * @param hashBitSize       期望的Hash长度
     * @return true: 一致
     */
    public static boolean validate(char[] attemptedPassword, String encryptedPassword, byte[] salt,
        int pbkdf2Iterations, int hashBitSize) throws NoSuchAlgorithmException, InvalidKeySpecException {
        String encryptedAttemptedPassword = getEncryptedPassword(attemptedPassword, salt, pbkdf2Iterations, hashBitSize);
        // StringUtils.equals is null-safe: two nulls are equal, exactly one null is not.
        return StringUtils.equals(encryptedAttemptedPassword, encryptedPassword);
    }

    /**
     * PBKDF2 hash算法
     *
     * @param password 输入字符串
     * @param salt     安全盐
     */
    public static String getEncryptedPassword(char[] password, byte[] salt)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        return getEncryptedPassword(password, salt, PBKDF2_ITERATIONS, HASH_BIT_SIZE);
    }

    /**
     * PBKDF2 hash算法
     *
     * @param password        待加密字符
     * @param salt            盐值
     * @param pbkdf2Iterations 迭代次数，低于10000次时记录告警
     * @param hashBitSize      期望的Hash长度，低于256时记录告警
     */
    public static String getEncryptedPassword(char[] password, byte[] salt, int pbkdf2Iterations, int hashBitSize)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        Objects.requireNonNull(pbkdf2Iterations);
        Objects.requireNonNull(hashBitSize);

        // Low values are only logged; derivation still goes ahead with them.
        if (pbkdf2Iterations < PBKDF2_ITERATIONS) {
            LOGGER.warn("Param pbkdf2Iterations = {} less than the minimum requirement of 10000 times.",
                pbkdf2Iterations);
        }
        if (hashBitSize < HASH_BIT_SIZE) {
            LOGGER.warn("Param hashBitSize = {} less than the minimum requirement of 256 byte.", hashBitSize);
        }
        // PBEKeySpec rejects a null or empty salt and non-positive iterations or key length.
        KeySpec spec = new PBEKeySpec(password, salt, pbkdf2Iterations, hashBitSize);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
        // The key length is in bits, so 256 yields 32 derived bytes before conversion.
        return StringConvertUtils.byteArrToHexStr(factory.generateSecret(spec).getEncoded());
    }

}
