/*
 * Collects the parts of a ServiceException through chained setters and assembles it in build().
 * Unset fields keep their defaults, id framwork.remote.SystemError and HTTP code 500. The four
 * argument lists grow with each add call and are copied into an ExceptionArgs, while message,
 * cause and message arguments together decide which ServiceException constructor is used.
 */
package com.huawei.baize.exception.bsp;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * service exception builder
 */
public final class SvcExceptionBuilder {
    private static final int HTTPS_CODE_500 = 500;

    private String messageInfo;

    private Throwable causeInfo;

    private String errorId = "framwork.remote.SystemError";

    private int httpErrorCode = HTTPS_CODE_500;

    /**
     * The add methods append rather than replace, so addDescArgs("a") followed by addDescArgs("b")
     * leaves [a, b].
     */
    private final List<String> descArgLst = new ArrayList<>();

    private final List<String> detailArgLst = new ArrayList<>();

    private final List<String> reasonArgLst = new ArrayList<>();

    private final List<String> adviceArgLst = new ArrayList<>();

    /**
     * Held as Objects because the ServiceException constructors take an Object array, although
     * addMsgArgs accepts only Strings.
     */
    private final List<Object> msgArgLst = new ArrayList<>();

    private SvcExceptionBuilder() {
    }

    public static SvcExceptionBuilder newSvcException() {
        return new SvcExceptionBuilder();
    }

    public SvcExceptionBuilder id(String errorIdPara) {
        this.errorId = errorIdPara;
        return this;
    }

    public SvcExceptionBuilder cause(Throwable causeInfoPara) {
        this.causeInfo = causeInfoPara;
        return this;
    }

    public SvcExceptionBuilder httpCode(int httpErrorCodePara) {
        this.httpErrorCode = httpErrorCodePara;
        return this;
    }

    public SvcExceptionBuilder message(String messageInfoPara) {
        this.messageInfo = messageInfoPara;
        return this;
    }

    public SvcExceptionBuilder addDescArgs(String... descArgs) {
        this.descArgLst.addAll(Arrays.asList(descArgs));
        return this;
    }

    public SvcExceptionBuilder addDetailArgs(String... detailArgs) {
        this.detailArgLst.addAll(Arrays.asList(detailArgs));
        return this;
    }

    public SvcExceptionBuilder addReasonArgs(String... reasonArgs) {
        this.reasonArgLst.addAll(Arrays.asList(reasonArgs));
        return this;
    }

    public SvcExceptionBuilder addAdviceArgs(String... adviceArgs) {
        this.adviceArgLst.addAll(Arrays.asList(adviceArgs));
        return this;
    }

    public SvcExceptionBuilder addMsgArgs(String... msgArgs) {
        this.msgArgLst.addAll(Arrays.asList(msgArgs));
        return this;
    }

    /**
     * build ServiceException
     * @return ServiceException result
     */
    public ServiceException build() {
        // Each call creates a new exception and new argument arrays from the current state, so the
        // builder can be called again after more changes.
        return buildException();
    }

    private ServiceException buildException() {
        ServiceException serviceException = createException();
        // Set after construction because none of the constructors used takes an HTTP code.
        serviceException.setHttpCode(httpErrorCode);

        // 设置异常消息参数
        ExceptionArgs exceptionArgs = new ExceptionArgs();
        // Only non-empty lists are set, leaving the other ExceptionArgs fields as the no-argument
        // constructor made them.
        if (CollectionUtils.isNotEmpty(descArgLst)) {
            exceptionArgs.setDescArgs(descArgLst.toArray(new String[descArgLst.size()]));
        }
        if (CollectionUtils.isNotEmpty(detailArgLst)) {
            exceptionArgs.setDetailArgs(detailArgLst.toArray(new String[detailArgLst.size()]));
        }
        if (CollectionUtils.isNotEmpty(reasonArgLst)) {
            exceptionArgs.setReasonArgs(reasonArgLst.toArray(new String[reasonArgLst.size()]));
        }
        if (CollectionUtils.isNotEmpty(adviceArgLst)) {
            exceptionArgs.setAdviceArgs(adviceArgLst.toArray(new String[adviceArgLst.size()]));
        }

        serviceException.setId(errorId);
        serviceException.setExceptionArgs(exceptionArgs);
        return serviceException;
    }

    private ServiceException createException() {
        ServiceException serviceException;
        // Branches run from most to least specific. Message arguments are used only together with
        // a message, so a builder with a cause and arguments but no message reaches the cause-only
        // branch and drops the arguments. For example message "x", no cause and arguments [a]
        // select the third branch.
        if (this.messageInfo != null && this.causeInfo != null && CollectionUtils.isNotEmpty(this.msgArgLst)) {
            serviceException = new ServiceException(errorId, messageInfo, causeInfo, msgArgLst.toArray(new Object[0]));
        } else if (this.messageInfo != null && this.causeInfo != null) {
            serviceException = new ServiceException(errorId, messageInfo, causeInfo);
        } else if (this.messageInfo != null && CollectionUtils.isNotEmpty(this.msgArgLst)) {
            serviceException = new ServiceException(errorId, messageInfo, msgArgLst.toArray(new Object[0]));
        } else if (this.messageInfo != null) {
            serviceException = new ServiceException(errorId, messageInfo);
        } else if (this.causeInfo != null) {
            serviceException = new ServiceException(errorId, causeInfo);
        } else {
            // Reached when neither a message nor a cause is set; only the id is passed.
            serviceException = new ServiceException(errorId);
        }
        return serviceException;
    }

}
