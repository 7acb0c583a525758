/*
 * Wraps a Curator client to read, write, delete and watch ZooKeeper nodes and to report connection
 * changes, converting Curator's types into the service-center event types. Each watch shares one
 * CuratorCache per watched path, kept in a concurrent map. get answers any path at or below a
 * watched root from that cache and otherwise reads from ZooKeeper. close shuts every cache and
 * then the client, while evictCacheData drops a single cache.
 */
package com.huawei.baize.sc.zookeeper;

import com.huawei.baize.sc.zookeeper.exception.BaizeZkWrapException;
import com.huawei.baize.sc.zookeeper.exception.ZkExceptionHandler;
import com.huawei.baize.servicecenter.base.listener.CloseableListener;
import com.huawei.baize.servicecenter.base.listener.ConnectionStateEvent;
import com.huawei.baize.servicecenter.base.listener.ConnectionStateListener;
import com.huawei.baize.servicecenter.base.listener.DataChangedEvent;
import com.huawei.baize.servicecenter.base.listener.DataChangedEventListener;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.CuratorCache;
import org.apache.curator.framework.recipes.cache.CuratorCacheListener;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;

/**
 * ZooKeeper operations on one Curator client, with a node cache per watched path. Paths are
 * normalized strings relative to the client's namespace. Failures go through ZkExceptionHandler:
 * ignored ones (no node, node exists, connection loss) give null, 0, false or an empty list.
 */
public final class ZkClient {
    /**
     * Every operation goes through this client, and close() closes it.
     */
    private final CuratorFramework client;

    /**
     * Keys are watched paths exactly as given. The map is concurrent so that watch, evictCacheData
     * and get may touch it from different threads.
     */
    private final Map<String, CuratorCache> caches = new ConcurrentHashMap<>();

    ZkClient(CuratorFramework client) {
        this.client = client;
    }

    /**
     * The value cached under a watched path, else the value read from ZooKeeper.
     */
    public String get(String path) throws BaizeZkWrapException {
        // A cache covers its root and the subtree below it, so a watch on /a also serves /a/b.
        CuratorCache cache = findCache(path);
        if (cache != null) {
            Optional<ChildData> cached = cache.get(path);
            // An absent entry, whether the node does not exist or the cache has not loaded it yet,
            // falls through to a remote read.
            if (cached.isPresent()) {
                return toText(cached.get().getData());
            }
        }
        return getFromRemote(path);
    }

    public String getFromRemote(String path) throws BaizeZkWrapException {
        try {
            // Data is decoded as UTF-8; node data stored as null comes back as null text.
            return toText(client.getData().forPath(path));
        } catch (Exception e) {
            // If the handler returns instead of throwing, the result is null.
            ZkExceptionHandler.handleException(e);
            return null;
        }
    }

    public int getNumChildren(String path) throws BaizeZkWrapException {
        try {
            // checkExists gives null for a missing node, so a missing node and a leaf both count 0
            // children.
            Stat stat = client.checkExists().forPath(path);
            return stat == null ? 0 : stat.getNumChildren();
        } catch (Exception e) {
            ZkExceptionHandler.handleException(e);
            return 0;
        }
    }

    public List<String> listChildren(String path) throws BaizeZkWrapException {
        try {
            // Only the children's names come back, not full paths.
            return client.getChildren().forPath(path);
        } catch (Exception e) {
            ZkExceptionHandler.handleException(e);
            return Collections.emptyList();
        }
    }

    public boolean isExisted(String path) throws BaizeZkWrapException {
        try {
            return client.checkExists().forPath(path) != null;
        } catch (Exception e) {
            ZkExceptionHandler.handleException(e);
            return false;
        }
    }

    /**
     * Overwrites an existing node, else creates it with its parents.
     */
    public void persist(String path, String value) throws BaizeZkWrapException {
        try {
            if (client.checkExists().forPath(path) == null) {
                // The value goes only into the final node; parents made on the way get no value
                // from this call.
                client.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(path, toBytes(value));
            } else {
                // A null value is stored as zero bytes, so a later get returns an empty string,
                // not null.
                client.setData().forPath(path, toBytes(value));
            }
        } catch (Exception e) {
            ZkExceptionHandler.handleException(e);
        }
    }

    public void update(String path, String value) throws BaizeZkWrapException {
        try {
            // Unlike persist, a missing node is not created; that failure goes to the handler.
            client.setData().forPath(path, toBytes(value));
        } catch (Exception e) {
            ZkExceptionHandler.handleException(e);
        }
    }

    /**
     * Creates a node that lives as long as this client's session; missing parents are created as
     * persistent nodes.
     */
    public void persistEphemeral(String path, String value) throws BaizeZkWrapException {
        try {
            // Creating a path that already exists fails, so a second call for the same path does
            // not replace its value.
            client.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(path, toBytes(value));
        } catch (Exception e) {
            ZkExceptionHandler.handleException(e);
        }
    }

    /**
     * Removes the node and everything below it.
     */
    public void remove(String path) throws BaizeZkWrapException {
        try {
            client.delete().deletingChildrenIfNeeded().forPath(path);
        } catch (Exception e) {
            ZkExceptionHandler.handleException(e);
        }
    }

    public CloseableListener watch(String path, DataChangedEventListener listener) throws BaizeZkWrapException {
        // Without an executor, the listener runs on Curator's own event thread.
        return watch(path, listener, null);
    }

    /**
     * Caches the path and its subtree (one cache per path, started on the first watch) and passes
     * its changes to the listener, on es when given. Nodes already there are reported as added.
     */
    public CloseableListener watch(String path, DataChangedEventListener listener, ExecutorService es)
        throws BaizeZkWrapException {
        // A deletion carries only the old data and a creation only the new, so the event uses the
        // new data when there is any and the old otherwise. For a change, it reports the new
        // value.
        CuratorCacheListener cacheListener = (type, oldData, data) -> {
            ChildData current = data == null ? oldData : data;
            listener.dataChanged(new DataChangedEvent(current.getPath(), toEventType(type), toText(current.getData())));
        };
        // computeIfAbsent starts at most one cache per path key; later watches on the same path
        // add listeners to that same cache.
        CuratorCache cache = caches.computeIfAbsent(path, key -> {
            CuratorCache created = CuratorCache.build(client, key);
            created.start();
            return created;
        });
        if (es == null) {
            cache.listenable().addListener(cacheListener);
        } else {
            cache.listenable().addListener(cacheListener, es);
        }
        // Closing the returned handle removes only this listener; the cache keeps running until
        // evictCacheData or close.
        return () -> cache.listenable().removeListener(cacheListener);
    }

    public CloseableListener registerConnectionStateListener(ConnectionStateListener listener) {
        return registerConnectionStateListener(listener, null);
    }

    public CloseableListener registerConnectionStateListener(ConnectionStateListener listener, ExecutorService es) {
        // Curator's listener type has the same simple name as the service-center one, so it is
        // written out in full.
        org.apache.curator.framework.state.ConnectionStateListener stateListener =
            (curator, state) -> listener.stateChanged(new ConnectionStateEvent(toEventType(state)));
        if (es == null) {
            client.getConnectionStateListenable().addListener(stateListener);
        } else {
            client.getConnectionStateListenable().addListener(stateListener, es);
        }
        return () -> client.getConnectionStateListenable().removeListener(stateListener);
    }

    /**
     * Closes and drops the cache of a watched path; its listeners get no more events.
     */
    public void evictCacheData(String path) {
        // Once the cache is removed, get on that subtree reads from ZooKeeper again unless another
        // watched root covers it.
        CuratorCache cache = caches.remove(path);
        if (cache != null) {
            cache.close();
        }
    }

    public CuratorFramework getRawClient() {
        return client;
    }

    public void close() {
        // The caches are closed before the client they read through.
        caches.values().forEach(CuratorCache::close);
        caches.clear();
        client.close();
    }

    private CuratorCache findCache(String path) {
        // With overlapping roots such as /a and /a/b, whichever the map iterates first answers,
        // and that order is unspecified.
        for (Map.Entry<String, CuratorCache> entry : caches.entrySet()) {
            String root = entry.getKey();
            // The added slash makes root /a match /a/b but not /ab.
            if (path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/")) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static DataChangedEvent.Type toEventType(CuratorCacheListener.Type type) {
        switch (type) {
            case NODE_CREATED:
                return DataChangedEvent.Type.NODE_ADDED;
            case NODE_CHANGED:
                return DataChangedEvent.Type.NODE_UPDATED;
            case NODE_DELETED:
                return DataChangedEvent.Type.NODE_REMOVED;
            default:
                // Any other type maps to IGNORED.
                return DataChangedEvent.Type.IGNORED;
        }
    }

    private static ConnectionStateEvent.Type toEventType(ConnectionState state) {
        switch (state) {
            case CONNECTED:
                return ConnectionStateEvent.Type.CONNECTED;
            case SUSPENDED:
                return ConnectionStateEvent.Type.SUSPENDED;
            case RECONNECTED:
                return ConnectionStateEvent.Type.RECONNECTED;
            case LOST:
                return ConnectionStateEvent.Type.LOST;
            default:
                // In Curator's enum, the only state left here is READ_ONLY.
                return ConnectionStateEvent.Type.READ_ONLY;
        }
    }

    private static String toText(byte[] data) {
        // A null byte array gives null, while toBytes turns null into zero bytes, so the two are
        // not inverses for null.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] toBytes(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
