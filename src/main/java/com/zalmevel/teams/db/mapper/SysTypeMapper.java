/*
 * Maps message-type definitions (SysType) to stored SysTypeEntity rows and to UISysMsgType display
 * objects. Both UI paths look up a MsgTemplateEntity by the type's i18n key through IMDatabase.
 * When a template is found, transformMsgTemplateEntity copies its three language strings into an
 * I18NKeyValues. The list methods call the single-item method once per element, so the UI list
 * conversions make one template lookup per element.
 */
package com.zalmevel.teams.db.mapper;

import android.text.TextUtils;

import com.zalmevel.teams.db.IMDatabase;
import com.zalmevel.teams.db.MsgTemplateEntity;
import com.zalmevel.teams.db.SysTypeEntity;
import com.zalmevel.teams.domain.I18NKeyValues;
import com.zalmevel.teams.domain.UISysMsgType;
import com.zalmevel.teams.imlib.module.SysType;

import java.util.ArrayList;
import java.util.List;

public class SysTypeMapper {

    public List<UISysMsgType> transformSysTypeData2UI(List<SysType> sysTypes) {
        List<UISysMsgType> res = new ArrayList<>();

        for (SysType st : sysTypes) {
            res.add(transformSysTypeData2UI(st));
        }

        return res;
    }

    /**
     * The lookup runs only for a non-empty i18n key. With an empty key or no matching template,
     * keyValues stays null while id and url are still set.
     */
    public UISysMsgType transformSysTypeData2UI(SysType st) {
        UISysMsgType ust = new UISysMsgType();
        ust.id = st.getType();
        if (!TextUtils.isEmpty(st.getI18nName())) {
            MsgTemplateEntity te = IMDatabase.getInstance().msgTemplateDao().loadTemplateByKey(st.getI18nName());
            if (te != null) {
                ust.keyValues = transformMsgTemplateEntity(te);
            }
        }

        ust.url = st.getUrl();
        return ust;
    }

    /**
     * imgId is kept in the entity, but neither UI conversion copies it.
     */
    public List<SysTypeEntity> transformSysTypeData(List<SysType> sysTypes) {
        List<SysTypeEntity> res = new ArrayList<>();
        for (SysType st : sysTypes) {
            SysTypeEntity ste = new SysTypeEntity();
            ste.type = st.getType();
            ste.i18n = st.getI18nName();
            ste.imgId = st.getImgid();
            ste.url = st.getUrl();
            res.add(ste);
        }
        return res;
    }

    /**
     * Unlike the SysType overload, the stored key goes to loadTemplateByKey without an emptiness
     * check.
     */
    public UISysMsgType transformSysTypeEntity(SysTypeEntity st) {
        UISysMsgType ust = new UISysMsgType();
        ust.id = st.type;
        MsgTemplateEntity te = IMDatabase.getInstance().msgTemplateDao().loadTemplateByKey(st.i18n);
        if (te != null) {
            ust.keyValues = transformMsgTemplateEntity(te);
        }
        ust.url = st.url;
        return ust;
    }

    public List<UISysMsgType> transformSysTypeEntity(List<SysTypeEntity> sysTypes) {
        List<UISysMsgType> res = new ArrayList<>();

        for (SysTypeEntity st : sysTypes) {
            res.add(transformSysTypeEntity(st));
        }
        return res;
    }

    /**
     * Copies the zh_cn, zh_tw and en_us strings one to one; no language is chosen here.
     */
    public I18NKeyValues transformMsgTemplateEntity(MsgTemplateEntity me) {
        I18NKeyValues kv = new I18NKeyValues();
        kv.zh_cn = me.zhCn;
        kv.zh_tw = me.zhTw;
        kv.en_us = me.enUs;
        return kv;
    }
}
