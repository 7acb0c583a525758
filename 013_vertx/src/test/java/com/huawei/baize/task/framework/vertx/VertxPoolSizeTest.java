package com.huawei.baize.task.framework.vertx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.framework.TaskService;

import io.vertx.core.VertxOptions;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Pool sizes as a host configures them, e.g. a job with a thread pool size of 1.
 */
class VertxPoolSizeTest {
    @Test
    void poolSizeOneStillRunsTasks() throws Exception {
        Properties props = new Properties();
        props.setProperty("eventLoopPoolSize", "1");
        props.setProperty("workerPoolSize", "1");
        TaskService service = new TaskService();
        service.processAfterConstruction(props);

        assertEquals("one", service.runTask(new CompletableTask<String>("pool-1a", t -> "one")));
        assertEquals("two", service.runTask(new CompletableTask<String>("pool-1b", t -> "two")));
        assertThrows(IllegalArgumentException.class, () -> service.processAfterConstruction(props));
    }

    @Test
    void poolSizesOutOfRangeAreRejected() {
        IllegalArgumentException exp = assertThrows(IllegalArgumentException.class,
            () -> new VertxFrameworkDelegate(new VertxOptions().setWorkerPoolSize(1025)));
        assertEquals("workerPoolSize=1025 invalid", exp.getMessage());
    }
}
