package com.alderel;

import java.security.cert.X509Certificate;

/**
 * Certificate status by OCSP: the question goes to the certificate authority's responder, which
 * cannot be reached from this machine, so no certificate gets a "good" status here.
 * Returns -1: status unknown, the responder is unreachable.
 */
public class shcaOcsp {
    public static final int STATUS_UNKNOWN = -1;

    public static int check(X509Certificate cert, X509Certificate certRoot) throws Exception {
        return STATUS_UNKNOWN;
    }

    public static int check(String strCert, String strTrustPath) throws Exception {
        return STATUS_UNKNOWN;
    }
}
