/*
 * Runs "ntpdate -q" against one host through CmdAgentUtil and turns the reported offset into whole
 * milliseconds. It returns an empty Optional when the command fails or its output has no offset.
 */
package com.huawei.aamonitor.util.ntp;

import com.huawei.aamonitor.util.cmd.CmdAgentUtil;
import com.huawei.aamonitor.util.cmd.model.CmdResult;
import com.huawei.aamonitor.util.log.LogbackUtil;

import java.util.Arrays;
import java.util.Optional;

import org.apache.logging.log4j.Logger;

/**
 * Ntp工具类
 */
public final class NtpUtil {
    private static final Logger LOG = LogbackUtil.getInstance();

    /**
     * Timeout in milliseconds passed to CmdAgentUtil.
     */
    private static final int TIMEOUT = 10 * 1000;

    // 0 means command execute success
    private static final String CODE_EXECUTE_SUCCESS = "0";

    private static final String CHECK_CMD = "ntpdate -q ";

    private static final int MILLISECOND = 1000;

    private NtpUtil() {
    }

    /**
     * The host is appended to the command and the string is split on spaces, so a host containing
     * spaces becomes several arguments.
     */
    public static Optional<Long> checkInterval(String host) {
        CmdAgentUtil cmdAgent = new CmdAgentUtil();

        // ntpdate -q host
        CmdResult result = cmdAgent.executeCmd(Arrays.asList((CHECK_CMD + host).split(" ")), TIMEOUT);
        String returnMsg = result.getMessage();
        // A zero return code alone is not enough; the output must also mention "offset".
        if (!result.getRetCode().equals(CODE_EXECUTE_SUCCESS) || !returnMsg.contains("offset")) {
            LOG.error("check ntp failed, the host is {},retCode is {}, message is {}.",
                    host, result.getRetCode(), returnMsg);

            return Optional.empty();
        }

        // The output is split on commas, and the first part that mentions offset is used.
        Optional<String> optional = Arrays.stream(returnMsg.split(","))
                .filter(part -> part.contains("offset"))
                .findFirst();

        if (!optional.isPresent()) {
            return Optional.empty();
        }

        // Example: " offset -0.012345" becomes "0.012345"; removing the sign makes every offset a
        // magnitude.
        String offset = optional.get()
                .trim()
                // letters and sign characters are removed
                .replaceAll("[a-zA-Z+-]", "")
                .trim();

        LOG.info("checkInterval finish in host {}, time diff is {}s.", host, offset);

        // Example: 0.012345 s times 1000 is 12.345, which the cast truncates to 12 ms; any
        // negative result is returned as 0.
        double diff = Double.parseDouble(offset) * MILLISECOND;
        return diff < 0 ? Optional.of(0L) : Optional.of((long) diff);
    }
}
