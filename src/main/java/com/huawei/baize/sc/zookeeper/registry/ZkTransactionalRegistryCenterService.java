/*
 * Collects ZooKeeper create, setData and delete operations built with the Curator client and
 * submits them together as one multi-op transaction on commit. Each builder method adds one op and
 * returns this, so calls chain and the ops run in the order they were added. Values become UTF-8
 * bytes, and Instance values are serialized to a string first. commit maps each Curator result to
 * a TransactionResult, and any exception raised while building or committing is wrapped as
 * BaizeServiceCenterException.
 */
package com.huawei.baize.sc.zookeeper.registry;

import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.registry.Instance;
import com.huawei.baize.servicecenter.base.registry.Path;
import com.huawei.baize.servicecenter.base.registry.TransactionalRegistryCenterService;
import com.huawei.baize.servicecenter.base.transaction.TransactionResult;
import com.huawei.baize.servicecenter.base.utils.SerializeUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.transaction.CuratorOp;
import org.apache.curator.framework.api.transaction.CuratorTransactionResult;
import org.apache.curator.framework.api.transaction.OperationType;
import org.apache.zookeeper.CreateMode;

public final class ZkTransactionalRegistryCenterService implements TransactionalRegistryCenterService {
    private final CuratorFramework client;
    private final List<CuratorOp> ops;

    ZkTransactionalRegistryCenterService(CuratorFramework client) {
        this.client = client;
        // ops is cleared after each successful commit, so a second commit submits only the ops
        // added since.
        this.ops = new ArrayList<>();
    }

    @Override
    public <T extends Instance> TransactionalRegistryCenterService createEphemeral(Path path, T value)
        throws BaizeServiceCenterException {
        try {
            // forPath only builds the op here and nothing reaches ZooKeeper until commit, so a
            // missing parent or an existing node fails at commit, not at this call; an ephemeral
            // node is deleted when the creating client's session ends.
            this.ops.add(this.client.transactionOp().create()
                .withMode(CreateMode.EPHEMERAL)
                .forPath(path.toNormalizedString(),
                    SerializeUtils.serialize(value).getBytes(StandardCharsets.UTF_8)));
            return this;
        } catch (Exception e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    @Override
    public TransactionalRegistryCenterService createEphemeral(Path path, @Nonnull String value)
        throws BaizeServiceCenterException {
        try {
            // A null value throws NullPointerException at getBytes, and the catch turns it into
            // BaizeServiceCenterException.
            this.ops.add(this.client.transactionOp().create()
                .withMode(CreateMode.EPHEMERAL)
                .forPath(path.toNormalizedString(), value.getBytes(StandardCharsets.UTF_8)));
            return this;
        } catch (Exception e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    @Override
    public <T extends Instance> TransactionalRegistryCenterService createPersistent(Path path, T value)
        throws BaizeServiceCenterException {
        try {
            this.ops.add(this.client.transactionOp().create()
                .withMode(CreateMode.PERSISTENT)
                .forPath(path.toNormalizedString(), SerializeUtils.serialize(value).getBytes(StandardCharsets.UTF_8)));
            return this;
        } catch (Exception e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    @Override
    public TransactionalRegistryCenterService createPersistent(Path path, String value)
        throws BaizeServiceCenterException {
        try {
            // This String overload has no @Nonnull, but a null value still fails at getBytes and
            // is wrapped the same way.
            this.ops.add(this.client.transactionOp().create()
                .withMode(CreateMode.PERSISTENT)
                .forPath(path.toNormalizedString(), value.getBytes(StandardCharsets.UTF_8)));
            return this;
        } catch (Exception e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    @Override
    public <T extends Instance> TransactionalRegistryCenterService update(Path path, T value)
        throws BaizeServiceCenterException {
        try {
            // setData without a version overwrites whatever data the node holds, and the
            // transaction fails at commit if the node does not exist.
            this.ops.add(this.client.transactionOp().setData()
                .forPath(path.toNormalizedString(), SerializeUtils.serialize(value).getBytes(StandardCharsets.UTF_8)));
            return this;
        } catch (Exception e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    @Override
    public TransactionalRegistryCenterService update(Path path, String value) throws BaizeServiceCenterException {
        try {
            this.ops.add(this.client.transactionOp().setData()
                .forPath(path.toNormalizedString(), value.getBytes(StandardCharsets.UTF_8)));
            return this;
        } catch (Exception e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    @Override
    public TransactionalRegistryCenterService remove(Path path) throws BaizeServiceCenterException {
        try {
            // Deletes any version of the node; ZooKeeper refuses to delete a node that still has
            // children, which fails the whole transaction at commit.
            this.ops.add(this.client.transactionOp().delete()
                .forPath(path.toNormalizedString()));
            return this;
        } catch (Exception e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    @Override
    public Collection<TransactionResult> commit() throws BaizeServiceCenterException {
        try {
            // Returns early so an empty op list is never sent to Curator.
            if (CollectionUtils.isEmpty(this.ops)) {
                return Collections.emptyList();
            }
            // ZooKeeper applies either all the ops or none. If one fails, Curator throws before
            // the clear below, so the ops stay queued and a later commit resubmits the same list.
            List<CuratorTransactionResult> results = this.client.transaction().forOperations(this.ops);
            this.ops.clear();
            // A null result list is handled like an empty op list.
            if (results == null) {
                return Collections.emptyList();
            }
            return results.stream()
                .map(ZkTransactionalRegistryCenterService::toTransactionResult)
                .collect(Collectors.toList());
        } catch (Exception e) {
            throw new BaizeServiceCenterException(e);
        }
    }

    private static TransactionResult toTransactionResult(CuratorTransactionResult curatorResult) {
        // Copies the op type, the path given when the op was built, the path the server reports,
        // and the error value.
        return new TransactionResult(toOperationType(curatorResult.getType()),
            curatorResult.getForPath(), curatorResult.getResultPath(), curatorResult.getError());
    }

    private static TransactionResult.OpType toOperationType(OperationType curatorOpType) {
        TransactionResult.OpType opType;
        // Curator's op types map one to one by name; any other value yields null, so a
        // TransactionResult can carry a null type.
        switch (curatorOpType) {
            case CREATE:
                opType = TransactionResult.OpType.CREATE;
                break;
            case DELETE:
                opType = TransactionResult.OpType.DELETE;
                break;
            case SET_DATA:
                opType = TransactionResult.OpType.SET_DATA;
                break;
            case CHECK:
                opType = TransactionResult.OpType.CHECK;
                break;
            default:
                opType = null;
                break;
        }
        return opType;
    }
}
