// Stand-in for the runtime's blob connection: containers as folders in <data folder>/blob/<blob>/, objects as files in them (an object name may hold '/').
package com.huawei.cloudsop.odaehelper.api.conn.blob;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang3.StringUtils;

/**
 * The params maps carry a remote store's request options; a local folder takes none, so they are not read.
 */
public class LocalBlobConn implements IBlobConn {
    private final File root;

    public LocalBlobConn(File root) {
        this.root = root;
    }

    @Override
    public int sendEvent(FileBlobEvent fileBlobEvent) throws IOException {
        return sendEvent(fileBlobEvent, fileBlobEvent.getBlobFileName());
    }

    @Override
    public int sendEvent(FileBlobEvent fileBlobEvent, String fileName) throws IOException {
        return sendEvent(fileBlobEvent, fileBlobEvent.getBlobFilePath(), fileName);
    }

    @Override
    public int sendEvent(FileBlobEvent fileBlobEvent, String containerPath, String fileName) throws IOException {
        return sendEvent(fileBlobEvent, containerPath, fileName, null);
    }

    /**
     * @return bytes written
     */
    @Override
    public int sendEvent(FileBlobEvent fileBlobEvent, String containerPath, String fileName,
            Map<String, String> paramsMap) throws IOException {
        File target = new File(StringUtils.isEmpty(containerPath) ? root : new File(root, containerPath), fileName);
        FileUtils.forceMkdirParent(target);
        try (InputStream input = fileBlobEvent.getIs()) {
            return (int) Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public List<FileBlobEvent> readEvents(String src) throws IOException {
        return readEvents(src, false);
    }

    @Override
    public List<FileBlobEvent> readEvents(String src, boolean recursive) throws IOException {
        return readEvents(src, recursive, null);
    }

    @Override
    public List<FileBlobEvent> readEvents(String src, boolean recursive, Map<String, String> paramMap)
            throws IOException {
        List<FileBlobEvent> events = new ArrayList<>();
        for (File file : files(new File(root, src), recursive)) {
            FileBlobMetadata metadata = metadataOf(file);
            events.add(new FileBlobEvent(new ByteArrayInputStream(Files.readAllBytes(file.toPath())),
                    metadata.getFilePath(), metadata.getFileName()));
        }
        return events;
    }

    @Override
    public boolean deleteEvents(String src) {
        File file = new File(root, src);
        return file.exists() && FileUtils.deleteQuietly(file);
    }

    @Override
    public List<FileBlobMetadata> listBlobs(String path) {
        return listBlobs(path, false);
    }

    @Override
    public List<FileBlobMetadata> listBlobs(String path, boolean recursive) {
        return listBlobs(path, recursive, null);
    }

    /**
     * Without a path, the containers (path only); with one, the objects in it.
     */
    @Override
    public List<FileBlobMetadata> listBlobs(String path, boolean recursive, Map<String, String> paramMap) {
        List<FileBlobMetadata> blobs = new ArrayList<>();
        if (StringUtils.isEmpty(path)) {
            File[] containers = root.listFiles(File::isDirectory);
            for (File container : containers == null ? new File[0] : containers) {
                blobs.add(new FileBlobMetadata(container.getName(), null));
            }
            blobs.sort((left, right) -> left.getFilePath().compareTo(right.getFilePath()));
            return blobs;
        }
        for (File file : files(new File(root, path), recursive)) {
            blobs.add(metadataOf(file));
        }
        return blobs;
    }

    /**
     * @return the file itself, else the files in the folder (and below it when recursive), in path order
     */
    private static List<File> files(File base, boolean recursive) {
        List<File> files = new ArrayList<>();
        if (base.isFile()) {
            files.add(base);
        } else if (base.isDirectory()) {
            Collection<File> found = recursive
                    ? FileUtils.listFiles(base, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE)
                    : FileUtils.listFiles(base, TrueFileFilter.INSTANCE, null);
            files.addAll(found);
            files.sort(null);
        }
        return files;
    }

    /**
     * @return the container (first folder) and the object name (the rest of the path)
     */
    private FileBlobMetadata metadataOf(File file) {
        String path = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        int slash = path.indexOf('/');
        return slash < 0 ? new FileBlobMetadata("", path)
                : new FileBlobMetadata(path.substring(0, slash), path.substring(slash + 1));
    }
}
