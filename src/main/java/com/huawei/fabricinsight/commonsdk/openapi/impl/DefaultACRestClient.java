/*
 * REST client for AC peers. It logs in by POSTing the user name and decrypted password as a JSON
 * body to the token path, and sends the returned token on each request in the X-ACCESS-TOKEN
 * header. refreshToken rebuilds the HTTP client, runs the login under the write lock and stores
 * the token encrypted in accessSession. A failed login yields an empty response and leaves any
 * previous token in place.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.alibaba.fastjson.JSON;
import com.huawei.baize.web.base.ipaddress.AddressCheckUtils;
import com.huawei.fabricinsight.commonsdk.openapi.Response;
import com.huawei.fabricinsight.commonsdk.openapi.constant.ErrorConstant;
import com.huawei.fabricinsight.commonsdk.openapi.model.ACToken;
import com.huawei.fabricinsight.commonsdk.openapi.model.ACTokenResponse;
import com.huawei.fabricinsight.commonsdk.openapi.model.SystemInfo;
import com.huawei.fabricinsight.commonsdk.util.CipherUtil;
import com.huawei.fabricinsight.commonsdk.valid.ValidUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * DefaultACRestClient AC的rest客户端实现
 */
public class DefaultACRestClient extends BaseRestClient {

    /**
     * 查询AC token的相对路径
     */
    private static final String AC_TOKEN_QUERY_URL = "/controller/v2/tokens";

    /**
     * AC客户端的初始化函数
     *
     * @param systemInfo 更新系统信息
     */
    public DefaultACRestClient(SystemInfo systemInfo) {
        super(systemInfo);
    }

    /**
     * 调用refresh token的接口生成rest client需要的accessSession
     *
     * @param config 请求的配置信息
     */
    @Override
    public Response refreshToken(RequestConfig config) throws OMSException {
        try {
            // The write lock waits for running requests to finish, because initClient below closes
            // the client they use.
            readWriteLock.writeLock().lock();
            LOGGER.info("DefaultACRestClient# Refresh token");
            // Rebuilding on every refresh also reloads the service's certificates.
            initClient();
            CloseableHttpResponse httpResponse = httpClient.execute(getACTokenReq(config));
            Response response = new DefaultResponse();
            response.setHttpResponse(httpResponse);
            // Only 200 counts as success. Any other status logs the body and returns an empty
            // response, leaving accessSession unchanged.
            if (response.getStatus() != 200) {
                LOGGER.error("DefaultACRestClient# Refresh token error, the error code is "
                                + "{},and the errmsg is {}",
                        response.getStatus(), response.getStringContent());
                return new DefaultResponse();
            }
            // The body is parsed into ACTokenResponse. Success needs the error code "0" and a
            // token ID that ValidUtil.isToken accepts; otherwise an empty response is returned.
            ACTokenResponse acTokenResponse = JSON.parseObject(response.getStringContent(), ACTokenResponse.class);
            if (acTokenResponse == null || !"0".equals(acTokenResponse.getErrcode())) {
                LOGGER.error("DefaultACRestClient# Refresh token error, has err code");
                return new DefaultResponse();
            }
            ACToken acToken = acTokenResponse.getData();
            if (acToken == null || !ValidUtil.isToken(acToken.getTokenId())) {
                LOGGER.error("DefaultACRestClient# Refresh token error, tokenId is invalid");
                return new DefaultResponse();
            }
            // Stored encrypted; visit decrypts it for each header and then zeroes the copy.
            accessSession = CipherUtil.encrypt(acToken.getTokenId().toCharArray());
            return response;
        } catch (ClientProtocolException e) {
            LOGGER.error("DefaultACRestClient# Refresh token error, ClientProtocolException");
            throw new OMSException(ErrorConstant.HTTP_ERROR, ErrorConstant.HTTP_ERROR_MSG);
        } catch (IOException e) {
            LOGGER.error("DefaultACRestClient# Refresh token error, IOException");
            throw new OMSException(ErrorConstant.HTTP_ERROR, ErrorConstant.HTTP_ERROR_MSG);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * AC的token请求
     *
     * @param config 请求配置信息
     * @return token请求对象
     */
    private HttpPost getACTokenReq(RequestConfig config) {
        String dcnTokenUrl = AddressCheckUtils.checkIpv6(this.ip)
                ? "https://[" + this.ip + "]:" + this.port + AC_TOKEN_QUERY_URL
                : "https://" + this.ip + ":" + this.port + AC_TOKEN_QUERY_URL;
        // The stored password is encrypted and is decrypted here only to build the login body.
        char[] userPwdArr = CipherUtil.decrypt(this.userPwd);
        // 用户名和密码按JSON字符串转义后再拼接
        String json = "{\"userName\":" + JSON.toJSONString(this.userName) + ","
                + "\"password\":" + JSON.toJSONString(String.valueOf(userPwdArr)) + "}";
        // 用完解密后的密码要清除 防止恶意窃取
        Arrays.fill(userPwdArr, '\0');


        // 创建httpPost
        HttpPost httpPost = new HttpPost(dcnTokenUrl);
        // The third argument true makes the entity chunked, so the body is sent without a fixed
        // Content-Length.
        httpPost.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON, true));
        // Carries the caller's timeouts over to the login request.
        httpPost.setConfig(config);

        //清除字符串
        try {
            // Makes a best-effort attempt to zero the characters behind json, which holds the
            // plain password. Any failure, such as a missing or inaccessible field or a field that
            // is not a char array, is only logged, and the request is still returned.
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
     * 设置http客户端的header
     *
     * @param http      请求对象
     * @param currToken 当前的Token
     */
    @Override
    public void setHttpHeader(HttpUriRequestBase http, char[] currToken) {
        // addHeader appends, so each call adds one more X-ACCESS-TOKEN header to the same request.
        http.addHeader("X-ACCESS-TOKEN", String.valueOf(currToken));
    }
}
