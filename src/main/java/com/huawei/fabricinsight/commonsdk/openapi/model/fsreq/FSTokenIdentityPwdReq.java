/*
 * Wraps the user of a password login under the JSON key "user". FSTokenIdentityReq places this
 * object under its own "password" key, and the user stays null until it is set.
 */
package com.huawei.fabricinsight.commonsdk.openapi.model.fsreq;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FSTokenIdentityPwdReq {
    @JsonProperty("user")
    private FSTokenIdentityPwdUserReq fsTokenIdentityPwdUserReq;

    public FSTokenIdentityPwdUserReq getFsTokenIdentityPwdUserReq() {
        return fsTokenIdentityPwdUserReq;
    }

    @JsonProperty("user")
    public void setFsTokenIdentityPwdUserReq(FSTokenIdentityPwdUserReq fsTokenIdentityPwdUserReq) {
        this.fsTokenIdentityPwdUserReq = fsTokenIdentityPwdUserReq;
    }
}
