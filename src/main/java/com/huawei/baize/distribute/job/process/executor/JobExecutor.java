/*
 * Runs one firing of a sharded job on this server. It asks the facade for the sharding contexts
 * assigned here, records the job's start, runs the job once per shard item and then records
 * completion. The job is a class loaded by name and cast to SimpleJob. When there are two or more
 * items, they run in parallel on a task service whose pool sizes come from an optional string.
 * execute blocks until every item has counted down a latch, so completion is recorded only after
 * all items have finished, unless the waiting thread is interrupted.
 */
package com.huawei.baize.distribute.job.process.executor;

import com.huawei.baize.distribute.job.core.job.ShardingContext;
import com.huawei.baize.distribute.job.core.job.ShardingContexts;
import com.huawei.baize.distribute.job.core.job.simple.SimpleJob;
import com.huawei.baize.distribute.job.exception.BaizeJobException;
import com.huawei.baize.distribute.job.process.facade.SimpleJobFacade;
import com.huawei.baize.framework.base.BaizeServiceBox;
import com.huawei.baize.task.base.BaizeTaskException;
import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.framework.TaskService;

import java.util.Collection;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * å®šæ—¶ä»»åŠ¡æ‰§è¡Œå™¨ã€‚ç”¨äº REG è§¦å‘æ‰§è¡Œ JOB
 *
 */
public class JobExecutor {
    /**
     * æ—¥å¿—
     */
    private static final Logger log = LoggerFactory.getLogger(JobExecutor.class);


    /**
     * å¯æ‰§è¡Œä»»åŠ¡çš„ç®¡ç†æœåŠ¡
     */
    private final SimpleJobFacade jobFacade;

    /**
     * ä»»åŠ¡æ‰§è¡Œå¼•æ“æœåŠ¡
     */
    private final TaskService taskService;


    /**
     * ç®€å•ä½œä¸š
     */
    private final SimpleJob simpleJob;

    /**
     * JobExecutor å®ä¾‹åˆå§‹åŒ–ï¼Œè·å– TaskService æœåŠ¡
     *
     * @param jobFacade JobExecutor å·¥ä½œä¸šåŠ¡ç›¸å…³
     * @throws BaizeJobException è·å–æœåŠ¡ä»£ç†å¤±è´¥
     */
    public JobExecutor(final SimpleJobFacade jobFacade,
                       final String jobClass,
                       final String jobThreadPoolSize)
            throws BaizeJobException {
        this.jobFacade = jobFacade;

        // è·å– TaskService å®ä¾‹
        final Optional<TaskService> optionalTaskService = BaizeServiceBox.getService(TaskService.class);
        // Construction fails with the job exception when the service box has no TaskService
        // registered.
        if (!optionalTaskService.isPresent()) {
            throw new BaizeJobException("Get Task Service failed!");
        }
        this.taskService = new TaskService();

        final Properties properties = new Properties();
        // The size string is copied unparsed into both pool keys; for example "8" sets
        // eventLoopPoolSize and workerPoolSize to "8". A null or empty string sets neither key.
        if (!StringUtils.isEmpty(jobThreadPoolSize)) {
            properties.setProperty("eventLoopPoolSize", jobThreadPoolSize);
            properties.setProperty("workerPoolSize", jobThreadPoolSize);
        }
        // Applies those properties to the new task service before any shard item is run on it.
        taskService.processAfterConstruction(properties);

        // åˆ›å»ºç®€å•å®ä¾‹
        try {
            // jobClass must name a class with an accessible no-argument constructor; a null name
            // throws NullPointerException, and a class that is not a SimpleJob throws
            // ClassCastException, neither of which is wrapped.
            simpleJob = (SimpleJob) Class.forName(jobClass).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new BaizeJobException("Create simple job instance failed!", e);
        }

    }


    /**
     * æ‰§è¡Œä»»åŠ¡
     */
    public void execute() {
        //è·å–ç‰‡æ®µç›¸å…³ä¸Šä¸‹æ–‡
        ShardingContexts shardingContexts = jobFacade.getShardingContexts();
        // Nothing is recorded when the job name is empty or this server has no shard items, so
        // such a run skips both the begin and the completed registration.
        if (StringUtils.isEmpty(shardingContexts.getJobName())
                || shardingContexts.getShardingItemParameters().isEmpty()) {
            return;
        }

        //æ³¨å†Œ JOB çš„å¼€å§‹äº‹åŠ¡
        jobFacade.registerJobBegin(shardingContexts);

        // æ‰§è¡Œä»»åŠ¡
        process(shardingContexts);

        // æ³¨å†Œ JOB çš„ç»“æŸäº‹åŠ¡
        jobFacade.registerJobCompleted(shardingContexts);

    }


    /**
     * æ‰§è¡Œä»»åŠ¡
     *
     * @param shardingContexts ç‰‡æ®µ
     */
    private void process(final ShardingContexts shardingContexts) {
        Collection<Integer> items = shardingContexts.getShardingItemParameters().keySet();
        // å¯¹åº”ç‰‡æ®µé¡¹ä¸º 1
        if (1 == items.size()) {
            // With exactly one item, the job runs on the calling thread without a latch or the
            // task service.
            int item = shardingContexts.getShardingItemParameters().keySet().iterator().next();
            process(new ShardingContext(shardingContexts, item));
            return;
        }

        // å¯¹åº”ç‰‡æ®µé¡¹è¶…è¿‡ 2ä¸ªä»¥ä¸Šï¼Œæ‰§è¡Œå¤šä»»åŠ¡ï¼Œå·¥ä½œçº¿ç¨‹æ•°ç”±æ¥æŒ‚ä»»åŠ¡å†³å®šï¼Œå¹¶å‘é˜»å¡å™¨
        final CountDownLatch latch = new CountDownLatch(items.size());
        // One task is created per item; for example, items {0, 2, 5} give a latch of 3 and three
        // tasks, and process returns only after all three have counted down.
        for (int each : items) {
            final CompletableTask<Void> task = new CompletableTask<>(
                    "task",
                    t -> {
                        try {
                            process(new ShardingContext(shardingContexts, each));
                        } finally {
                            // The countdown sits in finally so that an item whose job throws still
                            // releases the latch; otherwise await would block for good.
                            latch.countDown();
                        }
                        return null;
                    },
                    (t, result) -> {
                    },
                    (t, throwable) -> {
                        // Only BaizeTaskException failures are logged here; any other throwable
                        // reaching this handler is passed over.
                        if (throwable instanceof BaizeTaskException) {
                            BaizeTaskException exception = (BaizeTaskException) throwable;
                            log.error(exception.getMessage(), exception);
                        }
                    }
            );
            taskService.runTaskHandler(task);
        }
        try {
            latch.await();
        } catch (final InterruptedException ex) {
            // Restores the interrupt flag. process then returns, and execute goes on to
            // registerJobCompleted even if some items are still running.
            Thread.currentThread().interrupt();
        }
    }


    /**
     * è‡ªå®šä¹‰ä½œä¸šåˆ†ç‰‡é¡¹
     * ç›®å‰åªå®ç°äº†ç®€å•ä½œä¸šçš„å¯åŠ¨æ‰§è¡Œ
     *
     * @param shardingContext ç‰‡æ®µä¸Šä¸‹æ–‡
     */
    private void process(final ShardingContext shardingContext) {
        // The same simpleJob instance runs every item, and on the multi-item path it is called
        // from several threads at once.
        simpleJob.execute(shardingContext);
    }

}
