package com.huawei.baize.servicecenter.base.transaction;

/**
 * Describes the result of an operation which was performed in a {@link Transaction}.
 */
public class TransactionResult {
    /**
     * The types of operations
     */
    public enum OpType {
        CREATE, DELETE, SET_DATA, CHECK
    }

    private final OpType type;
    private final String forPath;
    /**
     * May differ from forPath, since it holds the path actually created or modified.
     */
    private final String resultPath;
    private final int error;

    public TransactionResult(OpType type, String forPath, String resultPath) {
        // Results built without an error code get 0.
        this(type, forPath, resultPath, 0);
    }

    /**
     * Stores all values as given, including null paths; no check is made on the error code.
     */
    public TransactionResult(OpType type, String forPath, String resultPath, int err) {
        this.forPath = forPath;
        this.resultPath = resultPath;
        this.type = type;
        this.error = err;
    }

    /**
     * Returns the type of operation this result is for
     * @return type
     */
    public OpType getType()
    {
        return type;
    }

    /**
     * Returns the path originally given for the operation.
     * @return path as originally given
     */
    public String getForPath()
    {
        return forPath;
    }

    /**
     * Returns the actual path created or modified for the operation.
     * @return path that was altered
     */
    public String getResultPath()
    {
        return resultPath;
    }

    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        // Uses the getters, so overrides of them change this output.
        return "TransactionResult(type=" + getType() + ", forPath=" + getForPath() + ", resultPath=" + getResultPath()
                + ", error=" + getError() + ")";
    }
}
