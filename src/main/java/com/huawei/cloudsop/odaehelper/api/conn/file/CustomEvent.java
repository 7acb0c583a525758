/*
 * Carries one custom event: an optional policy name, a read-only key map and an input stream, with
 * a close-stream flag that starts true.
 */
package com.huawei.cloudsop.odaehelper.api.conn.file;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * 自定义事件
 */
public class CustomEvent {
    private String policyName;
    private final Map<String, String> key;
    private final InputStream is;
    private boolean autoCloseStream = true;

    /**
     * policyName stays null here; the map is wrapped, not copied, so a null map throws
     * NullPointerException and later changes the caller makes to it still show through getKey.
     */
    public CustomEvent(Map<String, String> key, InputStream is) {
        this.key = Collections.unmodifiableMap(key);
        this.is = is;
    }

    public CustomEvent(String policyName, Map<String, String> key, InputStream is) {
        this.policyName = policyName;
        this.key = Collections.unmodifiableMap(key);
        this.is = is;
    }

    public String getPolicyName() {
        return policyName;
    }

    public Map<String, String> getKey() {
        return key;
    }

    public InputStream getIs() {
        return is;
    }

    public boolean isAutoCloseStream() {
        return autoCloseStream;
    }

    public void setAutoCloseStream(final boolean autoCloseStream) {
        this.autoCloseStream = autoCloseStream;
    }
}
