package com.huawei.baize.resource.excel.model.conf;

import com.huawei.baize.resource.excel.converter.DataFormatType;

import java.math.RoundingMode;

import lombok.Builder;
import lombok.Data;

/**
 * 格式配置; a null field is unset and can be taken from a wider conf (see FormatConfHelper.merge)
 *
 **/
@Data
@Builder
public class FormatConf {
    /**
     * 空值写出的文本
     */
    private String nullAlias;

    /**
     * 时间格式
     */
    private String timePattern;

    /**
     * 时区ID
     */
    private String timeZoneId;

    /**
     * 数字格式
     */
    private String numberPattern;

    /**
     * 数字舍入模式
     */
    private RoundingMode numberRoundingMode;

    /**
     * 单元格数据格式
     */
    private DataFormatType dataFormat;
}
