/*
 * Callbacks for reading a certificate's type and validity period, or the failure.
 */
package com.elnevel.impl;

public interface QysCertInfoGetListener {
    void onCertInfoGetSuccess(String certType, String startTime, String endTime);

    void onCertInfoGetFaild(String code, String message);
}
