/*
 * Periodic task that opens the client key store and trust store as JKS and checks every X.509
 * certificate in each against the current time. It then writes Normal or Abnormal to etcd under
 * the certificate status path, keyed by this node's ip. The key carries a lease of TTL seconds, so
 * the status disappears from etcd once runs stop renewing it.
 */
package com.huawei.aamonitor.thread;

import com.huawei.aamonitor.server.config.LocalConfigs;
import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.etcd.AAMEtcdClient;
import com.huawei.aamonitor.util.log.LogbackUtil;
import com.huawei.raft.thread.DRRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * 检测证书类: every certificate of the client key store and trust store must be valid now
 */
public class CheckCertificateThread extends DRRunnable {
    private static final Logger LOG = LogbackUtil.getInstance();

    private static final String CERTIFICATE_STATUS_PREFIX = AAMConst.PATH_STATUS_ROOT + "/certificate_status/";

    /**
     * Two check periods of 30 s.
     */
    private static final int TTL = 60;

    private static final List<String> STORES =
            Arrays.asList(AAMConst.DEFAULT_KEYSTORE_PATH, AAMConst.DEFAULT_TRUSTSTORE_PATH);

    @Override
    public void runTask() {
        boolean valid = true;
        for (String store : STORES) {
            // &= rather than && so the second store is still opened and logged when the first one
            // fails.
            valid &= checkStore(store);
        }
        LOG.info("certificate status is {}", valid ? "Normal" : "Abnormal");
        AAMEtcdClient.INSTANCE.set(CERTIFICATE_STATUS_PREFIX + LocalConfigs.getIp(),
                valid ? "Normal" : "Abnormal", TTL);
    }

    private boolean checkStore(String path) {
        KeyStore keyStore;
        // An unreadable file or a store not in JKS format marks that store invalid without
        // checking any certificate.
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            keyStore = KeyStore.getInstance("JKS");
            // certificates are read without the store password
            keyStore.load(in, null);
        } catch (IOException | GeneralSecurityException e) {
            LOG.error("read key store {} failed: {}", path, e.getMessage());
            return false;
        }

        boolean valid = true;
        try {
            // The first expired or not-yet-valid certificate ends the loop; the remaining aliases
            // of that store are not checked, since the store is already invalid.
            for (String alias : Collections.list(keyStore.aliases())) {
                Certificate certificate = keyStore.getCertificate(alias);
                // Non-X.509 entries, and aliases with no certificate (null fails instanceof), are
                // skipped and leave the store valid.
                if (certificate instanceof X509Certificate) {
                    ((X509Certificate) certificate).checkValidity();
                }
            }
        } catch (GeneralSecurityException e) {
            LOG.error("certificate in {} is not valid: {}", path, e.getMessage());
            valid = false;
        }
        return valid;
    }
}
