/*
 * Shared constants for the syslog extension: its JSON file name, environment variable names for
 * tenant, stage, service and process, an empty string, and the allowed parse models.
 */
package com.huawei.fabricinsight.commonsdk.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants
 */
public interface PubExtensionConstant {

    String SYSLOG_EXTENSION_NAME = "syslog_ext.json";

    String ENV_TENANTNAME = "TENANT_NAME";

    String ENV_STAGENAME = "STAGE_NAME";

    String ENV_SERVICENAME = "APP_NAME";

    String ENV_PRCESSNAME = "PROCESS_NAME";

    String STR_EMPTY = "";

    /**
     * Unmodifiable; SYSLOG_KVMODEL is one of its entries.
     */
    List<String> PARSE_MODEL_WHITELIST = Collections.unmodifiableList(Arrays.asList("KVModel", "REGModel"));

    String SYSLOG_KVMODEL = "KVModel";

}
