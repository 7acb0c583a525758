// Stand-in for the runtime's file dataset connection: files in <data folder>/file/<dataset>/<time partition>/<name>, the partition (MINUTE, MONTH, DAY or HOUR, the default) taken from the event, else the dataset's partitionPolicy.
package com.huawei.cloudsop.odaehelper.api.conn.file;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

/**
 * URIProperties are parameters of a remote store's URI; a local folder takes none, so they are not read.
 */
public class LocalFileDatasetConn implements IFileDatasetConn {
    private static final String DEFAULT_POLICY = "HOUR";

    private final String dataset;

    private final String partitionPolicy;

    private final File root;

    public LocalFileDatasetConn(String dataset, String partitionPolicy, File root) {
        this.dataset = dataset;
        this.partitionPolicy = StringUtils.isEmpty(partitionPolicy) ? DEFAULT_POLICY : partitionPolicy;
        this.root = root;
    }

    @Override
    public int sendEvent(FileEvent event) throws IOException, ServerException {
        return sendEvent(event, true);
    }

    @Override
    public int sendEvent(FileEvent event, boolean closeInput) throws IOException, ServerException {
        return sendEvent(event, closeInput, true);
    }

    @Override
    public int sendEvent(FileEvent event, boolean closeInput, boolean allowOverWrite) throws IOException, ServerException {
        return sendEvent(event, closeInput, allowOverWrite, null);
    }

    @Override
    public int sendEvent(FileEvent event, boolean closeInput, boolean allowOverWrite, Map<String, String> URIProperties)
            throws IOException, ServerException {
        long now = System.currentTimeMillis();
        return sendEvent(event, now, now, closeInput, allowOverWrite, URIProperties);
    }

    @Override
    public int sendEvent(FileEvent event, long dataStartTime, long dataEndTime) throws IOException, ServerException {
        return sendEvent(event, dataStartTime, dataEndTime, true);
    }

    @Override
    public int sendEvent(FileEvent event, long dataStartTime, long dataEndTime, boolean closeInput)
            throws IOException, ServerException {
        return sendEvent(event, dataStartTime, dataEndTime, closeInput, true);
    }

    @Override
    public int sendEvent(FileEvent event, long dataStartTime, long dataEndTime, boolean closeInput,
            boolean allowOverWrite) throws IOException, ServerException {
        return sendEvent(event, dataStartTime, dataEndTime, closeInput, allowOverWrite, null);
    }

    /**
     * The file goes into the partition that holds its data start time.
     */
    @Override
    public int sendEvent(FileEvent event, long dataStartTime, long dataEndTime, boolean closeInput,
            boolean allowOverWrite, Map<String, String> URIProperties) throws IOException, ServerException {
        String policy = StringUtils.isEmpty(event.getPartPolicyName()) ? partitionPolicy : event.getPartPolicyName();
        LocalDateTime start = LocalDateTime.ofEpochSecond(Math.floorDiv(dataStartTime, 1000L), 0, ZoneOffset.UTC);
        File partition = new File(root, formatOf(policy).format(start));
        LocalFiles.write(event, new File(partition, LocalFiles.nameOf(event)), closeInput, allowOverWrite);
        return 1;
    }

    @Override
    public List<FileEvent> readEvents(String destFilePath) throws IOException {
        return read(new File(root, destFilePath), "", Long.MIN_VALUE, Long.MAX_VALUE);
    }

    @Override
    public List<FileEvent> readEvents() throws IOException {
        return read(root, "", Long.MIN_VALUE, Long.MAX_VALUE);
    }

    @Override
    public List<FileEvent> readEvents(long dataStartTime, long dataEndTime) throws IOException {
        return read(root, "", dataStartTime, dataEndTime);
    }

    @Override
    public List<FileEvent> readEvents(Map<String, String> URIProperties) throws IOException {
        return readEvents();
    }

    @Override
    public List<FileEvent> readEvents(String fileNamePrefix, long dataStartTime, long dataEndTime) throws IOException {
        return read(root, fileNamePrefix, dataStartTime, dataEndTime);
    }

    @Override
    public List<FileEvent> readEvents(String fileNamePrefix, Map<String, String> URIProperties) throws IOException {
        return read(root, fileNamePrefix, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    @Override
    public void close() {
    }

    /**
     * Reads the files under base whose name starts with prefix and whose partition overlaps
     * [start, end].
     */
    private List<FileEvent> read(File base, String prefix, long start, long end) throws IOException {
        List<FileEvent> events = new ArrayList<>();
        for (File file : LocalFiles.list(base)) {
            String partition = file.getParentFile().getName();
            String policy = policyOf(partition);
            if (!file.getName().startsWith(prefix) || policy == null) {
                continue;
            }
            LocalDateTime from = LocalDateTime.parse(partition, Policy.valueOf(policy).format);
            long fromMillis = from.toInstant(ZoneOffset.UTC).toEpochMilli();
            long toMillis = from.plus(1, ChronoUnit.valueOf(policy + 'S')).toInstant(ZoneOffset.UTC).toEpochMilli();
            if (fromMillis <= end && toMillis > start) {
                events.add(LocalFiles.read(root, file, policy));
            }
        }
        return events;
    }

    private DateTimeFormatter formatOf(String policy) throws ServerException {
        for (Policy known : Policy.values()) {
            if (known.name().equals(policy.toUpperCase(Locale.ROOT))) {
                return known.format;
            }
        }
        throw new ServerException("Unknown partition policy " + policy + " of dataset " + dataset);
    }

    /**
     * @return the policy whose folder names look like name, null for none
     */
    private static String policyOf(String name) {
        for (Policy known : Policy.values()) {
            if (name.length() != known.pattern.length()) {
                continue;
            }
            try {
                LocalDateTime.parse(name, known.format);
                return known.name();
            } catch (DateTimeParseException e) {
                return null;
            }
        }
        return null;
    }

    private enum Policy {
        MINUTE("yyyyMMddHHmm"),
        HOUR("yyyyMMddHH"),
        DAY("yyyyMMdd"),
        MONTH("yyyyMM");

        private final String pattern;

        private final DateTimeFormatter format;

        Policy(String pattern) {
            this.pattern = pattern;
            this.format = new DateTimeFormatterBuilder().appendPattern(pattern)
                    .parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
                    .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                    .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
                    .toFormatter(Locale.ROOT);
        }
    }
}
