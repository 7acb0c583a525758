// Stand-in for the runtime's FileProcessInit: built before the format conversions, it sets up once the Hadoop configuration (local file system) that the Parquet and ORC files are written and read with.
package com.huawei.cloudsop.odaehelper.api.conn.helper;

import org.apache.hadoop.conf.Configuration;

public class FileProcessInit {
    private static volatile Configuration conf;

    public FileProcessInit() {
        synchronized (FileProcessInit.class) {
            if (conf == null) {
                Configuration local = new Configuration();
                local.set("fs.defaultFS", "file:///");
                conf = local;
            }
        }
    }

    /**
     * @return the configuration, set up by the first FileProcessInit built
     */
    public static Configuration conf() {
        return conf;
    }
}
