/*
 * Top level of the token request body: the auth part goes under "auth", giving
 * {"auth":{"identity":...,"scope":...}} once it is set.
 */
package com.huawei.fabricinsight.commonsdk.openapi.model.fsreq;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FSTokenReq {
    @JsonProperty("auth")
    private FSTokenAuthReq fsTokenAuthReq;

    public FSTokenAuthReq getFsTokenAuthReq() {
        return fsTokenAuthReq;
    }

    @JsonProperty("auth")
    public void setFsTokenAuthReq(FSTokenAuthReq fsTokenAuthReq) {
        this.fsTokenAuthReq = fsTokenAuthReq;
    }
}
