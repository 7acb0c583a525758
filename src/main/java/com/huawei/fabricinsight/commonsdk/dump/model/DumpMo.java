/*
 * Describes one table to purge, namely the rows whose timestamp column is older than now minus the
 * retention. isIllegal validates the names and the retention string. The SQL builders splice
 * tableName, tsColName and the computed cutoff directly into the statement text, which is why
 * DumpCache checks isIllegal before keeping an entry.
 */
package com.huawei.fabricinsight.commonsdk.dump.model;

import com.huawei.fabricinsight.commonsdk.valid.ValidUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Data dump model class.
 *
 */
public class DumpMo {
    private static final String REG_NAME = "[A-Za-z_]{1,64}";
    /**
     * Retention is 1 to 19 digits followed by m for minutes or d for days, e.g. 15m or 30d.
     */
    private static final String REG_RETENTION = "[\\d]{1,19}[md]";
    private static final long MIN_LONG = 60 * 1000L;
    private static final long DAY_LONG = 24 * 60 * MIN_LONG;

    private String tableName;
    private String retention;
    private String tsColName;
    private String tableComments;

    /**
     * Each builder calls getDumpTs itself, so the count and delete statements get cutoffs taken at
     * different moments.
     */
    public String getCntSql() {
        return "SELECT COUNT(1) FROM " + getTableName() + " WHERE " + getTsColName()
                + " < " + getDumpTs();
    }

    public String getDelSql() {
        return "DELETE FROM " + getTableName() + " WHERE " + getTsColName()
                + " < " + getDumpTs();
    }

    /**
     * get del sql can limit size.
     *
     * @param pageSize limit max size
     * @return delete sql
     */
    public String getDelSql(long pageSize) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(getTableName())
                .append(" WHERE ").append(getTsColName())
                .append(" < ").append(getDumpTs())
                .append(" limit ").append(pageSize);
        return sql.toString();
    }

    public boolean isIllegal() {
        return isIllegalTable() || isIllegalDump();
    }

    private boolean isIllegalTable() {
        return StringUtils.isEmpty(tableName)
                || !ValidUtil.checkRegex(tableName, REG_NAME)
                || StringUtils.isEmpty(tsColName)
                || !ValidUtil.checkRegex(tsColName, REG_NAME);
    }

    private boolean isIllegalDump() {
        return StringUtils.isEmpty(retention) || !ValidUtil.checkRegex(retention, REG_RETENTION);
    }

    /**
     * Drops the one-letter unit, e.g. 30d gives 30.
     */
    private long getDumpNum() {
        return Long.parseLong(retention.substring(0, retention.length() - 1));
    }

    private long getDumpMulti() {
        String unit = retention.substring(retention.length() - 1);
        // Any unit other than m is taken as days; the retention pattern allows only d here.
        return "m".equals(unit) ? MIN_LONG : DAY_LONG;
    }

    /**
     * Get clean ts.
     *
     * @return clean ts
     */
    public long getDumpTs() {
        // Cutoff in epoch milliseconds, e.g. 30d subtracts 30 × 86,400,000 = 2,592,000,000 ms and
        // 15m subtracts 900,000 ms from the current time. It requires retention to have passed
        // isIllegalDump.
        return System.currentTimeMillis() - getDumpNum() * getDumpMulti();
    }

    /**
     * get table name.
     *
     * @return table name
     */
    public String getTableName() {
        return tableName;
    }

    public String getRetention() {
        return retention;
    }

    public String getTsColName() {
        return tsColName;
    }

    public String getTableComments() {
        return tableComments;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setRetention(String retention) {
        this.retention = retention;
    }

    public void setTsColName(String tsColName) {
        this.tsColName = tsColName;
    }

    public void setTableComments(String tableComments) {
        this.tableComments = tableComments;
    }
}
