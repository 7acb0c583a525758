// Stand-in for the platform's DeployAgentUtil: lists the files deployed for a process under <appRoot>/deploy.
package com.huawei.bsp.biz.common.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class DeployAgentUtil {
    private DeployAgentUtil() {
    }

    /**
     * Absolute paths of the regular files under <appRoot>/deploy/[tenant/][stage/][app/][process/] (empty
     * names are skipped).
     *
     * @return the files, or an empty list when the folder is missing
     */
    public static List<String> getFilesByFilterFromDeploy(String tenant, String stage, String app, String process) {
        Path dir = Paths.get(DefaultEnvUtil.getAppRoot(), "deploy");
        for (String part : new String[] {tenant, stage, app, process}) {
            if (part != null && !part.isEmpty()) {
                dir = dir.resolve(part);
            }
        }
        if (!Files.isDirectory(dir)) {
            return Collections.emptyList();
        }
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile)
                    .map(p -> p.toAbsolutePath().toString())
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
