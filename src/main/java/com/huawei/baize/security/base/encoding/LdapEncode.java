package com.huawei.baize.security.base.encoding;

import com.huawei.wsf.core.HWEncoder;

/**
 * 对LDAP输出中的特殊字符串进行编码.
 */
public final class LdapEncode {

    private LdapEncode() {}

    /**
     * 对LDAP查询输出参数中的特殊字符进行编码.
     *
     * @param input LDAP查询语句
     * @return LDAP查询输出编码
     */
    public static String forLDAPQuery(String input) {
        return HWEncoder.encodeForLDAP(input);
    }

    /**
     * 对LDAP查询输出参数中的特殊字符进行编码.
     *
     * @param input LDAP查询语句
     * @param encodeWildcards 是否编码通配符
     * @return LDAP转义编码
     */
    public static String forLDAPQuery(String input, boolean encodeWildcards) {
        return HWEncoder.encodeForLDAP(input, encodeWildcards);
    }

    /**
     * 对动态拼接的LDAP的Distinguished Names(DN)的参数中的特殊字符进行编码.<br>
     *
     * @param input DN表达式中的特殊字符串
     * @return LDAP DN转义编码
     */
    public static String forDN(String input) {
        return HWEncoder.encodeForDN(input);
    }

}
