/*
 * Checks syslog storage end to end against a real database and message queue, using the manager,
 * DAO and data source beans of the shared context. Records enter either through the queue and a
 * sink consumer or directly through the DAO. They are read back with raw SQL or through
 * querySyslog, whose JSON request drives the time range, ordering, paging and filters. The syslog
 * table is emptied before every test, so each test sees only the rows it creates.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.cloudsop.mq.api.consumer.IConsumer;
import com.huawei.cloudsop.mq.api.factory.ConsumerFactory;
import com.huawei.fabricinsight.commonsdk.CommonsdkDbContext;
import com.huawei.fabricinsight.commonsdk.mq.MqProducer;
import com.huawei.fabricinsight.commonsdk.syslogparser.model.BaseSyslog;
import com.huawei.fabricinsight.commonsdk.sysloghandle.dao.SysLogDao;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.SyslogModel;
import com.huawei.fabricinsight.commonsdk.sysloghandle.sink.SyslogConsumer;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Sink, query and aging of syslogs on MariaDB, with the beans of the shipped context.
 */
class SyslogDbTest {
    private static SyslogMgr syslogMgr;

    private static SysLogDao sysLogDao;

    private static DataSource dataSource;

    @BeforeAll
    static void context() {
        syslogMgr = CommonsdkDbContext.get().getBean(SyslogMgr.class);
        sysLogDao = CommonsdkDbContext.get().getBean(SysLogDao.class);
        dataSource = CommonsdkDbContext.get().getBean(DataSource.class);
    }

    @BeforeEach
    void emptyTable() throws SQLException {
        // This runs before each test, so rows from an earlier test never enter the counts.
        sql("DELETE FROM TBL_SYSLOG");
    }

    @Test
    void sinkStoresRecordsOfSinkBriefsThatPassTheirStrategy() throws Exception {
        // sink.json: briefs LINK_STATE and CPU_HIGH; LINK_STATE only when it contains "State=down"
        MqProducer producer = new MqProducer("commonsdk_syslog_sink", 1, 10, new HashMap<>());
        // FAN_FAIL is not a sink brief, and LINK_STATE with State=up fails its strategy.
        // State=DOWN is expected to pass, so the strategy match ignores case; CPU_HIGH is sent
        // with a null original detail.
        producer.sendMsg(JsonUtils.parse2String(syslog(1000L, "FAN_FAIL", "(Slot=1)")));
        producer.sendMsg(JsonUtils.parse2String(syslog(2000L, "LINK_STATE", "(If=GE0/0/2, State=up)")));
        producer.sendMsg(JsonUtils.parse2String(syslog(3000L, "LINK_STATE", "(If=GE0/0/1, State=DOWN)")));
        producer.sendMsg(JsonUtils.parse2String(syslog(4000L, "CPU_HIGH", null)));
        producer.destroyProducer();

        // The consumer writes in the background, so this polls for up to 30 seconds. It waits for
        // the row of the last message sent, CPU_HIGH.
        long deadline = System.currentTimeMillis() + 30000L;
        while (rows("SELECT BRIEF FROM TBL_SYSLOG WHERE BRIEF = 'CPU_HIGH'").isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(200L);
        }

        // Each row is the selected columns joined by |. Recv time is occur + 100 from syslog(),
        // the detail map is stored as JSON text, and a NULL original detail prints as "null".
        assertEquals(List.of("3000|3100|LINK_STATE|SW1|IFNET|4|00e0-fc12-3456|{\"If\":\"x\"}|(If=GE0/0/1, State=DOWN)",
                "4000|4100|CPU_HIGH|SW1|IFNET|4|00e0-fc12-3456|{\"If\":\"x\"}|null"),
                rows("SELECT OCCUR_TIME, RECV_TIME, BRIEF, HOST, MODULE, SEVERITY, MAC, DETAIL, ORIGINAL_DETAIL"
                        + " FROM TBL_SYSLOG ORDER BY OCCUR_TIME"));
    }

    @Test
    void sinkCommitsABatchOnlyAfterProcessingIt() throws Exception {
        // processing fires when the handler starts. release holds the handler inside its batch
        // until the finally block, so the batch is still unfinished when the offset is checked.
        CountDownLatch processing = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // A separate group and topic keep this consumer apart from the shipped sink.
        SyslogConsumer sink = new SyslogConsumer("syslogcommit", "syslog_commit", model -> {
            processing.countDown();
            try {
                release.await(30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        sink.startConsume();
        try {
            MqProducer producer = new MqProducer("syslog_commit", 1, 10, new HashMap<>());
            producer.sendMsg(JsonUtils.parse2String(syslog(1000L, "CPU_HIGH", null)));
            producer.destroyProducer();
            assertTrue(processing.await(30L, TimeUnit.SECONDS));

            // the process stopping now: the group reads the record again
            IConsumer<String, String> next = ConsumerFactory.getInstance().getConsumer(Map.of("group.id", "syslogcommit"));
            next.subscribe(List.of("syslog_commit"));
            assertEquals(1, next.poll(1000L).records().size());
        } finally {
            // Releasing first lets the blocked handler return instead of waiting out its 30-second
            // bound before the consumer stops.
            release.countDown();
            sink.stopConsume();
        }
    }

    @Test
    void queryFiltersOrdersAndPages() {
        // Three rows fall inside 0..5000 by occur time, while SW4 at 9000 falls outside; each recv
        // time is occur + 100.
        insert(1000L, "SW1", "IFNET", 4, "LINK_STATE", "Line down", "(If=GE0/0/1, State=down)");
        insert(2000L, "SW2", "IFNET", 4, "LINK_STATE", "Line up", "(If=GE0/0/2, State=up)");
        insert(3000L, "SW3", "DEVM", 2, "CPU_HIGH", "CPU usage is 93% now", "(Usage=93)");
        insert(9000L, "SW4", "DEVM", 2, "CPU_HIGH", "CPU usage is 95 now", "(Usage=95)");

        String range = "\"start_time\":0,\"end_time\":5000";
        // DESC by the default time column gives SW3, SW2, SW1, and page size 2 keeps the first
        // two. Page 2 with lowercase "desc" gives the remaining SW1, so order_rule ignores case.
        assertEquals(List.of("SW3", "SW2"), hosts("{" + range + ",\"order_rule\":\"DESC\",\"page_size\":2}"));
        assertEquals(List.of("SW1"), hosts("{" + range + ",\"order_rule\":\"desc\",\"page_num\":2,\"page_size\":2}"));
        // By RECV_TIME the times are 1100, 2100, 3100 and 9100, so 1600..9100 takes the last
        // three. The 9100 end is included, and the default order is ascending.
        assertEquals(List.of("SW2", "SW3", "SW4"),
                hosts("{\"start_time\":1600,\"end_time\":9100,\"queryTime\":\"RECV_TIME\"}"));
        // another queryTime adds no time range
        assertEquals(List.of("SW1", "SW2", "SW3", "SW4"), hosts("{\"queryTime\":\"NONE\"}"));

        // module_like matches a substring ("ev" in DEVM), and only SW3 is both DEVM and in range.
        // brief_exact and severity take lists of allowed values, and desc matches part of the
        // description.
        assertEquals(List.of("SW3"), hosts("{" + range + ",\"filter\":{\"module_like\":[\"ev\"]}}"));
        assertEquals(List.of("SW1", "SW2"), hosts("{" + range + ",\"filter\":{\"brief_exact\":[\"LINK_STATE\"]}}"));
        assertEquals(List.of("SW3"), hosts("{" + range + ",\"filter\":{\"severity\":[2,3]}}"));
        assertEquals(List.of("SW3"), hosts("{" + range + ",\"filter\":{\"desc\":[\"93%\"]}}"));

        // a value holding the escape character '/', with the detail filter first in the SQL
        assertEquals(List.of("SW1"),
                hosts("{" + range + ",\"filter\":{\"detail\":{\"match_strs\":[\"GE0/0/1\"]}}}"));
        // Lowercase strings still find GE0/0/2 and State=up, and with "and" both must occur, which
        // leaves only SW2.
        assertEquals(List.of("SW2"), hosts("{" + range
                + ",\"filter\":{\"detail\":{\"match_strs\":[\"ge0/0/\",\"state=up\"],\"match_type\":\"and\"}}}"));
    }

    @Test
    void queryAnswersRowsAsJson() {
        insert(1000L, "SW1", "IFNET", 4, "LINK_STATE", "Line down", "(If=GE0/0/1, State=down)");

        // Only end_time is given, and the row at exactly 1000 comes back, so the end bound is
        // inclusive.
        List<Map<String, Object>> rows = JsonUtils.parse2Object(syslogMgr.querySyslog("{\"end_time\":1000}"),
                new TypeReference<List<Map<String, Object>>>() { });

        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        // Keys are snake_case column names, and small numbers come back as Integer, so 1100
        // compares equal to the recv time.
        assertEquals(List.of(1100, 1000, "00e0-fc12-3456", "SW1", "IFNET", 4, "LINK_STATE", "Line down",
                "(If=GE0/0/1, State=down)", "{\"If\":\"GE0/0/1\"}"),
                List.of(row.get("recv_time"), row.get("occur_time"), row.get("mac"), row.get("host"),
                        row.get("module"), row.get("severity"), row.get("brief"), row.get("description"),
                        row.get("original_detail"), row.get("detail")));
    }

    @Test
    void agingDeletesByTimeThenByCount() throws SQLException {
        for (long occur = 1000L; occur <= 6000L; occur += 1000L) {
            insert(occur, "SW", "IFNET", 4, "LINK_STATE", "d", "o");
        }

        // The rows run from 1000 to 6000 in steps of 1000; a cutoff of 3500 removes the three
        // older rows, and the call reports 3.
        assertEquals(3, syslogMgr.agingSyslog(3500L, 2));
        assertEquals(List.of("4000", "5000", "6000"), rows("SELECT OCCUR_TIME FROM TBL_SYSLOG ORDER BY OCCUR_TIME"));

        // 4000 by time, then 5000 to keep one row
        assertEquals(2, syslogMgr.agingSyslog(4500L, 1L, 5));
        // Only the newest row survives, so the count step removes the oldest remaining rows first.
        assertEquals(List.of("6000"), rows("SELECT OCCUR_TIME FROM TBL_SYSLOG"));
    }

    private static BaseSyslog syslog(long occur, String brief, String originalDetail) {
        BaseSyslog syslog = new BaseSyslog();
        // Recv time is always occur + 100, which the expected rows rely on. Keyword equals brief,
        // and every record shares the host, module, severity, MAC and detail map.
        syslog.setOccurTs(occur);
        syslog.setRecvTs(occur + 100L);
        syslog.setKeyword(brief);
        syslog.setBrief(brief);
        syslog.setHost("SW1");
        syslog.setModule("IFNET");
        syslog.setSeverity(4);
        syslog.setDeviceMac("00e0-fc12-3456");
        syslog.setDesc("desc");
        syslog.setOriginalDetail(originalDetail);
        syslog.setDetail(Map.of("If", "x"));
        return syslog;
    }

    private static void insert(long occur, String host, String module, int severity, String brief, String desc,
            String originalDetail) {
        // Rows inserted here share the MAC and a fixed detail JSON; only the arguments vary
        // between rows.
        SyslogModel model = new SyslogModel();
        model.setOccurTime(occur);
        model.setRecvTime(occur + 100L);
        model.setMac("00e0-fc12-3456");
        model.setHost(host);
        model.setModule(module);
        model.setSeverity(severity);
        model.setBrief(brief);
        model.setDescription(desc);
        model.setOriginalDetail(originalDetail);
        model.setDetail("{\"If\":\"GE0/0/1\"}");
        sysLogDao.insertSyslog(model);
    }

    private static List<String> hosts(String request) {
        // querySyslog answers a JSON array of rows; each is read as a SyslogModel, and only its
        // host is kept for comparison.
        List<SyslogModel> models = JsonUtils.parse2Object(syslogMgr.querySyslog(request),
                new TypeReference<List<SyslogModel>>() { });
        List<String> hosts = new ArrayList<>();
        models.forEach(model -> hosts.add(model.getHost()));
        return hosts;
    }

    private static void sql(String sql) throws SQLException {
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    private static List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql)) {
            // The column count comes from the metadata, so one helper serves any SELECT. A SQL
            // NULL comes back from getString as null, which StringBuilder appends as "null".
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= columns; i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
