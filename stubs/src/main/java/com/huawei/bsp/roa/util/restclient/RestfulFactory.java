// Stand-in for the platform's RestfulFactory: hands out the one shared REST client.
package com.huawei.bsp.roa.util.restclient;

public final class RestfulFactory {
    private static final Restful INSTANCE = new Restful();

    private RestfulFactory() {
    }

    public static Restful getRestInstance() {
        return INSTANCE;
    }
}
