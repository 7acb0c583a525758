package com.huawei.baize.task.base;

import com.google.common.base.Preconditions;

import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

/**
 * <p>
 * Task基类，标识
 * </p>
 */
public class TaskContext {
    /** 保留的最大运行记录数. */
    static final long RUNTIME_MAX_SIZE = 4L;

    /** 序列自增id，仅在进程内唯一. */
    private static final AtomicLong INDEX = new AtomicLong(0);

    /** Runner id. */
    private final String id = "task-" + INDEX.incrementAndGet();

    /** Runner name. */
    private final String name;

    /** Runtime deque. */
    private Deque<TaskRuntime> taskRuntimeDeque;

    /** Data map. */
    private volatile Map<String, Object> dataMap;

    /** TaskRuntime. */
    private TaskRuntime runtimeTmp;

    /** Running flag. */
    private final AtomicBoolean runFlag = new AtomicBoolean(false);

    /**
     * Each instance takes the next process-wide index, so the first one gets id "task-1".
     */
    public TaskContext(String name) {
        this.name = name;
    }

    /**
     * Gets all recorded runtimes.
     *
     * @return stream of the recorded runtimes
     */
    public Stream<TaskRuntime> getAllTaskRunTime() {
        return taskRuntimeDeque != null ? taskRuntimeDeque.stream() : Stream.empty();
    }

    /**
     * Gets the last recorded runtime.
     *
     * @return value of lastRuntime
     */
    public TaskRuntime getLastRuntime() {
        // This is null until the first run completes. The deque is created and filled in one step,
        // so getLast never sees it empty.
        return Optional.ofNullable(taskRuntimeDeque).map(Deque::getLast).orElse(null);
    }

    /**
     * 放置数据，供数据传递.
     *
     * @param key key
     * @param val val
     * @return context
     */
    public synchronized TaskContext putData(String key, Object val) {
        if (dataMap == null) {
            // The map is created on first put, under the lock, so puts at once share one map.
            // ConcurrentHashMap rejects null keys and values with NullPointerException.
            dataMap = new ConcurrentHashMap<>();
        }
        dataMap.put(key, val);
        return this;
    }

    /**
     * 获取数据.
     *
     * @param key key
     * @return value
     */
    public Object getData(String key) {
        return Optional.ofNullable(dataMap).map(map -> map.get(key)).orElse(null);
    }

    /**
     * Task运行时数据管理，开始.
     */
    protected void runtimeBegin() {
        // Each run gets a fresh record, so the accessors below no longer see the previous run's
        // pending exceptions or interrupt flag.
        runtimeTmp = new TaskRuntime();
        runFlag.set(true);
    }

    /**
     * Task运行时数据管理，结束.
     */
    protected void runtimeEnd() {
        Preconditions.checkArgument(runtimeTmp != null, "runtime must be nonNull");
        // finish returns the same object, so runtimeTmp keeps pointing at the stored record and
        // later addException calls land in the history.
        addRuntime(runtimeTmp.finish());

        runFlag.set(false);
    }

    /**
     * 添加异常信息到Runtime.
     *
     * @param exp 运行中的异常
     */
    public void addException(Throwable exp) {
        // All runtimeTmp accessors need runtimeBegin to have run at least once, because runtimeTmp
        // is null before that.
        this.runtimeTmp.addException(exp);
    }

    /**
     * 获取当前的异常.
     *
     * @return 当前异常列表
     */
    public Stream<Throwable> getExceptions() {
        return this.runtimeTmp.getExceptions();
    }

    /**
     * 取出下一个异常.
     *
     * @return 下一个异常
     */
    public Throwable getException() {
        // Removes and returns the oldest exception. Check hasException first, because an empty
        // list throws.
        return this.runtimeTmp.getException();
    }

    /**
     * 判断是否有未取出的异常.
     *
     * @return 是否有异常的标识
     */
    public boolean hasException() {
        return this.runtimeTmp.hasException();
    }

    /**
     * 设置中断标识.
     */
    public void setInterrupt() {
        this.runtimeTmp.setNeedInterrupt(true);
    }

    /**
     * 判断是否需要需要中断.
     *
     * @return 是否中断
     */
    public boolean isNeedInterrupt() {
        return this.runtimeTmp.isNeedInterrupt();
    }

    /**
     * 判断当前任务是否处于Runtime.
     *
     * @throws IllegalArgumentException is not in runtime env
     */
    protected void assureInRuntime() {
        Preconditions.checkArgument(runFlag.get(), "current env is not runtime");
    }

    /**
     * 判断当前任务是否处于非Runtime.
     *
     * @throws IllegalArgumentException is runtime env
     */
    protected void assureNotInRuntime() {
        Preconditions.checkArgument(!runFlag.get(), "current env is runtime");
    }

    public String getRuntimeString() {
        return String.format(Locale.ROOT, "%s:%s", name, runtimeTmp.toString());
    }

    public static String getRuntimeString(String prefix) {
        Thread thread = Thread.currentThread();
        return String.format(Locale.ROOT, "%s:%s:%d", prefix, thread, thread.getId());
    }

    /**
     * 放入队列，超出上限时丢弃最早的记录.
     */
    private TaskContext addRuntime(TaskRuntime taskRuntime) {
        if (this.taskRuntimeDeque == null) {
            this.taskRuntimeDeque = new ConcurrentLinkedDeque<>();
        }

        // At most four records are kept: the fifth run evicts the first (oldest) record before it
        // is appended.
        if (this.taskRuntimeDeque.size() == RUNTIME_MAX_SIZE) {
            this.taskRuntimeDeque.poll();
        }

        this.taskRuntimeDeque.addLast(taskRuntime);
        return this;
    }

    @Override
    public String toString() {
        return "TaskContext(id=" + this.getId() + ", name=" + this.getName() + ")";
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
