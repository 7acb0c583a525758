/*
 * Base of the token-authenticated HTTPS REST clients. It keeps the peer address, the credentials
 * and an encrypted session token, and builds a pooled HttpClient that trusts the certificates
 * queried for the service ID. visit builds that client lazily under the write lock and gets a
 * token through the subclass's refreshToken when none is held. It then sends the request with the
 * token header and refreshes and resends on 401 or 403. Requests execute under the read lock, so a
 * client rebuild or token refresh, which take the write lock, cannot overlap a running request.
 */
package com.huawei.fabricinsight.commonsdk.openapi.impl;

import com.huawei.baize.web.base.ipaddress.AddressCheckUtils;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.openapi.Request;
import com.huawei.fabricinsight.commonsdk.openapi.RequestBuilder;
import com.huawei.fabricinsight.commonsdk.openapi.Response;
import com.huawei.fabricinsight.commonsdk.openapi.RestClient;
import com.huawei.fabricinsight.commonsdk.openapi.cert.CertBean;
import com.huawei.fabricinsight.commonsdk.openapi.cert.CertUtil;
import com.huawei.fabricinsight.commonsdk.openapi.constant.ErrorConstant;
import com.huawei.fabricinsight.commonsdk.openapi.model.SystemInfo;
import com.huawei.fabricinsight.commonsdk.util.CipherUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.HttpsSupport;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.io.CloseMode;
import org.apache.hc.core5.ssl.SSLContexts;

/**
 * rest客户端基类
 */
public abstract class BaseRestClient implements RestClient {
    /**
     * Package-visible so the subclasses log through the same logger.
     */
    static final ICLog LOGGER = ICLogFactory.getLog(BaseRestClient.class);

    /**
     * The read side guards request execution. The write side guards building the client and
     * refreshing the token, because both replace the shared httpClient and accessSession fields.
     */
    final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();


    /**
     * 对端设备IP地址
     */
    final String ip;

    /**
     * 对端服务端口
     */
    final String port;

    /**
     * 用户名
     */
    final String userName;

    /**
     * 密码
     */
    final String userPwd;

    /**
     * serviceId
     */
    final String serviceId;

    /**
     * 系统更新时间
     */
    final long updateTime;

    /**
     * Token
     */
    volatile String accessSession;

    /**
     * http客户端
     */
    volatile CloseableHttpClient httpClient;

    /**
     * REST客户端基类构造函数
     *
     * @param systemInfo 更新系统信息
     */
    BaseRestClient(SystemInfo systemInfo) {
        this.ip = systemInfo.getIp();
        // Kept as text because it is concatenated into the https URLs built here and in the
        // subclasses.
        this.port = String.valueOf(systemInfo.getPort());
        this.userName = systemInfo.getUsername();
        this.userPwd = systemInfo.getPassword();
        this.updateTime = systemInfo.getUpdateTime();
        this.serviceId = systemInfo.getServiceId();
    }

    /**
     * 判断创建时间是否不小于刷新时间
     *
     * @param refreshTime 刷新时间
     * @return 不小于刷新时间
     */
    public boolean isUptoDate(long refreshTime) {
        // Example: a client whose updateTime is 1000 is up to date for refreshTime 900 or 1000,
        // but not for 1001.
        return this.updateTime >= refreshTime;
    }


    /**
     * 请求构造器
     *
     * @return 请求构建client
     */
    @Override
    public RequestBuilder requestBuilder() {
        return AddressCheckUtils.checkIpv6(this.ip)
                ? new DefaultRequestBuilder("https://[" + ip + "]:" + port)
                : new DefaultRequestBuilder("https://" + ip + ":" + port);
    }

    /**
     * 访问接口
     *
     * @param request 请求对象
     * @return 相应对象
     */
    @Override
    public Response visit(Request request) throws OMSException {
        // Double-checked lazy init. The unlocked check avoids locking once a client exists, and
        // the second check under the write lock stops two threads that both saw null from each
        // building a client. The volatile field makes the new client visible to other threads.
        if (httpClient == null) {
            readWriteLock.writeLock().lock();
            try {
                if (httpClient == null) {
                    initClient();
                }
            } finally {
                readWriteLock.writeLock().unlock();
            }
        }

        HttpUriRequestBase http = request.getHttpRequest();

        // With no token yet, the subclass logs in using the timeouts of this request's own
        // RequestConfig.
        if (accessSession == null) {
            refreshToken(http.getConfig());
        }
        // The token is kept encrypted in accessSession and decrypted into a char array only long
        // enough to set the header.
        char[] currToken = CipherUtil.decrypt(accessSession);
        if (currToken == null || currToken.length == 0) {
            LOGGER.error("currToken is invalid");
            // A failed token turns into an empty DefaultResponse rather than an exception, so
            // callers must inspect the response.
            return new DefaultResponse();
        }
        // 将token设置到请求的header中
        setHttpHeader(http, currToken);
        // Zeroes the decrypted token as soon as the header holds it, so the plain value does not
        // stay in the array.
        Arrays.fill(currToken, '\0');
        Response resp = new DefaultResponse();

        // Runs at most getRetryTimes() + 1 attempts. For example, a retry count of 1 allows the
        // first attempt plus one resend after a refresh. Any status other than 401 or 403 returns
        // at once. If every attempt gets 401 or 403, the last of those responses is returned after
        // one more refresh.
        for (int retryTime = 0; retryTime < request.getRetryTimes() + 1; retryTime++) {
            resp = tryExecute(http);
            if (resp.getStatus() == 403 || resp.getStatus() == 401) {
                LOGGER.info("token expired, wait to refresh.");
                // In both subclasses, refreshToken also rebuilds the HTTP client before logging in
                // again.
                refreshToken(http.getConfig());
                // The request is fetched again from the Request object, and the new token header
                // is set on it before the next attempt.
                http = request.getHttpRequest();
                currToken = CipherUtil.decrypt(accessSession);
                if (currToken == null || currToken.length == 0) {
                    LOGGER.error("currToken is invalid");
                    // 代表异常返回
                    return new DefaultResponse();
                }
                //将token设置到请求header中
                setHttpHeader(http, currToken);
                Arrays.fill(currToken, '\0');
            } else {
                return resp;
            }
        }

        return resp;
    }

    /**
     * 在读锁保护下执行请求
     *
     * @param request HTTP请求
     * @return 响应对象
     */
    private Response tryExecute(HttpUriRequest request) throws OMSException {
        LOGGER.info("try to execute");
        Response response = new DefaultResponse();
        // The read lock lets many requests run together, while blocking a refresh or rebuild that
        // would close httpClient mid-request.
        Lock lock = readWriteLock.readLock();
        lock.lock();
        try {
            // No status check happens here; visit inspects the wrapped response.
            response.setHttpResponse(this.httpClient.execute(request));
        } catch (IOException e) {
            LOGGER.error("Try execute error, IOException");
            // An I/O failure becomes an OMSException with HTTP_ERROR, which ends visit's retry
            // loop instead of retrying.
            throw new OMSException(ErrorConstant.HTTP_ERROR, ErrorConstant.HTTP_ERROR_MSG);
        } finally {
            lock.unlock();
        }
        return response;
    }

    /**
     * 初始化HTTP客户端
     * A client it replaces is closed, so callers hold the write lock.
     */
    public void initClient() throws OMSException {

        LOGGER.info("client is null, try init client ");
        //SSL参数初始化
        SSLContext sslcontext = null;
        try {
            // An empty in-memory JKS store, created by load(null), receives only the service's
            // certificates. The SSLContext built from it therefore trusts those certificates
            // rather than the JVM's default trust store.
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(null);
            List<CertBean> certList = CertUtil.queryCert(serviceId);
            // Having no certificates for the service ID is reported as CERT_ERROR, not as an init
            // error.
            if (null == certList || certList.isEmpty()) {
                LOGGER.error("certList is null or isEmpty");
                throw new OMSException(ErrorConstant.CERT_ERROR, ErrorConstant.CERT_ERROR_MSG);
            }
            LOGGER.info("certList size is :{}", certList.size());
            // Aliases run 1, 2, 3 … in list order; they only need to be unique within this store.
            int certNum = 1;
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (CertBean cert : certList) {
                // The content is Base64 text decoded to the bytes the X.509 factory parses.
                // Invalid Base64 raises IllegalArgumentException, which none of the catches below
                // handle.
                byte[] info = Base64.getDecoder().decode(cert.getContent());
                Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(info));
                ks.setCertificateEntry(String.valueOf(certNum), certificate);
                certNum++;
            }
            // The null trust strategy means peer certificates are checked normally against the
            // loaded store.
            sslcontext = SSLContexts.custom().loadTrustMaterial(ks, null).build();
        } catch (KeyStoreException e) {
            LOGGER.error("Failed to init KeyStoreException");
            throw new OMSException(ErrorConstant.REST_INIT_ERROR, ErrorConstant.REST_INIT_ERROR_MSG);
        } catch (KeyManagementException e) {
            LOGGER.error("Failed to init KeyManagementException");
            throw new OMSException(ErrorConstant.REST_INIT_ERROR, ErrorConstant.REST_INIT_ERROR_MSG);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Failed to init NoSuchAlgorithmException");
            throw new OMSException(ErrorConstant.REST_INIT_ERROR, ErrorConstant.REST_INIT_ERROR_MSG);
        } catch (CertificateException e) {
            LOGGER.error("Failed to init CertificateException");
            throw new OMSException(ErrorConstant.REST_INIT_ERROR, ErrorConstant.REST_INIT_ERROR_MSG);
        } catch (IOException e) {
            LOGGER.error("Failed to init IOException");
            throw new OMSException(ErrorConstant.REST_INIT_ERROR, ErrorConstant.REST_INIT_ERROR_MSG);
        }

        // Only TLSv1.2 and TLSv1.3 are offered, the default cipher suites are used (the null
        // argument), and the host name must match the certificate according to the default
        // verifier.
        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslcontext, new String[]{
                "TLSv1.2", "TLSv1.3"}, null, HttpsSupport.getDefaultHostnameVerifier());
        // Only the https scheme is registered, so this client cannot open plain http connections.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder
                .<ConnectionSocketFactory>create()
                .register("https", sslSocketFactory)
                .build();
        PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(registry);

        // The new client is published before the old one is closed, so the field never points to a
        // closed client. GRACEFUL lets the old pool finish its connections.
        CloseableHttpClient oldClient = httpClient;
        httpClient = HttpClients.custom().setConnectionManager(connManager).build();
        if (oldClient != null) {
            oldClient.close(CloseMode.GRACEFUL);
        }
    }


    /**
     * 调用refresh token的接口生成rest client需要的accessSession
     *
     * @param config 请求配置信息
     */
    public abstract Response refreshToken(RequestConfig config) throws OMSException;

    /**
     * 设置http的请求header
     *
     * @param http      请求对象
     * @param currToken 当前的Token
     */
    public abstract void setHttpHeader(HttpUriRequestBase http, char[] currToken);

}
