// Stand-in for the platform's audit sink: appends each entry as one JSON line to <appRoot>/var/log/audit/audit.log.
package com.huawei.bsp.biz.audit.gapi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.biz.audit.model.SystemLog;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class AuditLoggerSupport {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private AuditLoggerSupport() {
    }

    /**
     * The audit file of this app root.
     */
    public static Path getAuditFile() {
        return Paths.get(DefaultEnvUtil.getAppRoot(), "var", "log", "audit", "audit.log");
    }

    /**
     * Writes the entry, with its kind (SystemLog, OperationLog, SecurityLog) in "logType".
     */
    public static synchronized void addAuditLog(SystemLog log) {
        ObjectNode node = MAPPER.valueToTree(log);
        node.put("logType", log.getClass().getSimpleName());
        Path file = getAuditFile();
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, (MAPPER.writeValueAsString(node) + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("audit entry cannot be written as JSON", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
