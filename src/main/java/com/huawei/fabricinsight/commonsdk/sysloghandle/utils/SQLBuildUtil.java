package com.huawei.fabricinsight.commonsdk.sysloghandle.utils;

import com.huawei.fabricinsight.commonsdk.sysloghandle.model.FilterCondition;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * SQLBuildUtil builds the SQL filter fragments of the syslog filter condition, the templates come from
 * FilterTplUtil
 *
 */
public final class SQLBuildUtil {

    /**
     * Every method appends its parameters to the shared condition map, keyed from its current
     * size. Fragments must be concatenated into the query in the same order the methods were
     * called, or the placeholders bind the wrong values.
     */
    private static final String SQL_OR = " or ";

    private static final String END_LABEL = " ) ";

    private SQLBuildUtil() {
    }

    /**
     * Get template for SQL: "MAC like ? or MAC in (?, ?,...?)"
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getMacFiltersql(FilterCondition filterCondition, Map<Integer, String> condition) {
        // Both checks are negated, so this returns "" only when both lists are null or empty. A
        // non-empty result starts with " and ", so it must follow an existing WHERE condition.
        if (!CollectionUtils.isNotEmpty(filterCondition.getMacLike())
            && !CollectionUtils.isNotEmpty(filterCondition.getMacExact())) {
            return "";
        }
        return buildStringFilter(filterCondition.getMacLike(),
            filterCondition.getMacExact(), condition, "MAC");
    }

    /**
     * Get template for SQL: "MODULE like ? or MODULE in (?, ?,...?)"
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getModuleFilterSQL(FilterCondition filterCondition, Map<Integer, String> condition) {
        if (!CollectionUtils.isNotEmpty(filterCondition.getModuleLike())
            && !CollectionUtils.isNotEmpty(filterCondition.getModuleExact())) {
            return "";
        }
        return buildStringFilter(filterCondition.getModuleLike(),
            filterCondition.getModuleExact(), condition, "MODULE");
    }

    /**
     * Get template for SQL: "NE_IP like ? or NE_IP in (?, ?,...?)"
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getNeIpFilterSQL(FilterCondition filterCondition, Map<Integer, String> condition) {
        if (!CollectionUtils.isNotEmpty(filterCondition.getNeIpExact())
            && !CollectionUtils.isNotEmpty(filterCondition.getNeIpMatch())) {
            return "";
        }
        return getIPFilterSQL(filterCondition.getNeIpExact(),
            filterCondition.getNeIpMatch(), condition, "NE_IP");
    }

    private static String getIPFilterSQL(List<String> exactFilters, List<String> matchFilters,
        Map<Integer, String> condition, String key) {
        boolean hasExact = CollectionUtils.isNotEmpty(exactFilters);
        boolean hasMatch = CollectionUtils.isNotEmpty(matchFilters);
        StringBuilder filterSql = new StringBuilder(" and ( ");
        if (hasMatch) {
            filterSql.append(FilterTplUtil.getMatchFilterSQL(matchFilters, key, condition));
            if (hasExact) {
                filterSql.append(SQL_OR);
            }
        }
        if (hasExact) {
            filterSql.append(FilterTplUtil.getInFilterSQL(exactFilters, key, condition));
        }
        filterSql.append(" ) ");
        return filterSql.toString();
    }

    /**
     * Get template for SQL: "SEVERITY in (?, ?,...?)"
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getSeverityFilterSQL(FilterCondition filterCondition, Map<Integer, String> condition) {
        // Severity integers are stored as strings in condition, like every other parameter.
        if (CollectionUtils.isNotEmpty(filterCondition.getSeverity())) {
            return FilterTplUtil.getInIntegerFilterSQL(filterCondition.getSeverity(), "SEVERITY",
                condition).toString();
        }
        return "";
    }

    /**
     * Get template for SQL: "NE_NAME like ? or NE_NAME in (?, ?,...?)"
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getNeNameFiltersql(FilterCondition filterCondition, Map<Integer, String> condition) {
        if (!CollectionUtils.isNotEmpty(filterCondition.getNeNameLike())
            && !CollectionUtils.isNotEmpty(filterCondition.getNeNameExact())) {
            return "";
        }
        return buildStringFilter(filterCondition.getNeNameLike(),
            filterCondition.getNeNameExact(), condition, "NE_NAME");
    }

    /**
     * Get template for SQL: "BRIEF like ? or BRIEF in (?, ?,...?)"
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getBriefFiltersql(FilterCondition filterCondition, Map<Integer, String> condition) {
        if (!CollectionUtils.isNotEmpty(filterCondition.getBriefLike())
            && !CollectionUtils.isNotEmpty(filterCondition.getBriefExact())) {
            return "";
        }
        return buildStringFilter(filterCondition.getBriefLike(),
            filterCondition.getBriefExact(), condition, "BRIEF");
    }

    /**
     * The LIKE fragment comes first, then the IN fragment, joined by OR. The parameter keys follow
     * the same order.
     */
    private static String buildStringFilter(List<String> likeFilters,
        List<String> exactFilters, Map<Integer, String> condition, String key) {
        boolean hasLike = CollectionUtils.isNotEmpty(likeFilters);
        boolean hasExact = CollectionUtils.isNotEmpty(exactFilters);
        StringBuilder filterSql = new StringBuilder(" and ( ");
        if (hasLike) {
            filterSql.append(FilterTplUtil.getLikeFilterSQL(likeFilters, key, condition));
            if (hasExact) {
                filterSql.append(SQL_OR);
            }
        }
        if (hasExact) {
            filterSql.append(FilterTplUtil.getInFilterSQL(exactFilters, key, condition));
        }
        filterSql.append(" ) ");
        return filterSql.toString();
    }


    /**
     * Get template for SQL: "DESCRIPTION like ? or DESCRIPTION like ? ..."
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getDescFiltersql(FilterCondition filterCondition, Map<Integer, String> condition) {
        // Any one description substring matching is enough.
        if (CollectionUtils.isNotEmpty(filterCondition.getDesc())) {
            return  " AND "
                + FilterTplUtil.getLikeFilterSQL(filterCondition.getDesc(),
                    "DESCRIPTION", condition).toString();
        }
        return "";
    }

    /**
     * Get template for SQL: "TENANTID in (?, ?,...?)"
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getTenantFiltersql(FilterCondition filterCondition, Map<Integer, String> condition) {
        // Exact match against the lowered TENANTID column.
        if (CollectionUtils.isNotEmpty(filterCondition.getTenantIdExact())) {
            return  " AND "
                + FilterTplUtil.getInFilterSQL(filterCondition.getTenantIdExact(),
                    "TENANTID", condition).toString();
        }
        return "";
    }

    /**
     * Get template for SQL: "ORIGINAL_DETAIL like ? or/and ORIGINAL_DETAIL like ? ..."
     *
     * @param filterCondition the original filter strategy and condition
     * @param condition       Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static String getDetailFiltersql(FilterCondition filterCondition, Map<Integer, String> condition) {
        // A missing detail or an empty match list adds no condition.
        if (filterCondition.getDetail() == null
            || CollectionUtils.isEmpty(filterCondition.getDetail().getMatchStrs())) {
            return "";
        }
        // only 'or' and 'and' match types are supported
        if ("or".equals(filterCondition.getDetail().getMatchType())) {
            // The match type is compared case-sensitively, and any value other than "or" or "and"
            // adds no condition.
            return " AND " + FilterTplUtil.getLikeFilterSQL(filterCondition.getDetail().getMatchStrs(),
                "ORIGINAL_DETAIL", condition).toString();
        }
        if ("and".equals(filterCondition.getDetail().getMatchType())) {
            return " AND " + FilterTplUtil.getAndLikeFilterSQL(filterCondition.getDetail().getMatchStrs(),
                "ORIGINAL_DETAIL", condition).toString();
        }
        return "";
    }
}
