package com.mividex.sdk.gm.beans;

/**
 * A file of a key device application: its name, size and access rights.
 */
public class FileAttribute {
    public String fileName;
    public int fileSize;
    public int readRights;
    public int writeRights;
}
