package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.alibaba.fastjson.JSON;
import com.huawei.baize.web.base.ipaddress.AddressCheckUtils;
import com.huawei.fabricinsight.commonsdk.openapi.Response;
import com.huawei.fabricinsight.commonsdk.openapi.constant.ErrorConstant;
import com.huawei.fabricinsight.commonsdk.openapi.model.SystemInfo;
import com.huawei.fabricinsight.commonsdk.openapi.model.TokenInfo;
import com.huawei.fabricinsight.commonsdk.util.CipherUtil;
import com.huawei.fabricinsight.commonsdk.valid.ValidUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class DefaultRestClient extends BaseRestClient {

    private static final String TOKEN_QUERY_URL = "/rest/plat/smapp/v1/oauth/token";

    public DefaultRestClient(SystemInfo systemInfo) {
        super(systemInfo);
    }

    @Override
    public Response refreshToken(RequestConfig config) throws OMSException {
        try {
            readWriteLock.writeLock().lock();

            LOGGER.info("DefaultRestClient# Refresh token");
            initClient();

            CloseableHttpResponse httpResponse = httpClient.execute(getTokenReq(config));

            Response response = new DefaultResponse();
            response.setHttpResponse(httpResponse);

            if (response.getStatus() == 200) {
                TokenInfo tokenInfo = JSON.parseObject(response.getStringContent(), TokenInfo.class);
                if (null != tokenInfo && ValidUtil.isToken(tokenInfo.getAccessSession())) {
                    this.accessSession = CipherUtil.encrypt(tokenInfo.getAccessSession().toCharArray());
                }
            } else {
                LOGGER.error("Request failed. the error code is {},and the errmsg is {}", response.getStatus(),
                    response.getStringContent());
            }
            return response;
        } catch (ClientProtocolException e) {
            LOGGER.error("DefaultRestClient# Refresh token error, ClientProtocolException");
            throw new OMSException(ErrorConstant.HTTP_ERROR, ErrorConstant.HTTP_ERROR_MSG);
        } catch (IOException e) {
            LOGGER.error("DefaultRestClient# Refresh token error, IOException");
            throw new OMSException(ErrorConstant.HTTP_ERROR, ErrorConstant.HTTP_ERROR_MSG);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    private HttpPut getTokenReq(RequestConfig config) {
        String tokenUrl;
        if (AddressCheckUtils.checkIpv6(ip)) {
            tokenUrl = "https://[" + ip + "]:" + port + TOKEN_QUERY_URL;
        } else {
            tokenUrl = "https://" + ip + ":" + port + TOKEN_QUERY_URL;
        }
        char[] userPwdArr = CipherUtil.decrypt(userPwd);
        String json = "{\"grantType\":\"password\",\"userName\":" + JSON.toJSONString(userName)
            + ",\"value\":" + JSON.toJSONString(String.valueOf(userPwdArr)) + "}";
        Arrays.fill(userPwdArr, '\u0000');
        HttpPut httpPut = new HttpPut(tokenUrl);

        httpPut.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON, true));

        httpPut.setConfig(config);

        // Wipe the plain-text password held in the request JSON string
        try {
            Field valueFieldOfString = String.class.getDeclaredField("value");

            AccessController.doPrivileged(new PrivilegedAction<Void>() {

                @Override
                public Void run() {
                    valueFieldOfString.setAccessible(true);
                    return null;
                }
            });

            char[] value = (char[]) valueFieldOfString.get(json);

            Arrays.fill(value, '\u0000');
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            LOGGER.error("clear String error");
        }

        return httpPut;
    }

    @Override
    public void setHttpHeader(HttpUriRequestBase http, char[] currToken) {

        http.addHeader("X-ACCESS-TOKEN", String.valueOf(currToken));
    }
}
