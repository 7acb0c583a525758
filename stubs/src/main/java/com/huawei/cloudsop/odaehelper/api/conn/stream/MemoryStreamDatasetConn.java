// Stand-in for the runtime's stream dataset connection: one in-memory log per dataset (one partition), offsets from 0, read positions committed per group ("group.id" in the props, else "default").
package com.huawei.cloudsop.odaehelper.api.conn.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class MemoryStreamDatasetConn<K, V> implements IStreamDatasetConn<K, V> {
    /**
     * Props key naming the consumer group whose commits a connection reads and writes.
     */
    public static final String GROUP_KEY = "group.id";

    private static final Map<String, List<StreamEvent<?, ?>>> LOGS = new ConcurrentHashMap<>();

    private static final Map<String, Long> COMMITS = new ConcurrentHashMap<>();

    private final String dataset;

    private final String commitKey;

    private final List<StreamEvent<?, ?>> log;

    private long position = -1L;

    public MemoryStreamDatasetConn(String dataset, Map<String, Object> props) {
        this.dataset = dataset;
        Object group = props == null ? null : props.get(GROUP_KEY);
        this.commitKey = dataset + '\n' + (group == null ? "default" : group);
        this.log = LOGS.computeIfAbsent(dataset, name -> new ArrayList<>());
    }

    @Override
    public Future<IEventMetadata> sendEvent(StreamEvent<K, V> event) {
        return sendEvent(event, null);
    }

    @Override
    public Future<IEventMetadata> sendEvent(StreamEvent<K, V> event, IStreamCallback<K, V> callback) {
        long offset;
        synchronized (log) {
            offset = log.size();
            log.add(event);
            log.notifyAll();
        }
        IEventMetadata metadata = new EventMetadata(offset, dataset);
        if (callback != null) {
            callback.onCompletion(metadata, null, event);
        }
        return CompletableFuture.completedFuture(metadata);
    }

    /**
     * Returns the events after the read position (at first the group's last commit), waiting up
     * to timeout ms when there are none.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<StreamEvent<K, V>> readEvents(int timeout) {
        if (position < 0) {
            position = COMMITS.getOrDefault(commitKey, 0L);
        }
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeout);
        List<StreamEvent<K, V>> events = new ArrayList<>();
        synchronized (log) {
            long left = deadline - System.nanoTime();
            while (log.size() <= position && left > 0) {
                try {
                    TimeUnit.NANOSECONDS.timedWait(log, left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                left = deadline - System.nanoTime();
            }
            for (int i = (int) position; i < log.size(); i++) {
                events.add((StreamEvent<K, V>) log.get(i));
            }
        }
        position += events.size();
        return events;
    }

    @Override
    public void commit() {
        commit(true);
    }

    @Override
    public void commit(boolean sync) {
        if (position >= 0) {
            COMMITS.put(commitKey, position);
        }
    }

    @Override
    public void close() {
        position = -1L;
    }

    @Override
    public void close(long timeoutms) {
        close();
    }

    private static final class EventMetadata implements IEventMetadata {
        private final long offset;

        private final String dataset;

        private EventMetadata(long offset, String dataset) {
            this.offset = offset;
            this.dataset = dataset;
        }

        @Override
        public long offset() {
            return offset;
        }

        @Override
        public int partition() {
            return 0;
        }

        @Override
        public String dataset() {
            return dataset;
        }
    }
}
