package com.garsaza.watermark.bean;

/**
 * An audio file found in the MediaStore: an id made from its path, its extension, the name shown
 * in the list and the file path.
 */
public class LocalAudioBean {
    private String id;
    private String type;
    private String fileName;
    private String path;

    public LocalAudioBean(String id, String type, String fileName) {
        this.id = id;
        this.type = type;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
