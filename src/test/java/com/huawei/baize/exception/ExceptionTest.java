/*
 * Checks how service exceptions are built and thrown, how their text is found per locale in
 * error-code properties files, including files inside a jar on the class path, and how
 * GlobalErrorHandler turns exceptions into a Result.
 */
package com.huawei.baize.exception;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.baize.exception.bsp.ErrorCodeResUtils;
import com.huawei.baize.exception.bsp.SvcExceptionBuilder;
import com.huawei.baize.exception.bsp.SvcExceptionUtils;
import com.huawei.baize.exception.errorcode.CommonException;
import com.huawei.baize.exception.errorcode.ErrorCodeEnum;
import com.huawei.baize.exception.errorcode.GlobalErrorHandler;
import com.huawei.baize.exception.errorcode.Result;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExceptionTest {
    /** Build a ServiceException and throw one. */
    @Test
    void buildAndThrowServiceException() {
        IllegalStateException cause = new IllegalStateException("disk");
        // The {0} in the message is replaced by the first message argument, which gives "Value x
        // is bad".
        ServiceException built = SvcExceptionBuilder.newSvcException()
                .id("error.bad.value").httpCode(409).message("Value {0} is bad").addMsgArgs("x")
                .cause(cause).addDescArgs("d1", "d2").build();
        assertEquals("error.bad.value", built.getId());
        assertEquals(409, built.getHttpCode());
        assertEquals("Value x is bad", built.getMessage());
        assertSame(cause, built.getCause());
        assertArrayEquals(new String[] {"d1", "d2"}, built.getExceptionArgs().getDescArgs());
        // Only description arguments were added, so the reason arguments stay null rather than
        // empty.
        assertNull(built.getExceptionArgs().getReasonArgs());

        // With nothing set, build supplies the default id and HTTP 500.
        ServiceException defaults = SvcExceptionBuilder.newSvcException().build();
        assertEquals("framwork.remote.SystemError", defaults.getId());
        assertEquals(500, defaults.getHttpCode());

        // The id-only throw helper uses 400, not the builder's 500.
        ServiceException thrown = assertThrows(ServiceException.class, () -> SvcExceptionUtils.throwException("error.x"));
        assertEquals("error.x", thrown.getId());
        assertEquals(400, thrown.getHttpCode());
    }

    /** Localised error text from i18n/<locale>/*_errorcode.properties, falling back to en_US. */
    @Test
    void localisedErrorText() {
        // The message text comes from the zh_CN file for the id, with {0} filled by "x"; the
        // explicit 404 is kept.
        ServiceException zh = assertThrows(ServiceException.class,
                () -> SvcExceptionUtils.throwExceptionWithLocale("error.bad.value", 404, "zh_CN", new Object[] {"x"}));
        assertEquals("值 x 错误", zh.getMessage());
        assertEquals(404, zh.getHttpCode());

        // fr_FR has no file, so the en_US text is used, and the overload without a code gives 400.
        ServiceException fallback = assertThrows(ServiceException.class,
                () -> SvcExceptionUtils.throwExceptionWithLocale("error.bad.value", "fr_FR", new Object[] {"y"}));
        assertEquals("Value y is bad", fallback.getMessage());
        assertEquals(400, fallback.getHttpCode());

        // zh_CN has its own file, so a key only en_US has is not looked up there; other names are not read
        assertEquals("", ErrorCodeResUtils.getProperty("error.only.en", "zh_CN"));
        assertEquals("", ErrorCodeResUtils.getProperty("error.ignored", "zh_CN"));
        // getPropArg with null arguments returns the pattern unformatted, with {0} left in place.
        assertEquals("Value {0} is bad", ErrorCodeResUtils.getPropArg("error.bad.value", "en_US", null));
    }

    /** Error-code files are also found inside a jar on the classpath. */
    @Test
    void localisedErrorTextFromJar(@TempDir Path dir) throws Exception {
        Path jar = dir.resolve("codes.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("i18n/"));
            out.putNextEntry(new JarEntry("i18n/ja_JP/"));
            out.putNextEntry(new JarEntry("i18n/ja_JP/jar_errorcode.properties"));
            out.write("error.jar=\u30a8\u30e9\u30fc\n".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The lookup finds the jar only through the thread's context class loader; the finally
        // block restores the old loader, because this loader and its jar are closed when the try
        // block ends.
        ClassLoader saved = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, saved)) {
            Thread.currentThread().setContextClassLoader(loader);
            assertEquals("\u30a8\u30e9\u30fc", ErrorCodeResUtils.getProperty("error.jar", "ja_JP"));
        } finally {
            Thread.currentThread().setContextClassLoader(saved);
        }
    }

    /** GlobalErrorHandler maps exceptions to a Result. */
    @Test
    void globalErrorHandler() {
        GlobalErrorHandler<String> handler = new GlobalErrorHandler<>();
        // A CommonException keeps its own code and message in the Result.
        Result<String> own = handler.handleException(new CommonException(1001, "no quota"));
        assertEquals(1001, own.getCode());
        assertEquals("no quota", own.getMsg());

        // Any other exception maps to the generic ERROR code and message, and its own text "x" is
        // dropped.
        Result<String> other = handler.handleException(new IllegalArgumentException("x"));
        assertEquals(ErrorCodeEnum.ERROR.getCode(), other.getCode());
        assertEquals(ErrorCodeEnum.ERROR.getMsg(), other.getMsg());
    }
}
