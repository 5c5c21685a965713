package com.elnevel.manager;

/**
 * Client of a time-stamp authority (RFC 3161) at the given address, for the given hash
 * algorithm. The time-stamp server is not part of this program and cannot be reached from it:
 * no time-stamp token is had, and a signature goes without one.
 */
public class QysTSAClient {
    private final String url;
    private final String digestAlgorithm;

    public QysTSAClient(String url, String digestAlgorithm) {
        this.url = url;
        this.digestAlgorithm = digestAlgorithm;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * @param imprint the hash of the signature to time-stamp
     * @return the DER time-stamp token, or null when the server gives none
     */
    public byte[] getTimeStampToken(byte[] imprint) {
        return null;
    }
}
