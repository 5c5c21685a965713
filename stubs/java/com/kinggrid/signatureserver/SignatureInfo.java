// Stand-in for a stamp of the Kinggrid signature server (not served by the registry): its picture
// (encoded image bytes), its file name and the name of its owner.
package com.kinggrid.signatureserver;

public class SignatureInfo {
    private final byte[] signData;
    private final String fileName;
    private final String userName;

    public SignatureInfo(byte[] signData, String fileName, String userName) {
        this.signData = signData;
        this.fileName = fileName;
        this.userName = userName;
    }

    public byte[] getSignData() {
        return signData;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUserName() {
        return userName;
    }
}
