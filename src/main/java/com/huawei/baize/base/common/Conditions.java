package com.huawei.baize.base.common;

import com.huawei.baize.base.string.StringFormatUtils;

import java.util.Collection;
import java.util.function.Supplier;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility Class contains some helper methods to check user input condition.
 *
 */
public final class Conditions {
    /**
     * Utility Class cannot be instantiated.
     */
    private Conditions() {
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     *
     * @param expr The condition to be checked.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void requireArgument(final boolean expr) {
        // Fails with no message; use an overload that takes a message when the caller needs to see
        // which argument was rejected.
        if (!expr) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code message} be included to the exception.
     *
     * @param expr           The condition to be checked.
     * @param errorMessage The error message will be set to exception
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void requireArgument(final boolean expr, final Object errorMessage) {
        if (!expr) {
            // String.valueOf turns a null message into the text "null" instead of failing while
            // the exception is being built.
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code message} be included to the exception.
     *
     * @param expr           The condition to be checked.
     * @param errorTemplate The error message template will be set to exception
     * @param errorParams The parameters for the error message template will be set to exception
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void requireArgument(final boolean expr, final String errorTemplate, final Object... errorParams) {
        if (!expr) {
            // The message is formatted only on failure, so a passing check never pays the
            // formatting cost.
            throw new IllegalArgumentException(StringFormatUtils.format(errorTemplate, errorParams));
        }
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code exception} be thrown.
     *
     * @param <T1> The type of the exception be defined.
     * @param expr      The condition to be checked.
     * @param supplier The exception supplier
     * @throws T1 The custom exception
     */
    public static <T1 extends Exception> void check(final boolean expr, final Supplier<T1> supplier) throws T1 {
        if (!expr) {
            // The supplier is called only when the check fails, so a costly exception is built
            // only when needed. If the supplier returns null, throwing it raises a
            // NullPointerException instead.
            throw supplier.get();
        }
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code str} will be checked if empty.
     *
     * @param str          The parameter string to be checked.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkNotEmpty(final String str) {
        // Null and "" both fail; a whitespace-only string such as " " passes.
        requireArgument(StringUtils.isNotEmpty(str));
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code collection} will be checked if empty.
     *
     * @param collection      The collection to be checked.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkNotEmpty(final Collection<?> collection) {
        // Both a null and an empty collection fail.
        requireArgument(CollectionUtils.isNotEmpty(collection));
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code str} will be checked if empty, and the {@code errorMessage} be included to the exception.
     *
     * @param str             The parameter string to be checked.
     * @param errTemplate    The error message be included to the exception.
     * @param errParams The error message params be included to the exception.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkNotEmpty(final String str, final String errTemplate, final Object... errParams) {
        // Same rule as the single-argument form: null or "" fails and blank text passes.
        requireArgument(StringUtils.isNotEmpty(str), errTemplate, errParams);
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code collection} will be checked if empty, and the {@code errorMessage} be included to the exception.
     *
     * @param collection      The collection to be checked.
     * @param errTemplate    The error message be included to the exception.
     * @param errParams The error message params be included to the exception.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkNotEmpty(final Collection<?> collection, final String errTemplate, final Object... errParams) {
        // Null or empty fails, and the formatted message is built only in that case.
        requireArgument(CollectionUtils.isNotEmpty(collection), errTemplate, errParams);
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code str} will be checked if empty, and the {@code supplier} be thrown.
     *
     * @param <T1>     The specific exception type that is thrown.
     * @param str        The string to be checked.
     * @param supplier The supplier in order to create a {@code T1} exception.
     * @throws T1 The specific exception that is thrown.
     */
    public static <T1 extends Exception> void checkNotEmpty(final String str, final Supplier<T1> supplier) throws T1 {
        // Throws the caller's exception type instead of IllegalArgumentException; null or ""
        // fails.
        check(StringUtils.isNotEmpty(str), supplier);
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code collection} will be checked if empty, and the {@code supplier} be thrown.
     *
     * @param <T1>      The specific exception type that is thrown.
     * @param collection   The collection to be checked.
     * @param supplier  The supplier in order to create a {@code T1} exception.
     * @throws T1 The specific exception that is thrown.
     */
    public static <T1 extends Exception> void checkNotEmpty(final Collection<?> collection, final Supplier<T1> supplier) throws T1 {
        // Throws the caller's exception type instead of IllegalArgumentException; null or empty
        // fails.
        check(CollectionUtils.isNotEmpty(collection), supplier);
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code expr1} and {@code expr2} be checked if are mutually exclusive.
     *
     * @param expr1         One of the mutually exclusive condition.
     * @param expr2         One of the mutually exclusive condition.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkMutex(final boolean expr1, final boolean expr2) {
        // Only both true fails; both false passes, so this does not require either one to be set.
        if (expr1 && expr2) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, the custom {@code expr1} and {@code expr2} be checked if are mutually exclusive.
     * In error case, the custom {@code errTemplate} be included to the exception.
     *
     * @param expr1         One of the mutually exclusive condition.
     * @param expr2         One of the mutually exclusive condition.
     * @param errTemplate The error message template be include the exception.
     * @param errParams The error message params be include the exception.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkMutex(
            final boolean expr1, final boolean expr2, final String errTemplate, final Object... errParams) {
        // Only both true fails; both false passes.
        if (expr1 && expr2) {
            throw new IllegalArgumentException(StringFormatUtils.format(errTemplate, errParams));
        }
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, if {@code ifCond} is set, {@code expr} also must be set.
     *
     * @param expr         The condition be checked in order to make sure be set.
     * @param ifCond       The condition to be checked.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkIfThen(final boolean ifCond, final boolean expr) {
        // Implication: when ifCond is false, expr is not checked at all.
        if (ifCond && !expr) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, if {@code ifCond} is set, {@code expr} also must be set.
     * In error case, the custom {@code errTemplate} be included to the exception.
     *
     * @param expr          The condition be checked in order to make sure be set.
     * @param ifCond        The condition to be checked.
     * @param template    The error message template be include the exception.
     * @param params The error message params be include the exception.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkIfThen(final boolean ifCond, final boolean expr, final String template, final Object... params) {
        // When ifCond is false this always passes, whatever expr is.
        if (ifCond && !expr) {
            throw new IllegalArgumentException(StringFormatUtils.format(template, params));
        }
    }

    /**
     * To perform the {@code expr} check and throw an IllegalArgumentException if appropriate.
     * In this case, at least one of {@code conditions} must be true.
     *
     * @param conditions      Collection of condition to be checked.
     * @throws IllegalArgumentException The illegal argument exception
     */
    public static void checkAtLeastOne(final boolean... conditions) {
        // Stops at the first true value. With no arguments the loop never runs, so the call always
        // throws.
        for (final boolean cond : conditions) {
            if (cond) {
                return;
            }
        }
        throw new IllegalArgumentException();
    }
}
