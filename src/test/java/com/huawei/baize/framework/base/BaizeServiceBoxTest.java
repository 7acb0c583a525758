/*
 * Exercises the JVM-wide service box and the container starter behind it: init from prefixed
 * settings, lookups by class, the two processors that fill @AutoRegister fields and the container
 * reference, and build order when two listed services refer to each other. The box is static and
 * shared with other test classes. Tests that change its static state (the INITIALIZED flag, the
 * service map) save it first and restore it in finally blocks.
 */
package com.huawei.baize.framework.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.framework.base.annotation.AutoRegister;
import com.huawei.baize.framework.base.processor.AutoRegisterAnnotationProcessor;
import com.huawei.baize.framework.base.processor.BaizeServiceAwareProcessor;
import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.base.Task;
import com.huawei.baize.task.framework.TaskService;
import com.huawei.baize.task.timer.TimerService;
import com.huawei.baize.task.timer.model.Policy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * The service box builds the services listed in baizeService.properties, as a host does.
 */
class BaizeServiceBoxTest {
    /** Starts the box once per JVM; a later init only logs, so other tests may have done it. */
    static void initBox() {
        // Keys are prefixed with the service they configure; a key for a service that is not
        // listed must not make init fail.
        BaizeServiceBox.init(BaizeServiceConfig.create()
            .put("taskService.eventLoopPoolSize", "2")
            .put("taskService.workerPoolSize", "4")
            .put("timerService.threadCount", "2")
            .put("unknownService.key", "ignored"));
    }

    @Test
    void getServiceBeforeInitThrows() throws Exception {
        // The flag is private, so it is reached by reflection; getAndSet clears it and keeps the
        // old value so that the finally block can restore it for other tests.
        Field field = BaizeServiceBox.class.getDeclaredField("INITIALIZED");
        field.setAccessible(true);
        AtomicBoolean initialized = (AtomicBoolean) field.get(null);
        boolean was = initialized.getAndSet(false);
        try {
            assertThrows(UnsupportedOperationException.class, () -> BaizeServiceBox.getService(TaskService.class));
        } finally {
            initialized.set(was);
        }
    }

    @Test
    void hostsTaskAndTimerServicesFromTheProperties() throws Exception {
        initBox();
        assertTrue(BaizeServiceBox.isInitialized());

        TaskService taskService = BaizeServiceBox.getService(TaskService.class).orElseThrow();
        // runTask returns the task function's result, here 6 * 7 = 42.
        assertEquals(42, taskService.runTask(new CompletableTask<Integer>("answer", t -> 6 * 7)));

        TimerService timerService = BaizeServiceBox.getService(TimerService.class).orElseThrow();
        // A count of two proves that the policy repeats rather than firing once.
        CountDownLatch fired = new CountDownLatch(2);
        Task tick = new Task("tick", t -> fired.countDown());
        timerService.submit(tick, Policy.simplePolicyBuilder().interval(20).repeatForever().build());
        // The task is submitted before start; drop below stops the repeating task once the latch
        // is released.
        timerService.start();
        assertTrue(fired.await(5, TimeUnit.SECONDS));
        timerService.drop(tick);

        // the same instance every time; lookups go by implementation class only
        assertSame(taskService, BaizeServiceBox.getService(TaskService.class).orElseThrow());
        assertFalse(BaizeServiceBox.getService(BaizeService.class).isPresent());
    }

    @Test
    void processorsInjectAutoRegisterFieldsAndTheContainer() {
        initBox();
        HostedService hosted = new HostedService();
        BaizeServiceContainer container = BaizeServiceContainerStarter.getInstance();
        // The processors are applied by hand, in the order the container uses before it hands out
        // a service.
        new AutoRegisterAnnotationProcessor().postProcessBeforeGetService(hosted, container);
        new BaizeServiceAwareProcessor().postProcessBeforeGetService(hosted, container);

        assertSame(BaizeServiceBox.getService(TaskService.class).orElseThrow(), hosted.taskService);
        // Only @AutoRegister fields are filled, so the unannotated field stays null.
        assertNull(hosted.notAnnotated);
        assertSame(container, hosted.context);
    }

    @Test
    void initBuildsANamedServiceBeforeTheServiceThatNamesIt() throws Exception {
        // "audit" comes first in the map's order; audit and greeter name each other
        Field listed = BaizeServiceConfig.class.getDeclaredField("serviceMap");
        listed.setAccessible(true);
        Object shared = listed.get(null);
        listed.set(null, new ConcurrentHashMap<>(Map.of("greeter", Greeter.class, "audit", Audit.class)));
        // The constructor is private; calling it by reflection gives a starter apart from the
        // box's shared one.
        Constructor<BaizeServiceContainerStarter> create = BaizeServiceContainerStarter.class.getDeclaredConstructor();
        create.setAccessible(true);
        BaizeServiceContainerStarter starter;
        try {
            starter = create.newInstance();
        } finally {
            listed.set(null, shared);
        }
        starter.init();
        // Audit's injected Greeter is the very instance the starter serves, so the cross-reference
        // did not build a second Greeter.
        assertSame(starter.getService(Greeter.class).orElseThrow(),
            starter.getService(Audit.class).orElseThrow().greeter);
    }

    /**
     * Greeter and Audit refer to each other, which forces the starter to build one before it can
     * fill the other's field.
     */
    static class Greeter extends HostedService {
        @AutoRegister
        Audit audit;
    }

    static class Audit extends HostedService {
        @AutoRegister
        Greeter greeter;
    }

    /**
     * Base for the hosted test services: one annotated field, one plain field and the container
     * reference, with no-op construction hooks.
     */
    static class HostedService implements BaizeService, BaizeServiceContextAware {
        @AutoRegister
        private TaskService taskService;

        private TimerService notAnnotated;

        private BaizeServiceContainer context;

        @Override
        public void processAfterConstruction() {
        }

        @Override
        public void processAfterConstruction(Properties configuration) {
        }

        @Override
        public void setBaizeServiceContext(BaizeServiceContainer context) {
            this.context = context;
        }
    }
}
