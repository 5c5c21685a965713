package com.renlelio.SecureCredential.util;

import com.renlelio.SecureCredential.CoreComponent.CryptoCore;

/**
 * The SDK's result codes: 0 success, -1 the service is unreachable (or an HTTP error: minus its
 * status), -2 failure, -3 bad parameter, -13 wrong PIN, -14 PIN locked, -16 no such container,
 * -21 the core is not initialised, -24 it was already (not an error), -25 signature not valid;
 * a business code b of the service other than 0 gives -(10000 + b).
 */
public class ResultUtil {
    public static int CoreComponentResultCheck(int result) {
        switch (result) {
            case 0:
                return 0;
            case CryptoCore.ERR_PIN:
                return -13;
            case CryptoCore.ERR_PIN_LOCKED:
                return -14;
            case CryptoCore.ERR_NO_CONTAINER:
                return -16;
            case CryptoCore.ERR_NOT_INIT:
                return -21;
            case CryptoCore.ERR_ALREADY_INIT:
                return -24;
            case CryptoCore.ERR_VERIFY:
                return -25;
            case CryptoCore.ERR_PARAM:
                return -3;
            default:
                return -2;
        }
    }

    public static int businessCheck(int business) {
        return business == 0 ? 0 : -(10000 + Math.abs(business));
    }

    public static int NetResultCheck(int resultCode) {
        return resultCode == 0 ? 0 : -Math.abs(resultCode);
    }
}
