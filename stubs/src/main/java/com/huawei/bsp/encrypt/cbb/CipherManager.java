// Stand-in for the platform's CipherManager: AES/CBC through AesCipher with a random key kept in <appRoot>/etc/cipher/<keyName>.key.
package com.huawei.bsp.encrypt.cbb;

import com.huawei.baize.security.base.aes.AesCipher;
import com.huawei.baize.security.base.aes.AesMode;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

public final class CipherManager {
    private static final CipherManager INSTANCE = new CipherManager();

    private static final int KEY_BYTES = 16;

    private static final int IV_BYTES = 16;

    private static final char SEPARATOR = ':';

    private final SecureRandom random = new SecureRandom();

    private CipherManager() {
    }

    public static CipherManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return Base64(iv) ':' Base64(AES/CBC cipher text of the UTF-8 plain text)
     */
    public char[] encryptV2(char[] plain, KeyType keyType, String keyName) throws CipherException {
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(iv);
        try {
            String cipher = new AesCipher(AesMode.cbcPKCS5Padding(iv)).encryptToBase64Str(plain, key(keyType, keyName));
            return (Base64.getEncoder().encodeToString(iv) + SEPARATOR + cipher).toCharArray();
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            throw new CipherException("encrypt failed", e);
        }
    }

    public char[] decryptV2(char[] cipher, KeyType keyType, String keyName) throws CipherException {
        String text = String.valueOf(cipher);
        int sep = text.indexOf(SEPARATOR);
        if (sep < 0) {
            throw new CipherException("not a cipher text", null);
        }
        try {
            byte[] iv = Base64.getDecoder().decode(text.substring(0, sep));
            byte[] plain = new AesCipher(AesMode.cbcPKCS5Padding(iv)).decryptBase64Str(text.substring(sep + 1),
                    key(keyType, keyName));
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
            Arrays.fill(plain, (byte) 0);
            return Arrays.copyOf(chars.array(), chars.limit());
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            throw new CipherException("decrypt failed", e);
        }
    }

    private synchronized byte[] key(KeyType keyType, String keyName) throws IOException {
        Path file = Paths.get(DefaultEnvUtil.getAppRoot(), "etc", "cipher", keyType.name().toLowerCase() + "_"
                + keyName + ".key");
        if (!Files.exists(file)) {
            byte[] key = new byte[KEY_BYTES];
            random.nextBytes(key);
            Files.createDirectories(file.getParent());
            try {
                Files.write(file, Base64.getEncoder().encode(key), StandardOpenOption.CREATE_NEW);
                return key;
            } catch (FileAlreadyExistsException e) {
                // written meanwhile by another process: read it below
            }
        }
        return Base64.getDecoder().decode(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim());
    }
}
