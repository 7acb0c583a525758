/*
 * REST client for FS peers. It logs in with a password-method identity request scoped to a project
 * and domain, POSTed to the identity token path at the address named in the authExtension JSON.
 * The token comes back in the X-Subject-Token response header and is stored encrypted. Each
 * request then carries it as X-Auth-Token, with the Host header set to the service domain. As in
 * the AC client, refresh rebuilds the HTTP client and logs in under the write lock.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.huawei.baize.web.base.ipaddress.AddressCheckUtils;
import com.huawei.fabricinsight.commonsdk.openapi.Response;
import com.huawei.fabricinsight.commonsdk.openapi.constant.ErrorConstant;
import com.huawei.fabricinsight.commonsdk.openapi.model.FSSystemInfo;
import com.huawei.fabricinsight.commonsdk.openapi.model.fsreq.FSTokenAuthReq;
import com.huawei.fabricinsight.commonsdk.openapi.model.fsreq.FSTokenIdentityPwdReq;
import com.huawei.fabricinsight.commonsdk.openapi.model.fsreq.FSTokenIdentityPwdUserReq;
import com.huawei.fabricinsight.commonsdk.openapi.model.fsreq.FSTokenIdentityReq;
import com.huawei.fabricinsight.commonsdk.openapi.model.fsreq.FSTokenReq;
import com.huawei.fabricinsight.commonsdk.openapi.model.fsreq.FSTokenScopeProjectReq;
import com.huawei.fabricinsight.commonsdk.openapi.model.fsreq.FSTokenScopeReq;
import com.huawei.fabricinsight.commonsdk.util.CipherUtil;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.fabricinsight.commonsdk.valid.ValidUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.ProtocolException;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * DefaultFSRestClient FS的rest客户端实现
 */
public class DefaultFSRestClient extends BaseRestClient {
    /**
     * 查询FS token的相对路径
     */
    private static final String FS_TOKEN_QUERY_URL = "/identity/v3/auth/tokens";

    /**
     * 鉴权json对象
     */
    final String authExtension;

    /**
     * Host头域的值
     */
    final String serviceDomainUrl;

    /**
     * 设置fs设备的配置
     *
     * @param systemInfo 更新系统信息
     */
    public DefaultFSRestClient(FSSystemInfo systemInfo) {
        super(systemInfo);
        // Kept as raw JSON and parsed into a map again on every refresh; getTokenReq reads the
        // authIpAddress, authDomainUrl, authDomainName and authProjectName keys from it.
        this.authExtension = systemInfo.getAuthExtension();
        // Sent as Host on API requests; the login request takes its Host from authDomainUrl
        // instead.
        this.serviceDomainUrl = systemInfo.getServiceDomainUrl();
    }

    /**
     * 调用refresh token的接口生成rest client需要的accessSession
     *
     * @param config 请求配置信息
     */
    @Override
    public Response refreshToken(RequestConfig config) throws OMSException {
        try {
            // The write lock waits for running requests, because initClient closes the client they
            // use.
            readWriteLock.writeLock().lock();
            LOGGER.info("DefaultFSRestClient# Refresh token");
            initClient();
            CloseableHttpResponse httpResponse =
                    httpClient.execute(getTokenReq(config, JsonUtils.parse2Map(authExtension)));
            Response response = new DefaultResponse();
            response.setHttpResponse(httpResponse);
            // Both 200 and 201 count as success. On any other status only an error is logged, and
            // unlike the AC client the failed response itself is returned rather than an empty
            // one.
            if (response.getStatus() != 200 && response.getStatus() != 201) {
                LOGGER.error("Request failed. the error code is {},and the errmsg is {}",
                        response.getStatus(), response.getStringContent());
            } else {
                Header tokenHeader = httpResponse.getHeader("X-Subject-Token");
                // A missing or invalid token header leaves the previous token in place, while the
                // response is still returned as successful.
                if (tokenHeader != null && ValidUtil.isToken(tokenHeader.getValue())) {
                    accessSession = CipherUtil.encrypt(tokenHeader.getValue().toCharArray());
                }
            }
            return response;
        } catch (ClientProtocolException e) {
            LOGGER.error("DefaultFSRestClient# Refresh token error, ClientProtocolException");
            throw new OMSException(ErrorConstant.HTTP_ERROR, ErrorConstant.HTTP_ERROR_MSG);
        } catch (IOException e) {
            LOGGER.error("DefaultFSRestClient# Refresh token error, IOException");
            throw new OMSException(ErrorConstant.HTTP_ERROR, ErrorConstant.HTTP_ERROR_MSG);
        } catch (ProtocolException e) {
            LOGGER.error("DefaultFSRestClient# Refresh token error, ProtocolException");
            throw new OMSException(ErrorConstant.HTTP_ERROR, ErrorConstant.HTTP_ERROR_MSG);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * 创建fs token请求
     *
     * @return token 请求
     */
    private HttpPost getTokenReq(RequestConfig config, Map<String, String> authExtensionMap) {
        // The login goes to authIpAddress from the extension, on this client's port, not to the
        // client's own ip; an IPv6 value is bracketed as in requestBuilder.
        String ipAddress = authExtensionMap.get("authIpAddress");
        String tokenUrl = AddressCheckUtils.checkIpv6(ipAddress)
                ? "https://[" + ipAddress + "]:" + this.port + FS_TOKEN_QUERY_URL
                : "https://" + ipAddress + ":" + this.port + FS_TOKEN_QUERY_URL;
        String json = buildFSTokenParam(authExtensionMap);

        // 创建httpPost
        HttpPost httpPost = new HttpPost(tokenUrl);
        // The login Host comes from authDomainUrl, while API requests use serviceDomainUrl.
        httpPost.addHeader("Host", authExtensionMap.get("authDomainUrl"));
        // false sends the body with a fixed length rather than chunked, unlike the AC login.
        httpPost.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON, false));
        httpPost.setConfig(config);

        //清除字符串
        try {
            // Makes the same best-effort wipe of the JSON string holding the plain password; any
            // failure is logged and the request is still returned.
            Field valueFieldOfString = String.class.getDeclaredField("value");
            AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                valueFieldOfString.setAccessible(true);
                return null;
            });
            char[] value = (char[]) valueFieldOfString.get(json);
            Arrays.fill(value, '\0');
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            LOGGER.error("clear String error");
        }

        return httpPost;
    }

    /**
     * 构建fs token的请求参数
     *
     * @param authExtensionMap 鉴权相关信息map
     * @return 请求参数json字符串
     */
    private String buildFSTokenParam(Map<String, String> authExtensionMap) {
        // Builds the nested body: auth.identity carries methods ["password"] and a password user
        // with name, password and user domain, and auth.scope carries a project with name and
        // domain. The JSON key names come from the request model classes.
        char[] userPwdArr = CipherUtil.decrypt(this.userPwd);
        FSTokenIdentityPwdUserReq fsTokenIdentityPwdUserReq = new FSTokenIdentityPwdUserReq();
        fsTokenIdentityPwdUserReq.setName(this.userName);
        fsTokenIdentityPwdUserReq.setDomain(Collections.singletonMap("name",
                authExtensionMap.get("authDomainName")));
        // The password is copied into a String inside the model before the char array is zeroed
        // below.
        fsTokenIdentityPwdUserReq.setPassword(String.valueOf(userPwdArr));

        // 用完解密后的密码要清除 防止恶意窃取
        Arrays.fill(userPwdArr, '\0');

        FSTokenIdentityPwdReq fsTokenIdentityPwdReq = new FSTokenIdentityPwdReq();
        fsTokenIdentityPwdReq.setFsTokenIdentityPwdUserReq(fsTokenIdentityPwdUserReq);

        FSTokenIdentityReq fsTokenIdentityReq = new FSTokenIdentityReq();
        fsTokenIdentityReq.setMethods(Collections.singletonList("password"));
        fsTokenIdentityReq.setFsTokenIdentityPwdReq(fsTokenIdentityPwdReq);

        FSTokenScopeProjectReq fsTokenScopeProjectReq = new FSTokenScopeProjectReq();
        fsTokenScopeProjectReq.setName(authExtensionMap.get("authProjectName"));
        // authDomainName is used for both the user's domain and the project's domain.
        fsTokenScopeProjectReq.setDomain(Collections.singletonMap("name",
                authExtensionMap.get("authDomainName")));

        FSTokenScopeReq fsTokenScopeReq = new FSTokenScopeReq();
        fsTokenScopeReq.setFsTokenScopeProjectReq(fsTokenScopeProjectReq);

        FSTokenAuthReq fsTokenAuthReq = new FSTokenAuthReq();
        fsTokenAuthReq.setFsTokenIdentityReq(fsTokenIdentityReq);
        fsTokenAuthReq.setFsTokenScopeReq(fsTokenScopeReq);

        FSTokenReq fsTokenReq = new FSTokenReq();
        fsTokenReq.setFsTokenAuthReq(fsTokenAuthReq);

        // The resulting string still holds the plain password; getTokenReq tries to wipe it after
        // building the entity.
        return JsonUtils.parse2String(fsTokenReq);
    }

    /**
     * 设置http客户端的Authorization
     *
     * @param http      请求对象
     * @param currToken 当前Token
     */
    @Override
    public void setHttpHeader(HttpUriRequestBase http, char[] currToken) {
        // The token header is followed by Host from serviceDomainUrl; both are appended, so each
        // call adds one more of each.
        http.addHeader("X-Auth-Token", String.valueOf(currToken));
        http.addHeader("Host", this.serviceDomainUrl);
    }

}
