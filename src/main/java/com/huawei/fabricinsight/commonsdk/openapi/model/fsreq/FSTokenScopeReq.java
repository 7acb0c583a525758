/*
 * Wraps the project scope of a token request under the JSON key "project"; it is null until set
 * and is placed under "scope" by FSTokenAuthReq.
 */
package com.huawei.fabricinsight.commonsdk.openapi.model.fsreq;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FSTokenScopeReq {
    @JsonProperty("project")
    private FSTokenScopeProjectReq fsTokenScopeProjectReq;

    public FSTokenScopeProjectReq getFsTokenScopeProjectReq() {
        return fsTokenScopeProjectReq;
    }

    @JsonProperty("project")
    public void setFsTokenScopeProjectReq(FSTokenScopeProjectReq fsTokenScopeProjectReq) {
        this.fsTokenScopeProjectReq = fsTokenScopeProjectReq;
    }
}
