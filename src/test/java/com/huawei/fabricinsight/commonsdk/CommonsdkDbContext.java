package com.huawei.fabricinsight.commonsdk;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The shipped Spring context of the syslog and dump beans, loaded once per JVM as an application
 * would: SyslogMgr.init starts one sink consumer, which runs until the context closes, so a second
 * context would add a second consumer of the same group.
 */
public final class CommonsdkDbContext {
    private static ClassPathXmlApplicationContext context;

    private CommonsdkDbContext() {
    }

    /**
     * The context, loaded on first use and closed when the JVM ends.
     *
     * @return the context of commonsdk-db-context.xml
     */
    public static synchronized ClassPathXmlApplicationContext get() {
        if (context == null) {
            context = new ClassPathXmlApplicationContext("commonsdk-db-context.xml");
            context.registerShutdownHook();
        }
        return context;
    }
}
