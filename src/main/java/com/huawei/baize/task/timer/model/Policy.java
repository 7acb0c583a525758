/*
 * Abstract schedule description. Subclasses supply a Quartz ScheduleBuilder, and the shared
 * PolicyBuilder works out the first fire time from either a delay or an absolute start.
 */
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
 * <p>
 * Supplies the Quartz schedule and the first fire time for a trigger.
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

    @EqualsAndHashCode
    protected static class PolicyBuilder {

        protected TimeZone timeZone = TimeZone.getDefault();

        /**
         * -1 marks that no delay was set.
         */
        protected int delay = -1;

        protected LocalDateTime startAt;

        PolicyBuilder() { }

        /**
         * Delay and startAt cannot both be set. A delay of 5000 gives now plus 5 seconds, a
         * startAt is read as local time in timeZone and turned into that instant, and with neither
         * set the result is now.
         */
        Date genStartTime() {
            Conditions.requireArgument(delay == -1 || startAt == null,
                "delay-time and startAt-time can not be set together.");
            if (this.delay != -1) {
                return DateBuilder.futureDate(this.delay, DateBuilder.IntervalUnit.MILLISECOND);
            }
            if (startAt != null) {
                return Date.from(startAt.atZone(this.timeZone.toZoneId()).toInstant());
            }
            return new Date();
        }
    }
}
