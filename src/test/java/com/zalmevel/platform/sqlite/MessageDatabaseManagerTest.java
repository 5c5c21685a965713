/*
 * Checks how MessageDatabaseManager stores incoming chat messages, trims old conversations and
 * keeps group member lists, all in the database that RongIM_DBHelper opens. The received helper
 * builds text messages in a private conversation from the target itself, with sent and received
 * time equal. The tests reach the manager and helper only through their getInstance and
 * getRongIM_DBHelper accessors.
 */
package com.zalmevel.platform.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrilia.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseManagerTest {

    private static Message received(String targetId, String text, long time) {
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        // The object name is set explicitly. The count-message case below shows that changing only
        // this value changes what MessageOperate does.
        message.setObjectName("RC:TxtMsg");
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId(targetId);
        message.setSentTime(time);
        message.setReceivedTime(time);
        return message;
    }

    @Test
    public void receivedMessagesAreKeptUnreadNewestFirstAndCountMessagesAreNot() {
        MessageDatabaseManager manager = MessageDatabaseManager.getInstance();
        // A positive return is taken as stored; "1" is passed as the last argument each time.
        assertTrue(manager.MessageOperate(received("1002|1", "早上好", 1000L), "1") > 0);
        assertTrue(manager.MessageOperate(received("1002|1", "开会了", 2000L), "1") > 0);
        Message count = received("1002|1", "", 3000L);
        count.setObjectName("FW:CountMsg");
        // With the object name "FW:CountMsg", MessageOperate returns -2, and the message is not
        // among those read back below.
        assertEquals(-2, manager.MessageOperate(count, "1"));

        // The 2000 ms message comes first, so results are newest first. Both stored messages count
        // as unread.
        List<Message> newest = manager.getNewestMessages("1002|1", 10, Conversation.ConversationType.PRIVATE);
        assertEquals(2, newest.size());
        assertEquals("开会了", ((TextMessage) newest.get(0).getContent()).getContent());
        assertEquals(2, manager.getUnreadCountById("1002|1"));
    }

    @Test
    public void theCleanupDropsTheConversationsAfterTheNewest200WithTheirMessages() {
        RongIM_DBHelper db = RongIM_DBHelper.getRongIM_DBHelper();
        // Inserts 201 conversations, u0 to u200, whose last_time rises with i, so u0 is the
        // oldest.
        for (int i = 0; i <= 200; i++) {
            Map<String, String> row = new HashMap<>();
            row.put("target_id", "u" + i);
            row.put("last_time", String.valueOf(1000L + i));
            db.insert("RCT_CONVERSATION", row);
        }
        assertTrue(MessageDatabaseManager.getInstance().MessageOperate(received("u0", "旧消息", 1000L), "1") > 0);
        // Leaves the 200 conversations with the newest last_time and removes the rest, here only
        // u0, together with u0's messages.
        MessageDatabaseManager.getInstance().deleteConversationDataOnly500();
        assertEquals(200, db.queryBySql("select target_id from RCT_CONVERSATION").size());
        assertTrue(db.queryBySql("select id from RCT_MESSAGE where target_id = ?", new String[]{"u0"}).isEmpty());
    }

    @Test
    public void groupMembersAreMatchedByTheirWholeIdsAndCounted() {
        MessageDatabaseManager manager = MessageDatabaseManager.getInstance();
        String sql = "select member_ids, member_count from RCT_GROUP where group_id = 'g9'";
        // The two ids differ only by a leading digit. Adding one gives a count of 2, and removing
        // both leaves an empty list and a count of 0, so members are compared as whole ids.
        manager.firstInsertGroup("g9", "Team", "2", "11002|1", Arrays.asList("11002|1"), "1", 1000L);
        assertTrue(manager.addGroupMember("g9", Arrays.asList("1002|1")));
        assertEquals("2", RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql).get(0).get("member_count"));
        manager.deleteGroupMember("g9", "11002|1");
        manager.deleteGroupMember("g9", "1002|1");
        assertEquals("", RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql).get(0).get("member_ids"));
        assertEquals("0", RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql).get(0).get("member_count"));
        // For a group with no row, adding returns false, and deleting finishes without throwing.
        assertFalse(manager.addGroupMember("g8", Arrays.asList("1002|1")));
        manager.deleteGroupMember("g8", "1002|1");
    }
}
