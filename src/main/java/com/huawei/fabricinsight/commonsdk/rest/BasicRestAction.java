package com.huawei.fabricinsight.commonsdk.rest;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.resource.ICConstant;
import com.huawei.fabricinsight.commonsdk.resource.ICI18nUtils;
import com.huawei.fabricinsight.commonsdk.util.AuthUtil;
import com.huawei.fabricinsight.commonsdk.util.OperationLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for REST actions: checks permissions and parameters before running the action.
 *
 * @param <T> result type of the action
 */
public abstract class BasicRestAction<T> {
    private static final ICLog LOGGER = ICLogFactory.getLog(BasicRestAction.class);
    /**
     * These three fields are filled from the abstract getters while the base class is being
     * constructed, before subclass fields are initialized. Overrides must therefore return
     * constants and must not read subclass instance fields.
     */
    private final String logSource = getLogSource();
    private final String logOperation = getLogOperation();
    private final boolean beenEncoded = hasBeenEncoded();

    /**
     * @return String array which describe the permission
     */
    protected abstract String[] getPermmitionType();

    /**
     * @return String which describe the resource
     */
    protected abstract String getLogSource();

    /**
     * @return String which describe the operation
     */
    protected abstract String getLogOperation();

    /**
     * @return true if the result is already encoded, so no HTML escaping is applied to it.
     */
    protected abstract boolean hasBeenEncoded();

    /**
     * To check if the para is legal
     *
     * @param param input parameters
     * @return Pair.first false if the parameters are illegal, Pair.second an optional error message
     */
    protected abstract Pair<Boolean, String> validateParams(Object... param);

    /**
     * To get the result of the operation
     *
     * @param result map holding status code, error code and error message
     * @return result converted to the action's result type
     */
    protected abstract T result2T(Map<String, Object> result);

    /**
     * add common operation log in "check permmision fail" condition
     *
     * @param httpContext http servlet context
     */
    protected void validateFailLog(final HttpContext httpContext) {
        OperationLogUtil.addAuthenticationFailLog(httpContext, logOperation, logSource);
    }

    /**
     * FrameWork provided ExtValidate method which allows developers to perform custom authentication.
     *
     * @param httpContext http servlet context
     * @return Pair <Boolean, String> Pair.first = false is authentication failed, Pair.second an optional message.
     */
    protected abstract Pair<Boolean, String> extValidate(final HttpContext httpContext);

    /**
     * to get the result of the action
     *
     * @param httpContext http servlet context
     * @param para        input para
     * @return return
     */
    protected abstract T doAction(final HttpContext httpContext, final Object... para);


    /**
     * Runs three checks in order: permission, resource, then extValidate. The first failure fills
     * result with status 500, error code 403 and a message, writes the authentication-failure
     * operation log, and stops the remaining checks.
     */
    private boolean validate(final Map<String, Object> result, final HttpContext httpContext) {
        if (!AuthUtil.checkPermmition(httpContext, this.getPermmitionType())) {
            LOGGER.error("failed to check Permmition");
            result.put(ICConstant.STATUS_CODE, ICConstant.HTTP_STATUS_ERROR);
            result.put(ICConstant.ERROR_CODE, ICConstant.RESPONES_ERR_NOT_PERMMIT);
            result.put(ICConstant.ERROR_MSG, "user authority error");

            validateFailLog(httpContext);
            return false;
        }

        if (!AuthUtil.checkResource(httpContext)) {
            LOGGER.error("failed to check Resource");
            result.put(ICConstant.STATUS_CODE, ICConstant.HTTP_STATUS_ERROR);
            result.put(ICConstant.ERROR_CODE, ICConstant.RESPONES_ERR_NOT_PERMMIT);
            result.put(ICConstant.ERROR_MSG, "user authority error");

            validateFailLog(httpContext);
            return false;
        }

        final Pair<Boolean, String> checkPair = this.extValidate(httpContext);
        // A null Pair from extValidate counts as passing.
        if (checkPair != null && !checkPair.first()) {
            LOGGER.error("failed to check extValidate");
            result.put(ICConstant.STATUS_CODE, ICConstant.HTTP_STATUS_ERROR);
            result.put(ICConstant.ERROR_CODE, ICConstant.RESPONES_ERR_NOT_PERMMIT);
            // When no message is given, the translated authentication-failure text is used
            // instead.
            if (StringUtils.isEmpty(checkPair.second())) {
                result.put(ICConstant.ERROR_MSG,
                        ICI18nUtils.getMessage(ICConstant.AUTHENTICATION_FAIL));
            } else {
                result.put(ICConstant.ERROR_MSG, checkPair.second());
            }

            validateFailLog(httpContext);
            return false;
        }

        return true;
    }

    /**
     * @param httpContext http servlet context
     * @param para        input para
     * @return the result the the action
     */
    public final T execute(final HttpContext httpContext, final Object... para) {

        // The authorization checks run before validateParams, so parameters are never examined for
        // a caller that fails them. Any failure skips both doAction and the HTML encoding.
        final Map<String, Object> result = new HashMap<>();
        if (!validate(result, httpContext)) {
            LOGGER.error("failed to check validate");
            return result2T(result);
        }

        final Pair<Boolean, String> paramCheckPair = validateParams(para);
        // validateParams must not return null, because the Pair is dereferenced here without a
        // check.
        if (!paramCheckPair.first()) {
            LOGGER.error("failed to check validateParams");
            result.put(ICConstant.STATUS_CODE, ICConstant.HTTP_STATUS_ERROR);
            result.put(ICConstant.ERROR_CODE, ICConstant.RESPONES_ERR_INVALID_PARAM);
            if (StringUtils.isEmpty(paramCheckPair.second())) {
                result.put(ICConstant.ERROR_MSG,
                        ICI18nUtils.getMessage(ICConstant.PARAM_UNLEGEL));
            } else {
                result.put(ICConstant.ERROR_MSG, paramCheckPair.second());
            }

            return result2T(result);
        }

        final T rs = doAction(httpContext, para);
        // The action's result is HTML-escaped unless hasBeenEncoded() is true. Error maps built
        // above go to result2T without escaping.
        return encodeResult(rs);
    }

    private T encodeResult(final T rs) {
        return beenEncoded ? rs : HtmlUtils.htmlJsonEncode(rs);
    }
}
