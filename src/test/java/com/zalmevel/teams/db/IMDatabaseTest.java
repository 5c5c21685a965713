/*
 * Uses the IMDatabase singleton's DAOs directly. The first test stores a template under a key with
 * two language texts, reads it back for one language, and loads a system group joined to that
 * template through its i18nName. The second test stores revoked messages at times 1000 and 5000,
 * checks the query bounded by time, and then deletes the messages by id and by age.
 */
package com.zalmevel.teams.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalmevel.teams.constant.IMLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The IM kit's Room database: templates by key and language, system groups joined with their
 * template names, and revoked messages kept for a while.
 */
@RunWith(RobolectricTestRunner.class)
public class IMDatabaseTest {

    @Test
    public void templatesAndSystemGroupsAreStoredAndJoined() {
        IMDatabase db = IMDatabase.getInstance();
        MsgTemplateEntity template = new MsgTemplateEntity();
        template.key = "grp.task";
        template.zhCn = "任务";
        template.enUs = "Task";
        db.msgTemplateDao().insertTemplates(Collections.singletonList(template));
        // getValue returns the text stored for the given language, so en_us gives the enUs field.
        assertEquals("Task", db.msgTemplateDao().loadTemplateByKey("grp.task").getValue(IMLanguage.en_us));
        // An unknown key yields null rather than an empty entity.
        assertNull(db.msgTemplateDao().loadTemplateByKey("missing"));

        SysGroupEntity group = new SysGroupEntity();
        group.id = 103;
        group.i18nName = "grp.task";
        group.type = 1;
        db.sysGroupDao().insertSysGroups(Collections.singletonList(group));
        // The group's i18nName equals the template key, which is what lets the joined row carry
        // the template's zhCn text.
        SysGroupEntityWithI18N joined = db.sysGroupDao().loadSysGroupById(103);
        assertEquals(103, joined.groupEntity.id);
        assertEquals("任务", joined.zhCn);
    }

    @Test
    public void revokedMessagesAreFoundByConversationAndTime() {
        RevokedMsgDao dao = IMDatabase.getInstance().revokedMsgDao();
        RevokedMessageEntity old = new RevokedMessageEntity();
        old.messageId = "m1";
        old.groupId = "g1";
        old.time = 1000;
        RevokedMessageEntity recent = new RevokedMessageEntity();
        recent.messageId = "m2";
        recent.groupId = "g1";
        recent.content = "hello";
        recent.time = 5000;
        dao.insertRevokedMsg(old);
        dao.insertRevokedMsg(recent);

        // With 2000 as the bound, only the message at 5000 comes back; the one at 1000 is left
        // out.
        List<RevokedMessageEntity> found = dao.loadRevokedMsgByGroupId("g1", 2000);
        assertEquals(1, found.size());
        assertEquals("hello", found.get(0).content);

        List<String> ids = new ArrayList<>();
        ids.add("m2");
        dao.deleteRevokedMsgByMsgIds(ids);
        // Once m2 is deleted by id, only m1 at 1000 is left, and it is still below the bound.
        assertEquals(0, dao.loadRevokedMsgByGroupId("g1", 2000).size());
        // m1's time of 1000 is older than 2000, so deleting outdated messages empties the table.
        dao.deleteOutdatedRevokedMsgs(2000);
        assertEquals(0, dao.loadAllRevokedMsg().size());
    }
}
