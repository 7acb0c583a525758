-- Tables of the gateway peer stand-in (stubs com.huawei.bsp.roa.host.GatewayPeer).
-- rtls_loc: the client location rows its analytics query reads (one row per client fix; ts in UTC).
-- Binary collation: names and values compare exactly, as in the analytics store.
CREATE TABLE IF NOT EXISTS rtls_loc (
    tMAC VARCHAR(17) NOT NULL,
    ts DATETIME(3) NOT NULL,
    x DOUBLE NOT NULL DEFAULT 0,
    y DOUBLE NOT NULL DEFAULT 0,
    mapId VARCHAR(64),
    tenantId VARCHAR(64) NOT NULL,
    siteId VARCHAR(64),
    regionLevelOne VARCHAR(64),
    regionLevelTwo VARCHAR(64),
    regionLevelThree VARCHAR(64),
    regionLevelFour VARCHAR(64),
    regionLevelFive VARCHAR(64),
    regionLevelSix VARCHAR(64),
    regionLevelSeven VARCHAR(64),
    regionLevelEight VARCHAR(64),
    devType VARCHAR(32),
    apMAC VARCHAR(17),
    probeInfo VARCHAR(256),
    asso INT NOT NULL DEFAULT 0,
    ssid VARCHAR(64),
    ip VARCHAR(64),
    INDEX rtls_loc_tenant_ts (tenantId, ts)
) DEFAULT CHARSET = utf8mb4 COLLATE = utf8mb4_bin;

-- priv_role_operation: the operations each role is granted ('*' grants every operation).
CREATE TABLE IF NOT EXISTS priv_role_operation (
    roleId VARCHAR(32) NOT NULL,
    operation VARCHAR(128) NOT NULL,
    PRIMARY KEY (roleId, operation)
) DEFAULT CHARSET = utf8mb4 COLLATE = utf8mb4_bin;
