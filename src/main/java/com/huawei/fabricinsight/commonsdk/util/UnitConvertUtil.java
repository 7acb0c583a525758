/*
 * Scales a numeric value to a fitting unit from a JSON table loaded on every call from etc/convert
 * under the application root. Each table entry pairs a unit name with a conversion factor. The
 * value is first brought to the first entry's scale, then divided by the factor of the first entry
 * in the window whose next factor exceeds it, rounded to two decimals. Any load failure, empty
 * table or bad index yields null after an error log.
 */
package com.huawei.fabricinsight.commonsdk.util;

import com.huawei.baize.resource.exception.BaizeResourceException;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.model.UnitItem;
import com.huawei.fabricinsight.commonsdk.model.UnitResult;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * UnitConvertUtil
 */
public final class UnitConvertUtil {
    private static final ICLog LOGGER = ICLogFactory.getLog(UnitConvertUtil.class);

    private static final String CONVERT_CFG_PATH =
            DefaultEnvUtil.getAppRoot() + File.separator + "etc" + File.separator + "convert" + File.separator;

    /**
     * The two-argument overload searches indices 0 to this bound, clamped to the table's last
     * index.
     */
    private static final int MAX_COUNT = 100;

    private static final int DECIMAL_TWO = 2;

    private UnitConvertUtil() {}

    /**
     * UnitResult
     *
     * @param unitGroup String
     * @param value double
     * @return UnitResult
     */
    public static UnitResult getUnitResult(String unitGroup, double value) {
        return getUnitResult(unitGroup, value, 0, 0, MAX_COUNT);
    }

    /**
     * UnitResult
     *
     * @param fileName String
     * @param value double
     * @param currentIndex current
     * @param startIndex startIndex
     * @param endIndex endIndex
     * @return UnitResult
     */
    public static UnitResult getUnitResult(
            String fileName, double value, int currentIndex, int startIndex, int endIndex) {
        List<UnitItem> config = null;
        try {
            // the same-package JsonUtils is a different class, so the resource one is named in full
            config = com.huawei.baize.resource.json.JsonUtils.loadArray(
                    Paths.get(CONVERT_CFG_PATH + fileName + ".json"), UnitItem.class);
        } catch (BaizeResourceException | IOException e) {
            LOGGER.error("Load convert config file error.");
            return null;
        }

        if (config == null || CollectionUtils.isEmpty(config)) {
            LOGGER.error("convert config file is empty.");
            return null;
        }

        // currentIndex must name an existing entry and the window must be ordered; endIndex may
        // exceed the table, since it is clamped below.
        if (startIndex < 0 || startIndex > endIndex || currentIndex > (config.size() - 1)) {
            LOGGER.error("convert index is error.");
            return null;
        }

        int lastIndex = Math.min(endIndex, config.size() - 1);
        // newVal is value expressed in the first entry's unit: with factors [1, 1024, 1048576] and
        // currentIndex 1, value 3 becomes 3 * 1024 / 1 = 3072.
        double newVal = value * config.get(currentIndex).getConvert().longValue()
                / config.get(0).getConvert().longValue();

        UnitResult unitResult = new UnitResult();
        // Picks the first index whose next factor exceeds newVal, or else the last index in the
        // window. With the table above and newVal 3072, i=0 fails 3072 < 1024 and i=1 passes 3072
        // < 1048576, so the result is 3072 / 1024 = 3.00 at index 1.
        for (int i = startIndex; i < lastIndex + 1; i++) {
            UnitItem unitItem = config.get(i);
            if (i != lastIndex && !(newVal < config.get(i + 1).getConvert().longValue())) {
                continue;
            }
            BigDecimal result =
                    (new BigDecimal(String.valueOf(newVal)))
                            .divide(
                                    new BigDecimal(unitItem.getConvert().longValue()),
                                    DECIMAL_TWO, RoundingMode.HALF_UP);
            unitResult.setValue(result);
            unitResult.setUnit(unitItem.getUnit());
            unitResult.setIndex(i);
            return unitResult;
        }
        // Reached only when startIndex lies beyond the table's last index, so the loop never runs.
        return null;
    }
}
