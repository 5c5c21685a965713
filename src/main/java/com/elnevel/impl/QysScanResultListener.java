package com.elnevel.impl;

import java.util.List;

public interface QysScanResultListener {
    /**
     * @param deviceSnList serial numbers of the key devices found
     */
    void onScanResult(List<String> deviceSnList);
}
