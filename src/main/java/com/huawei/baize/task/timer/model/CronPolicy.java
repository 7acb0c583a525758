/*
 * Cron-based Policy whose builder holds the cron expression together with the shared time zone,
 * delay and start settings. The built policy keeps that builder and reads it whenever Quartz needs
 * a schedule or a start time.
 */
package com.huawei.baize.task.timer.model;

import com.huawei.baize.base.common.Conditions;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;

/**
 * Equality comes from the builder alone, and the builder's equality covers cronExpress plus the
 * parent's fields. Policies with the same cron, zone, delay and start therefore compare equal,
 * which lets TimerService.modify skip an unchanged policy.
 */
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class CronPolicy extends Policy {

    private final Builder builder;

    public static Builder builder() {
        return new Builder();
    }

    public Builder getBuilder() {
        return builder;
    }

    @Override
    public ScheduleBuilder<?> genScheduleBuilder() {
        // The time zone decides how the cron fields are read, e.g. an hour field of 9 fires at
        // 09:00 in builder.timeZone.
        return CronScheduleBuilder.cronSchedule(builder.cronExpress).inTimeZone(builder.timeZone);
    }

    @Override
    public Date genStartTime() {
        return builder.genStartTime();
    }

    @EqualsAndHashCode(callSuper = true)
    public static final class Builder extends PolicyBuilder {

        private String cronExpress;

        private Builder() { }

        public Builder delay(final int delayMilliseconds) {
            // Negative values are rejected, so the -1 marker for an unset delay cannot be set
            // here.
            Conditions.requireArgument(delayMilliseconds >= 0, "delay time must be >= 0");
            this.delay = delayMilliseconds;
            return this;
        }

        public Builder startAt(final LocalDateTime startAtTime) {
            this.startAt = Objects.requireNonNull(startAtTime);
            return this;
        }

        public Builder timeZone(final TimeZone timeZoneInstance) {
            this.timeZone = Objects.requireNonNull(timeZoneInstance);
            return this;
        }

        public Builder cron(final String cronExpressVal) {
            this.cronExpress = Objects.requireNonNull(cronExpressVal);
            return this;
        }

        public CronPolicy build() {
            Objects.requireNonNull(this.cronExpress);
            return new CronPolicy(this);
        }
    }
}
