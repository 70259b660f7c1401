// Stand-in for the download component's task (com.talrodex.download), which no registry serves.
package com.talrodex.download;

/**
 * One file to fetch: its id, the file name it is saved under, its url, and where it was saved.
 */
public class DownloadTask {
    private String id;
    private String name;
    private String url;
    private String downloadSavePath;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public void setDownloadSavePath(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
    }
}
