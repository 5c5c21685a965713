package com.renlelio.SecureCredential.util;

public class ErrorCodeConversion {
    /**
     * The SDK's code for a business code of the service (see ResultUtil); -1 when it is no number.
     */
    public static int forInterface(String businessCode) {
        try {
            return ResultUtil.businessCheck(Integer.parseInt(businessCode.trim()));
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
