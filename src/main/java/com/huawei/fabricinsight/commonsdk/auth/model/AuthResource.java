/*
 * Pairs a resource id with its ResourceType for JSON exchange, mapping the fields to "id" and
 * "resourceType"; ResourceType's init methods build these objects.
 */
package com.huawei.fabricinsight.commonsdk.auth.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AuthResource {
    @JsonProperty("id")
    private String id;
    @JsonProperty("resourceType")
    private ResourceType resourceType;

    /**
     * The constructor has parameters and no no-argument constructor is present, so there is no
     * default constructor for a deserializer to call.
     */
    public AuthResource(String id, ResourceType resourceType) {
        this.id = id;
        this.resourceType = resourceType;
    }

    public String getId() {
        return id;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("resourceType")
    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }
}
