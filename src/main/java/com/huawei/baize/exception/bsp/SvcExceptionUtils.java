/*
 * Static helpers that build a ServiceException through SvcExceptionBuilder and throw it at once,
 * so every public method ends by throwing and never returns normally. Variants without an HTTP
 * code use 400, not the builder's 500. The WithLocale variants first look up the message text with
 * the id as key via ErrorCodeResUtils, formatting it with any arguments, and pass the result on as
 * a plain message.
 */
package com.huawei.baize.exception.bsp;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * service exception  utils
 */
public final class SvcExceptionUtils {

    /**
     * Default HTTP code for each variant that does not take one.
     */
    private static final int SC_BAD_REQUEST = 400;

    private SvcExceptionUtils() {
    }

    public static void throwException(String id) throws ServiceException {
        throw buildServiceException(id);
    }

    public static void throwException(String id, int httpCode) throws ServiceException {
        throw buildServiceException(id, httpCode);
    }

    public static void throwException(String id, int httpCode, String message) throws ServiceException {
        throw buildServiceException(id, httpCode, message);
    }

    public static void throwException(String id, String message) throws ServiceException {
        throw buildServiceException(id, SC_BAD_REQUEST, message);
    }

    public static void throwExceptionWithLocale(String id, String locale) throws ServiceException {
        throw buildServiceExceptionWithLocale(id, locale);
    }

    public static void throwExceptionWithLocale(String id, int httpCode, String locale) throws ServiceException {
        throw buildServiceExceptionWithLocale(id, httpCode, locale);
    }

    public static void throwExceptionWithLocale(String id, int httpCode, String locale, Object[] args) throws ServiceException {
        throw buildServiceExceptionWithLocale(id, httpCode, locale, args);
    }

    public static void throwExceptionWithLocale(String id,  String locale,Object[] args)  throws ServiceException {
        throw buildServiceExceptionWithLocale(id, SC_BAD_REQUEST, locale, args);
    }

    private static ServiceException buildServiceException(String id) {
        return   buildServiceException(id, SC_BAD_REQUEST);
    }

    private static ServiceException buildServiceException(String id,int httpCode) {
        // No message or cause is set, so the builder falls through to its id-only constructor.
        return SvcExceptionBuilder.newSvcException()
                .id(id)
                .httpCode(httpCode)
                .build();
    }

    private static ServiceException buildServiceException(String id, int httpCode, String message) {
        return SvcExceptionBuilder.newSvcException()
                .id(id)
                .httpCode(httpCode)
                .message(message)
                .build();
    }
    private static ServiceException buildServiceExceptionWithLocale(String id, String locale) {
        // A key missing for the locale gives an empty message rather than null, so the builder
        // still takes its message branch.
        String message = ErrorCodeResUtils.getProperty(id, locale);
        return  buildServiceException(id, SC_BAD_REQUEST, message);
    }

    private static ServiceException buildServiceExceptionWithLocale(String id, int httpCode, String locale) {
        String message = ErrorCodeResUtils.getProperty(id, locale);
        return buildServiceException(id, httpCode, message);
    }

    private static ServiceException buildServiceExceptionWithLocale(String id, int httpCode, String locale,
                                                                    Object[] args) {
        // Arguments are merged into the text here and not handed to the builder as message
        // arguments, so the exception carries only the formatted string.
        String message = ErrorCodeResUtils.getPropArg(id, locale, args);
        return buildServiceException(id, httpCode, message);
    }
}
