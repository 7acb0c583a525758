/*
 * Runs the dump service's retention cleanup against a real database, using beans from the shared
 * test context and a scratch table created once and dropped after all tests. Each test refills the
 * table with rows of known age and counts the audit file's lines. It then runs one cleanup variant
 * and checks which IDs survive and that exactly one new audit entry follows the counted lines.
 */
package com.huawei.fabricinsight.commonsdk.dump.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.fabricinsight.commonsdk.CommonsdkDbContext;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Retention cleanup on MariaDB with the beans of the shipped context. The app root's
 * etc/insightdump/conf.json keeps TBL_DUMP_TEST rows for one day by TS.
 */
class DumpServiceDbTest {
    /**
     * One day is 86400000 milliseconds, computed as a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static DumpService dumpService;

    private static DataSource dataSource;

    @BeforeAll
    static void table() throws SQLException {
        // Both beans come from one context, so the service deletes from the same database this
        // test fills.
        dumpService = CommonsdkDbContext.get().getBean(DumpService.class);
        dataSource = CommonsdkDbContext.get().getBean(DataSource.class);
        sql("CREATE TABLE IF NOT EXISTS TBL_DUMP_TEST (ID INT, TS BIGINT)");
    }

    @AfterAll
    static void dropTable() throws SQLException {
        sql("DROP TABLE IF EXISTS TBL_DUMP_TEST");
    }

    @Test
    void dumpDeletesExpiredRowsAndAuditsOnce() throws Exception {
        fill(3, 2);
        // Lines already in the audit file are counted first, so only entries written by this run
        // are compared.
        int audits = auditLines().size();

        dumpService.dumpRdbData();

        // Rows 1 to 3 are two days old, past the one-day retention; rows 4 and 5 are one hour old
        // and stay.
        assertEquals(List.of("4", "5"), ids());
        assertEquals(List.of("SystemLog|MINOR|Clean up expired data|Dump test|SUCCESSFUL|Cleaned up: Test records:3;"),
                auditsAfter(audits));
    }

    @Test
    void pagedDumpDeletesAllExpiredRows() throws Exception {
        fill(5, 1);
        int audits = auditLines().size();

        // All five expired rows are expected gone with the argument 2, and one audit entry reports
        // all 5.
        dumpService.dumpRdbData(2L);

        assertEquals(List.of("6"), ids());
        assertEquals(List.of("SystemLog|MINOR|Clean up expired data|Dump test|SUCCESSFUL|Cleaned up: Test records:5;"),
                auditsAfter(audits));
    }

    /**
     * Empties the table, then adds rows 1..expired two days old and the next kept rows one hour old.
     */
    private static void fill(int expired, int kept) throws SQLException {
        sql("DELETE FROM TBL_DUMP_TEST");
        long now = System.currentTimeMillis();
        try (Connection conn = dataSource.getConnection();
                PreparedStatement stmt = conn.prepareStatement("INSERT INTO TBL_DUMP_TEST VALUES (?, ?)")) {
            for (int id = 1; id <= expired + kept; id++) {
                stmt.setInt(1, id);
                // Expired rows sit two days back and kept rows DAY/24, one hour, back. Both
                // offsets come from one captured now, so the ages stay fixed while the rows are
                // inserted.
                stmt.setLong(2, id <= expired ? now - 2 * DAY : now - DAY / 24);
                stmt.executeUpdate();
            }
        }
    }

    private static List<String> ids() throws SQLException {
        List<String> ids = new ArrayList<>();
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT ID FROM TBL_DUMP_TEST ORDER BY ID")) {
            while (rs.next()) {
                // IDs are read as strings so the list compares directly with string literals.
                ids.add(rs.getString(1));
            }
        }
        return ids;
    }

    private static List<String> auditLines() throws IOException {
        // where the audit stand-in writes
        Path file = Paths.get(DefaultEnvUtil.getAppRoot(), "var", "log", "audit", "audit.log");
        // A missing file counts as no lines, so the first run starts from 0.
        return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : Collections.emptyList();
    }

    private static List<String> auditsAfter(int skip) throws IOException {
        List<String> entries = new ArrayList<>();
        List<String> lines = auditLines();
        // Lines present before the cleanup are skipped; subList throws if the file has shrunk
        // below the earlier count.
        for (String line : lines.subList(skip, lines.size())) {
            Map<String, Object> entry = JsonUtils.parse2Object(line, new TypeReference<Map<String, Object>>() { });
            // The fields are joined with | in a fixed order, so one string equality checks kind,
            // level, operation, source, result and detail together.
            entries.add(entry.get("logType") + "|" + entry.get("level") + "|" + entry.get("operation") + "|"
                    + entry.get("source") + "|" + entry.get("result") + "|" + entry.get("detail"));
        }
        return entries;
    }

    private static void sql(String sql) throws SQLException {
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }
}
