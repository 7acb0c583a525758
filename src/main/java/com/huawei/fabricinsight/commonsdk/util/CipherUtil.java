/*
 * Encrypts and decrypts secrets with CipherManager, using the local key type and one fixed key
 * name. Plaintext is passed as char arrays so that the buffers can be zeroed after use.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: Cipher util.
 */
public final class CipherUtil {
  private static final ICLog LOGGER = ICLogFactory.getLog(CipherUtil.class);

  private CipherUtil() {
  }

  /**
   * <p>encrypt.</p>
   * @param plain plain
   * @return String
   */
  public static String encrypt(char[] plain) {
    // 密码为空
    if (plain == null || plain.length == 0) {
      LOGGER.info("The code is null, no need to encrypt.");
      // Empty input gives null rather than an empty string.
      return null;
    }

    try {
      char[] encrypted = CipherManager.getInstance().encryptV2(plain, KeyType.LOCAL, "common_local");
      String cipherStr = String.valueOf(encrypted);
      // The cipher buffer and then the caller's plain array are zeroed after a successful
      // encryption, so callers must not reuse that array.
      Arrays.fill(encrypted, '\0');
      Arrays.fill(plain, '\0'); // 清除明文密码内存
      return cipherStr;
    } catch (CipherException e) {
      // 加密失败
      LOGGER.error("Failed to encrypt code.");
    }
    return null;
  }

  /**
   * <p>decrypt.</p>
   * @param cipherStr cipherStr
   * @return char array
   */
  public static char[] decrypt(String cipherStr) {
    // 密码为空
    if (StringUtils.isEmpty(cipherStr)) {
      LOGGER.info("The code is null, no need to decrypt.");
      // Empty input and a failed decryption both return an empty array, so callers cannot tell the
      // two cases apart.
      return new char[0];
    }

    try {
      char[] cipher = cipherStr.toCharArray();
      char[] plain = CipherManager.getInstance().decryptV2(cipher, KeyType.LOCAL, "common_local");
      // Only the temporary cipher copy is zeroed; the returned plain array is left for the caller
      // to clear.
      Arrays.fill(cipher, '\0');  // 清除密文内存
      return plain;
    } catch (CipherException e) {
      // 解密失败
      LOGGER.error("Failed to decrypt code.");
    }
    return new char[0];
  }
}
