package com.huawei.baize.resource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads resource files.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * Reads a whole file as UTF-8 text.
     *
     * @param path the file
     * @return the file's text
     * @throws IOException the file cannot be read
     */
    public static String load(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }
}
