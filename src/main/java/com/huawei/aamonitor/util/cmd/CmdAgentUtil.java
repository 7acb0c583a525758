/*
 * Runs an external command directly, without a shell, merging stderr into stdout, and returns its
 * exit code and output as a CmdResult. Output is drained on a separate async task while the
 * calling thread waits with a timeout, so the command is not blocked by a full pipe. A failure to
 * start, a timeout or an interrupt gives code "-1" with a short message instead of the command's
 * own code.
 */
package com.huawei.aamonitor.util.cmd;

import com.huawei.aamonitor.util.cmd.model.CmdResult;
import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.log.LogbackUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.Logger;

/**
 * 命令执行工具类
 */
public class CmdAgentUtil {
    private static final Logger LOG = LogbackUtil.getInstance();

    /**
     * Code text for failures this class detects itself, kept apart from the exit codes the command
     * returns.
     */
    private static final String CODE_FAILED = "-1";

    /**
     * Runs a command (no shell) and waits for it at most timeoutMs
     *
     * @param cmd command and its arguments
     * @param timeoutMs timeout in ms; the command is killed when it runs longer
     * @return exit code and output (stdout and stderr together)
     */
    public CmdResult executeCmd(List<String> cmd, int timeoutMs) {
        Process process;
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            // Logs only the program name, not its arguments.
            LOG.error("execute cmd {} failed: {}", cmd.get(0), e.getMessage());
            return new CmdResult(CODE_FAILED, e.getMessage());
        }

        // Reading starts right after start() so the pipe drains while waitFor blocks; supplyAsync
        // runs on the common fork-join pool.
        CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> read(process.getInputStream()));
        try {
            if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                // Killed on timeout; any output read so far is dropped and the message is just
                // "timeout".
                process.destroyForcibly();
                LOG.error("execute cmd {} timed out after {} ms", cmd.get(0), timeoutMs);
                return new CmdResult(CODE_FAILED, "timeout");
            }
            // After the exit, output.get gets its own timeoutMs, so the total wait can reach about
            // twice timeoutMs.
            return new CmdResult(String.valueOf(process.exitValue()), output.get(timeoutMs, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see the interrupt.
            Thread.currentThread().interrupt();
            process.destroyForcibly();
            return new CmdResult(CODE_FAILED, "interrupted");
        } catch (ExecutionException | TimeoutException e) {
            // If the reader failed or did not finish in time, the real exit code is kept with
            // empty output.
            return new CmdResult(String.valueOf(process.exitValue()), "");
        }
    }

    /**
     * Reads to end of stream and closes it; an IO error gives empty text rather than failing the
     * whole result.
     */
    private static String read(InputStream in) {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), AAMConst.DEFAULT_CHARSET);
        } catch (IOException e) {
            return "";
        }
    }
}
