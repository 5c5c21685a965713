// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which no registry serves. There is no
// face engine here: the licence is always refused, and detection ends in a timeout unless a face is given.
package com.baidu.idl.face.platform.model;

/** A picture of the detected face, as base64 JPEG. */
public class ImageInfo {
    private final String base64;

    public ImageInfo(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }
}
