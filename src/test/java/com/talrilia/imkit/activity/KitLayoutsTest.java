/*
 * Runs user journeys through the kit against a replacement server on the XMPP port. logInAndWrite
 * logs alice in, sends messages through the client API and by typing in a chat, and sets server,
 * main and groupChat. Every test but the last calls it first. Each test then clicks from screen to
 * screen with Journey's helpers, saving a screenshot and asserting on the texts of each screen.
 * stopServer closes the server after each test. Native graphics and the fixed 360 by 640 dp
 * qualifiers give the screenshots a real, constant size.
 */
package com.talrilia.imkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.talrilia.imkit.RongIM;
import com.talrilia.message.TextMessage;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.teams.im.ettalk.EtTalkApplication;
import com.zalmevel.teams.im.ettalk.SubConversationListActivity;
import com.zalmevel.teams.imkit.fragment.SubConversationListFragment;
import com.zalmevel.teams.imlib.ipc.WeaverService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import server.ReplacementServer;
import weaver.fw.com.ConversationActivity;
import weaver.fw.com.ConversationSetActivity;
import weaver.fw.com.Journey;
import weaver.fw.com.MainActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The kit's screens as a user reaches them from a chat of the program with messages in it (alice
 * writes to bob and to the group "Project Team" through the program's own sending), each drawn
 * to a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class KitLayoutsTest {

    /**
     * Set by logInAndWrite and stopped after each test; it stays null in the one test that never
     * logs in.
     */
    private ReplacementServer server;
    /**
     * The main activity after login. The conversation list, the tabs and the collections entry are
     * all reached from it.
     */
    private MainActivity main;
    /**
     * The "Project Team" chat opened in logInAndWrite; aGroupChatsSettingsAndWhoReadAMessage keeps
     * writing in it.
     */
    private Activity groupChat;

    /** Starts the server replacement, logs alice in and has her write to bob and to the group. */
    private void logInAndWrite() throws Exception {
        server = Journey.startServer(XmppConnection.PORT);
        main = Journey.logIn(server, "alice", "alice123");
        Journey.idle(20);
        // The cast fixes which sendMessage overload receives the null callback.
        RongIM.getInstance().sendMessage(Message.obtain("1002|udid", Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("lunch today?")), null, null, (io.rong.imlib.RongIMClient.SendMessageCallback) null);
        // This discussion message contains no "lunch", so the later searches for "lunch" don't
        // find it.
        RongIM.getInstance().sendMessage(Message.obtain("g2", Conversation.ConversationType.DISCUSSION,
                TextMessage.obtain("orders close at 11")), null, null, (io.rong.imlib.RongIMClient.SendMessageCallback) null);
        // the group chat as its row in the contacts opens it; alice types and sends
        RongIM.getInstance().startDiscussionChat(main, "g1", "Project Team");
        // The ConversationActivity reached from main is kept, so later steps can type in it.
        groupChat = Journey.followTo(main, ConversationActivity.class);
        Journey.idle(20);
        ((EditText) groupChat.findViewById(android.R.id.edit)).setText("lunch at noon for the project");
        // This message goes through the chat's input and send button instead of the client API, so
        // it is the one typed into the group.
        groupChat.findViewById(android.R.id.button1).performClick();
        Journey.idle(30);
    }

    @After
    public void stopServer() {
        // Guarded because the last test never starts a server, and logInAndWrite may fail before
        // assigning it.
        if (server != null) server.stop();
    }

    /**
     * Depth-first search that returns the first view of type in layout order, root itself
     * included. It returns null when none matches, and callers use the result directly, so a
     * missing view shows up as a NullPointerException.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Saves the screenshot under shot, prints the texts under the same name to the test output and
     * returns them as one string. The contains checks are therefore substring matches over all of
     * a screen's texts at once.
     */
    private static String shown(Activity activity, String shot) throws Exception {
        Journey.shot(activity, shot);
        String texts = Journey.texts(activity.getWindow().getDecorView()).toString();
        System.out.println(shot + ": " + texts);
        return texts;
    }

    /** Opens the chat whose row in the conversation list shows title. */
    private Activity openChat(String title) throws Exception {
        // Only the RecyclerView's attached children are searched, so a row scrolled out of view is
        // not found. Every row whose texts include title is clicked, not just the first.
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Journey.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
            }
        }
        Activity chat = Journey.followTo(main, ConversationActivity.class);
        Journey.idle(20);
        return chat;
    }

    /** A picture on the phone: an orange 80 x 60 PNG. */
    private static File picture(String name) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFF08A24);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument 100 does not change the output; an existing
            // file of the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The phone's media store: its album "Camera" holds the one picture. */
    private static void album(final File picture) {
        // Registers the provider under MediaStore.AUTHORITY with Robolectric's content resolver,
        // so media store queries the screens make reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                // Every query, whatever its URI, columns or selection, answers the same one-row
                // cursor: id "1", the picture's path as DATA and "Camera" as the bucket name.
                MatrixCursor album = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
                album.addRow(new Object[]{"1", picture.getPath(), "Camera"});
                return album;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Insert, delete and update change nothing and report no rows.
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    private static Activity search(Activity screen, String words) throws Exception {
        // Sets the words and fires the keyboard's search action on the condition field, as
        // pressing search would. It then waits through Journey.idle and returns the same screen so
        // calls can chain.
        EditText field = screen.findViewById(R.id.condition_text);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Journey.idle(60);
        return screen;
    }

    @Test
    public void messageSearchShowsItsSectionsAndTheMessagesFound() throws Exception {
        logInAndWrite();
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        // The first row of the conversation list carries the search field; tapping it opens
        // MessageSearchActivity.
        list.getChildAt(0).findViewById(R.id.condition_text).performClick();
        Activity search = search(Journey.followTo(main, MessageSearchActivity.class), "lunch");
        String texts = shown(search, "kit-message-search");
        // "lunch" matches chat messages, so the chat-message section header appears.
        assertTrue(texts, texts.contains(LanguageUtil.getText(search, "find_chat_message")));
        texts = shown(search(search, "Bob"), "kit-message-search-contacts");
        // The absence of "Searching" requires the contact search to have finished and shown its
        // results.
        assertTrue(texts, texts.contains("Bob Li") && texts.contains("Project Team") && !texts.contains("Searching"));
        // Searches "lunch" again so the sections clicked next belong to that search.
        search(search, "lunch");

        Journey.clickText(search.getWindow().getDecorView(), LanguageUtil.getText(search, "find_my_groups"));
        // The groups screen has its own condition field, searched here for "Project".
        Activity groups = search(Journey.next(search), "Project");
        shown(groups, "kit-message-search-groups");

        // a section's "See more" shows beyond three results (the server knows two groups): its intent
        Activity more = Robolectric.buildActivity(MessageSearchMoreActivity.class, new Intent(search, MessageSearchMoreActivity.class)
                .putExtra("dataType", 1).putExtra("key", "Team")).setup().visible().get();
        Journey.idle(60);
        texts = shown(more, "kit-message-search-more");
        assertTrue(texts, texts.contains("Project Team"));

        // The chat-message section of the "lunch" search opens the list of conversations with
        // matches, which must include Project Team.
        Journey.clickText(search.getWindow().getDecorView(), LanguageUtil.getText(search, "find_chat_message"));
        Activity messages = Journey.next(search);
        Journey.idle(60);
        texts = shown(messages, "kit-message-search-messages");
        assertTrue(texts, texts.contains("Project Team"));
        ListView rows = messages.findViewById(R.id.listview);
        // The first row opens the matches inside that conversation.
        rows.getChildAt(0).performClick();
        Activity result = Journey.next(messages);
        Journey.idle(40);
        texts = shown(result, "kit-message-search-result");
        assertTrue(texts, texts.contains("Project Team") && texts.contains("lunch at noon for the project"));
        ListView found = result.findViewById(R.id.listview);
        // Header and footer rows are subtracted so only matched messages are counted: one, the
        // typed "lunch at noon for the project". "lunch today?" went to the private chat, and
        // "orders close at 11" does not match.
        assertEquals(1, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
    }

    @Test
    public void theMessageSearchAddsTheConversationsFoundOnTheMainThread() throws Exception {
        logInAndWrite();
        // The detail screen is built directly with data_type 2 instead of being reached by clicks.
        Activity messages = Robolectric.buildActivity(MessageSearchDetailActivity.class, new Intent(main, MessageSearchDetailActivity.class)
                .putExtra("data_type", 2)).setup().get();
        // the list the adapter reads, noting the thread of each row added
        List<Thread> adders = new CopyOnWriteArrayList<>();
        // The private field "data" is swapped after setup, once the screen has made its own list,
        // and before the search that fills it.
        Field data = MessageSearchDetailActivity.class.getDeclaredField("data");
        data.setAccessible(true);
        // Only add is overridden, so rows put in by other methods are not recorded. The
        // CopyOnWriteArrayList lets the recording run from any thread.
        data.set(messages, new ArrayList<Map<String, String>>() {
            @Override
            public boolean add(Map<String, String> row) {
                adders.add(Thread.currentThread());
                return super.add(row);
            }
        });
        search(messages, "lunch");
        // The set of recording threads must be exactly the test's thread. An empty set also fails,
        // so the search has to add at least one row.
        assertEquals(Collections.singleton(Thread.currentThread()), new HashSet<>(adders));
    }

    @Test
    public void aPrivateChatsSettingsOpenItsSearchPicturesAndFiles() throws Exception {
        logInAndWrite();
        File picture = picture("plan.png");
        // An image and a file, both the same PNG, go to the private chat through the program's
        // helpers, so the settings' picture and file screens have something to list.
        MessageUtils.sendImageMessage(java.util.Collections.singletonList(picture.getPath()), Conversation.ConversationType.PRIVATE, "1002|udid", true);
        MessageUtils.sendFileMessage(picture.getPath(), Conversation.ConversationType.PRIVATE, "1002|udid");
        Journey.idle(30);
        Activity chat = openChat("Bob Li");
        shown(chat, "kit-chat");
        // iv_right opens the chat's settings.
        chat.findViewById(R.id.iv_right).performClick();
        Activity settings = Journey.followTo(chat, ConversationSetActivity.class);
        String texts = shown(settings, "kit-private-settings");
        assertTrue(texts, texts.contains("Bob Li"));
        GridView entries = settings.findViewById(R.id.group_info);
        // Each entry is clicked by position with the laid-out child at that index, so all entries
        // must be laid out. Each click opens a new screen from settings.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            entries.performItemClick(entries.getChildAt(i), i, i);
            Activity screen = Journey.next(settings);
            Journey.idle(40);
            if (screen instanceof ConversationSetSearchActivity) {
                search(screen, "lunch");
            }
            // Entries other than the file, picture and search screens get only their screenshot.
            texts = shown(screen, "kit-chat-" + screen.getClass().getSimpleName());
            if (screen instanceof ConversationSetFileActivity) {
                // The file screen lists the sent file by its name.
                assertTrue(texts, texts.contains("plan.png"));
            } else if (screen instanceof ConversationSetPictureActivity) {
                // The picture grid holds the one image sent above.
                assertEquals(1, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
            } else if (screen instanceof ConversationSetSearchActivity) {
                // Searching "lunch" finds alice's "lunch today?" shown with her name.
                assertTrue(texts, texts.contains("Alice Wang") && texts.contains("lunch today?"));
            }
        }
    }

    @Test
    public void theChatsInputOpensTheVoiceInputPicturesAndForwarding() throws Exception {
        logInAndWrite();
        File picture = picture("beach.png");
        // The album provider is registered before the chat opens, so the album screen's query sees
        // the one picture.
        album(picture);

        Activity chat = openChat("Bob Li");
        // Tapping the voice button shows the voice input, recognised by its rc_input_voice1 text.
        chat.findViewById(R.id.new_input_voice).performClick();
        Journey.idle(10);
        String texts = shown(chat, "kit-voice-input");
        assertTrue(texts, texts.contains(LanguageUtil.getText(chat, "rc_input_voice1")));

        // The add button shows the plugins. The image plugin is found by its label, and the popup
        // it opens is read as Robolectric's latest popup window.
        chat.findViewById(R.id.new_input_add).performClick();
        Journey.idle(5);
        Journey.clickText(chat.getWindow().getDecorView(), chat.getString(R.string.rc_plugins_image));
        Journey.idle(20);
        PopupWindow pictures = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Journey.shot(pictures.getContentView(), "kit-pictures-popup");
        pictures.getContentView().findViewById(R.id.select_pic).performClick();
        Activity albums = Journey.next(chat);
        // The first album row opens the picture selection; its grid has one cell for the one row
        // the provider answers.
        find(albums.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        Activity select = Journey.next(albums);
        Journey.idle(20);
        texts = shown(select, "kit-select-picture");
        assertEquals(1, ((GridView) select.findViewById(R.id.blog_image_grid_gridview)).getAdapter().getCount());

        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        // The last laid-out row of the message list. A long press on its bubble opens the message
        // menu, which is then the latest popup window.
        View bubble = messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.parent);
        bubble.performLongClick();
        Journey.idle(5);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Prints the menu's texts and the earlier pictures popup to the test output.
        System.out.println("MENU " + menu + " " + Journey.texts(menu.getContentView()) + " popup " + pictures);
        Journey.clickText(menu.getContentView(), LanguageUtil.getText(chat, "forwarding"));
        Activity forward = Journey.next(chat);
        Journey.idle(40);
        texts = shown(forward, "kit-resend-list");
        // The forwarding screen must offer "Bob Li" as a target.
        assertTrue(texts, texts.contains("Bob Li"));
    }

    @Test
    public void aGroupChatsSettingsAndWhoReadAMessage() throws Exception {
        logInAndWrite();
        Activity chat = groupChat;
        ((EditText) chat.findViewById(android.R.id.edit)).setText("who can come?");
        // A second message is typed into the group chat; the last row's read status is tapped
        // next.
        chat.findViewById(android.R.id.button1).performClick();
        Journey.idle(30);
        shown(chat, "kit-group-chat");
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        // The read status opens the read detail, which must name Bob Li and Carol Zhao.
        messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.tv_readstatus).performClick();
        Activity readers = Journey.next(chat);
        Journey.idle(40);
        String texts = shown(readers, "kit-read-detail");
        assertTrue(texts, texts.contains("Bob Li") && texts.contains("Carol Zhao"));
        chat.findViewById(R.id.iv_right).performClick();
        Activity settings = Journey.followTo(chat, ConversationSetActivity.class);
        Journey.idle(20);
        texts = shown(settings, "kit-group-settings");
        assertTrue(texts, texts.contains("Project Team"));

        // the messages tab names both groups written to (g2 was never opened); a message collected from
        // the chat names it as its source
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        // Tab 0 is the messages tab.
        tabs.getChildAt(0).performClick();
        Journey.idle(20);
        texts = shown(main, "kit-messages-tab");
        assertTrue(texts, texts.contains("Project Team") && texts.contains("Sales Lunch"));
        // The group chat is still alive behind main, so its same ListView is used to long-press
        // the last message and collect it with the do_favorite1 menu item.
        messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.parent).performLongClick();
        Journey.idle(5);
        Journey.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), LanguageUtil.getText(chat, "do_favorite1"));
        Journey.idle(20);
        // The last tab holds the message_collect entry.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Journey.idle(10);
        main.findViewById(R.id.message_collect).performClick();
        Activity collections = Journey.next(main);
        Journey.idle(40);
        texts = shown(collections, "kit-collections");
        assertTrue(texts, texts.contains("Project Team"));
    }

    @Test
    @Config(application = EtTalkApplication.class)
    public void theTeamsDemosSubConversationListShowsItsList() throws Exception {
        // Android's part: binding the demo's declared IM service gives the binder of its onBind
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The service is built and created here only to obtain the binder that answers the demo's
        // binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, WeaverService.class),
                Robolectric.buildService(WeaverService.class).create().get().onBind(new Intent(app, WeaverService.class)));
        SubConversationListActivity screen = Robolectric.buildActivity(SubConversationListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubConversationListActivity.class)).setup().visible().get();
        Journey.idle(10);
        shown(screen, "teams-sub-conversation-list");
        // The list fragment sits in et_sub_conversation_fragment.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.et_sub_conversation_fragment) instanceof SubConversationListFragment);
    }
}
