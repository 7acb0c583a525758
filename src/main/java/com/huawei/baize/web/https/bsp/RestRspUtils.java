/*
 * Turns a RestfulResponse into content or an exception. Every public overload first calls
 * isGoodRsp, which accepts only a non-null response with status 200, 201 or 202. On success the
 * caller gets the raw body, or, in the typed overloads, the body parsed by JsonParseUtils into one
 * object or a list; a parse failure becomes a ServiceException with a fixed conversion message. On
 * failure the response is logged and the caller gets either a plain ServiceException or, in the
 * overloads taking errorDescription, one built by buildServiceExceptionFromRes from the error
 * body.
 */
package com.huawei.baize.web.https.bsp;

import com.huawei.baize.exception.bsp.SvcExceptionBuilder;
import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.baize.resource.json.JsonParseUtils;
import com.huawei.baize.web.https.bsp.exception.ExceptionDetail;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestRspUtils {

    private RestRspUtils() {
    }

    private static final Logger log = LoggerFactory.getLogger(RestRspUtils.class);

    /**
     * These three codes are the only statuses isGoodRsp accepts; any other status, including
     * another 2xx such as 204, is handled as a failure.
     */
    private static final int HTTPS_CODE_200 = 200;

    private static final int HTTPS_CODE_201 = 201;

    private static final int HTTPS_CODE_202 = 202;

    private static final String FAILED_CONVERT_MESSAGE = "convert response failed!";

    /**
     * Most overloads log this text on a bad response. The first getContent and
     * getContent(response, cls) also use it as the exception message.
     */
    private static final String BAD_RESPONSE_LOG = "[ServiceException]: response failed!";

    
    /**
     * The body is returned unchanged on success. A null response counts as bad, so the caller gets
     * a ServiceException for it.
     */
    public static String getContent(RestfulResponse response) throws ServiceException {
        if (isGoodRsp(response)) {
            return response.getResponseContent();
        } else {
            log.error(BAD_RESPONSE_LOG);
            throw new ServiceException(BAD_RESPONSE_LOG);
        }
    }

    /**
     * Success works as in the one-argument form, but on failure the exception carries details
     * parsed from the error body, with errorDescription as its message.
     */
    public static String getContent(RestfulResponse response, String errorDescription) throws ServiceException {
        if (isGoodRsp(response)) {
            return response.getResponseContent();
        } else {
            log.error(BAD_RESPONSE_LOG);
            throw buildServiceExceptionFromRes(response, errorDescription);
        }
    }

    /**
     * A null cls returns null even for a good response, so the body is not parsed. Example: status
     * 201 with a JSON body matching cls yields the parsed object, while status 204 throws.
     */
    public static <T> T getContent(RestfulResponse response, Class<T> cls) throws ServiceException {

        if (isGoodRsp(response)) {
            if (null == cls) {
                return null;
            }
            try {
                return JsonParseUtils.parseObject(response.getResponseContent(), cls);
            } catch (BaizeResourceException e) {
                log.error(e.getMessage(), e);
                throw new ServiceException(FAILED_CONVERT_MESSAGE, e);
            }
        } else {
            // The null checks are needed because isGoodRsp also rejects a null response, which
            // leads to this branch.
            log.error("get info failed!  status  is {}, content is {}", null == response ? null : response.getStatus(),
                    null == response ? null : response.getResponseContent());
            throw new ServiceException(BAD_RESPONSE_LOG);

        }
    }

    /**
     * This overload parses successes like getContent(response, cls) and handles failures like
     * getContent(response, errorDescription).
     */
    public static <T> T getContent(RestfulResponse response, Class<T> cls, String errorDescription) throws ServiceException {

        if (isGoodRsp(response)) {
            if (null == cls) {
                return null;
            }
            try {
                return JsonParseUtils.parseObject(response.getResponseContent(), cls);
            } catch (BaizeResourceException e) {
                log.error(e.getMessage(), e);
                throw new ServiceException(FAILED_CONVERT_MESSAGE, e);
            }
        } else {
            log.error(BAD_RESPONSE_LOG);
            throw buildServiceExceptionFromRes(response, errorDescription);
        }
    }

    /**
     * The body must parse as a JSON array of cls. A parse failure throws only the fixed conversion
     * message.
     */
    public static <T> List<T> getContentList(RestfulResponse response, Class<T> cls) throws ServiceException {

        if (isGoodRsp(response)) {
            try {
                return JsonParseUtils.parseArray(response.getResponseContent(), cls);
            } catch (BaizeResourceException e) {
                log.error(e.getMessage(), e);
                throw new ServiceException(FAILED_CONVERT_MESSAGE);
            }
        } else {
            log.error(BAD_RESPONSE_LOG);
            throw new ServiceException("response failed!");
        }
    }

    /**
     * The list counterpart of the errorDescription overload, with the same failure handling.
     */
    public static <T> List<T> getContentList(RestfulResponse response, Class<T> cls, String errorDescription) throws ServiceException {

        if (isGoodRsp(response)) {
            try {
                return JsonParseUtils.parseArray(response.getResponseContent(), cls);
            } catch (BaizeResourceException e) {
                log.error(e.getMessage(), e);
                throw new ServiceException(FAILED_CONVERT_MESSAGE);
            }
        } else {
            log.error(BAD_RESPONSE_LOG);
            throw buildServiceExceptionFromRes(response, errorDescription);
        }
    }

    /**
     * Error response
     * 
     * @return ServiceException
     */
    private static ServiceException buildServiceExceptionFromRes(RestfulResponse response,
            String errorDescription) {
        // The error body is expected to be JSON shaped like ExceptionDetail. If it cannot be
        // parsed, a generic exception is returned with a fixed id, the response status, and
        // errorDescription as both message and description argument. A null response has no body
        // or status, so it gets the generic exception with the builder's default id and HTTP 500.
        if (null == response) {
            return SvcExceptionBuilder.newSvcException().message(errorDescription).addDescArgs(errorDescription).build();
        }
        // The raw error body is logged before parsing, so it is recorded even when the parse below
        // fails.
        log.warn("buildException:response.getResponseContent():{}", response.getResponseContent());
        ExceptionDetail output;
        try {
            output = JsonParseUtils.parseObject(response.getResponseContent(), ExceptionDetail.class);
        } catch (BaizeResourceException e) {
            log.error(e.getMessage(), e);
            return SvcExceptionBuilder.newSvcException()
                    .id("get Response Content Exception")
                    .httpCode(response.getStatus())
                    .message(errorDescription)
                    .addDescArgs(errorDescription)
                    .build();
        }

        log.warn("buildException:ExceptionOutput:{}", output);

        // exception args should not be null
        String[] reasonArgs;
        // CollectionUtils.isEmpty treats null and empty lists alike. Each of the four arg lists
        // therefore becomes a zero-length array in either case, and a copied array otherwise.
        List<String> tempReasonArgs = output.getReasonArgs();
        if (CollectionUtils.isEmpty(tempReasonArgs)) {
            reasonArgs = new String[0];
        } else {
            reasonArgs = tempReasonArgs.toArray(new String[tempReasonArgs.size()]);
        }

        String[] adviceArgs;
        List<String> tempAdviceArgs = output.getAdviceArgs();
        if (CollectionUtils.isEmpty(tempAdviceArgs)) {
            adviceArgs = new String[0];
        } else {
            adviceArgs = tempAdviceArgs.toArray(new String[tempAdviceArgs.size()]);
        }

        String[] descArgs;
        List<String> tempDescArgs = output.getDescArgs();
        if (CollectionUtils.isEmpty(tempDescArgs)) {
            descArgs = new String[0];
        } else {
            descArgs = tempDescArgs.toArray(new String[tempDescArgs.size()]);
        }

        String[] detailArgs;
        List<String> tempDetailArgs = output.getDetailArgs();
        if (CollectionUtils.isEmpty(tempDetailArgs)) {
            detailArgs = new String[0];
        } else {
            detailArgs = tempDetailArgs.toArray(new String[tempDetailArgs.size()]);
        }

        // The server's exception id and arg arrays are combined with the response's HTTP status.
        // Here errorDescription is only the message, while the fallback paths also add it as a
        // description argument.
        return SvcExceptionBuilder.newSvcException()
                .id(output.getExceptionId())
                .httpCode(response.getStatus())
                .addReasonArgs(reasonArgs)
                .addDescArgs(descArgs)
                .addDetailArgs(detailArgs)
                .addAdviceArgs(adviceArgs)
                .message(errorDescription)
                .build();
    }

    /**
     * Example: status 202 gives true, 204 or 500 gives false, and a null response gives false
     * without calling getStatus.
     */
    private static boolean isGoodRsp(RestfulResponse response) {
        return (null != response
                && (response.getStatus() == HTTPS_CODE_200 || response.getStatus() == HTTPS_CODE_201 || response.getStatus() == HTTPS_CODE_202));
    }


}
