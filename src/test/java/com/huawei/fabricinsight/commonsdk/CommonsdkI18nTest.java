/*
 * Exercises three message lookups and their fallbacks. They are the SDK's own classpath texts
 * through ICI18nUtils, the app's resource through I18NFactory, and a mapping resource built by
 * I18NMappingFactory from property files listed by path. The mapping part builds a folder tree in
 * a temp dir because the locale is taken from a fixed path segment.
 */
package com.huawei.fabricinsight.commonsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.huawei.fabricinsight.commonsdk.i18n.I18NFactory;
import com.huawei.fabricinsight.commonsdk.i18n.I18NMappingFactory;
import com.huawei.fabricinsight.commonsdk.resource.ICI18nUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonsdkI18nTest {
    /** The SDK's classpath texts, the app's etc/i18n files and the deploy-listed files, with their fallbacks. */
    @Test
    void threeLookupsWithTheirFallbacks(@TempDir Path tmp) throws Exception {
        assertEquals("Authentication failed.", ICI18nUtils.getMessage("authenticationfail", "en_US"));
        assertEquals("鉴权失败。", ICI18nUtils.getMessage("authenticationfail", "zh_CN"));
        assertEquals("鉴权失败。", ICI18nUtils.getSecondMessage("authenticationfail"));
        // A missing key comes back as the key itself from the SDK lookup, while the app resource
        // below wraps it in exclamation marks.
        assertEquals("no.such.key", ICI18nUtils.getMessage("no.such.key", "en_US"));

        I18NFactory.I18NResource app = I18NFactory.getRestInstance();
        assertEquals("Title", app.getMessage("sample.title", "en_US"));
        assertEquals("标题", app.getMessage("sample.title", "zh_CN"));
        assertEquals("From JSON", app.getMessage("sample.json", "en_US"));
        assertEquals("!sample.missing!", app.getMessage("sample.missing", "en_US"));

        // the locale is read from path segment 11, so pad the folders up to it
        Path base = tmp.toRealPath();
        // Each folder added after base counts as one path name, so i18n plus p1..p(pad-1) brings
        // the count to exactly 10 and the locale folder becomes the 11th name; e.g. a base of 4
        // names gives pad 6, then i18n and p1..p5.
        int pad = 10 - base.getNameCount();
        // A base of 10 or more names leaves no room to reach the locale segment, so the test is
        // skipped rather than failed.
        assumeTrue(pad >= 1, "temp folder too deep");
        Path dir = base.resolve("i18n");
        for (int i = 1; i < pad; i++) {
            dir = dir.resolve("p" + i);
        }
        Path en = Files.createDirectories(dir.resolve("en_US")).resolve("m.properties");
        Path zh = Files.createDirectories(dir.resolve("zh_CN")).resolve("m.properties");
        Files.write(en, Arrays.asList("sample.m=Mapped", "sample.m.en=Only English"), StandardCharsets.UTF_8);
        Files.write(zh, Arrays.asList("sample.m=映射"), StandardCharsets.UTF_8);
        I18NMappingFactory.I18nMappingResource mapped =
                I18NMappingFactory.getRestInstance(Arrays.asList(en.toString(), zh.toString()));
        // A hyphenated, lower-case locale is expected to resolve to the zh_CN file.
        assertEquals("映射", mapped.getMessage("sample.m", "zh-cn"));
        // A key only present in the en_US file is still found when zh_CN is asked for.
        assertEquals("Only English", mapped.getMessage("sample.m.en", "zh_CN"));
        assertEquals("!sample.none!", mapped.getMessage("sample.none", "en_US"));
        // Unlike getMessage, getMsgOrDefaultKey gives the bare key for a missing entry.
        assertEquals("sample.none", mapped.getMsgOrDefaultKey("sample.none", "en_US"));
    }
}
