/*
 * Reads caller identity and context from HTTP requests and their OM tokens, and bundles small
 * helpers for BER connection options, UI language, token header checks and in-place string wiping.
 * The HttpContext overloads unwrap the servlet request and read the same headers as the request
 * overloads. The domain, project and role fallbacks parse the OM token through CommonTokenManager
 * on each call. These lookups return null rather than throwing when the request or token is
 * missing or token parsing fails.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.bsp.biz.util.HttpUtil;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.token.CommonTokenManager;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述：公用 util
 *
 */
public final class CommonUtils {

    private static final ICLog LOGGER = ICLogFactory.getLog(CommonUtils.class);

    private CommonUtils() {
    }

    /**
     * Returns null when either the context or its wrapped servlet request is null; otherwise the
     * name comes from HttpUtil.getUserName.
     */
    public static String getUserName(HttpContext context) {

        if (null != context) {
            HttpServletRequest req = context.getHttpServletRequest();
            if (null != req) {
                return HttpUtil.getUserName(req);
            }
        }

        return null;
    }

    public static String getUserName(HttpServletRequest req) {
        return null != req ? HttpUtil.getUserName(req) : null;
    }

    /**
     * Reads only the "x-real-client-addr" header, so the result is null when that header is
     * absent.
     */
    public static String getClientIp(HttpContext context) {
        if (null != context) {
            HttpServletRequest req = context.getHttpServletRequest();
            if (null != req) {
                return req.getHeader("x-real-client-addr");
            }
        }

        return null;
    }

    public static String getClientIp(HttpServletRequest req) {
        return null != req ? req.getHeader("x-real-client-addr") : null;
    }

    /**
     * Unlike the HttpServletRequest overload, this reads only the "x-user-roles" header and never
     * falls back to parsing the OM token.
     */
    public static String getRoles(HttpContext context) {
        if (null != context) {
            HttpServletRequest req = context.getHttpServletRequest();
            if (null != req) {
                return req.getHeader("x-user-roles");
            }
        }

        return null;
    }

    /**
     * A non-empty header wins. Otherwise roles come from the parsed OM token as an '&'-joined id
     * list, and a token that is missing or fails to parse gives null.
     */
    public static String getRoles(HttpServletRequest req) {
        if (null != req) {
            String roles = req.getHeader("x-user-roles");
            if (StringUtils.isNotEmpty(roles)) {
                return roles;
            }
            OMToken omToken;
            try {
                omToken = CommonTokenManager.getInstanse().parserOMToken(req);
                if (omToken == null) {
                    return null;
                }
            } catch (AuthServiceException e) {
                LOGGER.error("parse token error");
                return null;
            }
            return getRoles(omToken);
        }
        return null;
    }

    /**
     * Joins role ids with '&', so ids [3, 7] give "3&7"; an empty or null id list gives "" rather
     * than null. The token must be non-null.
     */
    public static String getRoles(OMToken token) {
        List<Integer> roles = token.getRoleIds();
        if (CollectionUtils.isEmpty(roles)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Integer role : roles) {
            sb.append(role).append('&');
        }
        String roleList = sb.toString();
        // Strips the trailing '&' left by the loop: "3&7&" becomes "3&7".
        if (roleList.length() > 0) {
            roleList = roleList.substring(0, roleList.length() - 1);
        }
        return roleList;
    }

    /**
     * A null request, a null token or an AuthServiceException all give null, and the exception is
     * logged without detail; getProjectId below follows the same path for the project id.
     */
    public static String getDomainId(HttpServletRequest req) {
        if (Objects.isNull(req)) {
            return null;
        }

        try {
            OMToken omToken = CommonTokenManager.getInstanse().parserOMToken(req);
            return Objects.isNull(omToken) ? null : omToken.getDomainID();
        } catch (AuthServiceException e) {
            LOGGER.error("getDomainId failed.");
            return null;
        }
    }

    public static String getProjectId(HttpServletRequest req) {
        if (Objects.isNull(req)) {
            return null;
        }

        try {
            OMToken omToken = CommonTokenManager.getInstanse().parserOMToken(req);
            return Objects.isNull(omToken) ? null : omToken.getProjectId();
        } catch (AuthServiceException e) {
            LOGGER.error("getProjectId failed.");
            return null;
        }
    }

    /**
     * Host and port are set only when both BER_IP and BER_PORT are non-empty, otherwise the
     * options keep their defaults. A non-numeric BER_PORT makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static RestfulOptions getRestfulOptionWithBER() {
        RestfulOptions opt = new RestfulOptions();
        String berIp = SystemUtil.getenv("BER_IP");
        String berPort = SystemUtil.getenv("BER_PORT");
        if (!StringUtils.isEmpty(berIp) && !StringUtils.isEmpty(berPort)) {
            opt.setHost(berIp);
            opt.setPort(Integer.parseInt(berPort));
        }
        return opt;
    }

    /**
     * Any OSS language other than exactly "zh_CN", including null, maps to "en_US".
     */
    public static String getCurrentLanguage() {
        return "zh_CN".equals(DefaultEnvUtil.getOssLang()) ? "zh_CN" : "en_US";
    }

    /**
     * Accepts a token only if it is non-null and free of raw CR or LF and of the sequences "%0d"
     * and "%0a", so it cannot split a header line.
     */
    public static boolean checkToken(String token) {
        if (null == token) {
            return false;
        }
        if (token.contains("\n")) {
            return false;
        }
        if (token.contains("\r")) {
            return false;
        }
        if (token.contains("%0d")) {
            return false;
        }
        if (token.contains("%0a")) {
            return false;
        }
        return true;
    }

    /**
     * Returns the whole parsed token, where getDomainId and getProjectId return one field of it; a
     * null request or a parse failure gives null.
     */
    public static OMToken getToken(HttpServletRequest request){
        if (request == null) {
            return null;
        }
        try {
            return CommonTokenManager.getInstanse().parserOMToken(request);
        } catch (AuthServiceException e) {
            LOGGER.error("getOMToken failed");
        }
        return null;
    }

    /**
     * Overwrites the backing array of the given String with '\0' through reflection, so its
     * contents no longer stay in memory. Every reference to that same String object, including an
     * interned literal, sees the change.
     */
    public static void erasureString(String sensitiveString){
        try {
            Field valueFieldOfString = String.class.getDeclaredField("value");
            AccessController.doPrivileged(new PrivilegedAction() {
                @Override
                public Object run() {
                    valueFieldOfString.setAccessible(true);
                    return null;
                }
            });
            // The cast expects the String's "value" field to be a char array; a failed cast or any
            // other RuntimeException is caught and only logged, leaving the string unchanged.
            char[] value = (char[]) valueFieldOfString.get(sensitiveString);
            Arrays.fill(value, '\0');
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            LOGGER.error("erasureString error!");
        }
    }

}
