/*
 * Describes who is asking for the token: a list of login method names under "methods" and the
 * password login details under "password".
 */
package com.huawei.fabricinsight.commonsdk.openapi.model.fsreq;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class FSTokenIdentityReq {
    @JsonProperty("methods")
    private List<String> methods = new ArrayList<>();
    @JsonProperty("password")
    private FSTokenIdentityPwdReq fsTokenIdentityPwdReq;

    public List<String> getMethods() {
        return methods;
    }

    public FSTokenIdentityPwdReq getFsTokenIdentityPwdReq() {
        return fsTokenIdentityPwdReq;
    }

    @JsonProperty("methods")
    public void setMethods(List<String> methods) {
        this.methods = methods;
    }

    @JsonProperty("password")
    public void setFsTokenIdentityPwdReq(FSTokenIdentityPwdReq fsTokenIdentityPwdReq) {
        this.fsTokenIdentityPwdReq = fsTokenIdentityPwdReq;
    }
}
