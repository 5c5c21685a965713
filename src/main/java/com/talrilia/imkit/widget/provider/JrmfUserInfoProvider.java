/*
 * Answers a user-info request by id with a display name and a local portrait file path, both taken
 * from the RongUserInfoManager entry for that id.
 */
package com.talrilia.imkit.widget.provider;

import android.net.Uri;

import com.velnetor.tools.interfaces.IJrmfUserInfoProvider;
import com.velnetor.tools.interfaces.IUserInfoListener;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;

import java.io.File;

import io.rong.imlib.model.UserInfo;

public class JrmfUserInfoProvider implements IJrmfUserInfoProvider {
    @Override
    public void getUserInfo(String s, IUserInfoListener iUserInfoListener) {
        // An empty id gets no callback at all. Any exception inside the try is only logged and
        // likewise leaves the listener uncalled.
        if(StringUtil.isNotEmpty(s)){
            try {
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(s);
                // The path stays empty when the user has no portrait URI.
                String path = "";
                String name = userInfo.getName();
                final Uri portraitUri = userInfo.getPortraitUri();
                // 网络头像取磁盘缓存中的文件路径
                if (portraitUri != null && portraitUri.toString().startsWith("http")) {
                    File file = ImageLoader.getInstance().getDiskCache().get(portraitUri.toString());
                    path = file.getPath();
                } else if (portraitUri != null) {
                    path = portraitUri.getPath();
                }
                iUserInfoListener.onCallBack(path,name);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
