// Stand-in for the platform REST framework host: starts Spring over a package and serves its @Path beans as JSON over HTTP (Jetty) on 127.0.0.1.
package com.huawei.bsp.roa.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.common.HttpContext;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.util.ClassUtils;

/**
 * Each public method annotated @GET or @POST of a bean whose class carries @Path answers at the class path
 * followed by the method's own @Path, if any. Its parameters get the call's HttpContext and the raw body
 * string; its result is written as JSON (an object without properties as {}). A ServiceException answers
 * its HTTP code, any other failure 500.
 */
public final class RoaHost extends HttpServlet implements AutoCloseable {
    /**
     * The package scanned by {@link #main}.
     */
    public static final String SERVICE_PACKAGE = "com.huawei.fabricinsight.campusrtlsproservice";

    /**
     * Setting (system property, then environment variable) with the port {@link #main} listens on.
     */
    public static final String PORT_SETTING = "ROA_PORT";

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(RoaHost.class);

    private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private final transient Map<String, Object[]> routes = new HashMap<>();

    private final transient ConfigurableApplicationContext context;

    private final transient Server server;

    private RoaHost(String basePackage, int port) {
        this.context = new AnnotationConfigApplicationContext(basePackage);
        context.getBeansWithAnnotation(Path.class).values().forEach(this::addRoutes);
        this.server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(this), "/*");
        server.setHandler(handler);
    }

    /**
     * Starts the service of {@link #SERVICE_PACKAGE} on 127.0.0.1 and the port of {@link #PORT_SETTING}
     * (8080 when unset); the JVM's shutdown stops HTTP and closes Spring.
     *
     * @param args unused
     * @throws Exception when Spring or the server does not start
     */
    public static void main(String[] args) throws Exception {
        String port = SystemUtil.getenv(PORT_SETTING);
        RoaHost host = start(SERVICE_PACKAGE, port == null || port.isEmpty() ? 8080 : Integer.parseInt(port));
        Runtime.getRuntime().addShutdownHook(new Thread(host::close));
        LOGGER.info("serving on http://127.0.0.1:{}", host.getPort());
        host.server.join();
    }

    /**
     * Starts Spring over a package and serves its REST beans on 127.0.0.1.
     *
     * @param basePackage the package Spring scans
     * @param port the port, 0 for a free one
     * @return the running host
     * @throws Exception when Spring or the server does not start
     */
    public static RoaHost start(String basePackage, int port) throws Exception {
        RoaHost host = new RoaHost(basePackage, port);
        try {
            host.server.start();
        } catch (Exception e) {
            host.close();
            throw e;
        }
        return host;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public ConfigurableApplicationContext getContext() {
        return context;
    }

    /**
     * Stops HTTP, then closes Spring (running the beans' destroy methods).
     */
    @Override
    public void close() {
        try {
            server.stop();
        } catch (Exception e) {
            LOGGER.error("stopping the server failed", e);
        }
        context.close();
    }

    private void addRoutes(Object bean) {
        Class<?> type = ClassUtils.getUserClass(bean);
        String base = type.getAnnotation(Path.class).value();
        for (Method method : type.getMethods()) {
            String verb = method.isAnnotationPresent(GET.class) ? "GET"
                    : method.isAnnotationPresent(POST.class) ? "POST" : null;
            if (verb != null) {
                Path sub = method.getAnnotation(Path.class);
                routes.put(verb + " " + normalize(base + (sub == null ? "" : "/" + sub.value())),
                        new Object[] {bean, method});
            }
        }
    }

    private static String normalize(String path) {
        String joined = ("/" + path).replaceAll("/+", "/");
        return joined.length() > 1 && joined.endsWith("/") ? joined.substring(0, joined.length() - 1) : joined;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Object[] route = routes.get(req.getMethod() + " " + normalize(req.getRequestURI()));
        if (route == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Method method = (Method) route[1];
        Object[] args = new Object[method.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> paramType = method.getParameterTypes()[i];
            if (paramType == HttpContext.class) {
                args[i] = new HttpContext(req);
            } else if (paramType == String.class) {
                args[i] = IOUtils.toString(req.getInputStream(), StandardCharsets.UTF_8);
            }
        }
        Object result;
        try {
            result = method.invoke(route[0], args);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LOGGER.error("{} {} failed", req.getMethod(), req.getRequestURI(), cause);
            resp.sendError(cause instanceof ServiceException ? ((ServiceException) cause).getHttpCode()
                    : HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(cause.getMessage()));
            return;
        }
        byte[] body = MAPPER.writeValueAsBytes(result);
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setContentType("application/json;charset=UTF-8");
        resp.getOutputStream().write(body);
    }
}
