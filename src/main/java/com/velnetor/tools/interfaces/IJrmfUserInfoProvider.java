package com.velnetor.tools.interfaces;

/**
 * Tells the wallet who a user is: the host app answers through the listener.
 */
public interface IJrmfUserInfoProvider {
    void getUserInfo(String userId, IUserInfoListener listener);
}
