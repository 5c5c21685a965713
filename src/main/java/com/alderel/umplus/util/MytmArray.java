/*
 * Acts as an X509TrustManager that judges TLS certificate chains. Both check methods reject a null
 * or empty chain or auth type, then require each certificate to be within its validity dates,
 * wrapping any failure in a CertificateException. Unless WebClientUtil.mBScanPost is set, the
 * first certificate must then verify against an entry of WebClientUtil.mCertChainList via
 * verifyCert. When it is set, server chains go to the platform default trust manager instead.
 */
package com.alderel.umplus.util;

import com.alderel.javasafeengine;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.spongycastle.util.encoders.Base64;

class MytmArray implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {

        if (certificates == null || certificates.length == 0) {
            throw new CertificateException("Certificate chain is invalid.");
        } else if (authType == null || authType.length() == 0) {
            throw new CertificateException("Authentication type is invalid.");
        } else {
            Exception err = null;
            try {
                // checkValidity tests against the current time; the first out-of-date certificate
                // stops the loop and becomes the cause of the thrown CertificateException.
                for (X509Certificate cert : certificates) {
                    cert.checkValidity();
                }
            } catch (Exception e) {
                err = e;
            }

            // Only certificates[0] is matched against the stored list; the other certificates were
            // checked for dates alone.
            if (err != null) {
                throw new CertificateException(err);
            } else if (!WebClientUtil.mBScanPost) {
                // the chain is checked against mCertChainList here
                if (!verifyCert(certificates[0])) {
                    throw new CertificateException("Certificate chain is not trusted.");
                }
            }
        }
    }


    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {

        if (certificates == null || certificates.length == 0) {
            throw new CertificateException("Certificate chain is invalid.");
        } else if (authType == null || authType.length() == 0) {
            throw new CertificateException("Authentication type is invalid.");
        } else {
            Exception err = null;
            try{
                for (X509Certificate cert : certificates){
                    cert.checkValidity();
                }
            }catch (Exception e){
                err = e;
            }
            if (err != null) {
                throw new CertificateException(err);
            } else if (!WebClientUtil.mBScanPost){
                // the chain is checked against mCertChainList here
                if (!verifyCert(certificates[0])) {
                    throw new CertificateException("Certificate chain is not trusted.");
                }
            } else {
                // With the flag set, the system trust store decides, and its own
                // CertificateException passes straight to the caller.
                defaultTrustManager().checkServerTrusted(certificates, authType);
            }
        }
    }

    /**
     * Initialising the factory with a null KeyStore selects the system's default trust store. The
     * first X509TrustManager it offers is returned, and a setup error or the lack of one ends in
     * CertificateException. A new factory is built on each call.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default trust manager.");
    }

    /**
     * Tries each non-null entry of WebClientUtil.mCertChainList except index 1, Base64-decoded,
     * and returns true at the first for which algSMD2.verifyCert gives 1; an exception from one
     * entry just moves on to the next. For a list of three entries only indices 0 and 2 are tried,
     * and an empty list yields false.
     */
    private boolean verifyCert(X509Certificate cert) {
        int verifyRet;
        javasafeengine algSMD2 = new javasafeengine();
        byte[] upCert;
        for (int i = 0; i < WebClientUtil.mCertChainList.size(); ++i) {
            if (i != 1 && WebClientUtil.mCertChainList.get(i) != null) {
                upCert = Base64.decode(WebClientUtil.mCertChainList.get(i));
                if (upCert != null) {
                    try {
                        verifyRet = algSMD2.verifyCert(cert, upCert, 0);
                        if (verifyRet == 1) {
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] _AcceptedIssuers = new X509Certificate[0];
        return _AcceptedIssuers;
    }
}
