/*
 * Lists the two resource kinds, NETWORKELEMENT and SUBNET, each wrapping ids into AuthResource
 * lists tagged with that constant. The single-id form returns a one-element list even for a null
 * id; the list form returns an empty list for null or empty input and keeps order and duplicates.
 */
package com.huawei.fabricinsight.commonsdk.auth.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public enum ResourceType {

    NETWORKELEMENT {
        @Override
        public List<AuthResource> init(String id) {
            // Copying into an ArrayList gives the caller a growable list; Arrays.asList alone is
            // fixed-size.
            return new ArrayList<>(Arrays.asList(new AuthResource(id, ResourceType.NETWORKELEMENT)));
        }

        @Override
        public List<AuthResource> init(List<String> ids) {
            List<AuthResource> authResources = new ArrayList<>();
            if (CollectionUtils.isEmpty(ids)) {
                return authResources;
            }
            for (String id : ids) {
                authResources.add(new AuthResource(id, ResourceType.NETWORKELEMENT));
            }
            return authResources;
        }
    },

    SUBNET {
        @Override
        public List<AuthResource> init(String id) {
            // Same as NETWORKELEMENT's single-id form, tagged SUBNET.
            return new ArrayList<>(Arrays.asList(new AuthResource(id, ResourceType.SUBNET)));
        }

        @Override
        public List<AuthResource> init(List<String> ids) {
            List<AuthResource> authResources = new ArrayList<>();
            if (CollectionUtils.isEmpty(ids)) {
                return authResources;
            }
            for (String id : ids) {
                authResources.add(new AuthResource(id, ResourceType.SUBNET));
            }
            return authResources;
        }
    };


    public abstract List<AuthResource> init(String id);

    public abstract List<AuthResource> init(List<String> ids);
}
