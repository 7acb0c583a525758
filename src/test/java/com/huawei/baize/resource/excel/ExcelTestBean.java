/*
 * Row bean for the Excel and CSV tests. Its class-level null alias and date-time zone are
 * overridden or completed by field-level annotations. Lombok generates accessors and both
 * constructors, and the all-args constructor takes the fields in declaration order, which the
 * tests rely on when building rows. columns() supplies matching column builders that the tests
 * finish and build themselves.
 */
package com.huawei.baize.resource.excel;

import com.huawei.baize.resource.excel.annotation.DataFormat;
import com.huawei.baize.resource.excel.annotation.DateTimeFormat;
import com.huawei.baize.resource.excel.annotation.NullAlias;
import com.huawei.baize.resource.excel.annotation.NumberFormat;
import com.huawei.baize.resource.excel.converter.DataFormatType;
import com.huawei.baize.resource.excel.model.definition.ColumnDefinition;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Row bean of the Excel and CSV tests: class-level null alias and time zone, field-level overrides.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@NullAlias("-")
@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm", zoneId = "UTC")
public class ExcelTestBean {
    /**
     * Has no alias of its own, so a null name is written as the class alias "-".
     */
    private String name;

    /**
     * Truncates toward zero to one decimal: 1.25 is written as 1.2.
     */
    @NumberFormat(pattern = "0.0", roundingMode = RoundingMode.DOWN)
    private BigDecimal price;

    /**
     * Unannotated, so values are written as numeric cells.
     */
    private Integer count;

    /**
     * Overrides only the pattern; the zone still comes from the class annotation.
     */
    @DateTimeFormat(pattern = "yyyy/MM/dd HH:mm")
    private Date at;

    /**
     * Replaces the class alias "-" for this field only.
     */
    @NullAlias("n/a")
    private String note;

    /**
     * Gives the code column a text cell format ("@"); a null code still uses the class alias.
     */
    @DataFormat(DataFormatType.TEXT)
    private String code;

    /**
     * Columns name..note at 0-4 and code at 6 (a gap at 5).
     */
    static List<ColumnDefinition.ColumnDefinitionBuilder> columns() {
        // Builders are returned unbuilt so that a test can add styles through get(i) first. Index
        // 5 is left empty, so written rows have an empty cell there.
        return Arrays.asList(ColumnDefinition.builder().colIndex(0).name("name").head("Name"),
            ColumnDefinition.builder().colIndex(1).name("price").head("Price"),
            ColumnDefinition.builder().colIndex(2).name("count").head("Count"),
            ColumnDefinition.builder().colIndex(3).name("at").head("At"),
            ColumnDefinition.builder().colIndex(4).name("note").head("Note"),
            ColumnDefinition.builder().colIndex(6).name("code").head("Code"));
    }
}
