// Stand-in for the runtime's file blob connection: objects as files in <data folder>/blob/<blob>/<file name>, the name may hold '/' folders (the partition paths).
package com.huawei.cloudsop.odaehelper.api.conn.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * URIProperties are parameters of a remote store's URI; a local folder takes none, so they are not read.
 */
public class LocalFileBlobConn implements IFileBlobConn {
    private final File root;

    public LocalFileBlobConn(File root) {
        this.root = root;
    }

    @Override
    public int sendEvent(FileEvent event) throws IOException {
        return sendEvent(event, true);
    }

    @Override
    public int sendEvent(FileEvent event, boolean closeInput) throws IOException {
        return sendEvent(event, closeInput, true);
    }

    @Override
    public int sendEvent(FileEvent event, boolean closeInput, boolean allowOverWrite) throws IOException {
        return sendEvent(event, closeInput, allowOverWrite, null);
    }

    @Override
    public int sendEvent(FileEvent event, boolean closeInput, boolean allowOverWrite, Map<String, String> URIProperties)
            throws IOException {
        return (int) LocalFiles.write(event, new File(root, LocalFiles.nameOf(event)), closeInput, allowOverWrite);
    }

    @Override
    public List<FileEvent> readEvents() throws IOException {
        return readEvents("");
    }

    @Override
    public List<FileEvent> readEvents(Map<String, String> URIProperties) throws IOException {
        return readEvents();
    }

    @Override
    public List<FileEvent> readEvents(String partitionPath) throws IOException {
        List<FileEvent> events = new ArrayList<>();
        for (File file : LocalFiles.list(new File(root, partitionPath))) {
            events.add(LocalFiles.read(root, file, ""));
        }
        return events;
    }

    @Override
    public boolean deleteEvens(String filePath) {
        File file = new File(root, filePath);
        return file.exists() && FileUtils.deleteQuietly(file);
    }

    @Override
    public List<String> listEvents(String prefix) {
        List<String> paths = new ArrayList<>();
        for (File file : LocalFiles.list(root)) {
            String path = LocalFiles.relative(root, file);
            if (path.startsWith(prefix)) {
                paths.add(path);
            }
        }
        return paths;
    }

    @Override
    public void close() {
    }
}
