/*
 * Holds an update check's answer in private fields set through chained setters. Each setter
 * returns this, so one expression can build the whole object. Only needUpdate, downloadUrl, title,
 * message, force and md5 can be read back.
 */
package com.pelronor;

/**
 * The answer of an update check.
 */
public class UpdateInfo {
    private boolean needUpdate;
    private String rawResponse;
    private String version;
    private String downloadUrl;
    private long targetSize;
    private String title;
    private String message;
    private boolean force;
    /**
     * UpdateTask compares this hex digest, ignoring case, with the downloaded apk's MD5. A null or
     * empty value skips that check.
     */
    private String md5;

    public UpdateInfo setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
        return this;
    }

    public UpdateInfo setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
        return this;
    }

    public UpdateInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * UpdateTask downloads the apk from this URL. HttpControl also uses the URL as the download's
     * tag.
     */
    public UpdateInfo setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateInfo setTargetSize(long targetSize) {
        this.targetSize = targetSize;
        return this;
    }

    public UpdateInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public UpdateInfo setForce(boolean force) {
        this.force = force;
        return this;
    }

    public UpdateInfo setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isForce() {
        return force;
    }

    public String getMd5() {
        return md5;
    }
}
