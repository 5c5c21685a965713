package com.garsadex.ssl;

import com.garsadex.ssl.common.ErrorCode;

public interface LoginResultListener {
    void onLoginFailed(ErrorCode errorCode, String errorStr);

    /**
     * @param authMethod the step the gateway asks for (2 SMS, 22 picture code, 18 and 20 password change)
     */
    void onLoginProcess(int authMethod, BaseMessage message);

    void onLoginSuccess();
}
