/*
 * Carries the four inputs SSLCertification needs to build a TLS context: keystore path, keystore
 * type name, keystore password and trust manager. The constructor stores the values as given
 * without checking them, and the password is kept as a String.
 */
package com.huawei.baize.web.security.ssl.params;

import java.nio.file.Path;

import javax.net.ssl.TrustManager;

public class SSLParams {

    private Path keystoreFile;
    private String keystoreType;
    private String keystorePassword;
    private TrustManager trustManager;

    public SSLParams(Path keystoreFile, String keystoreType, String keystorePassword, TrustManager trustManager) {
        this.keystoreFile = keystoreFile;
        this.keystoreType = keystoreType;
        this.keystorePassword = keystorePassword;
        this.trustManager = trustManager;
    }

    public Path getKeystoreFile() {
        return keystoreFile;
    }

    public String getKeystoreType() {
        return keystoreType;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }
}
