/*
 * Shows who has and has not read one chat message, as up to six rows of five avatars, with people
 * who have not read it first and readers after. onCreate runs a task that gathers two id lists:
 * from the server in getUnreadDataByServer when XMPP is connected, or from saved read data
 * otherwise. Both paths feed initReadAndUnreadData. That method looks up user profiles, fills the
 * shared confirData and notConfirData groups and their counts, pads each group to whole rows and
 * trims the result to six rows. The views then set the status line and give listDatas to
 * DingSureAdapter, whose getView reads the same groups and counts to draw group headers and "more"
 * links that open MoreReadDetailActivity.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.ReciverItem;
import com.talrilia.imkit.widget.RoundText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class MsgReadDetailActivity extends BaseActivity {
    /**
     * Rows given to the adapter. Each result callback adds the list returned by
     * initReadAndUnreadData here, and nothing in this class removes rows.
     */
    private List<ListReciverItem> listDatas = new ArrayList<>();
    private TextView tv_status;
    private DingSureAdapter adapter;
    private ListView list_view;
    private View loading_layout;
    /**
     * Counts of real people in the unread and read groups, without padding. initReadAndUnreadData
     * sets them, and both result callbacks and getView use them to choose the status text and
     * headers.
     */
    private int confirm_num = 0;
    private int not_confirm_num = 0;
    private ImageLoader loader;

    /**
     * Items for each person in the unread and read groups. initReadAndUnreadData pads each group
     * with blank items to a multiple of five. getView compares these padded sizes against row
     * limits and sends every userid of a group to MoreReadDetailActivity.
     */
    private List<ReciverItem> notConfirData = new ArrayList<>();
    private List<ReciverItem> confirData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_read_detail_activity);
        setWaterView(true);
        Intent intent = getIntent();
        // targetId is used only as the conversation id saved by the server path. Msg_Only_UUID
        // keys every read-data lookup, fetch and save.
        final String targetId = intent.getStringExtra("targetId");
        final String Msguuid = intent.getStringExtra("Msg_Only_UUID");
        // The image loader is used by getView to load avatars.
        loader = ImageLoader.getInstance();
        loading_layout = findViewById(R.id.loading_layout);
        tv_status = (TextView) findViewById(R.id.tv_status);
        
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "the_message_recipient_list"));
        list_view = (ListView) findViewById(R.id.list_view);
        // All fetching and list building happen in the callable. The two callbacks that follow
        // take either its returned list or an exception, and they are the only places here besides
        // getUnreadDataByServer that change the views.
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "being_processed_please_wait"), new Callable<List<ListReciverItem>>() {
            @Override
            public List<ListReciverItem> call() throws Exception {
                // When connected, getUnreadDataByServer builds the rows and shows them itself
                // through runOnUiThread. The callable then returns null, so the success callback
                // adds no rows from this path.
                if (XmppConnection.isConnected()) {
                    getUnreadDataByServer(targetId, Msguuid);
                } else {
                    // Offline, the code uses the read data saved for this message, such as the map
                    // that getUnreadDataByServer stores with setMessageReadData. If there is no
                    // map or it is empty, the callable returns null.
                    Map<String, String> mapData = MessageUtils.getMessageReadData(Msguuid);
                    if (mapData != null && !mapData.isEmpty()) {
                        String msg_reciver_ids = mapData.get("msg_reciver_ids");
                        String has_read_user_ids = mapData.get("has_read_user_ids");
                        ArrayList<String> readANDunread = new ArrayList<>();
                        List<String> read = new ArrayList<>();
                        // When there are no saved receiver ids, the read and unread ids are
                        // fetched for this single uuid. Readers go into both lists, because
                        // initReadAndUnreadData later removes them from the unread side.
                        if (StringUtil.isEmpty(msg_reciver_ids)) {
                            List<String> only_uuids = new ArrayList<String>();
                            only_uuids.add(Msguuid);
                            JSONObject messageObject = MessageUtils.getMessageReadInfoCount(only_uuids);
                            JSONObject messageData = MessageUtils.getJSONFromJson(messageObject, Msguuid);
                            JSONArray read_user_idsArr = MessageUtils.getArrDataFromJson(messageData, "read");
                            JSONArray unread_user_idsArr = MessageUtils.getArrDataFromJson(messageData, "unread");
                            List<String> readList = MessageUtils.getArrayToList(read_user_idsArr);
                            List<String> unreadList = MessageUtils.getArrayToList(unread_user_idsArr);
                            readANDunread.addAll(readList);
                            readANDunread.addAll(unreadList);
                            read.addAll(readList);//加入已读的数据
                        } else {
                            // Saved ids are joined with commas. For receivers "a,b,c" and readers
                            // "a", the lists become [a, b, c] and [a]. A reader string that is the
                            // literal text "null" counts as no readers.
                            readANDunread.addAll(Arrays.asList(msg_reciver_ids.split(",")));
                            if (StringUtil.isNotEmpty(has_read_user_ids) && !"null".equals(has_read_user_ids)) {
                                read = Arrays.asList(has_read_user_ids.split(","));
                            }
                        }
                        // Assumes the current user id has the form bare|suffix. Both the full id
                        // and the bare id are removed, so the viewer never lists themself as a
                        // recipient or a reader.
                        String currentUserId = RongIM.getInstance().getCurrentUserId();
                        // indexOf returns -1 when there is no "|", and substring then throws. That
                        // exception leaves the callable, so the list is not built.
                        String substring = currentUserId.substring(0, currentUserId.indexOf("|"));
                        // remove(Object) drops only the first equal entry, so the viewer is
                        // removed once in each form.
                        if (readANDunread.contains(currentUserId)) {//如果所有的数据里包含自己，则把自己去掉
                            readANDunread.remove(currentUserId);
                        }
                        if (readANDunread.contains(substring)){
                            readANDunread.remove(substring);
                        }
                        // The copy is needed because the list that Arrays.asList makes from the
                        // split above has a fixed size, and calling remove on it throws
                        // UnsupportedOperationException.
                        read = new ArrayList<>(read);
                        read.remove(currentUserId);
                        read.remove(substring);
                        // readANDunread still contains the readers at this point.
                        // initReadAndUnreadData takes them out, so each person appears in only one
                        // group.
                        return initReadAndUnreadData(read, readANDunread);
                    }

                }
                return null;
            }
        }, new com.ecology.view.task.Callback<List<ListReciverItem>>() {
            @Override
            public void onCallback(List<ListReciverItem> datas) {
                // The status text depends on the unpadded counts. With no people at all, it shows
                // the all-read text and adds one more blank unread item. With no unread people it
                // shows the all-read text, and with no readers it shows the not-read text. When
                // both groups have people, the tip icon is hidden and the text gives the unread
                // count, for example "3 " + person + " " + unread text.
                findViewById(R.id.all_confirm_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.confirm_line).setVisibility(View.VISIBLE);
                if (confirm_num == 0 || not_confirm_num == 0) {
                    if (not_confirm_num == 0 && confirm_num == 0) {
                        ReciverItem item = new ReciverItem();
                        notConfirData.add(item);
                        tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_all_read"));
                    } else {
                        if (not_confirm_num == 0 && confirm_num != 0) {
                            tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_all_read"));
                        } else {
                            tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_not_read"));
                        }
                    }
                } else {
                    findViewById(R.id.iv_suretip).setVisibility(View.GONE);
                    tv_status.setText(not_confirm_num + " " + LanguageUtil.getText(MsgReadDetailActivity.this, "person") + " " + LanguageUtil.getText(MsgReadDetailActivity.this, "doc_unread"));
                }


                // datas is null on the connected path and when no saved data exists, so no rows
                // are added then. The adapter is still rebuilt over whatever listDatas already
                // holds.
                if (datas != null) {
                    listDatas.addAll(datas);
                }

                adapter = new DingSureAdapter();
                list_view.setAdapter(adapter);
                loading_layout.setVisibility(View.GONE);

            }
        }, new com.ecology.view.task.Callback<Exception>() {
            @Override
            public void onCallback(Exception exception) {
                // On failure the loading view is hidden and the exception is shown as a toast. The
                // list is not built.
                loading_layout.setVisibility(View.GONE);


                System.out.println("~~~~~~~~~~~~~~~~~"+exception);


                ExceptionWorkAndToast.ExceptionToast(MsgReadDetailActivity.this, exception);
            }
        });
    }

    /**
     * Fetches the current read and unread ids for one message, saves them as that message's read
     * data, and broadcasts Msg_Read_Status_Change with the uuid. It then builds the rows and posts
     * the view changes through runOnUiThread. It is called from the callable in onCreate, and
     * msg_send_id is the conversation id from the intent.
     */
    private void getUnreadDataByServer(String msg_send_id, final String Msguuid) {
        List<String> only_uuids = new ArrayList<>();
        only_uuids.add(Msguuid);
        final JSONObject messageReadInfo = MessageUtils.getMessageReadInfoCount(only_uuids);
        String msg_reciver_ids;
        String has_read_user_ids;
        try {
            // ryudid is the text after "|" that is cut from the viewer's id below.
            // initReadAndUnreadData also adds it back to bare ids when removing readers from the
            // unread list.
            String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
            JSONObject jsonFromJson = MessageUtils.getJSONFromJson(messageReadInfo, Msguuid);
            JSONArray readArr = MessageUtils.getArrDataFromJson(jsonFromJson, "read");
            JSONArray unreadArr = MessageUtils.getArrDataFromJson(jsonFromJson, "unread");
            // For example, readers [a, b] and unread [c] give has_read_user_ids "a,b" and
            // msg_reciver_ids "a,b,c", so the receiver list includes the readers. With no readers
            // the receiver string starts with ",", and split turns that into an empty first id,
            // which initReadAndUnreadData skips.
            has_read_user_ids = StringUtils.join(MessageUtils.getArrayToList(readArr).toArray(), ",");
            msg_reciver_ids = has_read_user_ids + "," + StringUtils.join(MessageUtils.getArrayToList(unreadArr).toArray(), ",");
            // Both lists are mutable copies so the viewer can be removed from them. Splitting an
            // empty reader string still gives one empty id.
            ArrayList<String> msg_reciver_idsArr = new ArrayList<String>(Arrays.asList(msg_reciver_ids.split(",")));
            List<String> msg_read_idsList = new ArrayList<String>(Arrays.asList(has_read_user_ids.split(",")));
            // This is the viewer's id with the "|" + ryudid ending removed, so it can be compared
            // with the bare ids the server returns.
            String currentUserId = RongIM.getInstance().getCurrentUserId().replace("|" + ryudid, "");
            // The viewer is removed from the receivers only when they appear among the readers,
            // and only the first match is removed. The viewer is also removed from the readers.
            for (String string :
                    msg_read_idsList) {
                if (string.equals(currentUserId)) {
                    msg_reciver_idsArr.remove(string);
                    break;
                }
            }
            msg_read_idsList.remove(currentUserId);
            // Save and broadcast failures are only printed, so the list is still built from the
            // fetched ids. The saved strings still include the viewer, and msg_send_id holds the
            // viewer's bare id rather than the sender of the message.
            try {
                Map<String, String> map = new HashMap<>();
                map.put("conversation_id", msg_send_id);
                map.put("msg_reciver_ids", msg_reciver_ids);
                map.put("msg_only_uuid", Msguuid);
                map.put("has_read_user_ids", has_read_user_ids);
                map.put("msg_send_id", currentUserId);
                MessageUtils.setMessageReadData(Msguuid, map);
                Intent intent = new Intent("Msg_Read_Status_Change");
                intent.putExtra("status_msgid", Msguuid);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call changes msg_reciver_idsArr: each reader found there is removed from it.
            List<ListReciverItem> reciverItems = initReadAndUnreadData(msg_read_idsList, msg_reciver_idsArr);
            // The view update repeats the success callback in onCreate. initReadAndUnreadData
            // returns a list whenever it does not throw, so reciverItems is set here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    findViewById(R.id.all_confirm_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.confirm_line).setVisibility(View.VISIBLE);
                    if (confirm_num == 0 || not_confirm_num == 0) {
                        if (not_confirm_num == 0 && confirm_num == 0) {
                            ReciverItem item = new ReciverItem();
                            notConfirData.add(item);
                            tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_all_read"));
                        } else {
                            if (not_confirm_num == 0 && confirm_num != 0) {
                                tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_all_read"));
                            } else {
                                tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_not_read"));
                            }
                        }
                    } else {

                        findViewById(R.id.iv_suretip).setVisibility(View.GONE);
                        tv_status.setText(not_confirm_num + " " + LanguageUtil.getText(MsgReadDetailActivity.this, "person") + " " + LanguageUtil.getText(MsgReadDetailActivity.this, "doc_unread"));
                    }


                    if (reciverItems != null) {
                        listDatas.addAll(reciverItems);
                    }

                    adapter = new DingSureAdapter();
                    list_view.setAdapter(adapter);
                    loading_layout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any failure here is printed and passed on, so the error callback set up in onCreate
            // is reached.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns reader ids and receiver ids, each either bare or "bare|suffix", into rows of five.
     * Profiles are looked up once for all bare ids. Readers become items with confirm "true" in
     * confirData, and the remaining receivers become items with confirm "false" in notConfirData.
     * The counts are stored, both groups are padded, joined with unread first, split into
     * ListReciverItem rows, and trimmed to six rows when needed. The unread list is changed in
     * place.
     */
    private List<ListReciverItem> initReadAndUnreadData(List<String> read, ArrayList<String> unread) {

        // Builds the lookup ids: the bare form of every reader in order, with duplicates kept,
        // then each bare receiver id not already present. For example, readers [a|x] and receivers
        // [a|x, b] give [a, b].
        List<String> People_Ids_Return = new ArrayList<String>();
        if (read != null) {
            for (String userid :
                    read) {
                String preName = userid;
                if (userid.contains("|")) {
                    preName = userid.substring(0, userid.indexOf("|"));
                }
                People_Ids_Return.add(preName);

            }
        }

        if (unread != null) {
            for (String userid :
                    unread) {
                String preName = userid;
                if (userid.contains("|")) {
                    preName = userid.substring(0, userid.indexOf("|"));
                }
                if (!People_Ids_Return.contains(preName)) {
                    People_Ids_Return.add(preName);
                }

            }
        }


        // Profiles are matched by bare id in this array. A person with no match still gets an
        // item, but with no name or avatar fields.
        JSONArray array = ActivityUtil.getUserDataIfNoLocalByServer(this, People_Ids_Return);

        if (read != null) {

            for (int i = 0; i < read.size(); i++) {
                String userid = read.get(i);
                // Empty ids, which come from splitting empty strings, and the literal text "null"
                // are skipped. The index i still advances, so every item's id within a group is a
                // different, non-empty number string.
                if (StringUtil.isEmpty(userid) || "null".equals(userid)) {
                    continue;
                }
                try {
                    ReciverItem reciverItem = new ReciverItem();
                    // A non-empty id is what marks a real person. Padding items leave id unset,
                    // and getView hides any cell whose item has an empty id.
                    reciverItem.id = i + "";
                    // Each reader is removed from unread in both its full and its bare form, where
                    // a bare reader's full form is taken as bare + "|" + ryudid. This covers
                    // unread entries stored either way. The userid kept on the item is always
                    // bare.
                    if(userid.contains("|")){
                        unread.remove(userid);
                        userid = userid.substring(0,userid.indexOf("|"));
                        unread.remove(userid);
                    }else{
                        unread.remove(userid);
                        unread.remove(userid +"|"+ RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
                    }
                    reciverItem.userid = userid;
                    reciverItem.confirm = "true";
                    // This is a linear search. user_avatar is itself a JSON string, parsed for
                    // media_id, show_name and show_color. If parsing fails for one candidate, the
                    // error is printed and the search continues, so the item keeps no avatar
                    // fields.
                    for (int j = 0; j < array.length(); j++) {
                        try {
                            JSONObject object = array.getJSONObject(j);
                            String userId = ActivityUtil.getDataFromJson(object, "userId");
                            if (userid.equals(userId)) {
                                String user_name = ActivityUtil.getDataFromJson(object, "user_name");
                                String user_avatar = ActivityUtil.getDataFromJson(object, "user_avatar");
                                JSONObject avaObj = new JSONObject(user_avatar);
                                String media_id = ActivityUtil.getDataFromJson(avaObj, "media_id");
                                reciverItem.headUrl = media_id;
                                reciverItem.userName = user_name;
                                reciverItem.show_name = MessageUtils.getDataFromJson(avaObj, "show_name");
                                reciverItem.show_color = MessageUtils.getDataFromJson(avaObj, "show_color");
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // This line is reached only when nothing outside the inner try threw.
                    // Otherwise the outer catch prints the error and this reader gets no item.
                    confirData.add(reciverItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The unread group is rebuilt from the start here. unread now holds only receivers who did
        // not appear among the readers.
        notConfirData.clear();
        for (int i = 0; i < unread.size(); i++) {
            String userid = unread.get(i);
            if (StringUtil.isEmpty(userid) || "null".equals(userid)) {
                continue;
            }
            try {
                ReciverItem reciverItem = new ReciverItem();
                // Unread items use the same marker as readers: the index as text, which is never
                // empty.
                reciverItem.id = i + "";
                if (userid.contains("|")) {
                    userid = userid.substring(0, userid.indexOf("|"));
                }
                reciverItem.userid = userid;
                reciverItem.confirm = "false";
                for (int j = 0; j < array.length(); j++) {
                    try {
                        JSONObject object = array.getJSONObject(j);
                        String userId = ActivityUtil.getDataFromJson(object, "userId");
                        if (userid.equals(userId)) {
                            String user_name = ActivityUtil.getDataFromJson(object, "user_name");
                            String user_avatar = ActivityUtil.getDataFromJson(object, "user_avatar");
                            JSONObject avaObj = new JSONObject(user_avatar);
                            String media_id = ActivityUtil.getDataFromJson(avaObj, "media_id");
                            reciverItem.headUrl = media_id;
                            reciverItem.userName = user_name;
                            reciverItem.show_name = MessageUtils.getDataFromJson(avaObj, "show_name");
                            reciverItem.show_color = MessageUtils.getDataFromJson(avaObj, "show_color");
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                notConfirData.add(reciverItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        not_confirm_num = notConfirData.size();
        confirm_num = confirData.size();


        List<ListReciverItem> reciverItems = new ArrayList<>();

        // pad both groups to full rows of five
        int notConfirmRemainder = notConfirData.size() % 5;
        // Counts were taken before this step, so padding never changes not_confirm_num or
        // confirm_num. For example, 7 entries leave a remainder of 2, and three blanks make 10.
        // An empty group gets five blanks, so each group always has at least one row.
        if (notConfirmRemainder != 0 || notConfirData.isEmpty()) {
            for (int j = 0; j < 5 - notConfirmRemainder; j++) {
                ReciverItem reciverItem = new ReciverItem();
                notConfirData.add(reciverItem);
            }
        }
        // Read padding items carry confirm "true", so a row made only of blanks still marks the
        // start of the read section in getView. Unread padding items leave confirm null.
        int confirmRemainder = confirData.size() % 5;
        if (confirmRemainder != 0 || confirData.isEmpty()) {
            for (int j = 0; j < 5 - confirmRemainder; j++) {
                ReciverItem reciverItem = new ReciverItem();
                reciverItem.confirm = "true";
                confirData.add(reciverItem);
            }
        }


        // Unread items come first, so row 0 always belongs to the unread group, even if that row
        // is only blanks. Both sizes are multiples of five, so k stays inside realLists.
        List<ReciverItem> realLists = new ArrayList<>();
        realLists.addAll(notConfirData);
        realLists.addAll(confirData);


        // Each row takes five items in a row and copies confirm from its first item. For example,
        // 7 unread padded to 10 and 3 readers padded to 5 give rows flagged "false", "false" and
        // "true".
        for (int j = 0; j < realLists.size(); j += 5) {
            ListReciverItem reciverItem = new ListReciverItem();

            for (int k = j; k < j + 5; k++) {
                ReciverItem item = realLists.get(k);
                if (k == j) {
                    reciverItem.confirm = item.confirm;
                }

                reciverItem.datas.add(item);
            }
            reciverItems.add(reciverItem);
        }

        // The rows are trimmed to six, the most the adapter shows, while keeping both groups on
        // screen. More than six rows means at least 35 padded items.
        if (reciverItems.size() > 6 && notConfirData.size() >= 15 && confirData.size() != 0) {
            reciverItems = new ArrayList<>();

            // With 15 or more read slots, the result is three unread rows followed by three read
            // rows, taken from the first 15 items of each group.
            if (confirData.size() >= 15) {
                List<ListReciverItem> tempsList = new ArrayList<>();
                for (int j = 0; j < 15; j += 5) {
                    ListReciverItem reciverItem = new ListReciverItem();

                    for (int k = j; k < j + 5; k++) {
                        ReciverItem item = notConfirData.get(k);
                        if (k == j) {
                            reciverItem.confirm = item.confirm;
                        }

                        reciverItem.datas.add(item);
                    }
                    tempsList.add(reciverItem);
                }
                reciverItems.addAll(tempsList);

                List<ListReciverItem> tempsList2 = new ArrayList<>();
                for (int j = 0; j < 15; j += 5) {
                    ListReciverItem reciverItem = new ListReciverItem();

                    for (int k = j; k < j + 5; k++) {
                        ReciverItem item = confirData.get(k);
                        if (k == j) {
                            reciverItem.confirm = item.confirm;
                        }

                        reciverItem.datas.add(item);
                    }
                    tempsList2.add(reciverItem);
                }
                reciverItems.addAll(tempsList2);
            } else {
                // With 5 or 10 read slots, all 1 or 2 read rows are kept, and the unread group
                // fills the rest of 30 items. For example, 40 unread and 10 read slots give 4
                // unread rows and then 2 read rows. Having at least 35 items guarantees that
                // unread has the 25 or 20 items this needs.
                List<ListReciverItem> temps = new ArrayList<>();

                for (int j = 0; j < confirData.size(); j += 5) {
                    ListReciverItem reciverItem = new ListReciverItem();

                    for (int k = j; k < j + 5; k++) {
                        ReciverItem item = confirData.get(k);
                        if (k == j) {
                            reciverItem.confirm = item.confirm;
                        }

                        reciverItem.datas.add(item);
                    }
                    temps.add(reciverItem);
                }
                List<ListReciverItem> temp = new ArrayList<>();
                // The bound counts items, not rows. One read row leaves 25 items, so j runs 0, 5,
                // 10, 15, 20, which makes five rows.
                for (int j = 0; j < 30 - temps.size() * 5; j += 5) {
                    ListReciverItem reciverItem = new ListReciverItem();

                    for (int k = j; k < j + 5; k++) {
                        ReciverItem item = notConfirData.get(k);
                        if (k == j) {
                            reciverItem.confirm = item.confirm;
                        }

                        reciverItem.datas.add(item);
                    }
                    temp.add(reciverItem);
                }
                // Unread rows are added before read rows, so getView still finds the unread header
                // at row 0 and the read header after it.
                reciverItems.addAll(temp);
                reciverItems.addAll(temps);
            }

        }


        // When the rows are not trimmed, the list can be longer than six rows and the adapter
        // shows only the first six. For example, 5 unread and 40 read slots show 1 unread row and
        // 5 read rows.
        return reciverItems;
    }

    /**
     * One row of exactly five items. confirm is copied from the first item: "false" for an unread
     * row, "true" for a read row, and null only for a row of unread padding.
     */
    class ListReciverItem {
        private List<ReciverItem> datas = new ArrayList<>();
        public String confirm;
    }

    /**
     * Reads the activity's groups and counts as well as listDatas. Position 0 carries the unread
     * header, and the first row flagged "true" whose previous row is not flagged "true" carries
     * the read header.
     */
    class DingSureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows at most six rows, matching the trimming in initReadAndUnreadData.
            return listDatas.size() <= 6 ? listDatas.size() : 6;
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Standard holder pattern: views are looked up once per inflated row and kept in the
            // tag for reuse.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(MsgReadDetailActivity.this, R.layout.msg_read_detail_item, null);
                holder.line0 = convertView.findViewById(R.id.line0);
                holder.line1 = convertView.findViewById(R.id.line1);
                holder.line2 = convertView.findViewById(R.id.line2);
                holder.line3 = convertView.findViewById(R.id.line3);
                holder.rl_more = (RelativeLayout) convertView.findViewById(R.id.rl_more);
                holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
                holder.confirm_num = (TextView) convertView.findViewById(R.id.confirm_num);
                holder.rl_content[0] = (RelativeLayout) convertView.findViewById(R.id.rl_content1);
                holder.rl_content[1] = (RelativeLayout) convertView.findViewById(R.id.rl_content2);
                holder.rl_content[2] = (RelativeLayout) convertView.findViewById(R.id.rl_content3);
                holder.rl_content[3] = (RelativeLayout) convertView.findViewById(R.id.rl_content4);
                holder.rl_content[4] = (RelativeLayout) convertView.findViewById(R.id.rl_content5);
                holder.imageViewArr[0] = (ImageView) convertView.findViewById(R.id.head1);
                holder.imageViewArr[1] = (ImageView) convertView.findViewById(R.id.head2);
                holder.imageViewArr[2] = (ImageView) convertView.findViewById(R.id.head3);
                holder.imageViewArr[3] = (ImageView) convertView.findViewById(R.id.head4);
                holder.imageViewArr[4] = (ImageView) convertView.findViewById(R.id.head5);
                holder.round_text[0] = (com.talrilia.imkit.widget.RoundText) convertView.findViewById(R.id.round_text1);
                holder.round_text[1] = (com.talrilia.imkit.widget.RoundText) convertView.findViewById(R.id.round_text2);
                holder.round_text[2] = (com.talrilia.imkit.widget.RoundText) convertView.findViewById(R.id.round_text3);
                holder.round_text[3] = (com.talrilia.imkit.widget.RoundText) convertView.findViewById(R.id.round_text4);
                holder.round_text[4] = (com.talrilia.imkit.widget.RoundText) convertView.findViewById(R.id.round_text5);
                holder.nameArr[0] = (TextView) convertView.findViewById(R.id.name1);
                holder.nameArr[1] = (TextView) convertView.findViewById(R.id.name2);
                holder.nameArr[2] = (TextView) convertView.findViewById(R.id.name3);
                holder.nameArr[3] = (TextView) convertView.findViewById(R.id.name4);
                holder.nameArr[4] = (TextView) convertView.findViewById(R.id.name5);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Views are recycled, so each branch below sets the visibility of the header, the more
            // link and the lines again on every bind.
            holder.confirm_num.setTextColor(MsgReadDetailActivity.this.getResources().getColor(R.color.grey2));
            final ListReciverItem item = listDatas.get(position);
            holder.tv_more.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "more"));

            // Row 0 is always the first unread row. When there are no unread people, its header,
            // more link and lines are hidden and its cells are all blank.
            if (position == 0) {
                holder.rl_more.setVisibility(View.VISIBLE);
                if (not_confirm_num == 0) {
                    holder.rl_more.setVisibility(View.GONE);
                    holder.confirm_num.setVisibility(View.GONE);
                    holder.line0.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.GONE);
                } else {
                    holder.rl_more.setVisibility(View.VISIBLE);
                    // "more" appears when the padded unread slots exceed the room that six rows
                    // leave after the read rows. That room is 25 slots with 5 read slots, 20 with
                    // 10, and 15 with 15 or more. For example, 28 unread people padded to 30, with
                    // 5 read slots, shows "more".
                    if (confirData.size() == 0) {
                        if (notConfirData.size() > 30) {
                            holder.tv_more.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_more.setVisibility(View.GONE);
                        }
                    } else if (confirData.size() == 5) {
                        if (notConfirData.size() > 25) {
                            holder.tv_more.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_more.setVisibility(View.GONE);
                        }
                    } else if (confirData.size() == 10) {
                        if (notConfirData.size() > 20) {
                            holder.tv_more.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_more.setVisibility(View.GONE);
                        }
                    } else if (confirData.size() >= 15) {
                        if (notConfirData.size() > 15) {
                            holder.tv_more.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_more.setVisibility(View.GONE);
                        }
                    }
                    holder.confirm_num.setVisibility(View.VISIBLE);
                    // The header shows the unpadded count, for example the unread text followed by
                    // "(7)" for 7 people padded to 10.
                    holder.confirm_num.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "doc_unread") + "(" + not_confirm_num + ")");
                    holder.line0.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.GONE);

                    holder.rl_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The next screen gets the userid of every item in the unread group,
                            // padding items included, with has_read false.
                            ArrayList<String> more_read_detail = new ArrayList<>();
                            for (ReciverItem verItem :
                                    notConfirData) {
                                more_read_detail.add(verItem.userid);
                            }
                            Intent intent = new Intent(MsgReadDetailActivity.this, MoreReadDetailActivity.class);
                            intent.putStringArrayListExtra("more_read_detail", more_read_detail);
                            intent.putExtra("has_read", false);
                            MsgReadDetailActivity.this.startActivity(intent);
                        }
                    });
                }

            } else {
                holder.rl_more.setVisibility(View.GONE);
                holder.confirm_num.setVisibility(View.GONE);
                holder.line0.setVisibility(View.GONE);
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.GONE);
                holder.line3.setVisibility(View.GONE);
            }

            // The read section starts at the first row flagged "true" whose previous row is not.
            // Unread rows always come first, so this is the first read row.
            if (position > 0) {
                String confirm = item.confirm;

                String confirm_before = listDatas.get(position - 1).confirm;
                if ("true".equals(confirm) && !"true".equals(confirm_before)) {
                    holder.rl_more.setVisibility(View.VISIBLE);
                    // When there are no readers, the read header stays hidden. Otherwise the
                    // "more" limits mirror the unread header with the two groups swapped.
                    if (confirm_num == 0) {
                        holder.rl_more.setVisibility(View.GONE);
                        holder.confirm_num.setVisibility(View.GONE);
                        holder.line0.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.GONE);
                        holder.line2.setVisibility(View.GONE);
                        holder.line3.setVisibility(View.GONE);
                    } else {
                        holder.rl_more.setVisibility(View.VISIBLE);
                        if (notConfirData.size() == 0) {
                            if (confirData.size() > 30) {
                                holder.tv_more.setVisibility(View.VISIBLE);
                            } else {
                                holder.tv_more.setVisibility(View.GONE);
                            }
                        } else if (notConfirData.size() == 5) {
                            if (confirData.size() > 25) {
                                holder.tv_more.setVisibility(View.VISIBLE);
                            } else {
                                holder.tv_more.setVisibility(View.GONE);
                            }
                        } else if (notConfirData.size() == 10) {
                            if (confirData.size() > 20) {
                                holder.tv_more.setVisibility(View.VISIBLE);
                            } else {
                                holder.tv_more.setVisibility(View.GONE);
                            }
                        } else if (notConfirData.size() >= 15) {
                            if (confirData.size() > 15) {
                                holder.tv_more.setVisibility(View.VISIBLE);
                            } else {
                                holder.tv_more.setVisibility(View.GONE);
                            }
                        }

                        holder.confirm_num.setVisibility(View.VISIBLE);
                        holder.confirm_num.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_has_read") + "(" + confirm_num + ")");
                        // The separator lines above the read header appear only when there is an
                        // unread section with people above it.
                        if (not_confirm_num == 0) {
                            holder.line0.setVisibility(View.GONE);
                            holder.line1.setVisibility(View.GONE);
                            holder.line2.setVisibility(View.GONE);
                            holder.line3.setVisibility(View.GONE);
                        } else {
                            holder.line0.setVisibility(View.VISIBLE);
                            holder.line1.setVisibility(View.VISIBLE);
                            holder.line2.setVisibility(View.VISIBLE);
                            holder.line3.setVisibility(View.VISIBLE);
                        }

                        holder.rl_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The next screen gets every userid in the read group, padding
                                // items included, with has_read true.
                                ArrayList<String> more_read_detail = new ArrayList<>();
                                for (ReciverItem verItem :
                                        confirData) {
                                    more_read_detail.add(verItem.userid);
                                }
                                Intent intent = new Intent(MsgReadDetailActivity.this, MoreReadDetailActivity.class);
                                intent.putStringArrayListExtra("more_read_detail", more_read_detail);
                                intent.putExtra("has_read", true);
                                MsgReadDetailActivity.this.startActivity(intent);
                            }
                        });
                    }
                } else {
                    holder.rl_more.setVisibility(View.GONE);
                    holder.confirm_num.setVisibility(View.GONE);
                    holder.line0.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.GONE);
                }
            }


            // Each row has five items by construction. A blank item has an empty id, so its avatar
            // and name are hidden.
            if (item.datas.size() == 5) {
                for (int i = 0; i < 5; i++) {
                    ReciverItem data = item.datas.get(i);
                    if (StringUtil.isEmpty(data.id)) {
                        holder.imageViewArr[i].setVisibility(View.GONE);
                        holder.nameArr[i].setVisibility(View.GONE);
                    } else {
                        holder.imageViewArr[i].setVisibility(View.VISIBLE);
                        // The avatar is loaded from the current service's media address, using the
                        // profile's media_id.
                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + data.headUrl;
                        holder.nameArr[i].setVisibility(View.VISIBLE);
                        loader.displayImage(url, holder.imageViewArr[i]);
                        holder.nameArr[i].setText(data.userName);
                        // Without a media id, the image is made invisible but keeps its space, and
                        // a RoundText shows instead. It displays show_name, or the last two
                        // characters of the name when the name is longer than two (for example
                        // "abcde" gives "de"), over show_color.
                        if (StringUtil.isEmpty(data.headUrl)) {
                            holder.imageViewArr[i].setVisibility(View.INVISIBLE);
                            holder.round_text[i].setVisibility(View.VISIBLE);
                            String name = data.userName;
                            if (StringUtil.isEmpty(data.show_name)) {
                                if (StringUtil.isNotEmpty(name) && name.length() > 2) {
                                    name = name.substring(name.length() - 2, name.length());
                                }
                                holder.round_text[i].setText(name);
                            } else {
                                holder.round_text[i].setText(data.show_name);
                            }
                            holder.round_text[i].setBackgroundColor(data.show_color);

                        }
                        // Tapping a real cell opens that person's card, using the bare userid.
                        holder.rl_content[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String serviceUrl = RongContext.getInstance().getCurrentServiceUrl();
                                WeaverUtil.openPersonCard(MsgReadDetailActivity.this, serviceUrl, data.userid, null);
                            }
                        });
                    }
                }
            }

            return convertView;
        }

        /**
         * Holds the views of one row: the header text with its more link, four separator lines,
         * and five cells, each with an avatar, a text badge, a name and a clickable container.
         * confirm_num here is the header TextView, not the activity's count field.
         */
        class Holder {
            TextView confirm_num;
            RelativeLayout rl_more;
            View line0;
            View line1;
            View line2;
            View line3;
            ImageView[] imageViewArr = new ImageView[5];
            RoundText[] round_text = new RoundText[5];
            TextView[] nameArr = new TextView[5];
            RelativeLayout[] rl_content = new RelativeLayout[5];
            TextView tv_more;
        }
    }
}
