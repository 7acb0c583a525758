// Stand-in support for the runtime's file stores: writes a FileEvent into a local folder and reads stored files back as FileEvents.
package com.huawei.cloudsop.odaehelper.api.conn.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

final class LocalFiles {
    private LocalFiles() {
    }

    /**
     * Writes the event's stream, or the local file its path names, to target.
     *
     * @return bytes written
     */
    static long write(FileEvent event, File target, boolean closeInput, boolean allowOverWrite) throws IOException {
        if (target.exists() && !allowOverWrite) {
            throw new FileAlreadyExistsException(target.getPath());
        }
        FileUtils.forceMkdirParent(target);
        InputStream input = event.getIs() != null ? event.getIs() : Files.newInputStream(new File(event.getFilePath()).toPath());
        try {
            return Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            if (closeInput || event.getIs() == null) {
                input.close();
            }
        }
    }

    /**
     * @return the name the event is stored under: its file name, else the name of its local file
     */
    static String nameOf(FileEvent event) {
        return event.getFileName() != null ? event.getFileName() : new File(event.getFilePath()).getName();
    }

    /**
     * @return the files under base (a file or a folder), in path order
     */
    static List<File> list(File base) {
        List<File> files = new ArrayList<>();
        if (base.isFile()) {
            files.add(base);
        } else if (base.isDirectory()) {
            files.addAll(FileUtils.listFiles(base, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE));
            files.sort(null);
        }
        return files;
    }

    /**
     * @return the stored file as an event: its content, name, partition policy and path within root
     */
    static FileEvent read(File root, File file, String partPolicyName) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        return new FileEvent(new ByteArrayInputStream(content), file.getName(), partPolicyName,
                relative(root, file), content.length);
    }

    /**
     * @return the path of file within root, with '/' separators
     */
    static String relative(File root, File file) {
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }
}
