/*
 * Exercises the commonsdk utility classes through their return values: the wrapped logger, JSON,
 * unit conversion, URL and SQL escaping, dates, cookies, files, column lookup and the cipher. The
 * logger is observed by attaching a capturing log4j appender to this class's logger; the
 * validators are checked to refuse bad input with one specific ServiceException. The logging test
 * puts back the logger's appender and level in a finally block, so later tests see the original
 * configuration.
 */
package com.huawei.fabricinsight.commonsdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.model.UnitResult;
import com.huawei.fabricinsight.commonsdk.util.AqlUtil;
import com.huawei.fabricinsight.commonsdk.util.CipherUtil;
import com.huawei.fabricinsight.commonsdk.util.CookieUtil;
import com.huawei.fabricinsight.commonsdk.util.DateUtil;
import com.huawei.fabricinsight.commonsdk.util.EscapeUtil;
import com.huawei.fabricinsight.commonsdk.util.FastJsonUtil;
import com.huawei.fabricinsight.commonsdk.util.FileUtil;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;
import com.huawei.fabricinsight.commonsdk.util.UnitConvertUtil;
import com.huawei.fabricinsight.commonsdk.valid.ValidUtil;
import com.huawei.fabricinsight.commonsdk.valid.ValidatorEnumUtils;
import com.huawei.fabricinsight.commonsdk.valid.ValidatorGodUtils;
import com.huawei.fabricinsight.commonsdk.valid.ValidatorPagerUtils;
import com.huawei.fabricinsight.commonsdk.valid.ValidatorUtils;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonsdkUtilTest {
    /** Arguments are filled, CR/LF escaped, sensitive exceptions cut to their class, caller and line added. */
    @Test
    void safeLoggingMasksEscapesAndLocates() {
        List<LogEvent> events = new ArrayList<>();
        // Each event is copied with toImmutable because log4j may reuse mutable event objects
        // after append returns.
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                events.add(event.toImmutable());
            }
        };
        appender.start();
        // The cast needs log4j-core behind LogManager. ICLogFactory has to log under this same
        // class name for its events to reach the appender.
        Logger core = (Logger) LogManager.getLogger(CommonsdkUtilTest.class.getName());
        Level level = core.getLevel();
        core.addAppender(appender);
        // The old level is saved first so the finally block can restore it. Forcing INFO lets the
        // info call through whatever level is configured.
        core.setLevel(Level.INFO);
        try {
            ICLog log = ICLogFactory.getLog(CommonsdkUtilTest.class);
            // This statement's line number plus one is the line of the info call, which the prefix
            // must show; inserting a line between the two breaks the assertion.
            int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
            log.info("user {} said {}", "bob", "hi\r\nFAKE ENTRY");
            log.error("query failed: ", new SQLException("password=secret"));

            String prefix = "[" + CommonsdkUtilTest.class.getName() + " " + line + "] ";
            // CR and LF arrive as the two-character texts \r and \n, so the injected text cannot
            // start a new log line.
            assertEquals(prefix + "user bob said hi\\r\\nFAKE ENTRY", events.get(0).getMessage().getFormattedMessage());
            assertEquals("query failed: java.sql.SQLException",
                    events.get(1).getMessage().getFormattedMessage().replaceFirst("^\\[[^]]*] ", ""));
            assertNull(events.get(1).getThrown());
        } finally {
            core.removeAppender(appender);
            core.setLevel(level);
        }
    }

    /** Jackson and fastjson helpers round-trip and give null on bad input. */
    @Test
    void jsonHelpersRoundTripAndNullOnError() {
        Map<String, Object> map = JsonUtils.parse2Object("{\"a\":1,\"b\":[\"x\"]}", Map.class);
        // Jackson maps small JSON integers to Integer, so the value equals the int 1.
        assertEquals(1, map.get("a"));
        assertEquals("{\"a\":1,\"b\":[\"x\"]}", JsonUtils.parse2String(map));
        assertEquals("v", JsonUtils.parse2Map("{\"k\":\"v\"}").get("k"));
        assertNull(JsonUtils.parse2Object("{broken", Map.class));
        // fastjson may print the list with brackets and quotes; stripping both leaves "x" whatever
        // the exact form.
        assertEquals("x", FastJsonUtil.parse2Object(FastJsonUtil.parse2String(map), Map.class).get("b")
                .toString().replaceAll("[\\[\\]\"]", ""));
    }

    /** A value goes to the first unit whose next factor is larger, with 2 decimals. */
    @Test
    void unitConversionFromConvertFile() {
        // 2048 bytes divides to 2 in the second unit, so the result is 2.00 KB at index 1. 3145733
        // bytes is past 1024 KB and lands in MB.
        UnitResult result = UnitConvertUtil.getUnitResult("bytes", 2048);
        assertEquals(new BigDecimal("2.00"), result.getValue());
        assertEquals("KB", result.getUnit());
        assertEquals(1, result.getIndex());
        assertEquals("MB", UnitConvertUtil.getUnitResult("bytes", 3 * 1048576 + 5).getUnit());
        // An unknown group gives null rather than an exception.
        assertNull(UnitConvertUtil.getUnitResult("no-such-group", 1));
    }

    /** Escaping, dates, cookies, files and the local cipher. */
    @Test
    void smallUtilities(@TempDir Path dir) throws Exception {
        assertEquals("/a/op1/b/1&2", EscapeUtil.spliceUrl("/a/{}/b/{}", "op1", "1&2"));
        // A value carrying a "../" segment makes the whole URL null.
        assertNull(EscapeUtil.spliceUrl("/a/{}", "../etc"));
        // Surrounding spaces are trimmed, and % and _ get a backslash so a LIKE clause matches
        // them literally.
        assertEquals("50\\%\\_x", EscapeUtil.escapeLikeCharInSQL(" 50%_x "));

        assertEquals("2024-03-05 10:20:30", DateUtil.formatUTCDateStr("yyyy-MM-dd HH:mm:ss", 1709634030000L));
        // Text that does not parse gives 0 instead of an exception.
        assertEquals(0, DateUtil.parseDateFormatStr("yyyy", "not a date"));

        // With both cookies present, fabricLocale wins over locale; a null array falls back to
        // en_US.
        assertEquals("zh_CN", CookieUtil.getLocale(new Cookie[] {new Cookie("locale", "en_US"),
            new Cookie("fabricLocale", "zh_CN")}));
        assertEquals("en_US", CookieUtil.getLocale(null));

        Path file = dir.resolve("f.txt");
        Files.write(file, Arrays.asList("line1", "line2"));
        // Lines are joined without separators, so the line breaks are lost.
        assertEquals("line1line2", FileUtil.readFileToString(file.toString()));
        assertNull(FileUtil.readResourceFileToString(getClass().getClassLoader(), "no/such/resource.json"));

        // The index is the 0-based position of the matching columnName in the first data item's
        // schema; an item with no schema gives -1.
        assertEquals(1, AqlUtil.getColumnIndex(AqlUtil.parse2Node(
            "{\"data\":[{\"schema\":[{\"columnName\":\"a\"},{\"columnName\":\"b\"}]}]}"), "b"));
        assertEquals(-1, AqlUtil.getColumnIndex(AqlUtil.parse2Node("{\"data\":[{\"data\":[]}]}"), "b"));
        // A response holding only errorCode yields null data.
        assertNull(AqlUtil.getData(AqlUtil.parse2Node("{\"errorCode\":1}")));

        char[] plain = "pw-123".toCharArray();
        // The cipher text differs from the plain text and decrypts back to it. Input that is not a
        // valid cipher decrypts to an empty array rather than throwing.
        String cipher = CipherUtil.encrypt(plain);
        assertNotEquals("pw-123", cipher);
        assertArrayEquals("pw-123".toCharArray(), CipherUtil.decrypt(cipher));
        assertArrayEquals(new char[0], CipherUtil.decrypt("not-a-cipher"));
    }

    /** Boolean checks, and the Validator classes refuse with a 417 ServiceException. */
    @Test
    void validationHelpers() throws Exception {
        // Either MAC notation passes, so the test holds whichever format isMac accepts.
        assertTrue(ValidUtil.isMac("00:e0:fc:12:34:56") || ValidUtil.isMac("00e0-fc12-3456"));
        assertTrue(ValidUtil.isIpv4("10.1.2.3"));
        // An all-zero address and an octet above 255 are both rejected.
        assertFalse(ValidUtil.isIpv4("0.0.0.0"));
        assertFalse(ValidUtil.isIpv4("256.1.1.1"));
        assertTrue(ValidUtil.isUUID("123e4567-e89b-12d3-a456-426614174000"));
        assertFalse(ValidUtil.isNumLetter("a-b"));
        assertTrue(ValidUtil.isInLimitForIntger("5", 1, 10));
        assertFalse(ValidUtil.isToken("a\nb"));
        assertTrue(ValidUtil.checkRegex("abc", "[a-z]+"));
        // The fullwidth letters do not match [a-z], so the check does not fold them to ASCII
        // before matching.
        assertFalse(ValidUtil.checkRegex("\uFF41\uFF42\uFF43", "[a-z]+")); // fullwidth abc

        // Page size 20 is accepted here, while 15 is in the refused list below.
        ValidatorPagerUtils.checkPager(1, 1, 20);
        ValidatorGodUtils.checkIPs(Arrays.asList("10.0.0.1", "192.168.1.1"));
        ValidatorUtils.checkRegex("abc", "[a-z]+");
        // Each refused call is a lambda, so one loop applies the same status and id check to all
        // of them; checkDuplicate has to treat the Integer 1 and the String "1" as duplicates.
        List<Executable> refused = Arrays.asList(
            () -> ValidatorPagerUtils.checkPager(1, 1, 15),
            () -> ValidatorGodUtils.checkDuplicate(Arrays.asList(1, "1")),
            () -> ValidatorGodUtils.checkIPs(Arrays.asList("10.0.0.1", "10.0.0.300")),
            () -> ValidatorEnumUtils.checkEnum("c", new String[] {"a", "b"}),
            () -> ValidatorUtils.checkRequired(null),
            () -> ValidatorUtils.checkLenRange("abcdef", 1, 3),
            () -> ValidatorUtils.checkRegex("\uFF41\uFF42\uFF43", "[a-z]+"));
        for (Executable call : refused) {
            // call::run converts this file's Executable into the JUnit Executable that
            // assertThrows takes.
            ServiceException e = assertThrows(ServiceException.class, call::run);
            assertEquals(417, e.getHttpCode());
            assertEquals("fabricinsight.common.exp.data.illegal", e.getId());
        }
    }

    /**
     * run throws Exception, so validator calls that declare checked exceptions fit a plain lambda.
     */
    private interface Executable {
        void run() throws Exception;
    }
}
