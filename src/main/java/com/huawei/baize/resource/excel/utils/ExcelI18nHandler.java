package com.huawei.baize.resource.excel.utils;

/**
 * 表头国际化处理器
 *
 **/
@FunctionalInterface
public interface ExcelI18nHandler {
    /**
     * 获取表头的本地化文本
     *
     * @param head      列定义的表头 (or the field name / map key when no head is set)
     * @param beanClass sheet的bean类, null for map sheets
     * @return 本地化文本, or null to keep the head as it is
     */
    String getHeadValue(String head, Class<?> beanClass);
}
