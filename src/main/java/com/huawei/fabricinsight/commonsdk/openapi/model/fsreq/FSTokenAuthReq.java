/*
 * Holds the two parts of a token request's auth object, an identity and a scope. Jackson writes
 * them under the JSON names "identity" and "scope". The annotations on both the fields and the
 * setters keep those names for reading too.
 */
package com.huawei.fabricinsight.commonsdk.openapi.model.fsreq;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FSTokenAuthReq {
    @JsonProperty("identity")
    private FSTokenIdentityReq fsTokenIdentityReq;
    @JsonProperty("scope")
    private FSTokenScopeReq fsTokenScopeReq;

    public FSTokenIdentityReq getFsTokenIdentityReq() {
        return fsTokenIdentityReq;
    }

    public FSTokenScopeReq getFsTokenScopeReq() {
        return fsTokenScopeReq;
    }

    @JsonProperty("identity")
    public void setFsTokenIdentityReq(FSTokenIdentityReq fsTokenIdentityReq) {
        this.fsTokenIdentityReq = fsTokenIdentityReq;
    }

    @JsonProperty("scope")
    public void setFsTokenScopeReq(FSTokenScopeReq fsTokenScopeReq) {
        this.fsTokenScopeReq = fsTokenScopeReq;
    }
}
