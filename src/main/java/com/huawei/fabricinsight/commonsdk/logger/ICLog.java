/*
 * Extends OssLog so that every log call is rewritten in logData before it reaches the parent.
 * Arguments and throwables whose type is in a fixed set of exception classes are replaced by their
 * class name. The message is then formatted with SLF4J placeholders, cut to 4096 characters,
 * NFKC-normalized, has CR and LF escaped, and gets a "[caller-class line] " prefix. Instances come
 * from ICLogFactory.
 */
package com.huawei.fabricinsight.commonsdk.logger;

import com.huawei.bsp.log.OssLog;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;
import java.util.jar.JarException;

import javax.naming.InsufficientResourcesException;

import org.slf4j.Marker;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;
import org.springframework.dao.DataAccessException;

public class ICLog extends OssLog {

    /**
     * Truncation happens before normalization and escaping, so the final text can still exceed
     * this length, since each escaped line break gains one character.
     */
    private static final int MAX_LOG_LEN = 4096;

    /**
     * Marks the boundary between logging frames and caller frames when addLocation scans the
     * stack.
     */
    private static final String FQCN = OssLog.class.getName();

    /**
     * isInstance matches subclasses too, so a subclass of any listed type is also masked.
     */
    private static final Set<Class<?>> SENSITIVE_EXCEPTION_SET;

    static {
        SENSITIVE_EXCEPTION_SET = new HashSet<>();
        SENSITIVE_EXCEPTION_SET.add(FileNotFoundException.class);
        SENSITIVE_EXCEPTION_SET.add(JarException.class);
        SENSITIVE_EXCEPTION_SET.add(MissingResourceException.class);
        SENSITIVE_EXCEPTION_SET.add(ConcurrentModificationException.class);
        SENSITIVE_EXCEPTION_SET.add(InsufficientResourcesException.class);
        SENSITIVE_EXCEPTION_SET.add(BindException.class);
        SENSITIVE_EXCEPTION_SET.add(OutOfMemoryError.class);
        SENSITIVE_EXCEPTION_SET.add(StackOverflowError.class);
        SENSITIVE_EXCEPTION_SET.add(SQLException.class);
        SENSITIVE_EXCEPTION_SET.add(DataAccessException.class);
    }

    public ICLog(String name) {
        super(name);
    }

    @Override
    public void logData(Marker marker, int level, String message, Object[] argArray, Throwable throwable) {

        // A null message becomes empty text, so the formatting and length checks later in the
        // chain never see null.
        String fullMessage = message == null ? "" : message;

        if (argArray != null) {
            for (int index = 0; index < argArray.length; index++) {
                Object obj = argArray[index];
                // The replacement is written back into the caller's own array. For example, "open
                // {} failed" with a FileNotFoundException argument becomes "open
                // java.io.FileNotFoundException failed".
                argArray[index] = unsafeLog(obj) ? obj.getClass().getName() : obj;
            }

            FormattingTuple ft = MessageFormatter.arrayFormat(fullMessage, argArray);
            fullMessage = ft.getMessage();
        }

        Throwable fullT = throwable;
        // A listed throwable's class name is appended with no separator, and its stack trace is
        // dropped. For example, "read failed" with an SQLException becomes "read
        // failedjava.sql.SQLException".
        if (unsafeLog(throwable)) {
            fullMessage = fullMessage + throwable.getClass().getName();
            fullT = null;
        }

        fullMessage = escapeLineFeed(fullMessage);

        fullMessage = addLocation(fullMessage);
        // Passes null arguments because they are already merged into the text.
        super.logData(marker, level, fullMessage, null, fullT);
    }

    private String addLocation(String fullMessage) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        StackTraceElement last = null;
        // Scans from the outermost frame inward and stops at the first OssLog frame, so last is
        // the frame that called into OssLog. If no frame belongs to OssLog, last ends as the frame
        // at index 1. If the stack is empty, the prefix is "[] ".
        for (int index = stackTrace.length - 1; index > 0; index--) {
            if (FQCN.equals(stackTrace[index].getClassName())) {
                break;
            }
            last = stackTrace[index];
        }

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        if (!Objects.isNull(last)) {
            sb.append(last.getClassName()).append(' ').append(last.getLineNumber());
        }
        sb.append("] ").append(fullMessage);
        return sb.toString();
    }

    private String escapeLineFeed(String str) {
        String normalized = str.length() > MAX_LOG_LEN ? str.substring(0, MAX_LOG_LEN) : str;
        normalized = Normalizer.normalize(normalized, Normalizer.Form.NFKC);
        return normalized.replace("\r", "\\r").replace("\n", "\\n");
    }

    private boolean unsafeLog(Object obj) {
        if (obj == null) {
            return false;
        }
        for (Class curClass : SENSITIVE_EXCEPTION_SET) {
            if (curClass.isInstance(obj)) {
                return true;
            }
        }
        return false;
    }
}
