/*
 * Access scope produced by getAccessibleProjects: all=true means every resource group is granted;
 * otherwise managedObject lists the reachable resource ids. The defaults are false and an empty
 * list, so a new instance grants nothing.
 */
package com.huawei.fabricinsight.commonsdk.auth.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class UserManagedObject {
    @JsonProperty("managedObject")
    private List<String> managedObject = new ArrayList<>();

    @JsonProperty("all")
    private Boolean all = false;

    public List<String> getManagedObject() {
        return managedObject;
    }

    public Boolean getAll() {
        return all;
    }

    @JsonProperty("managedObject")
    public void setManagedObject(List<String> managedObject) {
        this.managedObject = managedObject;
    }

    @JsonProperty("all")
    public void setAll(Boolean all) {
        this.all = all;
    }
}
