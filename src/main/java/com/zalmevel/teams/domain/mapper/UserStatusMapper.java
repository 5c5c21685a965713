/*
 * Converts user online-status records into UI models, each pairing a user with the login state of
 * every device. List inputs that are null or empty give a new empty list, never null.
 */
package com.zalmevel.teams.domain.mapper;

import com.zalmevel.teams.domain.UiDeviceInfo;
import com.zalmevel.teams.domain.UiUserStatus;
import com.zalmevel.teams.imlib.module.DevInfo;
import com.zalmevel.teams.imlib.module.UserStatus;

import java.util.ArrayList;
import java.util.List;

public class UserStatusMapper {

    public UserStatusMapper() {}

    /**
     * The device list goes through transformDeviceInfoList, so missing device info yields an empty
     * list.
     */
    public UiUserStatus transformUserStatus(UserStatus status) {
        UiUserStatus uiUserStatus = new UiUserStatus();
        uiUserStatus.setUser(status.getUser());
        uiUserStatus.setDeviceInfoList(transformDeviceInfoList(status.getDev_infos()));
        return uiUserStatus;
    }

    /**
     * Keeps input order and returns a fresh list even for null input.
     */
    public List<UiUserStatus> transformUserStatus(List<UserStatus> statues) {
        List<UiUserStatus> uiUserStatues = new ArrayList<>();
        if (statues != null && !statues.isEmpty()) {
            for (UserStatus status: statues) {
                uiUserStatues.add(transformUserStatus(status));
            }
        }
        return uiUserStatues;
    }

    /**
     * Copies the device type and login status unchanged.
     */
    public UiDeviceInfo transformDeviceInfo(DevInfo info) {
        UiDeviceInfo uiDeviceInfo = new UiDeviceInfo();
        uiDeviceInfo.setDeviceType(info.getDev());
        uiDeviceInfo.setLoginStatus(info.getStatus());
        return uiDeviceInfo;
    }

    public List<UiDeviceInfo> transformDeviceInfoList(List<DevInfo> infos) {
        List<UiDeviceInfo> uiInfos = new ArrayList<>();
        if (infos != null && !infos.isEmpty()) {
            for (DevInfo info: infos) {
                uiInfos.add(transformDeviceInfo(info));
            }
        }
        return uiInfos;
    }
}
