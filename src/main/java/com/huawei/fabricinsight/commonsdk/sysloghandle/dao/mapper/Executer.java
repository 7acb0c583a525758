package com.huawei.fabricinsight.commonsdk.sysloghandle.dao.mapper;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.FilterCondition;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.GeneralRequest;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.SyslogModel;
import com.huawei.fabricinsight.commonsdk.sysloghandle.utils.SQLBuildUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SQL dealing related functions. Tpl--template
 */
public final class Executer {
    private static final ICLog LOGGER = ICLogFactory.getLog(Executer.class);

    private Executer() {}

    /**
     * Stands for a part of insert SQL
     *
     * @return String, a part of insert sql
     */
    public static String getTpl4Insert() {
        // Column order here must match the setter order in createInsertStat; the 14 columns map to
        // the 14 placeholders by position.
        return "INSERT INTO TBL_SYSLOG"
                + " (RECV_TIME,OCCUR_TIME,MAC,NE_DN,NE_IP,NE_NAME"
                + ",HOST,MODULE,SEVERITY,BRIEF,DESCRIPTION,DETAIL,ORIGINAL_DETAIL,TENANTID) "
                + "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Create filling object for insert SQL
     *
     * @param pstmt Prepare statement for setting parameters
     * @param syslogModel Object for query
     * @throws SQLException SQLException
     */
    public static void createInsertStat(PreparedStatement pstmt, SyslogModel syslogModel)
            throws SQLException {
        // JDBC parameters are 1-based. Keep this order in step with the column list in
        // getTpl4Insert. A null recvTime, occurTime or severity throws NullPointerException when
        // it is unboxed here.
        int index = 1;
        pstmt.setLong(index++, syslogModel.getRecvTime());
        pstmt.setLong(index++, syslogModel.getOccurTime());
        pstmt.setString(index++, syslogModel.getMac());
        pstmt.setString(index++, syslogModel.getNeDn());
        pstmt.setString(index++, syslogModel.getNeIp());
        pstmt.setString(index++, syslogModel.getNeName());
        pstmt.setString(index++, syslogModel.getHost());
        pstmt.setString(index++, syslogModel.getModule());
        pstmt.setInt(index++, syslogModel.getSeverity());
        pstmt.setString(index++, syslogModel.getBrief());
        pstmt.setString(index++, syslogModel.getDescription());
        pstmt.setString(index++, syslogModel.getDetail());
        pstmt.setString(index++, syslogModel.getOriginalDetail());
        pstmt.setString(index, syslogModel.getTenantId());
    }

    /**
     * Stands for a part of query SQL
     *
     * @param generalRequest General request
     * @param condition Container for set parameter
     * @return String, a part of query sql
     */
    public static String getTpl4Query(GeneralRequest generalRequest, Map<Integer, String> condition) {
        String sql = "SELECT RECV_TIME,OCCUR_TIME,MAC,NE_DN,NE_IP,NE_NAME,HOST,MODULE, SEVERITY,"
                + "BRIEF,DESCRIPTION,DETAIL,ORIGINAL_DETAIL,TENANTID "
                + "from TBL_SYSLOG WHERE 1=1";
        // Keys in condition are 0-based positions. setQueryParam adds 1 when it binds them.
        int index = 0;
        // queryTime is matched exactly and case-sensitively. The column name always comes from
        // these literals, never from the request string.
        if ("OCCUR_TIME".equals(generalRequest.getQueryTime())) {
            sql += " AND OCCUR_TIME >= ? and OCCUR_TIME <= ?";
            condition.put(index++, String.valueOf(generalRequest.getStartTime()));
            condition.put(index++, String.valueOf(generalRequest.getEndTime()));
        }

        if ("RECV_TIME".equals(generalRequest.getQueryTime())) {
            sql += " AND RECV_TIME >= ? and RECV_TIME <= ?";
            condition.put(index++, String.valueOf(generalRequest.getStartTime()));
            // index is not advanced here because it is recomputed from condition.size() before the
            // limit values are added.
            condition.put(index, String.valueOf(generalRequest.getEndTime()));
        }

        // Filter fragments follow the time range, so their parameters come after the two time
        // values.
        if (generalRequest.getFilter() != null) {
            sql += updateFilter(generalRequest.getFilter(), condition);
            LOGGER.debug("getFilter sql build {}", sql);
        }

        sql += " order by OCCUR_TIME ";
        // Any orderRule other than "desc" in any case sorts ascending. A null orderRule throws
        // NullPointerException.
        if ("desc".equals(generalRequest.getOrderRule().toLowerCase(Locale.ENGLISH))) {
            sql += "desc ";
        }

        // pageNum starts with 1, offset with 0
        sql += " limit ?, ?";
        // Recomputing from the map size puts the two limit values after however many parameters
        // the filters added. For example, with pageNum 3 and pageSize 10, the offset is (3 - 1) *
        // 10 = 20 and the count is 10.
        index = condition.size();
        condition.put(index++, String.valueOf((generalRequest.getPageNum() - 1) * generalRequest.getPageSize()));
        condition.put(index, String.valueOf(generalRequest.getPageSize()));

        return sql;
    }

    /**
     * Stands for a part of query sql
     *
     * @return SQL string
     */
    public static String getCntSql() {
        // Counts every row in the table; no query conditions apply.
        return "SELECT COUNT(1) FROM TBL_SYSLOG";
    }

    /**
     * Update filter, fill sql and parameters
     *
     * @param filterCondition Condition get from filter_condition field
     * @param condition Container for setting parameter
     * @return Updated sql string
     */
    private static String updateFilter(FilterCondition filterCondition, Map<Integer, String> condition) {
        StringBuilder filterSQL = new StringBuilder();
        filterSQL.append(SQLBuildUtil.getMacFiltersql(filterCondition, condition))
                .append(SQLBuildUtil.getNeNameFiltersql(filterCondition, condition))
                .append(SQLBuildUtil.getNeIpFilterSQL(filterCondition, condition))
                .append(SQLBuildUtil.getModuleFilterSQL(filterCondition, condition))
                .append(SQLBuildUtil.getSeverityFilterSQL(filterCondition, condition))
                .append(SQLBuildUtil.getBriefFiltersql(filterCondition, condition))
                .append(SQLBuildUtil.getTenantFiltersql(filterCondition, condition))
                .append(SQLBuildUtil.getDetailFiltersql(filterCondition, condition))
                .append(SQLBuildUtil.getDescFiltersql(filterCondition, condition));
        return filterSQL.toString();
    }

    /**
     * Set parameter to preparestatement according to filter
     *
     * @param pstmt Prepare statement for setting parameters
     * @param filter Condition for certain field
     * @throws SQLException SQLException
     */
    public static void setQueryParam(PreparedStatement pstmt, Map<Integer, String> filter) throws SQLException {
        // Keys must run without gaps from 0 to size - 1, or get returns null and toLowerCase
        // throws. Every value is lower-cased, including times and limits, whose digits are
        // unchanged.
        for (int index = 0; index < filter.size(); index++) {
            pstmt.setString(index + 1, filter.get(index).toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Parse query result set from database, generate a list contained basic details of an issue
     *
     * @param rs Query result set
     * @return Query result from database, List is empty if no records meet criteria
     * @throws SQLException SQLException
     */
    public static List<SyslogModel> parseResult(ResultSet rs) throws SQLException {
        // Returns an empty list when no row matches.
        List<SyslogModel> list = new ArrayList<>();
        while (rs.next()) {
            SyslogModel syslogModel = new SyslogModel();
            syslogModel.setOccurTime(rs.getLong("OCCUR_TIME"));
            // getLong and getInt return 0 for SQL NULL, so null columns come back as 0 rather than
            // null.
            syslogModel.setRecvTime(rs.getLong("RECV_TIME"));
            syslogModel.setTenantId(rs.getString("TENANTID"));
            syslogModel.setNeIp(rs.getString("NE_IP"));
            syslogModel.setNeDn(rs.getString("NE_DN"));
            syslogModel.setHost(rs.getString("HOST"));
            syslogModel.setSeverity(rs.getInt("SEVERITY"));
            syslogModel.setMac(rs.getString("MAC"));
            syslogModel.setNeName(rs.getString("NE_NAME"));
            syslogModel.setModule(rs.getString("MODULE"));
            syslogModel.setBrief(rs.getString("BRIEF"));
            syslogModel.setDescription(rs.getString("DESCRIPTION"));
            syslogModel.setOriginalDetail(rs.getString("ORIGINAL_DETAIL"));
            syslogModel.setDetail(rs.getString("DETAIL"));
            list.add(syslogModel);
        }
        return list;
    }

    /**
     * Template sql for delete certain record
     *
     * @return String, delete sql
     */
    public static String getTpl4Del() {
        // Deletes only rows older than the timestamp, at most the given count per execution.
        return "DELETE FROM TBL_SYSLOG WHERE OCCUR_TIME < ? "
                + " limit ?";
    }

    /**
     * Fill parameter for delete record from database
     *
     * @param pstmt  Prepared statement for delete record
     * @param timestamp Timestamp to delete between
     * @param size Size neede to be deleted
     * @throws SQLException SQLException
     */
    public static void setDelParam(PreparedStatement pstmt, long timestamp, int size) throws SQLException {
        // Order matches the two placeholders in getTpl4Del.
        int index = 1;
        pstmt.setLong(index++, timestamp);
        pstmt.setInt(index, size);
    }

    /**
     * Template sql for deleting the oldest records
     *
     * @return String, delete sql
     */
    public static String getDelSql() {
        // Removes the given number of rows with the smallest OCCUR_TIME. The count binds at
        // position 1.
        return "DELETE FROM TBL_SYSLOG ORDER BY OCCUR_TIME LIMIT ?";
    }
}
