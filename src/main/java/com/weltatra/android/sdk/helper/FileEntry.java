package com.weltatra.android.sdk.helper;

public class FileEntry {
    public String name;
    public byte[] data;
    public String path;

    /**
     * type and paramName are accepted but not stored; only name, data and path are kept.
     */
    public FileEntry(String filename, byte[] staticArrayByte, String type, String path2, String paramName) {
        this.data = staticArrayByte;
        this.name = filename;
        this.path = path2;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

}
