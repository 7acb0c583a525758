// Stand-in for the platform's OMToken: the claims of a user's sign-in token.
package com.huawei.cloudsop.common.tokenhelper.token;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OMToken {
    private String userID;

    private String userName;

    private List<Integer> roleIds = new ArrayList<>();

    private List<String> resourceGroups = new ArrayList<>();

    private String domainID;

    private String projectId;
}
