/*
 * Lets an enum carry a value of type V and be looked up by that value. Every lookup goes through
 * fromSafely, which scans the constants in declaration order and returns the first whose getValue
 * equals the argument by Objects.equals. The from variants differ only when nothing matches: they
 * throw IllegalArgumentException, throw the supplied exception, or return the given default.
 */
package com.huawei.fabricinsight.commonsdk.common;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public interface BiEnum<V> {
    V getValue();

    static <T extends Enum<T> & BiEnum<V>, V> T from(final V value, final Class<T> type) throws IllegalArgumentException {
        return fromSafely(value, type).orElseThrow(() -> new IllegalArgumentException("No matching enum for [" + value + "]."));
    }

    static <T extends Enum<T> & BiEnum<V>, V, E1 extends Exception> T
    from(final V value, final Class<T> type, final Supplier<E1> supplier) throws E1 {
        return fromSafely(value, type).orElseThrow(supplier);
    }

    static <T extends Enum<T> & BiEnum<V>, V> T from(final V value, final Class<T> type, final T defaultEnum) {
        return fromSafely(value, type).orElse(defaultEnum);
    }

    static <T extends Enum<T> & BiEnum<V>, V> Optional<T> fromSafely(final V value, final Class<T> type) {
        // A null value matches a constant whose getValue is null, and when two constants share a
        // value the earlier declared one wins.
        for (final T en : type.getEnumConstants()) {
            if (Objects.equals(en.getValue(), value)) {
                return Optional.of(en);
            }
        }

        return Optional.empty();
    }
}
