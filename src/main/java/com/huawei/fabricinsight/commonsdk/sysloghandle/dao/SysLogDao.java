/*
 * JDBC access to the syslog table through a DataSource assigned by setter. Each public method
 * opens its own connection, builds SQL from Executer templates, and closes its resources in
 * finally. SQLExceptions are logged rather than rethrown, so callers get an empty list or the
 * count reached so far. Aging deletes in batches: by time until a run removes nothing, and by
 * count until the planned total falls to maxCount.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.dao;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.sysloghandle.dao.mapper.Executer;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.GeneralRequest;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.SyslogModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class SysLogDao {

    private static final ICLog LOGGER = ICLogFactory.getLog(SysLogDao.class);
    /**
     * Not autowired. Until setDataSource runs, every call fails with a NullPointerException at
     * getConnection.
     */
    protected DataSource dataSource;

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 卸载时调用
     */
    public void closeConn() {
        // Only logs. Connections are opened and closed per call, so this class keeps none open.
        LOGGER.error("closeConn");
    }

    /**
     * insertSyslog
     *
     * @param syslogModel syslog model
     */
    public void insertSyslog(SyslogModel syslogModel) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            String sql = Executer.getTpl4Insert();
            pstmt = conn.prepareStatement(sql);
            Executer.createInsertStat(pstmt, syslogModel);
            int res = pstmt.executeUpdate();
            LOGGER.warn("Result of count sql:{}", res);
        } catch (SQLException e) {
            // The failure is swallowed, so the consumer callback that calls this never sees it.
            LOGGER.error("Failed to insert syslog.", e);
        } finally {
            close(conn, pstmt);
        }
    }

    /**
     * 返回查询结果
     *
     * @param generalRequest 查询条件
     * @return 查询结果列表
     */
    public List<SyslogModel> querySyslog(GeneralRequest generalRequest) {
        ResultSet resultSet = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        List<SyslogModel> list = new ArrayList<>();
        try {
            conn = dataSource.getConnection();
            // The same map goes to getTpl4Query and then setQueryParam, so the values gathered
            // while building the SQL are the ones bound.
            Map<Integer, String> map = new HashMap<>();
            String sql = Executer.getTpl4Query(generalRequest, map);
            pstmt = conn.prepareStatement(sql);
            Executer.setQueryParam(pstmt, map);
            resultSet = pstmt.executeQuery();
            list.addAll(Executer.parseResult(resultSet));
            LOGGER.warn("querySyslog sql: {}", sql);


        } catch (SQLException e) {
            LOGGER.error("Failed to query syslog.", e);
        } finally {
            close(resultSet, conn, pstmt);
        }
        // Empty if any step before addAll threw.
        return list;
    }

    /**
     * agingSyslogByTime
     *
     * @param diffTime diff time
     * @param limit    limit
     * @return 删除的条数
     */
    public int agingSyslogByTime(long diffTime, int limit) {
        int res = -1;
        int delcount = 0;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            String sql = Executer.getTpl4Del();
            pstmt = conn.prepareStatement(sql);
            // One prepared delete is rebound and rerun until a run reports zero rows. Runs
            // removing 1000, 1000, 500 and 0 rows return 2500.
            while (res != 0) {
                Executer.setDelParam(pstmt, diffTime, limit);
                res = pstmt.executeUpdate();
                delcount = res + delcount;
                LOGGER.warn("agingSyslogByTime sql: {} once", res);
            }
            LOGGER.warn("agingSyslogByTime sql: {} ", delcount);

        } catch (SQLException e) {
            LOGGER.error("Failed to clean data. table:{}");
            // Returns the rows removed by runs that finished before the failure.
            return delcount;
        } finally {
            close(conn, pstmt);
        }
        return delcount;
    }

    /**
     * agingSyslog
     *
     * @param diffTime diff time
     * @param maxCount max count
     * @param limit    limit
     * @return 删除的条数
     */
    public int agingSyslog(long diffTime, long maxCount, int limit) {
        // Time aging runs first, so count aging sees only the rows left after it. Each step uses
        // its own connection.
        return agingSyslogByTime(diffTime, limit) + agingSyslogByCount(maxCount, limit);

    }

    private int agingSyslogByCount(long maxCount, int limit) {
        int delCount = 0;
        ResultSet resultSet = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        int res;
        try {
            conn = dataSource.getConnection();
            String sql = Executer.getCntSql();
            pstmt = conn.prepareStatement(sql);
            resultSet = pstmt.executeQuery();
            // getLong yields 0 for SQL NULL as well. An empty result or a zero count returns 0
            // without deleting anything.
            if (resultSet.next() && resultSet.getLong(1) != 0) {
                LOGGER.warn("Count is {} before aging", resultSet.getLong(1));
            } else {
                return delCount;
            }

            String delSql = Executer.getDelSql();
            // The count is read before the statement closes, because closing the statement also
            // closes its result set.
            long totalValue = resultSet.getLong(1);
            // The count statement (and its result set) is closed before the delete statement
            // takes its place.
            pstmt.close();
            pstmt = conn.prepareStatement(delSql);
            while (totalValue > maxCount) {
                // 计算要删除的条目数
                long deleteSize =
                        Math.subtractExact(totalValue, maxCount) <
                                limit ? Math.subtractExact(totalValue, maxCount) : limit;
                // deleteSize is min(total - maxCount, limit). With total 2500, maxCount 1000 and
                // limit 1000, the batches are 1000 then 500. totalValue drops by the planned size
                // rather than by res, so the loop ends even when fewer rows are actually deleted.
                // subtractExact overflow throws an ArithmeticException, which is not caught here.
                totalValue -= deleteSize;
                pstmt.setLong(1, deleteSize);
                res = pstmt.executeUpdate();
                delCount += res;
                LOGGER.warn("delCount sql : {} once", res);
            }
            LOGGER.warn("delCount sql: {}", delCount);
        } catch (SQLException e) {
            LOGGER.error("Failed to clean data. table:{}");
        } finally {
            close(resultSet, conn, pstmt);
        }
        return delCount;
    }

    /**
     * Closes the result set first. Statement and connection close in finally, so they still close
     * if the result set close throws.
     */
    private void close(ResultSet resultSet, Connection conn, PreparedStatement pstmt) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                LOGGER.error("SQLException close error");
            } finally {
                close(conn, pstmt);
            }
        } else {
            close(conn, pstmt);
        }
    }

    /**
     * Closes the statement before the connection. Each close has its own catch, so one failure
     * does not skip the other.
     */
    private void close(Connection conn, Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                LOGGER.error("Failed to close stmt.");
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                LOGGER.error("Failed to close conn.");
            }
        }
    }
}
