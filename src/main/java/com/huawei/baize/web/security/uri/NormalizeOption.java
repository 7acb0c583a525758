/*
 * Immutable flags that tell SecureURLUtils.normalizeURL whether to drop the query, drop the
 * fragment and strip one trailing path slash; true means that part is removed.
 */
package com.huawei.baize.web.security.uri;

public final class NormalizeOption {

    private final boolean dropQuery;
    private final boolean dropFragment;
    private final boolean dropTrailingSlash;

    public NormalizeOption(boolean dropQuery, boolean dropFragment, boolean dropTrailingSlash) {
        this.dropQuery = dropQuery;
        this.dropFragment = dropFragment;
        this.dropTrailingSlash = dropTrailingSlash;
    }

    public boolean isDropQuery() {
        return dropQuery;
    }

    public boolean isDropFragment() {
        return dropFragment;
    }

    public boolean isDropTrailingSlash() {
        return dropTrailingSlash;
    }
}
