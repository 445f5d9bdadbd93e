/*
 * Plain holder for a module description: a download URL, an entry, a module MD5 and a log flag.
 * Each field is mapped to a same-named JSON key by JSONProperty, and the accessors just read and
 * write the fields.
 */
package com.by.kp.e;

import com.by.kp.JSONProperty;

public class ResourceData {
    @JSONProperty("downloadUrl")
    private String downloadUrl;

    @JSONProperty("entry")
    private String entry;

    @JSONProperty("moduleMD5")
    private String moduleMD5;

    /**
     * Primitive, so it stays false when never set.
     */
    @JSONProperty("log")
    private boolean log;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getEntry() {
        return entry;
    }

    public String getModuleMD5() {
        return moduleMD5;
    }

    public boolean isLog() {
        return log;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public void setModuleMD5(String moduleMD5) {
        this.moduleMD5 = moduleMD5;
    }
}
