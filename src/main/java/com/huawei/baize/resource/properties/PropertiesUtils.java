package com.huawei.baize.resource.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Loads properties files (UTF-8) from the classpath.
 */
public final class PropertiesUtils {
    private PropertiesUtils() {
    }

    /**
     * Merges every properties file directly in a classpath folder whose file name matches the
     * regex, from every classpath entry (folders and jars) that holds the folder. Files are read in
     * name order, so a later name wins for a repeated key.
     *
     * @param dir the folder, relative to the classpath root, e.g. "i18n/en_US"
     * @param nameRegex the regex a file name must match
     * @return the merged properties, empty when nothing matches
     * @throws IOException if a file cannot be read
     * @throws URISyntaxException if a folder URL is not a valid URI
     */
    public static Properties loadDirFromClasspath(String dir, String nameRegex)
            throws IOException, URISyntaxException {
        Pattern pattern = Pattern.compile(nameRegex);
        String folder = dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = PropertiesUtils.class.getClassLoader();
        }

        Properties properties = new Properties();
        Enumeration<URL> urls = loader.getResources(folder);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                loadFromFolder(Paths.get(url.toURI()), pattern, properties);
            } else if ("jar".equals(url.getProtocol())) {
                loadFromJar(url, folder, pattern, properties);
            }
        }
        return properties;
    }

    private static void loadFromFolder(Path folder, Pattern pattern, Properties properties) throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        List<Path> files = new ArrayList<>();
        try (Stream<Path> paths = Files.list(folder)) {
            paths.filter(Files::isRegularFile)
                    .filter(path -> pattern.matcher(path.getFileName().toString()).matches())
                    .sorted()
                    .forEach(files::add);
        }
        for (Path file : files) {
            try (InputStream in = Files.newInputStream(file)) {
                load(in, properties);
            }
        }
    }

    private static void loadFromJar(URL url, String folder, Pattern pattern, Properties properties)
            throws IOException {
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        connection.setUseCaches(false);
        try (JarFile jar = connection.getJarFile()) {
            String prefix = folder + "/";
            List<JarEntry> entries = new ArrayList<>();
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0
                        && pattern.matcher(name.substring(prefix.length())).matches()) {
                    entries.add(entry);
                }
            }
            entries.sort((a, b) -> a.getName().compareTo(b.getName()));
            for (JarEntry entry : entries) {
                try (InputStream in = jar.getInputStream(entry)) {
                    load(in, properties);
                }
            }
        }
    }

    private static void load(InputStream in, Properties properties) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
    }
}
