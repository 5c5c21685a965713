package com.velnetor.tools.interfaces;

public interface IUserInfoListener {
    /**
     * @param avatarPath the user's portrait file
     * @param name       the user's name
     */
    void onCallBack(String avatarPath, String name);
}
