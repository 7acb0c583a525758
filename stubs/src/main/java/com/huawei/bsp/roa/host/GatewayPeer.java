// Stand-in for the platform gateway peers of the location service, over HTTP on 127.0.0.1: analytics query (pipe AQL run as SQL on MariaDB), privilege check (role grants in MariaDB), walkable segments (Redis map data).
package com.huawei.bsp.roa.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.cloudsop.odaehelper.redis.IJedisOper;
import com.huawei.cloudsop.odaehelper.redis.JedisFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three gateway calls of the location service:
 * <ul>
 * <li>POST /rest/odae/v1/queryengine/query/aql with {"query":"src | select cols [where conds] [group by ..]
 * [order by ..] [limit a,b]"} (a column may be max(col)): run as SQL on table src, every literal bound as a
 * parameter (ISO times ending in Z as UTC date-times); answers {"data":[{"data":[[row in select order],..]}]},
 * date-times as ISO text ending in Z.</li>
 * <li>GET /rest/plat/priv/v1/operations/auth/global/{operation}/{role&amp;role..}: "true" when one of the
 * roles is granted the operation (or "*") in table priv_role_operation, else "false".</li>
 * <li>POST /rest/campusrtlsservice/v1/clientlocation/walkable with {"id":map}: the segments of the Redis hash
 * campus_rtls_walkablepath, field map, value [[[x,y],..,[x,y]],..]: each inner list one segment from its
 * first to its last point, numbered from 0; answers {"data":[{"pathId","startX","startY","endX","endY"},..]}.</li>
 * </ul>
 * Settings (system property, then environment variable): PEER_DB_URL, PEER_DB_USER, PEER_DB_PASSWORD
 * (MariaDB fabricinsight on 127.0.0.1:3306 as fabric/fabric when unset), PEER_REDIS_NAME (the Redis cluster
 * name, default campus_issues_redis), and for {@link #main} BER_PORT (default 8091).
 */
public final class GatewayPeer extends HttpServlet implements AutoCloseable {
    static final String AQL_URL = "/rest/odae/v1/queryengine/query/aql";

    static final String AUTH_URL = "/rest/plat/priv/v1/operations/auth/global/";

    static final String WALKABLE_URL = "/rest/campusrtlsservice/v1/clientlocation/walkable";

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(GatewayPeer.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:'((?:[^']|'')*)'|(-?\\d+(?:\\.\\d+)?)|([A-Za-z_][A-Za-z0-9_]*)|(>=|<=|!=|<>|[=<>(),*]))");

    private static final Pattern ISO_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d{1,9})?Z");

    private static final List<String> CONDITION_WORDS = List.of("AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL",
            "BETWEEN");

    private static final DateTimeFormatter ISO_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private final transient Server server;

    private transient IJedisOper jedis;

    private GatewayPeer(int port) {
        this.server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(this), "/*");
        server.setHandler(handler);
    }

    /**
     * Serves on 127.0.0.1 and the port of the setting BER_PORT (8091 when unset) until the JVM stops.
     *
     * @param args unused
     * @throws Exception when the server does not start
     */
    public static void main(String[] args) throws Exception {
        String port = SystemUtil.getenv("BER_PORT");
        GatewayPeer peer = start(port == null || port.isEmpty() ? 8091 : Integer.parseInt(port));
        Runtime.getRuntime().addShutdownHook(new Thread(peer::close));
        LOGGER.info("gateway peer on http://127.0.0.1:{}", peer.getPort());
        peer.server.join();
    }

    /**
     * Starts the peer on 127.0.0.1.
     *
     * @param port the port, 0 for a free one
     * @return the running peer
     * @throws Exception when the server does not start
     */
    public static GatewayPeer start(int port) throws Exception {
        GatewayPeer peer = new GatewayPeer(port);
        peer.server.start();
        return peer;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @Override
    public void close() {
        try {
            server.stop();
        } catch (Exception e) {
            LOGGER.error("stopping the peer failed", e);
        }
        synchronized (this) {
            if (jedis != null) {
                jedis.close();
                jedis = null;
            }
        }
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getPathInfo() == null ? "" : req.getPathInfo();
        try {
            String answer;
            if ("POST".equals(req.getMethod()) && AQL_URL.equals(path)) {
                answer = query(MAPPER.readTree(req.getInputStream()).path("query").asText());
            } else if ("GET".equals(req.getMethod()) && path.startsWith(AUTH_URL)) {
                answer = String.valueOf(isGranted(path.substring(AUTH_URL.length())));
            } else if ("POST".equals(req.getMethod()) && WALKABLE_URL.equals(path)) {
                answer = walkable(MAPPER.readTree(req.getInputStream()).path("id").asText(null));
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            resp.setContentType("application/json;charset=UTF-8");
            resp.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            LOGGER.error("bad request {}: {}", path, e.getMessage());
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        } catch (SQLException | RuntimeException e) {
            LOGGER.error("{} failed", path, e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    private String query(String aql) throws SQLException {
        List<Object> params = new ArrayList<>();
        String sql = toSql(aql, params);
        ArrayNode rows = MAPPER.createArrayNode();
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                stmt.setObject(i + 1, params.get(i));
            }
            try (ResultSet rs = stmt.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    ArrayNode row = rows.addArray();
                    for (int i = 1; i <= columns; i++) {
                        addValue(row, rs, i);
                    }
                }
            }
        }
        ObjectNode answer = MAPPER.createObjectNode();
        answer.putArray("data").addObject().set("data", rows);
        return answer.toString();
    }

    private static void addValue(ArrayNode row, ResultSet rs, int column) throws SQLException {
        Object value = rs.getObject(column);
        if (value == null) {
            row.addNull();
        } else if (value instanceof Timestamp || value instanceof LocalDateTime) {
            row.add(rs.getObject(column, LocalDateTime.class).format(ISO_MILLIS));
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            row.add(((Number) value).longValue());
        } else if (value instanceof BigDecimal) {
            row.add((BigDecimal) value);
        } else if (value instanceof Number) {
            row.add(((Number) value).doubleValue());
        } else {
            row.add(value.toString());
        }
    }

    /**
     * Rewrites "src | select cols [where conds] [group by col,..] [order by col [asc|desc],..] [limit [a,]b]"
     * to SQL, a selected column being a name, * or max(name); names are quoted identifiers and every literal
     * becomes a bound parameter.
     */
    static String toSql(String aql, List<Object> params) {
        int pipe = aql.indexOf('|');
        if (pipe < 0) {
            throw new IllegalArgumentException("no '|' in query");
        }
        List<String[]> tokens = tokenize(aql.substring(pipe + 1));
        StringBuilder sql = new StringBuilder("SELECT ");
        int pos = expectWord(tokens, 0, "SELECT");
        String clause = "SELECT";
        boolean first = true;
        for (; pos < tokens.size(); pos++) {
            String[] token = tokens.get(pos);
            String word = "name".equals(token[0]) ? token[1].toUpperCase(Locale.ROOT) : "";
            if ("WHERE".equals(word) || "GROUP".equals(word) || "ORDER".equals(word) || "LIMIT".equals(word)) {
                if ("SELECT".equals(clause)) {
                    sql.append(" FROM ").append(name(aql.substring(0, pipe).trim()));
                }
                if ("GROUP".equals(word) || "ORDER".equals(word)) {
                    pos = expectWord(tokens, pos + 1, "BY") - 1;
                    sql.append(' ').append(word).append(" BY ");
                } else if ("LIMIT".equals(word)) {
                    pos = limit(tokens, pos + 1, params, sql);
                } else {
                    sql.append(" WHERE ");
                }
                clause = word;
                first = true;
                continue;
            }
            if ("LIMIT".equals(clause)) {
                throw new IllegalArgumentException("unexpected " + token[1] + " after limit");
            }
            if ("SELECT".equals(clause) || "GROUP".equals(clause) || "ORDER".equals(clause)) {
                if (",".equals(token[1])) {
                    sql.append(", ");
                } else if ("SELECT".equals(clause) && "MAX".equals(word)) {
                    int column = expectWord(tokens, pos + 1, "(");
                    pos = expectWord(tokens, column + 1, ")") - 1;
                    sql.append("MAX(").append(name(tokens.get(column)[1])).append(')');
                } else if ("ORDER".equals(clause) && !first && ("ASC".equals(word) || "DESC".equals(word))) {
                    sql.append(' ').append(word);
                } else if ("name".equals(token[0]) || "*".equals(token[1]) && "SELECT".equals(clause)) {
                    sql.append("*".equals(token[1]) ? "*" : name(token[1]));
                } else {
                    throw new IllegalArgumentException("unexpected " + token[1]);
                }
            } else {
                sql.append(' ').append(condition(token, word, params));
            }
            first = false;
        }
        if ("SELECT".equals(clause)) {
            sql.append(" FROM ").append(name(aql.substring(0, pipe).trim()));
        }
        return sql.toString();
    }

    private static List<String[]> tokenize(String text) {
        List<String[]> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text);
        int pos = 0;
        while (pos < text.length() && !text.substring(pos).isBlank()) {
            if (!matcher.find(pos) || matcher.start() != pos) {
                throw new IllegalArgumentException("cannot read query at " + text.substring(pos).trim());
            }
            if (matcher.group(1) != null) {
                tokens.add(new String[] {"text", matcher.group(1).replace("''", "'")});
            } else if (matcher.group(2) != null) {
                tokens.add(new String[] {"number", matcher.group(2)});
            } else if (matcher.group(3) != null) {
                tokens.add(new String[] {"name", matcher.group(3)});
            } else {
                tokens.add(new String[] {"symbol", matcher.group(4)});
            }
            pos = matcher.end();
        }
        return tokens;
    }

    private static int expectWord(List<String[]> tokens, int pos, String word) {
        if (pos >= tokens.size() || !word.equalsIgnoreCase(tokens.get(pos)[1])) {
            throw new IllegalArgumentException("expected " + word);
        }
        return pos + 1;
    }

    private static String condition(String[] token, String word, List<Object> params) {
        switch (token[0]) {
            case "text":
                params.add(ISO_TIME.matcher(token[1]).matches()
                        ? LocalDateTime.ofInstant(Instant.parse(token[1]), ZoneOffset.UTC) : token[1]);
                return "?";
            case "number":
                params.add(new BigDecimal(token[1]));
                return "?";
            case "name":
                return CONDITION_WORDS.contains(word) ? word : name(token[1]);
            default:
                if ("*".equals(token[1])) {
                    throw new IllegalArgumentException("unexpected *");
                }
                return token[1];
        }
    }

    private static int limit(List<String[]> tokens, int pos, List<Object> params, StringBuilder sql) {
        List<Long> values = new ArrayList<>();
        int next = pos;
        while (next < tokens.size() && values.size() < 2) {
            if (!"number".equals(tokens.get(next)[0])) {
                throw new IllegalArgumentException("limit takes numbers");
            }
            values.add(Long.valueOf(tokens.get(next)[1]));
            next++;
            if (next < tokens.size() && ",".equals(tokens.get(next)[1])) {
                next++;
            } else {
                break;
            }
        }
        if (values.isEmpty()) {
            throw new IllegalArgumentException("limit takes numbers");
        }
        sql.append(" LIMIT ? OFFSET ?");
        params.add(values.get(values.size() - 1));
        params.add(values.size() == 2 ? values.get(0) : 0L);
        return next - 1;
    }

    private static String name(String name) {
        if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad name " + name);
        }
        return '`' + name + '`';
    }

    private boolean isGranted(String rest) throws SQLException {
        int slash = rest.indexOf('/');
        if (slash <= 0) {
            throw new IllegalArgumentException("expected {operation}/{roles}");
        }
        String[] roles = rest.substring(slash + 1).split("&");
        String sql = "SELECT COUNT(*) FROM priv_role_operation WHERE operation IN (?, '*') AND roleId IN ("
                + String.join(", ", Collections.nCopies(roles.length, "?")) + ")";
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, rest.substring(0, slash));
            for (int i = 0; i < roles.length; i++) {
                stmt.setString(i + 2, roles[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() && rs.getLong(1) > 0;
            }
        }
    }

    private String walkable(String mapId) throws IOException {
        ObjectNode answer = MAPPER.createObjectNode();
        ArrayNode data = answer.putArray("data");
        String mapData = mapId == null ? null : redis().hget("campus_rtls_walkablepath", mapId);
        if (mapData != null && !mapData.isEmpty()) {
            int pathId = 0;
            for (JsonNode line : MAPPER.readTree(mapData)) {
                JsonNode start = line.get(0);
                JsonNode end = line.get(line.size() - 1);
                data.addObject().put("pathId", String.valueOf(pathId++))
                        .put("startX", start.get(0).asInt()).put("startY", start.get(1).asInt())
                        .put("endX", end.get(0).asInt()).put("endY", end.get(1).asInt());
            }
        }
        return answer.toString();
    }

    private synchronized IJedisOper redis() {
        if (jedis == null) {
            String name = SystemUtil.getenv("PEER_REDIS_NAME");
            jedis = JedisFactory.getJedisInstance(name == null || name.isEmpty() ? "campus_issues_redis" : name);
        }
        return jedis;
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(setting("PEER_DB_URL", "jdbc:mariadb://127.0.0.1:3306/fabricinsight"),
                setting("PEER_DB_USER", "fabric"), setting("PEER_DB_PASSWORD", "fabric"));
    }

    private static String setting(String name, String fallback) {
        String value = SystemUtil.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }
}
