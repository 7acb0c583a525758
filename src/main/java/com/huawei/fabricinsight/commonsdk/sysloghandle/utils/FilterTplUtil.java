package com.huawei.fabricinsight.commonsdk.sysloghandle.utils;

import java.util.List;
import java.util.Map;

/**
 * FilterTplUtil is build for sql template determined by different filter strategy. The caller is SQLBuildUtil.
 *
 */
public final class FilterTplUtil {

    private static final String SQL_OR = " or ";

    private static final String END_LABEL = " ) ";

    private static final String LOWER_LABEL = " (LOWER(";

    /**
     * The '/' escape character pairs with escapeCode, which prefixes /, % and _ with '/'.
     */
    private static final String LIKE_LABEL = ") like ? ESCAPE '/') ";

    private FilterTplUtil() {
    }

    /**
     * Get template is like next:
     * and (ALARM_SEVERITY in( ? , ?, ... ? ))
     *
     *
     * @param filters the original filter strategy and condition
     * @param key the key of in field
     * @param condition Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static StringBuilder getInIntegerFilterSQL(List<Integer> filters, String key,
                                                       Map<Integer, String> condition) {
        // An empty list would produce "in (  )", so callers check that the list is not empty
        // first.
        int size = filters.size();
        int filterIndex = 0;
        StringBuilder filterSql = new StringBuilder(" and (")
            .append(' ').append(key).append(" in ").append("(");
        // Parameter keys continue from condition.size(). This assumes the keys are dense from 0.
        // Example: with 2 entries already present, filters [1, 3] add keys 2 and 3.
        int index = condition.size();
        for (Integer unit : filters) {
            filterSql.append(" ? ");
            if (++filterIndex != size) {
                filterSql.append(" , ");
            }
            condition.put(index++, String.valueOf(unit));
        }
        filterSql.append(" ) ").append(" ) ");
        return filterSql;
    }

    /**
     * Get template is like next:
     * (
     *    ( LOWER(ALARM_SEVERITY) like ? ESCAPE '/')
     *    or
     *    ( LOWER(ALARM_SEVERITY) like ? ESCAPE '/')
     *    or ...
     *    or ( LOWER(ALARM_SEVERITY) like ? ESCAPE '/')
     * )
     *
     * @param condFilters the original filter strategy and condition
     * @param key the key of like field
     * @param condition Params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static StringBuilder getLikeFilterSQL(List<String> condFilters, String key, Map<Integer, String> condition) {
        // Each value is escaped and wrapped in %...%, and the alternatives are joined with OR.
        // Example: "50%_x" becomes "%50/%/_x%".
        int size = condFilters.size();
        int filterIndex = 0;
        int index = condition.size();
        StringBuilder filterSql = new StringBuilder(" ( ");
        for (String unit : condFilters) {
            filterSql.append(LOWER_LABEL).append(key).append(LIKE_LABEL);
            if (++filterIndex != size) {
                filterSql.append(SQL_OR);
            }
            condition.put(index++, "%" + escapeCode(unit) + "%");
        }
        filterSql.append(" ) ");
        return filterSql;
    }

    /**
     * Get template like next:
     * (
     *   (LOWER(field) like ? ESCAPE\'/\')
     *   or
     *   (LOWER(field) like ? ESCAPE\'/\')
     * )
     *
     * @param matchFilters the original filter strategy and condition
     * @param key          the key of like field
     * @param condition    params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static StringBuilder getMatchFilterSQL(List<String> matchFilters, String key,
                                                   Map<Integer, String> condition) {
        // Translates leading and trailing '*' into SQL wildcards: "*" appends 1=0, which matches
        // nothing and uses no parameter. "*ab*" becomes "%ab%", "*ab" becomes "%ab", "ab*" becomes
        // "ab%". Anything else, including an inner '*', is passed unchanged. Values are not run
        // through escapeCode, so % and _ in them act as wildcards.
        int size = matchFilters.size();
        int filterIndex = 0;
        int index = condition.size();
        StringBuilder filterSql = new StringBuilder(" ( ");
        for (String unit : matchFilters) {
            if ("*".equals(unit)) {
                filterSql.append("1=0");
            } else if (unit.lastIndexOf('*') == unit.length() - 1 && unit.indexOf('*') == 0) {
                condition.put(index++, "%" + unit.substring(1, unit.length() - 1) + "%");
                filterSql.append(LOWER_LABEL).append(key).append(LIKE_LABEL);
            } else if (unit.lastIndexOf('*') == 0) {
                condition.put(index++, "%" + unit.substring(1));
                filterSql.append(LOWER_LABEL).append(key).append(LIKE_LABEL);
            } else if (!unit.isEmpty() && unit.indexOf('*') == unit.length() - 1) {
                condition.put(index++, unit.substring(0, unit.length() - 1) + "%");
                filterSql.append(LOWER_LABEL).append(key).append(LIKE_LABEL);
            } else {
                condition.put(index++, unit);
                filterSql.append(LOWER_LABEL).append(key).append(LIKE_LABEL);
            }
            ++filterIndex;
            if (filterIndex != size) {
                filterSql.append(SQL_OR);
            }
        }
        filterSql.append(" ) ");
        return filterSql;
    }

    /**
     * Get sql template like next:
     * LOWER(field) in
     * (
     * ?,
     * ?,
     * ...,
     * ?
     * )
     *
     * @param filters     the original filter strategy and condition
     * @param key         the key of in field
     * @param condition   params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static StringBuilder getInFilterSQL(List<String> filters, String key, Map<Integer, String> condition) {
        int size = filters.size();
        int filterIndex = 0;
        // Values are bound exactly as given against the lowered column.
        StringBuilder filterSql = new StringBuilder("(LOWER(").append(key).append(") in ").append("(");
        int index = condition.size();
        for (String unit : filters) {
            filterSql.append(" ? ");
            if (++filterIndex != size) {
                filterSql.append(" , ");
            }
            condition.put(index++, unit);
        }
        filterSql.append(" )) ");
        return filterSql;
    }

    /**
     * Get sql template like next:
     * (
     *    ( LOWER(ALARM_SEVERITY) like ? ESCAPE '/')
     *    AND
     *    ( LOWER(ALARM_SEVERITY) like ? ESCAPE '/')
     *    AND ...
     *    AND ( LOWER(ALARM_SEVERITY) like ? ESCAPE '/')
     * )
     *
     * @param condFilters the original filter strategy and condition
     * @param key         the key of like field
     * @param condition   params,add the mapping: num->param index, key->param value
     * @return SQL template determined by filter strategy
     */
    public static StringBuilder getAndLikeFilterSQL(List<String> condFilters, String key,
                                                     Map<Integer, String> condition) {
        // Same as getLikeFilterSQL, but every value must match because the terms are joined with
        // AND.
        int size = condFilters.size();
        int filterIndex = 0;
        int index = condition.size();
        StringBuilder filterSql = new StringBuilder(" ( ");
        for (String unit : condFilters) {
            filterSql.append(LOWER_LABEL).append(key).append(LIKE_LABEL);
            if (++filterIndex != size) {
                filterSql.append(" AND ");
            }
            condition.put(index++, "%" + escapeCode(unit) + "%");
        }
        filterSql.append(" ) ");
        return filterSql;
    }

    private static String escapeCode(String unit) {
       // Example: "a_b%/1" becomes "a/_b/%//1". The escape character itself is doubled first. The
       // replacement strings contain no '$' or '\', so the regex replaceAll inserts them literally.
       return unit.replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_");
    }
}
