// Stand-in for the runtime's custom-path connection: files in <data folder>/custom/<dataset>/, each path made from one of the dataset's path policies ("paths": {"name": "a/{key}/b.txt"}) and a key map.
package com.huawei.cloudsop.odaehelper.api.conn.file;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * The first policy is the default one. URIProperties are parameters of a remote store's URI; a
 * local folder takes none, so they are not read.
 */
public class LocalCustomConn implements ICustomConn {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)}");

    private final String dataset;

    private final JsonNode paths;

    private final File root;

    public LocalCustomConn(String dataset, JsonNode paths, File root) {
        this.dataset = dataset;
        this.paths = paths;
        this.root = root;
    }

    @Override
    public void write(CustomEvent event) throws IOException, ServerException {
        write(event, event.isAutoCloseStream());
    }

    @Override
    public void write(CustomEvent event, boolean autoCloseStream) throws IOException, ServerException {
        write(event, autoCloseStream, true);
    }

    @Override
    public void write(CustomEvent event, boolean autoCloseStream, boolean overwrite) throws IOException, ServerException {
        write(event, autoCloseStream, overwrite, null);
    }

    @Override
    public void write(CustomEvent event, boolean autoCloseStream, boolean overwrite, Map<String, String> URIProperties)
            throws IOException, ServerException {
        File target = new File(getCustomPath(event.getPolicyName(), event.getKey()));
        LocalFiles.write(new FileEvent(event.getIs(), target.getName()), target, autoCloseStream, overwrite);
    }

    /**
     * Keys the map leaves out match any value, so one call can read several files.
     */
    @Override
    public List<CustomEvent> readEvents(String policyName, Map<String, String> key) throws IOException, ServerException {
        String template = template(policyName);
        List<String> names = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        Matcher matcher = PLACEHOLDER.matcher(template);
        int last = 0;
        while (matcher.find()) {
            regex.append(Pattern.quote(template.substring(last, matcher.start())));
            String value = key.get(matcher.group(1));
            regex.append(value == null ? "([^/]*)" : Pattern.quote(value));
            if (value == null) {
                names.add(matcher.group(1));
            }
            last = matcher.end();
        }
        Pattern pattern = Pattern.compile(regex.append(Pattern.quote(template.substring(last))).toString());
        List<CustomEvent> events = new ArrayList<>();
        for (File file : LocalFiles.list(root)) {
            Matcher found = pattern.matcher(LocalFiles.relative(root, file));
            if (found.matches()) {
                Map<String, String> fileKey = new LinkedHashMap<>(key);
                for (int i = 0; i < names.size(); i++) {
                    fileKey.put(names.get(i), found.group(i + 1));
                }
                events.add(new CustomEvent(policyName, fileKey,
                        new ByteArrayInputStream(Files.readAllBytes(file.toPath()))));
            }
        }
        return events;
    }

    /**
     * @return the local file the policy and key map name
     */
    @Override
    public String getCustomPath(String policyName, Map<String, String> key) throws ServerException {
        Matcher matcher = PLACEHOLDER.matcher(template(policyName));
        StringBuffer path = new StringBuffer();
        while (matcher.find()) {
            String value = key.get(matcher.group(1));
            if (value == null) {
                throw new ServerException("Missing key " + matcher.group(1) + " for dataset " + dataset);
            }
            matcher.appendReplacement(path, Matcher.quoteReplacement(value));
        }
        return new File(root, matcher.appendTail(path).toString()).getPath();
    }

    @Override
    public String getCustomPath(Map<String, String> key) throws ServerException {
        return getCustomPath(null, key);
    }

    @Override
    public void delCustomPath(String policyName, Map<String, String> key) throws IOException, ServerException {
        Files.deleteIfExists(new File(getCustomPath(policyName, key)).toPath());
    }

    @Override
    public void delCustomPath(Map<String, String> key) throws IOException, ServerException {
        delCustomPath(null, key);
    }

    private String template(String policyName) throws ServerException {
        JsonNode template = policyName == null ? paths.elements().hasNext() ? paths.elements().next() : null
                : paths.get(policyName);
        if (template == null) {
            throw new ServerException("No path policy " + policyName + " in dataset " + dataset);
        }
        return template.asText();
    }
}
