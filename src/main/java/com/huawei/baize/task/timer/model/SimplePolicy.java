/*
 * Defines a Quartz simple-schedule timing policy. A fluent Builder gathers delay, start time, time
 * zone, interval and repeat settings, and build() wraps that builder in a SimplePolicy.
 * genScheduleBuilder turns the repeat and interval settings into a Quartz SimpleScheduleBuilder,
 * and the start time comes from the builder's inherited genStartTime. The policy holds the builder
 * itself, so calls made on that builder after build() still change the policy.
 */
package com.huawei.baize.task.timer.model;

import static com.huawei.baize.base.common.Conditions.requireArgument;
import static java.util.Objects.requireNonNull;
import static org.quartz.SimpleScheduleBuilder.simpleSchedule;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.TimeZone;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;

/**
 * 简易策略
 */
@Getter
@EqualsAndHashCode(callSuper = false)
public final class SimplePolicy extends Policy {
    /**
     * Settings are read from this builder each time a schedule is generated, not copied at
     * construction.
     */
    private final Builder builder;

    private SimplePolicy(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ScheduleBuilder<?> genScheduleBuilder() {
        SimpleScheduleBuilder scheduleBuilder = simpleSchedule();
        // repeatForever wins over a repeat count. When neither repeat option was set,
        // repeatTimesVal is 0, so no repeat count is applied and the Quartz default stays.
        if (builder.repeatForeverVal) {
            scheduleBuilder.repeatForever();
        } else if (builder.repeatTimesVal > 0) {
            scheduleBuilder.withRepeatCount(builder.repeatTimesVal);
        }

        // The interval is applied in every case. An interval that was never set stays at 0
        // milliseconds.
        scheduleBuilder.withIntervalInMilliseconds(builder.intervalVal);
        return scheduleBuilder;
    }

    @Override
    public Date genStartTime() {
        return builder.genStartTime();
    }

    /**
     * 简单调度策略构建器
     */
    @EqualsAndHashCode(callSuper = true)
    public final static class Builder extends PolicyBuilder {
        /**
         * 是否永远重复
         */
        private boolean repeatForeverVal;
        /**
         * 重复次数
         */
        private int repeatTimesVal;
        /**
         * 时间间隔
         */
        private int intervalVal;

        private Builder() {
        }

        /**
         * 设置延时时间
         *
         * @param delayVal 延时时间，毫秒
         * @return Builder
         */
        public Builder delay(int delayVal) {
            requireArgument(delayVal >= 0, "delay time must be >= 0");
            this.delay = delayVal;
            return this;
        }

        /**
         * 指定开始时间
         *
         * @param startAtVal LocalDateTime形式的时间
         * @return Builder
         */
        public Builder startAt(LocalDateTime startAtVal) {
            this.startAt = requireNonNull(startAtVal);
            return this;
        }

        /**
         * 指定时区，影响触发时间
         *
         * @param timeZoneVal TimeZone对象
         * @return Builder
         */
        public Builder timeZone(TimeZone timeZoneVal) {
            this.timeZone = requireNonNull(timeZoneVal);
            return this;
        }

        public Builder interval(int intervalVal) {
            this.intervalVal = intervalVal;
            return this;
        }

        public Builder repeatForever() {
            repeatForeverVal = true;
            // -1 only marks the forever case. genScheduleBuilder checks the flag first, so this
            // value never reaches withRepeatCount.
            repeatTimesVal = -1;
            return this;
        }

        public Builder repeatTimes(int count) {
            // Counts of zero or below are ignored. For example, repeatTimes(0) after
            // repeatForever() keeps repeating forever, while repeatTimes(3) switches to three
            // repeats.
            if (count > 0) {
                repeatForeverVal = false;
                repeatTimesVal = count;
            }
            return this;
        }

        public SimplePolicy build() {
            return new SimplePolicy(this);
        }
    }
}
