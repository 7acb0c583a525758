package com.huawei.fabricinsight.commonsdk.dump.model;

/**
 * Definition of clean result of a table data.
 *
 */
public class DumpResultMo {
    private String tableComments;       // table comments
    /**
     * True also when nothing had expired and no delete ran.
     */
    private boolean delRes;             // delete result
    /**
     * The number of rows counted before deleting, not the number of rows the delete affected.
     */
    private long delCnt;                // delete cnt

    /**
     * object initialize.
     *
     * @param comment table comments
     * @param res delete result
     * @param cnt delete count
     */
    public DumpResultMo(final String comment, final boolean res, final long cnt) {
        tableComments = comment;
        delRes = res;
        delCnt = cnt;
    }

    public String getTableComments() {
        return tableComments;
    }

    public boolean isDelRes() {
        return delRes;
    }

    public long getDelCnt() {
        return delCnt;
    }

    public void setTableComments(String tableComments) {
        this.tableComments = tableComments;
    }

    public void setDelRes(boolean delRes) {
        this.delRes = delRes;
    }

    public void setDelCnt(long delCnt) {
        this.delCnt = delCnt;
    }
}
