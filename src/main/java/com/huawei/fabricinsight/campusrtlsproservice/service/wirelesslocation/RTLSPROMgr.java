/*
 * Keeps a Redis marker key present while the service runs and removes it at shutdown. After
 * construction, a one-thread pool reads the key and writes it only when it is empty; before
 * destruction, another pool deletes it. init does not wait for its task, so the key can appear
 * after startup has finished.
 */
package com.huawei.fabricinsight.campusrtlsproservice.service.wirelesslocation;

import com.huawei.fabricinsight.campusrtlsproservice.util.RedisUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class RTLSPROMgr {
    private static final ICLog LOGGER = ICLogFactory.getLog(RTLSPROMgr.class);

    private static final String RTLS_PRO_REDIS_KEY = "rtls_pro_install_status";

    @PostConstruct
    public void init() {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(() -> {
            LOGGER.error("RTLSPROMgr init start");
            String installStatus = RedisUtil.getInInit(RTLS_PRO_REDIS_KEY);
            if (StringUtils.isEmpty(installStatus)) {
                // The stored value is the key string itself; the next start only checks that some
                // non-empty value is there.
                RedisUtil.set(RTLS_PRO_REDIS_KEY, RTLS_PRO_REDIS_KEY);
                LOGGER.error("RTLSPROMgr set redis end");
            } else {
                LOGGER.error("RTLSPROMgr redis already exist");
            }

        });
        // shutdown lets the queued task run to completion and then frees the thread, without
        // blocking init.
        executorService.shutdown();
    }

    @PreDestroy
    public void destroy() {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.execute(() -> {
            LOGGER.error("RTLSPROMgr Del start");
            // The delete runs on its own thread; destroy waits for it up to five seconds.
            RedisUtil.del(RTLS_PRO_REDIS_KEY);
            LOGGER.error("RTLSPROMgr Del redis end");
        });
        executorService.shutdown();
        try {
            // The boolean result is ignored, so a delete still running after five seconds goes
            // unreported.
            executorService.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOGGER.error("RTLSPROMgr Del: Interrupt error");
        }
    }
}
