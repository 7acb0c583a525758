/*
 * Holds this node's settings as static state. init reads aam.properties and the etcd params file,
 * validates role, ip and etcd.servers, then parses port; initAllEtcdClient splits etcd.servers on
 * commas and hands the list to AAMEtcdClient. The getters return what init stored, so init must
 * succeed before they or initAllEtcdClient are used; until then role, ip and etcdServers are null
 * and port holds the default.
 */
package com.huawei.aamonitor.server.config;

import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.etcd.AAMEtcdClient;
import com.huawei.aamonitor.util.log.LogbackUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * 本节点配置: conf/aam.properties (role, ip, port) and the etcd params (servers)
 */
public final class LocalConfigs {
    private static final Logger LOG = LogbackUtil.getInstance();

    /**
     * Accepted role values; any other role, including an empty one, fails init.
     */
    private static final List<String> ROLES = Arrays.asList(AAMConst.PRIMARY, AAMConst.SECONDARY, "third");

    private static String role;

    private static String ip;

    private static int port = AAMConst.DEFAULT_PORT;

    private static String etcdServers;

    private LocalConfigs() {
    }

    /**
     * Loads aam.properties under base.dir and etcdparams.properties under ETCD_ROOT
     *
     * @return false when a file cannot be read or a setting is missing
     */
    public static boolean init() {
        Properties aam = load(AAMConst.DEFAULT_CONF_PATH);
        // Both files are loaded before either is checked, so two unreadable files log two errors.
        Properties etcd = load(AAMConst.DEFAULT_ETCD_PARAMS_PATH);
        if (aam == null || etcd == null) {
            return false;
        }

        role = aam.getProperty("role", "").trim();
        ip = aam.getProperty("ip", "").trim();
        etcdServers = etcd.getProperty("etcd.servers", "").trim();
        // Missing keys default to empty text, so an absent role, ip or etcd.servers fails here,
        // before port is parsed.
        if (!ROLES.contains(role) || ip.isEmpty() || etcdServers.isEmpty()) {
            LOG.error("role {}, ip {} or etcd.servers {} invalid.", role, ip, etcdServers);
            return false;
        }
        try {
            // An absent port falls back to DEFAULT_PORT, while a present but non-numeric one such
            // as "80a" fails init. Role, ip and etcdServers are already stored when this returns
            // false.
            port = Integer.parseInt(aam.getProperty("port", String.valueOf(AAMConst.DEFAULT_PORT)).trim());
        } catch (NumberFormatException e) {
            LOG.error("port {} invalid.", aam.getProperty("port"));
            return false;
        }
        return true;
    }

    /**
     * Opens the etcd clients of every server in the etcd params
     *
     * @return true when at least one etcd server answers
     */
    public static boolean initAllEtcdClient() {
        // "a:2379, b:2379" becomes two entries; AAMEtcdClient trims the space around each.
        return AAMEtcdClient.INSTANCE.init(Arrays.asList(etcdServers.split(",")));
    }

    public static String getRole() {
        return role;
    }

    public static String getIp() {
        return ip;
    }

    public static int getPort() {
        return port;
    }

    public static String getEtcdServers() {
        return etcdServers;
    }

    /**
     * Returns null instead of throwing on a read failure, and init treats null as failure.
     */
    private static Properties load(String path) {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            properties.load(in);
            return properties;
        } catch (IOException e) {
            LOG.error("load {} failed: {}", path, e.getMessage());
            return null;
        }
    }
}
