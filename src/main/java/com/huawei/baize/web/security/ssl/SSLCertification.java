/*
 * Builds a TLS SSLContext from the SunJSSE provider, with key managers loaded from a keystore file
 * and trust decisions left to the single trust manager taken from SSLParams. getSslContext calls
 * getKeyManagerFactory, which calls getKeyStore, so each call reopens and reloads the keystore
 * file. One password both unlocks the keystore and recovers its keys.
 */
package com.huawei.baize.web.security.ssl;

import com.huawei.baize.web.security.ssl.params.SSLParams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SSLCertification {
    private final Path keystoreFile;
    private final String keystoreType;
    private final char[] keystorePassword;
    private final TrustManager trustManager;

    public SSLCertification(SSLParams params) {
        this.keystoreFile = params.getKeystoreFile();
        this.keystoreType = params.getKeystoreType();
        // The password is converted once here, so a null password in the params throws
        // NullPointerException at construction.
        this.keystorePassword = params.getKeystorePassword().toCharArray();
        this.trustManager = params.getTrustManager();
    }

    public SSLContext getSslContext() throws GeneralSecurityException, IOException {
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(getKeyManagerFactory().getKeyManagers(),
                new TrustManager[]{this.trustManager},
                new SecureRandom());
        return sslContext;
    }

    private KeyManagerFactory getKeyManagerFactory() throws GeneralSecurityException, IOException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The keystore password also serves as the key password, so keys protected by a different
        // password cannot be recovered by init.
        kmf.init(getKeyStore(), this.keystorePassword);
        return kmf;
    }

    private KeyStore getKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(this.keystoreType);
        try (InputStream is = Files.newInputStream(this.keystoreFile)) {
            keyStore.load(is, keystorePassword);
        }
        return keyStore;
    }
}
