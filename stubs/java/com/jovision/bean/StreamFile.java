// Stand-in for the Jovision CloudSEE SDK (not served): one recording on the camera's SD card.
package com.jovision.bean;

public class StreamFile {
    private final char videoKind;
    private final String fileDate;
    private final String filePath;

    public StreamFile(char videoKind, String fileDate, String filePath) {
        this.videoKind = videoKind;
        this.fileDate = fileDate;
        this.filePath = filePath;
    }

    public char getVideoKind() {
        return videoKind;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFilePath() {
        return filePath;
    }
}
