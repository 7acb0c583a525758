package com.huawei.baize.task.timer.model;

import com.huawei.baize.base.common.Conditions;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.TimeZone;

import lombok.EqualsAndHashCode;

import org.quartz.DateBuilder;
import org.quartz.ScheduleBuilder;

/**
 * {@link Policy} 是 quartz 的 {@link ScheduleBuilder} 构造器的再封装
 * <br>保持语义的完整性
 */
public abstract class Policy {

    public abstract ScheduleBuilder<?> genScheduleBuilder();

    public abstract Date genStartTime();

    public static SimplePolicy.Builder simplePolicyBuilder() {
        return SimplePolicy.builder();
    }

    public static CronPolicy.Builder cronPolicyBuilder() {
        return CronPolicy.builder();
    }

    /**
     * Equality covers time zone, delay and start time.
     */
    @EqualsAndHashCode
    protected static class PolicyBuilder {
        protected TimeZone timeZone = TimeZone.getDefault();

        /**
         * -1 marks that no delay is set, so it cannot be used as a real delay.
         */
        protected int delay = -1;

        protected LocalDateTime startAt;

        PolicyBuilder() {}

        Date genStartTime() {
            // Only one of delay and startAt may be given.
            Conditions.requireArgument(
                    delay == -1 || startAt == null,
                    "delay-time and startAt-time can not be set together.");

            if (delay != -1) {
                // Delay is in milliseconds from now, so 5000 starts five seconds after this call.
                return DateBuilder.futureDate(delay, DateBuilder.IntervalUnit.MILLISECOND);
            }
            if (startAt != null) {
                return Date.from(startAt.atZone(timeZone.toZoneId()).toInstant());
            }
            // With neither set, the start time is now.
            return new Date();
        }
    }
}
