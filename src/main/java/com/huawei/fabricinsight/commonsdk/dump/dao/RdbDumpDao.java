/*
 * Runs a DumpMo's count query and then its delete on a connection taken from dataSource, and
 * reports the outcome as a DumpResultMo. The count in that result is the number of rows counted
 * before deleting, not the number deleted. Both delete variants share this flow and release
 * resources through close in a finally block. SQLExceptions are logged and not rethrown, so a SQL
 * failure still yields a result with whatever del and cnt had reached. setDataSource must be
 * called before either delete runs.
 */
package com.huawei.fabricinsight.commonsdk.dump.dao;

import com.huawei.fabricinsight.commonsdk.dump.model.DumpMo;
import com.huawei.fabricinsight.commonsdk.dump.model.DumpResultMo;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * Data dump dao.
 *
 */
@Component
public class RdbDumpDao {
    private static final ICLog LOGGER = ICLogFactory.getLog(RdbDumpDao.class);

    /**
     * Data source.
     */
    protected DataSource dataSource;

    /**
     * Closes in reverse order of opening. Each close is attempted even if an earlier one failed,
     * and failures are only logged.
     */
    private void close(final ResultSet rs, final Statement stmt, final Connection conn) {
        if (Objects.nonNull(rs)) {
            try {
                rs.close();
            } catch (final SQLException ignored) {
                LOGGER.error("Failed to close rs.");
            }
        }

        if (Objects.nonNull(stmt)) {
            try {
                stmt.close();
            } catch (final SQLException e) {
                LOGGER.error("Failed to close stmt.");
            }
        }

        if (Objects.nonNull(conn)) {
            try {
                conn.close();
            } catch (final SQLException e) {
                LOGGER.error("Failed to close conn.");
            }
        }
    }

    /**
     * delete expired info.
     *
     * @param mo dump object
     * @return dump result object
     */
    public DumpResultMo delete(final DumpMo mo) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        long cnt = 0L;
        boolean del = Boolean.FALSE;

        try {
            conn = dataSource.getConnection();
            stmt = conn.createStatement();

            final boolean res = stmt.execute(mo.getCntSql());
            LOGGER.warn("Result of count sql:{}", res);

            // The count is read from the first column of the first row; with no result set or no
            // row, cnt stays 0.
            rs = stmt.getResultSet();
            if (Objects.nonNull(rs) && rs.next()) {
                cnt = rs.getLong(1);
            }
            LOGGER.warn("Result of cnt:{}", cnt);

            // With nothing expired, the delete is skipped and reported as successful. Otherwise
            // success means at least one row was affected, e.g. cnt 5 with 5 rows removed gives
            // true.
            del = (cnt == 0L) ? Boolean.TRUE : stmt.executeUpdate(mo.getDelSql()) > 0;

            LOGGER.warn("Result of del:{}", del);
        } catch (final SQLException e) {
            LOGGER.error("Failed to clean data. table:{}", mo.getTableComments());
        } finally {
            close(rs, stmt, conn);
        }

        return new DumpResultMo(mo.getTableComments(), del, cnt);
    }

    /**
     * delete expired info.
     *
     * @param mo dump object
     * @param pageSize parameter page size
     * @return dump result object
     */
    public DumpResultMo delete(final DumpMo mo, final long pageSize) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        long cnt = 0L;
        boolean del = Boolean.FALSE;

        try {
            conn = dataSource.getConnection();
            stmt = conn.createStatement();

            final boolean res = stmt.execute(mo.getCntSql());
            LOGGER.warn("Result of count sql:{}", res);

            rs = stmt.getResultSet();
            if (Objects.nonNull(rs) && rs.next()) {
                cnt = rs.getLong(1);
            }

            LOGGER.warn("Result of cnt:{}", cnt);
            // An empty expired range counts as success without issuing any DELETE.
            if (cnt <= 0L) {
                del = Boolean.TRUE;
            }

            // Count down separately so that the counted total is kept for the result
            long remain = cnt;
            // Each pass deletes up to pageSize rows and lowers remain by pageSize, e.g. cnt 2500
            // with pageSize 1000 runs three deletes (remain 2500, 1500, 500) before remain reaches
            // -500. del ends up as the outcome of the last pass only.
            while (remain > 0L) {
                // getDelSql recomputes the cutoff from the current clock on every pass, so later
                // batches can include rows that expired after the count was taken.
                del = stmt.executeUpdate(mo.getDelSql(pageSize)) > 0;
                LOGGER.warn("Result of del:{}", del);
                LOGGER.warn(" remain cnt : {}, continue", remain);
                remain -= pageSize;
            }
            LOGGER.warn("Result of del by pageSize {} is over", pageSize);
        } catch (final SQLException e) {
            LOGGER.error("Failed to clean data. table:{}", mo.getTableComments());
        } finally {
            close(rs, stmt, conn);
        }

        return new DumpResultMo(mo.getTableComments(), del, cnt);
    }

    /**
     * get data source.
     *
     * @return data source object
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * set data source.
     *
     * @param dataSource data source object
     */
    public void setDataSource(final DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
