// Stand-in for the platform's sign-in check: reads the x-user-token header (Base64 of the OMToken JSON) and refuses when it is missing or unreadable.
package com.huawei.cloudsop.common.tokenhelper.token;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;

import java.io.IOException;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

public final class CommonTokenManager {
    public static final String TOKEN_HEADER = "x-user-token";

    private static final CommonTokenManager INSTANCE = new CommonTokenManager();

    // standard bean naming keeps "userID"/"domainID" as the JSON names
    private static final ObjectMapper MAPPER = JsonMapper.builder().enable(MapperFeature.USE_STD_BEAN_NAMING).build();

    private CommonTokenManager() {
    }

    public static CommonTokenManager getInstanse() {
        return INSTANCE;
    }

    public OMToken parserOMToken(HttpServletRequest request) throws AuthServiceException {
        String token = request == null ? null : request.getHeader(TOKEN_HEADER);
        if (token == null || token.isEmpty()) {
            throw new AuthServiceException("no " + TOKEN_HEADER);
        }
        try {
            return MAPPER.readValue(Base64.getDecoder().decode(token.trim()), OMToken.class);
        } catch (IOException | IllegalArgumentException e) {
            throw new AuthServiceException("unreadable " + TOKEN_HEADER, e);
        }
    }
}
