// Stand-in for the platform's RestfulOptions: the host and port a relative REST URL is sent to.
package com.huawei.bsp.roa.util.restclient;

public class RestfulOptions {
    private String host;

    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
