/*
 * Plain holder of a download: source url, save path and a report flag.
 */
package com.pelronor.hybird.md.engine.entity;

public class MDDownload {
    public String url;
    public String savePath;
    public boolean report;
}
