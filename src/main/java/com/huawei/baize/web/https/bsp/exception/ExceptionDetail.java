/*
 * Holds one exception record as an id, a type and four string lists, which can be changed through
 * setters or assembled once through a fluent builder. Callers get a builder from builder(), chain
 * any of its setters in any order, then call build(), which passes every collected value to the
 * all-arguments constructor. No value is checked or copied on the way: unset fields stay null and
 * each list is kept by reference.
 */
package com.huawei.baize.web.https.bsp.exception;

import java.util.List;

public class ExceptionDetail {
    private String exceptionId;
    private String exceptionType;
    /**
     * The four lists are stored and returned as the same references the caller passed, so later
     * changes to a caller's list show up through these getters.
     */
    private List<String> descArgs;
    private List<String> reasonArgs;
    private List<String> detailArgs;
    private List<String> adviceArgs;

    /**
     * Each call returns a fresh builder with every field null, so separate builders never share
     * state.
     */
    public static ExceptionDetailBuilder builder() {
        return new ExceptionDetailBuilder();
    }

    public String getExceptionId() {
        return this.exceptionId;
    }

    public String getExceptionType() {
        return this.exceptionType;
    }

    public List<String> getDescArgs() {
        return this.descArgs;
    }

    public List<String> getReasonArgs() {
        return this.reasonArgs;
    }

    public List<String> getDetailArgs() {
        return this.detailArgs;
    }

    public List<String> getAdviceArgs() {
        return this.adviceArgs;
    }

    public void setExceptionId(final String exceptionId) {
        this.exceptionId = exceptionId;
    }

    public void setExceptionType(final String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public void setDescArgs(final List<String> descArgs) {
        this.descArgs = descArgs;
    }

    public void setReasonArgs(final List<String> reasonArgs) {
        this.reasonArgs = reasonArgs;
    }

    public void setDetailArgs(final List<String> detailArgs) {
        this.detailArgs = detailArgs;
    }

    public void setAdviceArgs(final List<String> adviceArgs) {
        this.adviceArgs = adviceArgs;
    }

    /**
     * Leaves all six fields null until the setters run.
     */
    public ExceptionDetail() {
    }

    public ExceptionDetail(final String exceptionId, final String exceptionType, final List<String> descArgs,
            final List<String> reasonArgs, final List<String> detailArgs, final List<String> adviceArgs) {
        this.exceptionId = exceptionId;
        this.exceptionType = exceptionType;
        this.descArgs = descArgs;
        this.reasonArgs = reasonArgs;
        this.detailArgs = detailArgs;
        this.adviceArgs = adviceArgs;
    }

    public static class ExceptionDetailBuilder {
        private String exceptionId;
        private String exceptionType;
        private List<String> descArgs;
        private List<String> reasonArgs;
        private List<String> detailArgs;
        private List<String> adviceArgs;

        /**
         * Package-private, so code outside this package has to start from
         * ExceptionDetail.builder().
         */
        ExceptionDetailBuilder() {
        }

        public ExceptionDetailBuilder exceptionId(final String exceptionId) {
            this.exceptionId = exceptionId;
            // Returning this lets calls chain, as in
            // builder().exceptionId(id).exceptionType(type).build().
            return this;
        }

        public ExceptionDetailBuilder exceptionType(final String exceptionType) {
            this.exceptionType = exceptionType;
            return this;
        }

        public ExceptionDetailBuilder descArgs(final List<String> descArgs) {
            this.descArgs = descArgs;
            return this;
        }

        public ExceptionDetailBuilder reasonArgs(final List<String> reasonArgs) {
            this.reasonArgs = reasonArgs;
            return this;
        }

        public ExceptionDetailBuilder detailArgs(final List<String> detailArgs) {
            this.detailArgs = detailArgs;
            return this;
        }

        public ExceptionDetailBuilder adviceArgs(final List<String> adviceArgs) {
            this.adviceArgs = adviceArgs;
            return this;
        }

        /**
         * May be called more than once; each call makes a new ExceptionDetail, but all of them
         * share the builder's current list references.
         */
        public ExceptionDetail build() {
            return new ExceptionDetail(this.exceptionId, this.exceptionType, this.descArgs, this.reasonArgs, this.detailArgs, this.adviceArgs);
        }

        /**
         * Reports the builder's pending values; string concatenation prints any unset field as the
         * text null.
         */
        @Override
        public String toString() {
            return "ExceptionDetail.ExceptionDetailBuilder(exceptionId=" + this.exceptionId + ", exceptionType=" + this.exceptionType + ", descArgs=" + this.descArgs + ", reasonArgs=" + this.reasonArgs + ", detailArgs=" + this.detailArgs + ", adviceArgs=" + this.adviceArgs + ")";
        }
    }
}
