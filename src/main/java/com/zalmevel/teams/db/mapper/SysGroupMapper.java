/*
 * Converts SysGroup objects from the IM module into database rows (SysGroupEntity) and display
 * models (UISysGroup), and turns stored SysGroupEntityWithI18N rows back into UISysGroup. The
 * entity keeps the raw i18n name. Both UI paths resolve one display name, either through IMUtils
 * or by choosing among the three stored language strings. Each conversion builds a new object and
 * copies fields with no further checks.
 */
package com.zalmevel.teams.db.mapper;

import com.zalmevel.teams.db.SysGroupEntity;
import com.zalmevel.teams.db.SysGroupEntityWithI18N;
import com.zalmevel.teams.domain.I18NKeyValues;
import com.zalmevel.teams.domain.UISysGroup;
import com.zalmevel.teams.imlib.common.IMUtils;
import com.zalmevel.teams.imlib.module.SysGroup;

import java.util.ArrayList;
import java.util.List;

public class SysGroupMapper {

    public SysGroupEntity transformSysGroup(SysGroup sys) {
        SysGroupEntity en = new SysGroupEntity();
        en.id = sys.getGroup();
        en.i18nName = sys.getI18nName();
        en.avatar = sys.getAvatar();
        en.type = sys.getGtype();
        return en;
    }

    /**
     * Null elements are skipped, so a list of three with one null yields two entities.
     */
    public List<SysGroupEntity> transformSysGroupList(List<SysGroup> sys) {
        List<SysGroupEntity> list = new ArrayList<>();
        for (SysGroup s : sys) {
            if (s == null) {
                continue;
            }
            list.add(transformSysGroup(s));
        }
        return list;
    }

    /**
     * Skips null elements the same way and sends each remaining element through the single-item
     * overload below.
     */
    public List<UISysGroup> transformSysGroup2UI(List<SysGroup> groups) {
        List<UISysGroup> uiGroups = new ArrayList<>();
        for (SysGroup g : groups) {
            if (g == null) {
                continue;
            }
            uiGroups.add(transformSysGroup2UI(g));
        }
        return uiGroups;
    }

    public UISysGroup transformSysGroup2UI(SysGroup g) {
        UISysGroup ug = new UISysGroup();
        ug.name = IMUtils.getI18NName(g.getI18nName());
        ug.type = g.getGtype();
        ug.id = g.getGroup();
        ug.avatar = g.getAvatar();
        return ug;
    }

    /**
     * When groupEntity is null, id, avatar and type keep the defaults of a new UISysGroup, but the
     * name is still chosen by I18NKeyValues.getCurrent from the zhCn, zhTw and enUs values.
     */
    public UISysGroup transformSysGroupEntity(SysGroupEntityWithI18N sg) {
        UISysGroup ug = new UISysGroup();
        if (sg.groupEntity != null) {
            ug.id = sg.groupEntity.id;
            ug.avatar = sg.groupEntity.avatar;
            ug.type = sg.groupEntity.type;
        }
        ug.name = I18NKeyValues.getCurrent(sg.zhCn, sg.zhTw, sg.enUs);
        return ug;
    }

    /**
     * Unlike the SysGroup list methods, this loop has no null check, so every element goes to
     * transformSysGroupEntity and the output size equals the input size.
     */
    public List<UISysGroup> transformSysGroupEntityList(List<SysGroupEntityWithI18N> sg) {
        List<UISysGroup> ugs = new ArrayList<>();
        for (SysGroupEntityWithI18N s : sg) {
            ugs.add(transformSysGroupEntity(s));
        }
        return ugs;
    }
}
