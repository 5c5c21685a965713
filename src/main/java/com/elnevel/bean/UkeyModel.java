package com.elnevel.bean;

import android.graphics.BitmapFactory;

/**
 * The seal image stored on a key: the file's name and length, the image as Base64 and its size in
 * pixels (read from the image itself).
 */
public class UkeyModel {
    private String sealBase64;
    private String sealFileName;
    private int sealFileLen;
    private String sealWidth;
    private String sealHeight;

    public void setSealModel(String base64, String fileName) {
        sealBase64 = base64;
        sealFileName = fileName;
        byte[] bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
        sealFileLen = bytes.length;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        sealWidth = String.valueOf(Math.max(options.outWidth, 0));
        sealHeight = String.valueOf(Math.max(options.outHeight, 0));
    }

    public String getSealBase64() {
        return sealBase64;
    }

    public String getSealFileName() {
        return sealFileName;
    }

    public int getSealFileLen() {
        return sealFileLen;
    }

    public String getSealWidth() {
        return sealWidth;
    }

    public String getSealHeight() {
        return sealHeight;
    }
}
