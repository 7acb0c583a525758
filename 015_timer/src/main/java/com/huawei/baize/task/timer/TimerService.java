package com.huawei.baize.task.timer;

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

import lombok.Getter;

/**
 * 封装调用启动过程
 */
public final class TimerService implements BaizeService {
    /**
     * Initial size of the task map only; it does not cap how many tasks can be held.
     */
    private static final int CAPACITY = 20;

    private SchedulerWrapper scheduler;

    private Map<String, TaskManageNode> activeTaskMap;

    /**
     * Both factories and both init hooks build the scheduler first and bind this service to it
     * afterwards, so the scheduler receives a fully constructed instance.
     */
    private TimerService(SchedulerWrapper scheduler) {
        this.scheduler = scheduler;
        this.activeTaskMap = new ConcurrentHashMap<>(CAPACITY);
    }

    /**
     * Leaves scheduler and map null. One of the processAfterConstruction methods must run before
     * any other method is called.
     */
    public TimerService() {}

    public static TimerService newService() {
        final SchedulerWrapper scheduler = SchedulerWrapper.of();
        TimerService timerService = new TimerService(scheduler);
        scheduler.bindService(timerService);
        return timerService;
    }

    public static TimerService newService(SchedulerConf conf) {
        final SchedulerWrapper scheduler = SchedulerWrapper.of(conf);
        TimerService timerService = new TimerService(scheduler);
        scheduler.bindService(timerService);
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
    public void submit(Task task, Policy policy) throws BaizeTimerException {
        // Tasks are unique by id only; several tasks may share a name.
        if (dupTask(task.getId())) {
            throw new BaizeTimerException("Submit task failed, duplicated task: "
                    + task.getName() + ", task-id: "
                    + task.getId());
        }
        // The scheduler is called before the map is updated. If it throws, the task stays
        // unrecorded and can be submitted again.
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
    public void modify(Task task, Policy newPolicy) throws BaizeTimerException {
        if (!dupTask(task.getId())) {
            throw new BaizeTimerException("Reschedule task failed, task not founded: "
                    + task.getName() + " id: "
                    + task.getId());
        }
        // 如果新计划与旧的相同, 后续均不执行
        if (equalsPolicy(task, newPolicy)) {
            return;
        }
        // 1. 中断任务执行(任务状态重置)
        // 2. 任务重新调度
        scheduler.resubmit(task, newPolicy);
        // Replaces the stored node so later comparisons use the new policy.
        saveTask(task, newPolicy);
    }

    /**
     * 管理任务: 中断并移除任务 <br>
     * 手动调用 start() 方法修改后生效(全局启动)
     *
     * @param task 任务
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void drop(Task task) throws BaizeTimerException {
        if (!dupTask(task.getId())) {
            throw new BaizeTimerException("Drop task failed, task not founded: "
                    + task.getName() + " id: "
                    + task.getId());
        }
        // 1. 中断任务执行(任务状态重置)
        // 2. 移除调度任务
        scheduler.drop(task);
        // The entry is removed only after the scheduler drop succeeds, so a failure keeps it.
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
     *
     * @param task 任务
     * @throws BaizeTimerException 化简的定时器异常
     */
    public void pause(Task task) throws BaizeTimerException {
        // Pausing leaves the task in activeTaskMap, so findTask still returns it.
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
    public void resume(Task task) throws BaizeTimerException {
        scheduler.resume(task);
    }

    /**
     * 根据任务名查询任务对象包含 1.立即执行的任务对象 2. pause 任务对象
     *
     * @param taskName 任务名
     * @return 任务集合
     */
    public Set<Task> findTask(String taskName) {
        // Matches names exactly against stored tasks and returns an empty set when none match.
        return activeTaskMap
                .values()
                .stream()
                .map(TaskManageNode::getTask)
                .filter(task -> task.getName().equals(taskName))
                .collect(Collectors.toSet());
    }

    private boolean dupTask(String taskId) {
        return activeTaskMap.containsKey(taskId);
    }

    private void saveTask(Task task, Policy policy) {
        activeTaskMap.put(task.getId(), new TaskManageNode(task, policy));
    }

    private void removeTask(Task task) {
        activeTaskMap.remove(task.getId());
    }

    private boolean equalsPolicy(Task task, Policy newPolicy) {
        TaskManageNode taskNode = activeTaskMap.get(task.getId());
        return taskNode.getPolicy().equals(newPolicy);
    }

    /**
     * 默认数据初始化
     */
    @Override
    public void processAfterConstruction() {
        this.scheduler = SchedulerWrapper.of();
        this.activeTaskMap = new ConcurrentHashMap<>(CAPACITY);
        scheduler.bindService(this);
    }

    /**
     * properties加载数据初始化
     *
     * @param properties 文件属性
     */
    @Override
    public void processAfterConstruction(Properties properties) {
        // Starts from builder defaults, and only keys present in the properties override them. A
        // non-numeric threadCount or threadPrio makes parseInt throw NumberFormatException.
        SchedulerConf conf = SchedulerConf.builder().build();
        if (properties.containsKey("threadCount")) {
            int threadCount = Integer.parseInt(properties.getProperty("threadCount"));
            conf.setThreadCount(threadCount);
        }
        if (properties.containsKey("threadPrio")) {
            int threadPrio = Integer.parseInt(properties.getProperty("threadPrio"));
            conf.setThreadPriority(threadPrio);
        }
        if (properties.containsKey("threadPoolName")) {
            String threadPoolName = properties.getProperty("threadPoolName");
            conf.setThreadPoolName(threadPoolName);
        }
        this.scheduler = SchedulerWrapper.of(conf);
        this.activeTaskMap = new ConcurrentHashMap<>(CAPACITY);
        scheduler.bindService(this);
    }


    /**
     * 任务详细信息
     */
    @Getter
    public static class TaskManageNode {
        private static final int INITIAL_CAPACITY = 2;

        private final Task task;

        private final Policy policy;

        TaskManageNode(Task task, Policy policy) {
            this.task = task;
            this.policy = policy;
        }
    }
}
