package com.huawei.baize.task.timer;

import static com.huawei.baize.task.timer.model.Constants.THREAD_COUNT;
import static com.huawei.baize.task.timer.model.Constants.THREAD_POOL_NAME;
import static com.huawei.baize.task.timer.model.Constants.THREAD_PRIO;

import com.huawei.baize.framework.base.BaizeService;
import com.huawei.baize.task.base.Task;
import com.huawei.baize.task.timer.adapter.SchedulerWrapper;
import com.huawei.baize.task.timer.exception.BaizeTimerException;
import com.huawei.baize.task.timer.model.Policy;
import com.huawei.baize.task.timer.model.SchedulerConf;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 封装调用启动过程
 * <p>
 * Facade over one SchedulerWrapper. It keeps its own map of active tasks keyed by task id, so
 * duplicate or unknown ids are rejected before they reach the scheduler.
 */
public final class TimerService implements BaizeService {

    private static final int CAPACITY = 20;

    private SchedulerWrapper scheduler;

    private Map<String, TaskManageNode> activeTaskMap;

    /**
     * Default constructor, auto construct by processAfterConstruction method
     */
    public TimerService() { }

    private TimerService(final SchedulerWrapper scheduler) {
        this.scheduler = scheduler;
        this.activeTaskMap = new ConcurrentHashMap<>(CAPACITY);
    }

    /**
     * Binding the service into the wrapper must happen before any submit, because submit stores
     * the bound service in each task's data.
     */
    public static TimerService newService() {
        final SchedulerWrapper schedulerWrapper = SchedulerWrapper.of();
        final TimerService timerService = new TimerService(schedulerWrapper);
        schedulerWrapper.bindService(timerService);
        return timerService;
    }

    public static TimerService newService(final SchedulerConf conf) {
        final SchedulerWrapper schedulerWrapper = SchedulerWrapper.of(conf);
        final TimerService timerService = new TimerService(schedulerWrapper);
        schedulerWrapper.bindService(timerService);
        return timerService;
    }

    /**
     * 管理任务: 提交任务 <br>
     * 手动调用 start() 方法启动定时任务
     *
     * @param task 任务
     * @param policy 时间策略
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void submit(final Task task, final Policy policy) throws BaizeTimerException {
        if (dupTask(task.getId())) {
            throw new BaizeTimerException("Submit task failed, duplicated task: "
                + task.getName() + ", task-id: " + task.getId());
        }
        // The task is scheduled before it is recorded, so if scheduling throws, the id stays free
        // and the task can be submitted again.
        scheduler.submit(task, policy);
        saveTask(task, policy);
    }

    /**
     * 管理任务: 重新提交定时计划 <br>
     * 手动调用 start() 方法修改后生效(全局启动)
     *
     * @param task 任务
     * @param newPolicy 新的时间策略
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void modify(final Task task, final Policy newPolicy) throws BaizeTimerException {
        if (!dupTask(task.getId())) {
            throw new BaizeTimerException("Reschedule task failed, task not founded: "
                + task.getName() + " id: " + task.getId());
        }
        // A policy equal to the stored one is a no-op and leaves the existing trigger untouched.
        if (equalsPolicy(task, newPolicy)) {
            return;
        }
        scheduler.resubmit(task, newPolicy);
        saveTask(task, newPolicy);
    }

    /**
     * 管理任务: 中断并移除任务 <br>
     * 手动调用 start() 方法修改后生效(全局启动)
     *
     * @param task 任务
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void drop(final Task task) throws BaizeTimerException {
        if (!dupTask(task.getId())) {
            throw new BaizeTimerException("Drop task failed, task not founded: "
                + task.getName() + " id: " + task.getId());
        }
        // The task is removed from the map only after the job is deleted, so a failed delete
        // leaves the task recorded.
        scheduler.drop(task);
        removeTask(task);
    }

    /**
     * 管理任务: 启动所有待调度的任务
     *
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void start() throws BaizeTimerException {
        scheduler.start();
    }

    /**
     * 管理任务: 停止所有任务
     *
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void stop() throws BaizeTimerException {
        scheduler.stop();
    }

    /**
     * 管理任务: 暂停所有任务
     *
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void pause() throws BaizeTimerException {
        scheduler.pause();
    }

    /**
     * 管理任务: 暂停指定任务
     * <p>
     * pause(task) and resume(task) skip the map check and pass the id straight to the scheduler.
     *
     * @param task 任务
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void pause(final Task task) throws BaizeTimerException {
        scheduler.pause(task);
    }

    /**
     * 管理任务: 恢复所有任务
     *
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void resume() throws BaizeTimerException {
        scheduler.resume();
    }

    /**
     * 管理任务: 恢复指定任务
     *
     * @param task 任务
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void resume(final Task task) throws BaizeTimerException {
        scheduler.resume(task);
    }

    /**
     * 根据任务名查询任务对象包含 1.立即执行的任务对象 2. pause 任务对象
     * <p>
     * Names may repeat because the map is keyed by id, so this returns every match, or an empty
     * set if none match.
     *
     * @param taskName 任务名
     * @return 任务集合
     */
    public Set<Task> findTask(String taskName) {
        return activeTaskMap.values().stream().map(TaskManageNode::getTask).filter(task -> task.getName().equals(taskName))
            .collect(Collectors.toSet());
    }

    private boolean dupTask(final String taskId) {
        return this.activeTaskMap.containsKey(taskId);
    }

    private void saveTask(final Task task, final Policy policy) {
        this.activeTaskMap.put(task.getId(), new TaskManageNode(task, policy));
    }

    private void removeTask(final Task task) {
        this.activeTaskMap.remove(task.getId());
    }

    private boolean equalsPolicy(final Task task, final Policy newPolicy) {
        // Precondition: the caller has already confirmed the id is present, because a missing id
        // would give a null node here.
        TaskManageNode taskNode = this.activeTaskMap.get(task.getId());
        return taskNode.getPolicy().equals(newPolicy);
    }

    /**
     * 默认数据初始化
     * <p>
     * Used when the framework creates the service through the no-arg constructor; both fields stay
     * null until this runs.
     */
    @Override
    public void processAfterConstruction() {
        scheduler = SchedulerWrapper.of();
        activeTaskMap = new ConcurrentHashMap<>(CAPACITY);
        scheduler.bindService(this);
    }

    /**
     * properties加载数据初始化
     *
     * @param properties 文件属性
     */
    @Override
    public void processAfterConstruction(Properties properties) {
        // Keys that are absent keep the SchedulerConf defaults. A non-numeric count or priority
        // throws NumberFormatException.
        SchedulerConf conf = SchedulerConf.builder().build();
        if (properties.containsKey(THREAD_COUNT)) {
            int threadCount = Integer.parseInt(properties.getProperty(THREAD_COUNT));
            conf.setThreadCount(threadCount);
        }
        if (properties.containsKey(THREAD_PRIO)) {
            final int threadPrio = Integer.parseInt(properties.getProperty(THREAD_PRIO));
            conf.setThreadPriority(threadPrio);
        }
        if (properties.containsKey(THREAD_POOL_NAME)) {
            final String threadPoolName = properties.getProperty(THREAD_POOL_NAME);
            conf.setThreadPoolName(threadPoolName);
        }
        scheduler = SchedulerWrapper.of(conf);
        activeTaskMap = new ConcurrentHashMap<>(CAPACITY);
        scheduler.bindService(this);
    }

    /**
     * 任务详细信息
     * <p>
     * Immutable task and policy pair; modify replaces the whole node instead of changing it.
     */
    public static class TaskManageNode {

        private static final int INITIAL_CAPACITY = 2;

        private final Task task;

        private final Policy policy;

        TaskManageNode(final Task task, final Policy policy) {
            this.task = task;
            this.policy = policy;
        }

        public Task getTask() {
            return task;
        }

        public Policy getPolicy() {
            return policy;
        }
    }
}
