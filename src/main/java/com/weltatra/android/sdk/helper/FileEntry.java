package com.weltatra.android.sdk.helper;

public class FileEntry {
    public String name;
    public byte[] data;
    public String extension;

    /**
     * type and paramName are accepted but not stored; only name, data and extension are kept.
     */
    public FileEntry(String filename, byte[] data, String type, String extension, String paramName) {
        this.data = data;
        this.name = filename;
        this.extension = extension;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

}
