/*
 * Lets the user pick people from one conversation's member list and keeps the picks in the shared
 * HrmManager selection. The member ids come from the local discussion record, or else from an XMPP
 * group-member query. A background task turns them into PersonNode objects, then into UserInfo
 * rows sorted by first pinyin letter, and the callback builds the adapter and the letter index.
 * Each row tap toggles an entry in HrmManager, and for selectedType "3" also in RongContext's
 * resend list, then refreshes the bottom bar through changed(). The confirm button either returns
 * RESULT_OK or, for calltype "1" or "2", starts a voice or video meeting with the selected ids.
 */
package weaver.fw.com;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.ChineseToPinyinHelper;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RecycleViewDivider;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.LetterIndexView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.voice.MeetingHelper;
import com.talrilia.voice.VideoCallback;
import com.talrilia.voice.VoiceUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.ReplaySubject;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Screen for choosing conversation members; it is its own AddressSelectedChangeListener, so the
 * adapter reports count changes straight back to changed() on the bottom bar.
 */
public class ConversationMemberSelectActivity extends BaseActivity implements AddressSelectedChangeListener {

    private SwipeMenuRecyclerView mRecyclerView;
    private AddressAdapter addressAdapter;
    private TextView left_text;
    private TextView right_text;
    private boolean isMeeting;
    private View progress_layout;
    private LetterIndexView letter_index_view;
    private String targetId;
    private boolean isSelectedMode;
    /**
     * Compared against "2", "3" and "4": those values add server checks before a row can be
     * selected, and "3" also mirrors picks into RongContext's resend conversation list.
     */
    private String selectedType;
    /**
     * When true, each successful toggle calls ActivityUtil.selectHrSure at once instead of waiting
     * for the confirm button.
     */
    private boolean isSingleMode;

    /**
     * NumberUtils.toInt falls back to 500 when group_limit is null or not a number; onCreate may
     * replace this with totalNum, and a row tap with selectedType "3" overwrites it with the
     * resend limit.
     */
    private int maxSelect = NumberUtils.toInt(Constants.group_limit, 500);
    /**
     * Only the URI launch path sets this; "1" leads to a voice meeting, "2" to a video meeting,
     * and onDestroy clears the selection only for these two values.
     */
    private String calltype;//语音通话或视频通会

    int meetingnum = WeaverApplication.config.video_count_limit - 1;

    /**
     * The activity itself, kept as a Context for inner classes and for callbacks that run after
     * finish().
     */
    private Context activity;

    /**
     * Distinct first letters in sorted order, built by requestMemberDatas and handed to the letter
     * index view; it stays null until the background task has run.
     */
    private String[] array;

    /**
     * Reads launch parameters from either intent extras or a data URI, wires the views, then
     * starts loading members.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_member_select_layout);
        setWaterView(true);
        activity = this;
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        // Extras path: a non-empty targetId extra means the caller passed its options as extras,
        // so single mode and selectedType can only be set this way.
        if (StringUtil.isNotEmpty(targetId)) {
            isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
            isSingleMode = intent.getBooleanExtra("isSingleMode", false);
            selectedType = intent.getStringExtra("selectedType");
            try {
                String totalNum = intent.getStringExtra("totalNum");
                // The literal text "null" is skipped as well as empty text; any other value that
                // is not a number parses to 0 through NumberUtils.toInt.
                if (StringUtil.isNotEmpty(totalNum) && !"null".equalsIgnoreCase(totalNum)) {
                    maxSelect = NumberUtils.toInt(totalNum, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getData() != null) {
            Uri data = intent.getData();
            calltype = data.getQueryParameter("calltype");
            targetId = data.getQueryParameter("targetId");

            String isSelectedMode = data.getQueryParameter("isSelectedMode");
            String isMeeting = data.getQueryParameter("isMeeting");
            // Only the exact text "true" turns selection mode on; any other value or a missing
            // parameter leaves it false.
            if ("true".equals(isSelectedMode)) {
                this.isSelectedMode = true;
            }
            try {
                String totalNum = intent.getData().getQueryParameter("totalNum");
                if (StringUtil.isNotEmpty(totalNum) && !"null".equalsIgnoreCase(totalNum)) {
                    maxSelect = NumberUtils.toInt(totalNum, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        progress_layout = findViewById(R.id.progress_layout);
        findViewById(R.id.address_bottom_layout).setVisibility(View.VISIBLE);
        // Must come after the intent is parsed, since it calls changed(), which reads selectedType
        // and maxSelect for the button label.
        initAddresBottom();
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(activity, "select_person"));

        mRecyclerView = findViewById(R.id.recycler_fragment);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, R.drawable.divider_love, ActivityUtil.dip2px(this, 50)));
        this.letter_index_view = (LetterIndexView) this.findViewById(R.id.letter_index_view);
        // Loading is asynchronous; the progress layout stays visible until a callback hides it.
        loadData();

    }

    /**
     * Connects the side letter bar to the list; it relies on array and addressAdapter, so it is
     * only called from the load callback after both exist.
     */
    private void initLetterview() {

        TextView tv_show_leter = (TextView) findViewById(R.id.tv_show_leter);
        tv_show_leter.setVisibility(View.GONE);
        LetterIndexView letter_index_view = (LetterIndexView) findViewById(R.id.letter_index_view);
        letter_index_view.setTextViewDialog(tv_show_leter);
        // A touched letter is mapped to the first row whose first letter has that character code,
        // and the list scrolls there.
        letter_index_view.setUpdateListViewListener(new LetterIndexView.UpdateListView() {
            @Override
            public void updateListView(String key) {
                int p = addressAdapter.getPositionForSection(key.charAt(0));
                mRecyclerView.scrollToPosition(p);
            }
        });
        letter_index_view.setLetters(array);

    }

    /**
     * Runs the member lookup off the main thread: call() fetches user JSON, builds PersonNode
     * objects and fills letterDatas, then the callback installs the adapter.
     */
    private void getUserData(List<String> memIds) {

        EMobileTask.doAsync(this, null, null, new Callable<List<Node>>() {

            // Cleared at the start of call(), so each run starts with an empty node list.
            List<Node> datas = new ArrayList<>();

            @Override
            public List<Node> call() throws Exception {

                datas.clear();

                JSONArray jsonArray = null;
                // With the search-permission flag set, every member is fetched from the server;
                // otherwise the helper used by name fetches only users it has no local data for.
                if (WeaverApplication.config != null && WeaverApplication.config.msgSerachPermissControl) {
                    jsonArray = ActivityUtil.getUserDataByServer(activity, memIds);
                } else {
                    jsonArray = ActivityUtil.getUserDataIfNoLocalByServer(activity, memIds);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String userName = ActivityUtil.getDataFromJson(jsonObj, "user_name");
                        String userId = ActivityUtil.getDataFromJson(jsonObj, "userId");
                        String media_id = null;
                        String user_avatar = ActivityUtil.getDataFromJson(jsonObj, "user_avatar");
                        // canSendMsg is kept on the node; rows where it is false answer a tap with
                        // the single_chat_limit toast instead of toggling.
                        boolean canSendMsg = ActivityUtil.canSendMsg(jsonObj);

                        String show_color = null;
                        String show_name = null;

                        // user_avatar is itself a JSON string; if it does not parse, media_id,
                        // show_name and show_color stay null, and the row later falls back to the
                        // text avatar.
                        try {
                            JSONObject strToJSONObj = new JSONObject(user_avatar);
                            media_id = MessageUtils.getDataFromJson(strToJSONObj, "media_id");
                            show_name = MessageUtils.getDataFromJson(strToJSONObj, "show_name");
                            show_color = MessageUtils.getDataFromJson(strToJSONObj, "show_color");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        PersonNode node1 = new PersonNode();
                        node1.name = userName;
                        node1.userId = userId;
                        node1.baseUserName = userName;
                        node1.media_id = media_id;
                        node1.show_name = show_name;
                        node1.show_color = show_color;
                        node1.canSendMsg = canSendMsg;
                        // A member already present in HrmManager with forbidCancle set keeps that
                        // lock here, so the row shows as permanently selected.
                        if (HrmManager.getManager().getData().containsKey(userId)
                                && HrmManager.getManager().getData().get(userId).forbidCancle) {
                            node1.forbidCancle = true;
                        }
                        datas.add(node1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sorting and letter extraction run here on the background thread, so letterDatas
                // and array are complete before the callback touches the views.
                requestMemberDatas(datas);
                return datas;
            }
        }, new Callback<List<Node>>() {

            @Override
            public void onCallback(List<Node> data) {

                progress_layout.setVisibility(View.GONE);
                // No members means no adapter is set, and the list stays blank with the progress
                // view hidden.
                if (data == null || data.isEmpty()) {
                    return;
                }

                addressAdapter = new AddressAdapter(activity, ConversationMemberSelectActivity.this);
                initLetterview();
                addressAdapter.setOnScrollToListener(new OnScrollToListener() {
                    @Override
                    public void scrollTo(int target) {
                        mRecyclerView.scrollToPosition(target);
                    }
                });
                mRecyclerView.setAdapter(addressAdapter);
            }
        });

    }

    /**
     * Rows backing the adapter, in sorted order; requestMemberDatas appends to it and the adapter
     * reads it directly by position.
     */
    private List<UserInfo> letterDatas = new ArrayList<>();

    /**
     * Prefers the member ids stored with the local discussion and only asks the XMPP server when
     * that record is missing or has no members.
     */
    private void loadData() {

        Discussion localDiscussion = null;
        try {
            localDiscussion = MessageDatabaseManager.getInstance().getLocalDiscussion(targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (localDiscussion != null && !localDiscussion.getMemberIdList().isEmpty()) {
            List<String> memberIdList = localDiscussion.getMemberIdList();
            getUserData(memberIdList);
            return;
        }


        XmppClient.getInstance().getGroupMembers(targetId, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String actionType, Object data) {
                JSONArray objMembers = null;
                try {
                    // The callback payload is turned into a map whose "members" entry holds a JSON
                    // array text of member ids.
                    Map<String, String> datas = ActivityUtil.getXmppCallbackData(data);
                    objMembers = new JSONArray(datas.get("members"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getUserData(MessageUtils.getArrayToList(objMembers));
            }

            @Override
            public void onFailed(String actionType, Object data) {
                // On failure only the spinner is hidden; no list is built.
                progress_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Converts PersonNode objects into UserInfo rows, works out each row's index letter, marks
     * rows already chosen for resend, sorts, and collects the distinct letters.
     */
    private void requestMemberDatas(List<Node> datas) {
        String baseUserId;
        for (Node data : datas) {
            PersonNode data1 = (PersonNode) data;
            String baseUserName = data1.name;
            baseUserId = data1.userId;
            UserInfo u = new UserInfo();
            u.setUsername(baseUserName);
            // The uppercase pinyin's first character becomes the index letter; for example pinyin
            // "ZHANG" gives "Z", while a name whose pinyin starts with a digit or symbol gets "#".
            String pinyin = ChineseToPinyinHelper.getInstance()
                    .getPinyin(baseUserName).toUpperCase();
            u.setPinyin(pinyin);
            String substring = pinyin.substring(0, 1);
            if (substring.matches("[A-Z]")) {
                u.setFirstLetter(substring);
            } else {
                u.setFirstLetter("#");
            }
            u.canSendMsg = data1.canSendMsg;
            u.setChecked(data1.isChecked);
            u.setBaseUserId(baseUserId);
            u.setImg(data1.media_id);
            u.setShow_name(data1.show_name);
            u.setShow_color(data1.show_color);
            u.forbidCancle = data1.forbidCancle;

            // For resend selection, a row is pre-checked when a conversation already in the resend
            // list has this user as target.
            if ("3".equals(selectedType)) {
                List<UIConversation> selectedCons = RongContext.getInstance().getResendSelectCons();
                for (UIConversation tempCon : selectedCons) {
                    String conversationTargetId = tempCon.getConversationTargetId();

                    // Resend targets use the form "id|ryudid", so the id gets that suffix before
                    // comparing; setBaseUserId ran earlier, so the row keeps the plain id.
                    if (!baseUserId.contains("|")) {
                        baseUserId = baseUserId + "|" + RongContext.getRyudid();
                    }
                    if (Objects.equals(baseUserId, conversationTargetId)) {
                        u.setChecked(true);
                        break;
                    }
                }
            }
            letterDatas.add(u);
        }
        // Puts "#" after every letter and sorts letters ascending, so A, #, B becomes A, B, #;
        // Collections.sort is stable, so rows with the same letter keep member order.
        Collections.sort(letterDatas, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo right, UserInfo left) {
                if (right.getFirstLetter().contains("#")) {
                    return left.getFirstLetter().contains("#") ? 0 : 1;
                } else if (left.getFirstLetter().contains("#")) {
                    return -1;
                }
                return right.getFirstLetter().compareTo(left.getFirstLetter());
            }
        });
        // Collects each letter once in list order, for example A, A, B, # gives [A, B, #], which
        // is the order the side bar shows.
        List<String> array = new ArrayList<>();
        for (UserInfo item : letterDatas) {
            String firstLetter = item.getFirstLetter();
            if (!array.contains(firstLetter)) {
                array.add(firstLetter);
            }
        }
        this.array = array.toArray(new String[array.size()]);
    }

    /**
     * Wires the confirm button at the bottom and draws its first label from whatever HrmManager
     * already holds.
     */
    private void initAddresBottom() {

        left_text = (TextView) this.findViewById(R.id.left_text);
        right_text = (TextView) this.findViewById(R.id.right_text);
        right_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Selection mode only reports back: the chosen nodes stay in HrmManager, which is
                // not cleared on this path.
                if (isSelectedMode) {

                    if (HrmManager.getManager().getData().isEmpty() && HrmManager.getManager().getSelectedParentNode().isEmpty()) {
                        return;
                    }

                    Map<String, Node> data = HrmManager.getManager().getData();
                    boolean canSendMesage = false;
                    // Locked entries (forbidCancle) cannot be removed, so confirming makes sense
                    // only if at least one selected entry is not locked.
                    for (String userId : data.keySet()) {
                        if (!data.get(userId).forbidCancle) {//如果当前有一个可以取消则允许发送消息
                            canSendMesage = true;
                            break;
                        }
                    }
                    // Example: two locked members in data and a select count of 2 means nothing
                    // new was picked, so the tap is ignored; a count of 3 lets it through.
                    if (!canSendMesage && HrmManager.getManager().getSelectCount() <= data.size()) {
                        return;
                    }

                    if (HrmManager.getManager().getData().size() > maxSelect) {
                        Toast.makeText(ConversationMemberSelectActivity.this, LanguageUtil.getText(activity, "out_of_members"), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The result carries no extras; only RESULT_OK is returned.
                            Intent data3 = new Intent();
                            setResult(Activity.RESULT_OK, data3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                    return;

                }

                // Call path: the selected people become meeting invitees.
                if (HrmManager.getManager().getData().size() > maxSelect) {

                    Toast.makeText(ConversationMemberSelectActivity.this, LanguageUtil.getText(activity, "out_of_members"), Toast.LENGTH_SHORT).show();
                } else {
                    String uuid = StringUtil.getUUID();
                    Map<String, Node> data = HrmManager.getManager().getData();
                    List<String> selectIds = new ArrayList<>();
                    Collection<Node> values = data.values();
                    String name = null, media_id = null, userid = null;
                    // Ids stored as "id|ryudid" are stripped of the ryudid saved in shared
                    // preferences so the meeting invite gets plain user ids.
                    String ryudidservice = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                    for (Node data1 : values) {
                        if (data1 instanceof PersonNode) {
                            String userId = ((PersonNode) data1).userId;
                            userId = userId.replace("|" + ryudidservice, "");
                            selectIds.add(userId);
                            // The first person with a name supplies the name, avatar and id passed
                            // to the call screen.
                            if (StringUtil.isEmpty(name)) {
                                name = data1.name;
                                media_id = data1.media_id;
                                userid = userId;
                            }
                        }
                    }
                    // The selection is cleared before the call starts; selectIds and the final
                    // copies already hold what the callbacks need.
                    HrmManager.getManager().clear();//清楚数据
                    // With no person selected, userid stays null, so nothing is launched and the
                    // screen stays open.
                    if (userid != null) {
                        try {
                            if ("1".equals(calltype)) {
                                String finalName = name;
                                String finalUserid = userid;
                                String finalMedid = media_id;
                                // The call screen and the invite are sent only after the
                                // permission check succeeds; on failure a toast is shown.
                                VoiceUtils.getPermission("VOICEMEETING", ConversationMemberSelectActivity.this, new VideoCallback() {


                                    @Override
                                    public void onFail(Object o) {

                                        Toast.makeText(activity, "请允许相关权限后使用音视频功能", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Object o) {

                                        VoiceUtils.sendVoiceActivity(activity, finalName, uuid, finalUserid, finalMedid, false, true);
                                        MeetingHelper.inviteNewMeeting(uuid, selectIds, "VOICEMEETING");
                                    }
                                });

                            } else if ("2".equals(calltype)) {

                                String finalName = name;
                                String finalUserid = userid;
                                String finalMedid = media_id;
                                VoiceUtils.getPermission("VIDEOMEETING", ConversationMemberSelectActivity.this, new VideoCallback() {


                                    @Override
                                    public void onFail(Object o) {

                                        Toast.makeText(activity, "请允许相关权限后使用音视频功能", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Object o) {

                                        VoiceUtils.sendVideoActivity(activity, finalName, uuid, finalUserid, finalMedid, false, true);

                                        MeetingHelper.inviteNewMeeting(uuid, selectIds, "VIDEOMEETING");


                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // finish() runs right after the permission request is issued, without
                        // waiting for its callback, which is why the callbacks use the saved
                        // activity context; any calltype other than "1" or "2" just closes the
                        // screen.
                        finish();
                    }
                }
            }
        });
        // Draws the initial count and button state from the current HrmManager selection.
        changed(HrmManager.getManager().getSelectCount());
    }

    /**
     * Binds letterDatas rows, shows a letter header at the first row of each letter, highlights
     * search matches, and turns row taps into checked server-side toggles.
     */
    class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, SectionIndexer {

        private OnScrollToListener onScrollToListener;
        private Context context;
        private AddressSelectedChangeListener addressSelectedChangeListener;
        private LayoutInflater mLayoutInflater;
        /**
         * Search text for highlighting; when empty the name is shown plain.
         */
        private String key;

        public void setKey(String key) {
            this.key = key;
        }

        public AddressAdapter(Context context, AddressSelectedChangeListener addressSelectedChangeListener) {

            this.context = context;
            this.addressSelectedChangeListener = addressSelectedChangeListener;
            this.mLayoutInflater = LayoutInflater.from(context);
        }


        /**
         * Left empty; bindView replaces this row listener with its own.
         */
        @Override
        public void onClick(View v) {

        }

        class Holder extends RecyclerView.ViewHolder {

            View itemView;
            TextView node_name_view;
            ImageView checkBox;
            View person_head;
            ImageView ivHeader;
            RoundText roundText;
            TextView show_letter;


            public Holder(View itemView) {

                super(itemView);
                this.itemView = itemView;
                this.node_name_view = itemView
                        .findViewById(R.id.node_name_view);
                this.checkBox = itemView.findViewById(R.id.checkBox);
                this.person_head = itemView.findViewById(R.id.person_head);
                this.ivHeader = itemView.findViewById(R.id.ivHeader);
                this.roundText = itemView.findViewById(R.id.head_text);
                this.show_letter = itemView.findViewById(R.id.show_letter);
                this.itemView.setOnClickListener(AddressAdapter.this);
            }

            /**
             * Fills one row: header letter, name with any search highlight, check state, lock
             * background and avatar, then installs the tap handler for this row and position.
             */
            public void bindView(final UserInfo u, final int position) {

                final int section = getSectionForPosition(position);

                // The header shows only on the first row of a letter group; for the order A, A, B,
                // rows 0 and 2 show it.
                if (position == getPositionForSection(section)) {
                    show_letter.setVisibility(View.VISIBLE);
                    show_letter.setText(u.getFirstLetter());
                } else {
                    show_letter.setVisibility(View.GONE);
                }

                String fullName = u.getUsername();

                if (StringUtil.isEmpty(key)) {
                    this.node_name_view.setText(fullName);
                } else {
                    // The lowercase simple pinyin is matched against the key, and the positions
                    // found in it are used as character positions in the displayed name.
                    String matchuserName = u.getSimplePinYin().toLowerCase();

                    if (matchuserName.contains(key)) {

                        char[] chars = key.toCharArray();
                        List<Integer> list1 = new ArrayList<>();
                        // Keys of one or two characters use the key's own match position; three-
                        // or four-character keys use the first occurrence of their first
                        // character, then the following positions. Example: pinyin "abc" with key
                        // "bc" gives positions 1 and 2.
                        if (chars.length == 1) {
                            list1.add(matchuserName.indexOf(key));
                        } else if (chars.length == 2) {
                            int index = matchuserName.indexOf(key);
                            list1.add(index);
                            list1.add(index + 1);
                        } else if (chars.length == 3) {
                            int index1 = matchuserName.indexOf(chars[0]);
                            list1.add(index1);
                            list1.add(index1 + 1);
                            list1.add(index1 + 2);
                        } else if (chars.length == 4) {

                            int index1 = matchuserName.indexOf(chars[0]);
                            list1.add(index1);
                            list1.add(index1 + 1);
                            list1.add(index1 + 2);
                            list1.add(index1 + 3);

                        }


                        // Each chosen character gets a marker appended first and the marker is
                        // then swapped for a coloured font tag, so a character already wrapped is
                        // not wrapped again; the replacement covers every occurrence of that
                        // character in the name.
                        if (list1.size() == 1) {

                            String nchar = fullName.substring(list1.get(0), list1.get(0) + 1);
                            fullName = fullName.replace(nchar, nchar + "@*^$@#%^&@");
                            String s1_ = "<font color=\"#0066ff\">" + nchar + "</font>";
                            fullName = fullName.replace(nchar + "@*^$@#%^&@", s1_).replace("@*^$@#%^&@", "");
                            this.node_name_view.setText(Html.fromHtml(fullName));


                        } else if (list1.size() == 2) {

                            String nchar1 = fullName.substring(list1.get(0), list1.get(0) + 1);
                            String nchar2 = fullName.substring(list1.get(1), list1.get(1) + 1);
                            fullName = fullName.replace(nchar1, nchar1 + "@*^$@#%^&@")
                                    .replace(nchar2, nchar2 + "@*^$@#%^&@");
                            String s1 = "<font color=\"#0066ff\">" + nchar1 + "</font>";
                            String s2 = "<font color=\"#0066ff\">" + nchar2 + "</font>";
                            fullName = fullName.replace(nchar1 + "@*^$@#%^&@", s1).replace(nchar2 + "@*^$@#%^&@", s2).replace("@*^$@#%^&@", "");
                            this.node_name_view.setText(Html.fromHtml(fullName));

                        } else if (list1.size() == 3) {

                            String nchar1 = fullName.substring(list1.get(0), list1.get(0) + 1);
                            String nchar2 = fullName.substring(list1.get(1), list1.get(1) + 1);
                            // The third highlighted piece is everything from that position to the
                            // end of the name, not a single character.
                            String nchar3 = fullName.substring(list1.get(2));
                            fullName = fullName.replace(nchar1, nchar1 + "@*^$@#%^&@")
                                    .replace(nchar2, nchar2 + "@*^$@#%^&@")
                                    .replace(nchar3, nchar3 + "@*^$@#%^&@");
                            String s1 = "<font color=\"#0066ff\">" + nchar1 + "</font>";
                            String s2 = "<font color=\"#0066ff\">" + nchar2 + "</font>";
                            String s3 = "<font color=\"#0066ff\">" + nchar3 + "</font>";
                            fullName = fullName.replace(nchar1 + "@*^$@#%^&@", s1).replace(nchar2 + "@*^$@#%^&@", s2)
                                    .replace(nchar3 + "@*^$@#%^&@", s3)
                                    .replace("@*^$@#%^&@", "");
                            this.node_name_view.setText(Html.fromHtml(fullName));
                        } else {
                            String value = "<font color=\"#0066ff\">" + fullName + "</font>";
                            node_name_view.setText(Html.fromHtml(value));
                        }

                    } else {
                        // Without a pinyin match, highlighting is left to
                        // MessageUtils.matcherSearchTitle using the blue colour resource.
                        this.node_name_view.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), u.getUsername(), key));
                    }

                }
                this.checkBox.setVisibility(View.VISIBLE);
                if (u.isChecked()) {
                    this.checkBox.setImageResource(R.drawable.chat_item_select_on);
                } else {
                    this.checkBox.setImageResource(R.drawable.chat_item_select_off);
                }

                // Locked rows always show as checked, on a grey background; other rows reset their
                // background because holders are reused across rows.
                if (u.forbidCancle) {
                    checkBox.setImageResource(R.drawable.chat_item_select_on);
                    itemView.setBackgroundColor(activity.getResources().getColor(R.color.pop_bg_grey));
                } else {
                    itemView.setBackground(null);
                }
                this.person_head.setVisibility(View.VISIBLE);
                if (StringUtil.isNotEmpty(u.getImg())) {
                    this.roundText.setVisibility(View.GONE);
                    this.ivHeader.setVisibility(View.VISIBLE);
                    // The avatar URL is the current service URL plus the media endpoint with this
                    // row's media id.
                    String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + u.getImg();
                    GlideUtil.getInstance().loadCicle(context, this.ivHeader, url, R.drawable.rc_default_portrait);
                } else {
                    this.roundText.setVisibility(View.VISIBLE);
                    this.ivHeader.setVisibility(View.GONE);
                    // Long names show their last two characters, for example "ABCD" shows "CD";
                    // names of one or two characters are shown whole.
                    if (StringUtil.isNotEmpty(u.getUsername()) && u.getUsername().length() > 2) {
                        String show_name = u.getUsername().substring(u.getUsername().length() - 2, u.getUsername().length());
                        roundText.setText(show_name);
                    } else {
                        roundText.setText(u.getUsername());
                    }
                    roundText.setBackgroundColor(u.getShow_color());
                }

                // Replaces the holder's listener on every bind, so the handler always refers to
                // this row's UserInfo and position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (u.forbidCancle){
                            return;
                        }

                        if (!u.canSendMsg) {
                            Toast.makeText(activity, LanguageUtil.getText(activity, "single_chat_limit"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The limit only blocks adding; unchecking a row is always allowed.
                        int nums = HrmManager.getManager().getSelectCount();
                        // Resend mode swaps in its own limit, the configured resend_max_count or
                        // 10 when unset, and counts the resend list rather than HrmManager;
                        // maxSelect keeps this value afterwards, so the button label and confirm
                        // check use it too.
                        if ("3".equals(selectedType)) {
                            if (WeaverApplication.config != null && WeaverApplication.config.resend_max_count > 0) {
                                maxSelect = WeaverApplication.config.resend_max_count;
                            } else {
                                maxSelect = 10;
                            }
                            nums = RongContext.getInstance().getResendSelectCons().size();
                        }
                        if (!u.isChecked() && nums >= maxSelect) {
                            if ("3".equals(selectedType)) {
                                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(activity, "out_of_send_conversation") + " " + maxSelect + "！");
                            } else {
                                ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "over_max"));
                            }
                            return;
                        }

                        // The subject gates the toggle: it emits the row only if the checks pass,
                        // and because it replays, emissions made before or after the subscribe
                        // below still reach the observer.
                        ReplaySubject<UserInfo> objectReplaySubject = ReplaySubject.create();

                        // Server checks run only when a row is being checked in selection mode
                        // with type 2, 3 or 4; unchecking skips them.
                        if (isSelectedMode && !u.isChecked() && ("2".equals(selectedType) || "3".equals(selectedType) || "4".equals(selectedType))) {
                            if ("2".equals(selectedType)) {
                                CommonRequest.getUserDatafromServer(activity, u.getBaseUserId(), new CommonRequestCallback<Boolean, Throwable>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        if (aBoolean) {
                                            objectReplaySubject.onNext(u);
                                            objectReplaySubject.onComplete();
                                        } else {
                                            objectReplaySubject.onComplete();
                                        }
                                    }

                                    // When this request fails, the subject completes without a
                                    // value, so the row stays as it was, and the error is shown.
                                    @Override
                                    public void onFail(Throwable throwable) {
                                        objectReplaySubject.onComplete();

                                        ToastUtils.showShort(throwable.getMessage());
                                    }
                                });
                            } else {
                                // Types 3 and 4 start with the blacklist query; a true answer lets
                                // type 4 through, while type 3 also needs a true answer from the
                                // user-data query.
                                CommonRequest.getUserIsInBlackList(activity, u.getBaseUserId(), new CommonRequestCallback<Boolean, Throwable>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        if ("4".equals(selectedType)) {
                                            if (aBoolean) {
                                                objectReplaySubject.onNext(u);
                                                objectReplaySubject.onComplete();
                                            } else {
                                                objectReplaySubject.onComplete();
                                            }
                                        } else {
                                            CommonRequest.getUserDatafromServer(activity, u.getBaseUserId(), new CommonRequestCallback<Boolean, Throwable>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                    if (aBoolean) {
                                                        objectReplaySubject.onNext(u);
                                                        objectReplaySubject.onComplete();
                                                    } else {
                                                        objectReplaySubject.onComplete();
                                                    }
                                                }

                                                @Override
                                                public void onFail(Throwable throwable) {
                                                    objectReplaySubject.onComplete();
                                                    ToastUtils.showShort(throwable.getMessage());
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFail(Throwable throwable) {
                                        objectReplaySubject.onComplete();

                                        ToastUtils.showShort(throwable.getMessage());
                                    }
                                });
                            }
                        } else {
                            // Every other case toggles at once.
                            objectReplaySubject.onNext(u);
                            objectReplaySubject.onComplete();
                        }
                        objectReplaySubject.subscribe(new Observer<UserInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(UserInfo o) {
                                // The new state is saved on the row and redrawn before the shared
                                // selection is updated.
                                u.setChecked(!u.isChecked());
                                notifyItemChanged(position);
                                String baseUserId = u.getBaseUserId();
                                if (u.isChecked()) {
                                    PersonNode node = new PersonNode();
                                    node.id = baseUserId;
                                    node.userId = u.getBaseUserId();
                                    node.baseUserName = u.getUsername();
                                    node.userName = u.getUsername();
                                    node.name = u.getUsername();
                                    node.media_id = u.getImg();
                                    node.show_color = u.getShow_color();
                                    node.show_name = u.getShow_name();
                                    node.tenantId = u.getTenantId();
                                    // Stored under the plain base user id, the same key used by
                                    // remove below, so checking and unchecking touch one entry.
                                    HrmManager.getManager().add(node.id, node);

                                    // In resend mode the pick is mirrored as a selected private
                                    // conversation whose target is "id|ryudid", the form
                                    // requestMemberDatas compares against.
                                    if ("3".equals(selectedType)) {
                                        Conversation conversation = new Conversation();
                                        conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                                        conversation.setTargetId(baseUserId + "|" + RongContext.getRyudid());
                                        conversation.setConversationTitle(node.name);
                                        UIConversation uiConversation = UIConversation.obtain(conversation, false);
                                        uiConversation.setSelect(true); //将当前状态设为选中
                                        RongContext.getInstance().addUICon(uiConversation);
                                    }

                                } else {
                                    HrmManager.getManager().remove(u.getBaseUserId());
                                    if ("3".equals(selectedType)) {
                                        Conversation conversation = new Conversation();
                                        conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                                        conversation.setTargetId(baseUserId + "|" + RongContext.getRyudid());
                                        // Removal builds a new UIConversation with the same
                                        // private target id and hands it to removeUICon.
                                        UIConversation uiConversation = UIConversation.obtain(conversation, false);
                                        RongContext.getInstance().removeUICon(uiConversation);
                                    }
                                }


                                // Reports the new total so the bottom bar label and button state
                                // are redrawn.
                                if (addressSelectedChangeListener != null) {
                                    addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
                                }

                                if (isSingleMode) {
                                    ActivityUtil.selectHrSure(ConversationMemberSelectActivity.this);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                });

            }
        }

        /**
         * Returns the character code of the row's first letter, for example 65 for "A", which
         * getPositionForSection compares with.
         */
        @Override
        public int getSectionForPosition(int position) {
            return letterDatas.get(position).getFirstLetter().charAt(0);
        }

        /**
         * Linear scan for the first row with that letter code; -1 when no row has it.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < letterDatas.size(); i++) {
                if (letterDatas.get(i).getFirstLetter().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns an empty array; rows are found through the two position and section methods
         * instead.
         */
        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(mLayoutInflater.inflate(R.layout.my_conversation_list_item_select, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof Holder) {

                UserInfo userInfo = letterDatas.get(position);
                ((Holder) holder).bindView(userInfo, position);
            }
        }

        @Override
        public int getItemCount() {
            return letterDatas.size();
        }

        /**
         * The id is just the position.
         */
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }


        /**
         * Rotates the view from one angle to another over 150 ms with a decelerating curve, only
         * on API level 11 and up.
         */
        private void rotationExpandIcon(final View view, float from, float to) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
                valueAnimator.setDuration(150);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        view.setRotation((float) valueAnimator.getAnimatedValue());
                    }
                });
                valueAnimator.start();
            }
        }


        public void setOnScrollToListener(OnScrollToListener l) {
            this.onScrollToListener = l;
        }


        /**
         * Returns the activity's own list, not a copy, so changes through it change what the
         * adapter shows.
         */
        public List<UserInfo> getDatas() {
            return letterDatas;
        }


    }


    /**
     * Redraws the bottom bar for a new selection count: the confirm button's enabled look, the
     * "selected" label and the count against maxSelect.
     */
    @Override
    public void changed(int num) {
        if (num < 0) {
            num = 0;
        }

        try {
            // In resend mode the count comes from the resend conversation list, whatever the
            // caller passed.
            if ("3".equals(selectedType)) {
                num = RongContext.getInstance().getResendSelectCons().size();
            }


            if (num > 0) {
                Map<String, Node> data = HrmManager.getManager().getData();
                boolean canclick = true;
                // When the count does not exceed the stored entries, the button looks active only
                // if some entry is not locked; for example, three locked members with a count of 3
                // give the inactive look, while a count of 4 stays active.
                if (num <= data.size()) {
                    canclick = false;
                    for (String userId : data.keySet()) {
                        if (!data.get(userId).forbidCancle) {//如果当前有一个可以取消则允许发送消息
                            canclick = true;
                            break;
                        }
                    }
                }
                if (canclick) {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                }
            } else {
                right_text.setBackgroundResource(R.drawable.unselect_bg);
            }
            if (left_text != null) {
                left_text.setText(LanguageUtil.getText(activity, "has_selected") + num + LanguageUtil.getText(activity, "person"));
            }
            if (right_text != null) {
                right_text.setText(LanguageUtil.getText(activity, "button_confirm") + "(" + num + "/" + maxSelect + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the call flows clear the shared selection here; in other flows it is left in
        // HrmManager after the screen closes.
        if (StringUtil.isNotEmpty(calltype) && (calltype.equals("1") || calltype.equals("2"))) {
            HrmManager.getManager().clear();
        }
    }
}
