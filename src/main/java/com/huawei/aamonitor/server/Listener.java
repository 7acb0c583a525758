/*
 * Serves a plain TCP status endpoint. init binds a ServerSocket on the address and port held by
 * LocalConfigs, so LocalConfigs.init should run first, then hands it to a daemon thread. That
 * thread accepts one connection at a time, writes the current monitor status plus a newline and
 * closes the connection, with no request read from the client.
 */
package com.huawei.aamonitor.server;

import com.huawei.aamonitor.server.config.LocalConfigs;
import com.huawei.aamonitor.util.consts.AAMConst;
import com.huawei.aamonitor.util.log.LogbackUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.Logger;

/**
 * 心跳监听: on ip:port (aam.properties, default 8099) answers each connection with the monitor status line
 */
public enum Listener {
    INSTANCE;

    private static final Logger LOG = LogbackUtil.getInstance();

    /**
     * Queue length for connections waiting to be accepted while the serve loop answers them one by
     * one.
     */
    private static final int BACKLOG = 50;

    /**
     * Binds the listener and serves it on a daemon thread
     *
     * @return false when the address cannot be bound
     */
    public boolean init() {
        ServerSocket server;
        try {
            server = new ServerSocket(LocalConfigs.getPort(), BACKLOG, InetAddress.getByName(LocalConfigs.getIp()));
        } catch (IOException e) {
            LOG.error("Listener bind {}:{} failed: {}", LocalConfigs.getIp(), LocalConfigs.getPort(), e.getMessage());
            // A bind failure such as a port in use is logged and returned as false rather than
            // thrown.
            return false;
        }

        Thread thread = new Thread(() -> serve(server), "aam-listener");
        // Daemon, so this thread alone does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        LOG.info("Listener on {}:{}", LocalConfigs.getIp(), LocalConfigs.getPort());
        return true;
    }

    private void serve(ServerSocket server) {
        while (!server.isClosed()) {
            // try-with-resources closes the stream and socket after each reply, so a client reads
            // one line and then end of stream.
            try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                out.write((AAMonitorService.getStatus() + "\n").getBytes(AAMConst.DEFAULT_CHARSET));
            } catch (IOException e) {
                // A failed accept or write is only logged; the loop goes on while the server
                // socket stays open.
                LOG.error("Listener connection failed: {}", e.getMessage());
            }
        }
    }
}
