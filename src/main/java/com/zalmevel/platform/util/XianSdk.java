/*
 * Wraps an OTP SDK for the signed-in user, building each SDK user ID from the application's base
 * user ID, then "@", then the given domain. getUser looks that ID up among the registered users,
 * or registers it through createUser if it is absent, and returns the serial number and activation
 * code as JSON. createToken passes the same ID and the current time to the password generator.
 * Construction, reached through getInstance, runs the SDK initialisation.
 */
package com.zalmevel.platform.util;

import android.content.Context;

import cn.com.infosec.otpsdk.OTPGenerator;
import cn.com.infosec.otpsdk.OTPSDK;
import cn.com.infosec.otpsdk.UserGenerator;
import cn.com.infosec.otpsdk.model.User;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;

public class XianSdk {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile XianSdk xianSdk;
    public XianSdk(Context context){
        //SDK框架初始化配置
        new OTPSDK(context).init();
    }
    /**
     * Double-checked locking: only the first call creates the instance, so any context given on
     * later calls is ignored.
     */
    public static XianSdk getInstance(Context context){
        if(xianSdk == null){
            synchronized (XianSdk.class){
                if(xianSdk == null){
                    xianSdk = new XianSdk(context);
                }
            }
        }
        return xianSdk;
    }

    /**
     *  UserGenerator 方式 生成用户
     *  结果集返回 序列号、激活码信息数据
     * @param domain
     * @return
     */
    public User createUser(String domain) {
        //创建用户管理对象
        UserGenerator usr = new UserGenerator();
        //生成(注册)用户，返回用户注册信息
        User user = usr.generate(WeaverApplication.application.getBaseUserId()+"@"+domain);
        //SDK 用户类 User
        return user;
    }

    /**
     * OTPGenerator 方式 OTP算法
     * 结果集返回 OTP动态口令
     * @param domain
     * @return
     */
    public String createToken(String domain) {
        OTPGenerator optl = new OTPGenerator();
        String digits=optl.generate(WeaverApplication.application.getBaseUserId()+"@"+domain,
                "GUOMI",6,
                60,
                System.currentTimeMillis(),
                null);
        return digits;
    }

    public JSONObject getUser(String domain){
        JSONObject currentUser = null;
        try {
            UserGenerator userGenerator = new UserGenerator();
            ArrayList<User> users = userGenerator.getAllUsers();
            boolean userExist = false;
            currentUser = new JSONObject();
            String id = WeaverApplication.application.getBaseUserId() + "@" + domain;
            // A null or empty list skips the scan and falls through to registration below.
            if (users != null && users.size() != 0) {
                for (User user : users) {
                    if (user.getUserID().equals(id)) {
                        userExist = true;
                        currentUser.put("errCode", 0);
                        currentUser.put("domain", domain);
                        currentUser.put("serialNo", user.getSerialNo());
                        currentUser.put("activeCode", user.getActiveCode());
                        break;
                    }
                }
            }
            // Both branches write the same four keys, so callers get one shape whether the user
            // was found or just registered.
            if (!userExist) {
                User user = createUser(domain);
                currentUser.put("errCode", 0);
                currentUser.put("domain", domain);
                currentUser.put("serialNo", user.getSerialNo());
                currentUser.put("activeCode", user.getActiveCode());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error yields null instead of a partly filled object.
            return null;
        }
        return currentUser;
    }
}
