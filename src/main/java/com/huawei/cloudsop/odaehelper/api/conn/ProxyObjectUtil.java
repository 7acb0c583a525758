/*
 * Creates an object of a named class through the class loader that loaded this utility. When the
 * class is missing, it adds files from external homes to that loader and tries once more.
 * getProxyObject runs findProxyImpl, then addExtJar, then findProxyImpl again, all under one
 * static lock. addExtJar adds each home's lib/ODAE files and the jars listed in its
 * dependencies.json through a reflective addURL call. Any I/O or reflection error ends as a
 * ServerException.
 */
package com.huawei.cloudsop.odaehelper.api.conn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * ProxyObjectUtil
 *
 */
public final class ProxyObjectUtil {
    /**
     * LOGGER
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(ProxyObjectUtil.class);

    /**
     * RTSP
     */
    private static final String RTSP = "rtsp";

    /**
     * lock
     */
    private static Object lock = new Object();

    /**
     * 私有构造方法
     */
    private ProxyObjectUtil() {
        super();
    }

    /**
     * 根据对象名称获取代理类，需要classLoader能够找到实现类
     *
     * @param proxyName 所需实现类名称
     * @param <T>       泛型
     * @return 指定代理对象
     * @throws ServerException 内部异常
     */
    @SuppressWarnings("unchecked")
    public static <T> T getProxyObject(String proxyName)
            throws ServerException {
        // Jars added later go into this same loader, which is why the second findProxyImpl can see
        // classes the first one missed.
        ClassLoader rawClassLoader = ProxyObjectUtil.class.getClassLoader();

        try {
            // The lock is static and shared by every proxy name, so only one caller at a time
            // loads classes or changes the loader's URLs.
            synchronized (lock) {
                // Only a class not found returns null here and leads to the jar scan; a class that
                // exists but can't be instantiated fails at once with that error's message.
                Object proxyObject = findProxyImpl(rawClassLoader, proxyName);
                if (proxyObject != null) {
                    return (T) proxyObject;
                }

                // Homes are scanned in the order given; one whose variable is unset or blank is
                // skipped with a warning.
                addExtJar(rawClassLoader,
                        "KAFKA_HOME", "HDFS_HOME");
                proxyObject = findProxyImpl(rawClassLoader, proxyName);
                if (proxyObject != null) {
                    return (T) proxyObject;
                }

                throw new ServerException("Can not create proxy object for " + proxyName);
            }
        } catch (IOException | ReflectiveOperationException e) {
            // Only the message is kept; the cause is not chained into the ServerException.
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * 添加扩展的jar,这里仅供openapi内部调用，外部不允许调用该方法
     *
     * @param rawClassLoader 类加载器
     * @param rtspHomes rtsp home路径对应的环境变量名列表，如hdfs、kafka
     * @throws IOException              内部异常
     * @throws NoSuchMethodException    内部异常
     * @throws IllegalAccessException   内部异常
     * @throws InvocationTargetException 内部异常
     */
    private static void addExtJar(ClassLoader rawClassLoader, String... rtspHomes)
            throws IOException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        for (String rtspHome : rtspHomes) {
            String rtspHomePath = getenv(rtspHome);
            if (StringUtils.isBlank(rtspHomePath)) {
                LOGGER.warn("RTSP home {} does not exist.", rtspHome);
                continue;
            }
            // 将home下的jar包加入到classpath下
            addJarFromClient(rawClassLoader, rtspHomePath);

            // 将依赖放入classpath下
            File dependenciesFile = FileUtils.getFile(
                    StringUtils.joinWith(File.separator, rtspHomePath, "lib",
                            "ODAE", "dependencies.json"));
            // A home without this file contributes only its lib/ODAE files.
            if (dependenciesFile.exists()) {
                LOGGER.warn("need to add dependce jar from dependencies.json.");
                addJarFromDependencies(rawClassLoader, dependenciesFile);
            }
        }
    }

    private static void addJarFromClient(
            ClassLoader rawClassLoader, String rtspHomePath)
            throws MalformedURLException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        String configRootPath = StringUtils.joinWith(
                File.separator, rtspHomePath, "lib", "ODAE");
        File clientRoot = new File(configRootPath);

        if (clientRoot.exists()) {
            // Both filters accept everything, so every file in every subdirectory is added, not
            // only names ending in .jar; if lib/ODAE is absent nothing is added.
            Collection<File> configJars = FileUtils.listFiles(clientRoot,
                    TrueFileFilter.TRUE, TrueFileFilter.TRUE);
            for (File configJar : configJars) {
                URL jarURL = configJar.toURI().toURL();
                // forceAccess true lets the call reach addURL even when it is not public, as on
                // URLClassLoader; a loader with no addURL method fails with NoSuchMethodException.
                MethodUtils.invokeMethod(rawClassLoader, true,
                        "addURL", new Object[]{jarURL}, new Class[]{URL.class});
            }
        }
    }

    private static void addJarFromDependencies(
            ClassLoader rawClassLoader, File dependenciesFile)
            throws IOException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        ObjectMapper objectMapper = new ObjectMapper();
        // The file is read as an array of entries, each with an rtsp name and a jars list; an
        // entry with rtsp "x" is looked up in APP_ROOT/rtsp/x/lib.
        JsonNode jarConfs = objectMapper.readTree(dependenciesFile);
        for (int i = 0; i < jarConfs.size(); i++) {
            String rtspName = jarConfs.get(i).get(RTSP).asText();
            File rtspPath = FileUtils.getFile(StringUtils.joinWith(
                    File.separator, getenv("APP_ROOT"), RTSP, rtspName), "lib");
            LOGGER.warn("add jar from dependce rtsp {}.", rtspPath.getPath());
            // An entry whose lib directory is missing is logged above and then skipped.
            if (rtspPath.isDirectory()) {
                JsonNode jarNames = jarConfs.get(i).get("jars");
                for (int j = 0; j < jarNames.size(); j++) {
                    String jarName = jarNames.get(j).asText();
                    addJar(rawClassLoader, rtspPath, jarName);
                }
            }
        }
    }

    private static void addJar(
            ClassLoader rawClassLoader, File rtspPath, String jarName)
            throws MalformedURLException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // listFiles is not recursive and returns null when the path is not a readable directory,
        // in which case nothing is added.
        File[] libFiles = rtspPath.listFiles();
        if (libFiles == null) {
            return;
        }
        for (File libFile : libFiles) {
            // Matching is by name prefix, so one jars entry can add several files: a name "a"
            // matches both "a-1.jar" and "ab.jar".
            if (libFile.getName().startsWith(jarName)) {
                LOGGER.warn("add jar {}.", libFile.getPath());
                URL jarURL = libFile.toURI().toURL();
                MethodUtils.invokeMethod(rawClassLoader, true,
                        "addURL", new Object[]{jarURL}, new Class[]{URL.class});
            }
        }
    }

    /**
     * Builds a new instance through the no-arg constructor on every call, with no caching here;
     * callers such as BlobConnHelper keep the result in their own fields.
     */
    private static Object findProxyImpl(ClassLoader classLoader,
                                        String proxyName) throws ReflectiveOperationException {
        try {
            Class<?> proxyClass = classLoader.loadClass(proxyName);
            return proxyClass.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String getenv(String name) {
        return System.getenv(name);
    }
}
