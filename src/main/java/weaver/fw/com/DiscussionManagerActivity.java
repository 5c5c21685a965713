/*
 * Shows and edits the settings of one discussion, whose id arrives as the "targetId" intent extra
 * together with the current history-visibility value and an owner flag. onCreate resolves the
 * Discussion from the shared cache and initView builds every row from it and from the Constants
 * feature flags. Most switches follow one pattern: the CheckBox has already flipped when its
 * listener runs, the new value is sent through XmppClient, success writes it into the Discussion
 * or a context cache, and failure flips the box back. Screens that return a value (history count,
 * owner transfer) come back through onActivityResult, matched by request code. Turning encryption
 * on or off first needs a verification step, and only then does toggleSwitchEncrpty send the
 * change and update the local conversation table.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.fragment.ActivityResultInfo;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.iq.SetEncrptyGroupIQ;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.SetSeeHistoryCountActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.provider.AlertDialog;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Also acts as the click listener for the rows whose handling needs activity state: history switch
 * and count row, encryption box, back, owner transfer, disband and the two manager rows. The other
 * switches get their own anonymous listeners in the init methods.
 */
public class DiscussionManagerActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = DiscussionManagerActivity.class.getSimpleName();
    /**
     * Discussion id from the intent. Every server call and every cache lookup on this screen is
     * keyed by it.
     */
    private String targetId;
    /**
     * True only when the caller passes "isCreate". When false, initView hides the owner rows:
     * transfer, set or cancel manager, disband and their divider lines.
     */
    private boolean isCreate;
    /**
     * Never null after onCreate: a cache miss falls back to an empty Discussion, so the init
     * methods can read it without null checks.
     */
    private Discussion discussion;
    /**
     * Kept so that the anonymous listeners and callbacks can pass this activity as a Context.
     */
    private Activity activity;
    private RelativeLayout rl_group_notalk;
    private CheckBox cb_group_talk;
    private TextView tv_group_notalk,tv_tip;
    private LinearLayout rl_set_seeCount;
    /**
     * "0" means history is hidden from new members, "-1" shows the all-history tip, and any other
     * value is shown inside the before/end tip. toggleSwitch and onActivityResult rewrite it, but
     * only after the server accepts the change.
     */
    private String  seeHistoryMsg;
    private CheckBox seeHistoryBox, cb_encrypte;
    /**
     * Allowed counts taken from MessageUtils. Its first entry is the default used when the history
     * switch is turned on from "0".
     */
    private List<String> seeHistoryCount;
    /**
     * Created only when the history rows are shown. Its callback is skipped while it is null.
     */
    private ConversationSetActivity.seeHistoryClick seeHistoryClick;
    private CheckBox cb_msg_read;
    private RelativeLayout rl_set_group_msg_read;
    private TextView rc_msg_read_title;
    /**
     * Limit currently shown. It is passed to SetGroupAmountActivity and replaced by that screen's
     * result.
     */
    private int currentLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_manager_layout);
        setWaterView(false);

        activity = this;
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        seeHistoryMsg = intent.getStringExtra("seeHistoryMsg");
        isCreate = intent.getBooleanExtra("isCreate",false);
        // A cache miss is replaced by a Discussion with an empty name, so the rows below show
        // default states and are not left empty.
        discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
        if (discussion == null) {
            discussion = new Discussion(targetId, "");
        }
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title4)).setText(LanguageUtil.getText(activity,"new_member_look_message"));
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this,"discussion_manager"));
        TextView tv_change_admin = (TextView) findViewById(R.id.tv_change_admin);
        tv_change_admin.setText(LanguageUtil.getText(activity,"transfer_discussion_owner"));

        //设置为管理员
        TextView tv_set_group_manager = (TextView)findViewById(R.id.tv_set_group_manager);
        tv_set_group_manager.setText(LanguageUtil.getText(activity,"setup_discussion_manager"));

        //取消管理员
        TextView tv_cancel_group_manager = (TextView)findViewById(R.id.tv_cancel_group_manager);
        tv_cancel_group_manager.setText(LanguageUtil.getText(activity,"cancel_discussion_manager"));


        TextView tv_disband_group = (TextView)findViewById(R.id.tv_disband_group);
        tv_disband_group.setText(LanguageUtil.getText(activity,"disband_discussion"));
        // Disband is shown only for group type "0". When isCreate is false it is hidden again
        // further down, whatever the type.
        if(!("0".equals(discussion.getGroupType()))){
            tv_disband_group.setVisibility(View.GONE);
        }
        //讨论组加密
        View ll_encrypte = findViewById(R.id.ll_encrypte);
        View iv_encrpty_line = findViewById(R.id.iv_encrpty_line);
        // The config may be null, in which case the encryption row and its line are hidden, just
        // as when the flag is off.
        if(WeaverApplication.config != null && WeaverApplication.config.enAbleAuthEncrpty){
            ll_encrypte.setVisibility(View.VISIBLE);
            iv_encrpty_line.setVisibility(View.VISIBLE);
        }else{
            ll_encrypte.setVisibility(View.GONE);
            iv_encrpty_line.setVisibility(View.GONE);
        }
        cb_encrypte = (CheckBox)findViewById(R.id.cb_encrypte);
        cb_encrypte.setOnClickListener(this);
        String enCrptyGroupType = discussion.getEnCrptyGroupType();
        // Types "1" and "2" both count as encrypted. toggleSwitchEncrpty itself only ever writes
        // "0" or "2" back.
        if("1".equals(enCrptyGroupType) || "2".equals(enCrptyGroupType)){
            cb_encrypte.setChecked(true);
        }else{
            cb_encrypte.setChecked(false);
        }

        View rc_setting_item4 = findViewById(R.id.rc_setting_item4);
        tv_tip = (TextView)findViewById(R.id.tv_msg_count_tip);
        View iv_before_seeHistory = findViewById(R.id.iv_before_seeHistory);
        rl_set_seeCount = (LinearLayout) findViewById(R.id.rl_set_seeCount);
        seeHistoryCount = MessageUtils.getSeeHistoryCount();
        //界面有多种情况需要处理
        //1.没有数据,所有的都隐藏掉(seeHistoryMsg ==null)
        //2.跟后台的标记有关(seeHistoryCount)
        if(!StringUtil.isEmpty(seeHistoryMsg)){
            // The whole history block is hidden only when history is "0" and the server offers
            // exactly one count, "0". Example: seeHistoryMsg "0" with counts ["0"] hides all three
            // views, while seeHistoryMsg "0" with counts ["10","20"] shows them.
            if("0".equals(seeHistoryMsg) && seeHistoryCount != null && seeHistoryCount.size() == 1 && "0".equals(seeHistoryCount.get(0))){//后台没有开启查看群聊功能,此时直接隐藏掉
                rc_setting_item4.setVisibility(View.GONE);
                iv_before_seeHistory.setVisibility(View.GONE);
                rl_set_seeCount.setVisibility(View.GONE);
            }else{//存在查看群历史，界面要对应处理
                // The click helper exists only in this visible branch. toggleSwitch and
                // onActivityResult check it for null before use.
                seeHistoryClick = new ConversationSetActivity.seeHistoryClick();
                rc_setting_item4.setVisibility(View.VISIBLE);
                iv_before_seeHistory.setVisibility(View.VISIBLE);
                rl_set_seeCount.setVisibility(View.VISIBLE);
                if("-1".equals(seeHistoryMsg)){
                    tv_tip.setText(LanguageUtil.getText(activity,"group_see_history_all"));
                }else{
                    tv_tip.setText(LanguageUtil.getText(activity,"group_see_history_before") + " " + seeHistoryMsg + " " + LanguageUtil.getText(activity,"group_see_history_end"));
                }
            }
        }else{
            rc_setting_item4.setVisibility(View.GONE);
            iv_before_seeHistory.setVisibility(View.GONE);
            rl_set_seeCount.setVisibility(View.GONE);
        }

        seeHistoryBox = (CheckBox) findViewById(R.id.rc_checkbox4);
        // Runs after the block above and can override it. For seeHistoryMsg "0" with counts
        // ["10","20"], the switch row stays visible but unchecked and the count row is hidden
        // again, so a count can only be picked after the switch is turned on.
        if (StringUtil.isNotEmpty(seeHistoryMsg) && !"0".equals(seeHistoryMsg)){
            seeHistoryBox.setChecked(true);
            rl_set_seeCount.setVisibility(View.VISIBLE);
        }else{
            seeHistoryBox.setChecked(false);
            rl_set_seeCount.setVisibility(View.GONE);
        }
        seeHistoryBox.setOnClickListener(this);
        rl_set_seeCount.setOnClickListener(this);

        findViewById(R.id.tv_cancel_group_manager).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_change_admin).setOnClickListener(this);
        findViewById(R.id.tv_disband_group).setOnClickListener(this);
        findViewById(R.id.tv_set_group_manager).setOnClickListener(this);

        //设置是否开启讨论组的禁止已读
        initGroupMsgRead();
        //设置是否开启讨论组的禁言
        initGroupTalk();
        //开启讨论组是否可以分享
        initGroupShare();
        //开启讨论组普通成员邀请讨论组
        initGroupAddMember();
        //讨论组人数限制
        initGroupLimit();
        View iv_below_change_admin_index = findViewById(R.id.iv_below_change_admin_index);
        View iv_below_set_manager = findViewById(R.id.iv_below_set_manager);
        View iv_below_cancel_manager= findViewById(R.id.iv_below_cancel_manager);
        View iv_temp_index = findViewById(R.id.iv_temp_index);
        View iv_below_disband_index = findViewById(R.id.iv_below_disband_index);
        // Users who are not owners see neither the owner actions nor the divider lines under them.
        if(!isCreate){
            tv_change_admin.setVisibility(View.GONE);
            tv_set_group_manager.setVisibility(View.GONE);
            tv_cancel_group_manager.setVisibility(View.GONE);
            tv_disband_group.setVisibility(View.GONE);
            iv_below_change_admin_index.setVisibility(View.GONE);
            iv_below_set_manager.setVisibility(View.GONE);
            iv_below_cancel_manager.setVisibility(View.GONE);
            iv_temp_index.setVisibility(View.GONE);
            iv_below_disband_index.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the member-limit row. It opens SetGroupAmountActivity and shows the value that
     * screen returns.
     */
    private void initGroupLimit() {
        View rl_member_amount = findViewById(R.id.rl_member_amount);
        final TextView tv_member_number = (TextView) findViewById(R.id.tv_member_number);
        // A default limit below 3 hides the row, and currentLimit then stays 0. Otherwise a stored
        // -1 means no own limit: with a default of 500, -1 shows "500" and 200 shows "200".
        if(Constants.group_limit_deafault < 3){
            rl_member_amount.setVisibility(View.GONE);
        }else {
            currentLimit = discussion.getMaxGroupMember();
            if(currentLimit == -1) {
                currentLimit = Constants.group_limit_deafault;
            }
            tv_member_number.setText(currentLimit + "");
        }


        TextView tv_member_limit = (TextView) findViewById(R.id.tv_member_limit);
        tv_member_limit.setText(LanguageUtil.getText(this, "group_members_limit"));

        rl_member_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = SetGroupAmountActivity.getIntent(activity, targetId, currentLimit);
                AvoidOnResult avoidOnResult = new AvoidOnResult(activity);
                // AvoidOnResult hands the result back through this subscription rather than
                // through onActivityResult. That is why the 110/808/506 routing there never sees
                // this request.
                avoidOnResult.startForResult(intent).subscribe(new Consumer<ActivityResultInfo>() {
                    @Override
                    public void accept(ActivityResultInfo result) throws Exception {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // Only a RESULT_OK with data replaces the limit. A missing extra
                                // would read as 0.
                                currentLimit = data.getIntExtra("currentLimit", 0);
                                tv_member_number.setText(currentLimit + "");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the result stream are only logged. The shown limit stays
                        // unchanged.
                        LogUtils.showErrorLog("initGroupLimit", "throwable");
                    }
                });
            }
        });
    }

    /**
     * 讨论组普通成员可以邀请讨论组
     */
    private void initGroupAddMember() {
        // Sets up the switch that lets ordinary members invite others. Its value lives in the
        // Discussion object.
        View rl_group_add_member = findViewById(R.id.rl_group_add_member);
        TextView tv_add_member = (TextView) findViewById(R.id.tv_add_member);
        tv_add_member.setText(LanguageUtil.getText(this,"add_group_member"));

        TextView tv_add_member_hint = (TextView) findViewById(R.id.tev_add_member_hint);
        tv_add_member_hint.setText(LanguageUtil.getText(this,"add_member_hint"));
        final CheckBox cb_group_add_member = (CheckBox) findViewById(R.id.cb_group_add_member);
        cb_group_add_member.setChecked(discussion.isCommonMembersAddGroupUser());
        cb_group_add_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when this runs, so isChecked is the requested new
                // state. It is sent to the server as the text "true" or "false".
                final boolean isChecked = cb_group_add_member.isChecked();
                String type = isChecked ? "true" : "false";
                XmppClient.getInstance().setCommonMembersAddGroupUser(targetId, type, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String messageId, Object extra) {
                        // The Discussion is updated only after the server accepts the change, so
                        // it keeps the last confirmed value.
                        discussion.setCommonMembersAddGroupUser(isChecked);
                        LogUtils.showErrorLog(TAG,"extra = " + (extra == null ? null : extra.toString()));
                    }

                    @Override
                    public void onFailed(String messageId, Object extra) {
                        // Sets the box back to the state it had before the click, so the UI shows
                        // the unchanged server value again.
                        cb_group_add_member.setChecked(!isChecked);
                        LogUtils.showErrorLog(TAG,"extra = " + (extra == null ? null : extra.toString()));
                    }
                });
            }
        });
    }

    /**
     * 开启讨论组是否可以被分享出去
     */
    private void initGroupShare() {
        // Whether the row shows depends only on Constants.group_share. The checkbox and listener
        // are wired up even when the row is hidden.
        View rl_group_share = findViewById(R.id.rl_group_share);
        if(Constants.group_share){
            rl_group_share.setVisibility(View.VISIBLE);
        }else{
            rl_group_share.setVisibility(View.GONE);
        }

        TextView tv_group_share = (TextView) findViewById(R.id.tv_group_share);
        tv_group_share.setText(LanguageUtil.getText(this, "group_share"));

        TextView tv_group_share_hint = (TextView) findViewById(R.id.tev_group_share_hint);
        tv_group_share_hint.setText(LanguageUtil.getText(this,"group_share_hint"));
        final CheckBox cb_group_share = (CheckBox) findViewById(R.id.cb_group_share);
        cb_group_share.setChecked(discussion.isDRCodeAddGroupUser());
        cb_group_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same optimistic pattern as the add-member switch: send the requested state as
                // "true"/"false", confirm it into the Discussion on success, revert the box on
                // failure.
                final boolean isChecked = cb_group_share.isChecked();
                String type = isChecked ? "true" : "false";
                XmppClient.getInstance().setQRCodeAddGroupUser(targetId, type, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String messageId, Object extra) {
                        discussion.setDRCodeAddGroupUser(isChecked);
                        LogUtils.showErrorLog(TAG,"extra = " + (extra == null ? null : extra.toString()));
                    }

                    @Override
                    public void onFailed(String messageId, Object extra) {
                        cb_group_share.setChecked(!isChecked);
                        LogUtils.showErrorLog(TAG,"extra = " + (extra == null ? null : extra.toString()));
                    }
                });
            }
        });
    }

    /**
     * 设置讨论组是否禁言
     */
    private void initGroupTalk() {

        // The mute row appears only when Constants.group_chat_disabled is set. Its state comes
        // from the per-discussion no-talk cache, not from the Discussion.
        rl_group_notalk = (RelativeLayout) findViewById(R.id.rl_group_notalk);
        tv_group_notalk = (TextView) findViewById(R.id.tv_group_notalk);
        tv_group_notalk.setText(LanguageUtil.getText(this,"open_group_disable_words"));
        cb_group_talk = (CheckBox) findViewById(R.id.cb_group_talk);
        if (!Constants.group_chat_disabled)
            rl_group_notalk.setVisibility(View.GONE);

        Boolean isTalk = RongContext.getInstance().getCacheGroupNoTalk().get(targetId);
        // A missing cache entry means not muted, so the box starts unchecked.
        if (isTalk != null) {
            cb_group_talk.setChecked(isTalk);
        } else {
            cb_group_talk.setChecked(false);
        }
        cb_group_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read after the automatic toggle, so it holds the requested state. On success it
                // is stored in the no-talk cache, and on failure the box is reverted.
                boolean isChecked = cb_group_talk.isChecked();
                String result = isChecked ? "true" : "false";
                XmppClient.getInstance().setDisableWords(targetId, result, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String messageId, Object extra) {
                        RongContext.getInstance().getCacheGroupNoTalk().put(targetId, isChecked);

                    }

                    @Override
                    public void onFailed(String messageId, Object extra) {
                        cb_group_talk.setChecked(!isChecked);
                    }
                });
            }
        });

    }

    /**
     * 设置 讨论组已读功能
     */
    private void initGroupMsgRead() {

        // The box shows "read status enabled", while the server and the cache store the opposite,
        // a "disabled" flag. Every value is therefore inverted when it crosses between them.
        rl_set_group_msg_read = (RelativeLayout) findViewById(R.id.rl_set_group_msg_read);
        rc_msg_read_title = (TextView) findViewById(R.id.rc_msg_read_title);
        rc_msg_read_title.setText(LanguageUtil.getText(this, "open_group_msg_read_status"));
        cb_msg_read = (CheckBox) findViewById(R.id.cb_msg_read);
        View view_group_read = findViewById(R.id.view_group_read);
        // Member count is 0 when the member list is unknown, so a known non-negative limit then
        // shows the row.
        int num = discussion != null && discussion.getMemberIdList() != null ? discussion.getMemberIdList().size() : 0;
        // Shown only with the read-state feature on, a limit other than -1, and no more members
        // than the limit. Example: limit 100 shows the row for 50 members and hides it for 150. A
        // limit of -1 always hides it.
        if (Constants.read_state && RongContext.getInstance().getReadStateLimit() != -1 && num <= RongContext.getInstance().getReadStateLimit()) {
            rl_set_group_msg_read.setVisibility(View.VISIBLE);
            view_group_read.setVisibility(View.VISIBLE);
        } else {
            rl_set_group_msg_read.setVisibility(View.GONE);
            view_group_read.setVisibility(View.GONE);
        }
        Boolean groupMsgRead = RongContext.getInstance().getCacheDisableGroupMsgRead().get(targetId);
        // A disabled flag of true gives an unchecked box. A false or missing flag gives a checked
        // one.
        cb_msg_read.setChecked(groupMsgRead != null && groupMsgRead ? false : true);

        cb_msg_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isChecked = cb_msg_read.isChecked();
                String result = isChecked ? "false" : "true";
                XmppClient.getInstance().setGroupDisableMsgRead(targetId, result, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String messageId, Object extra) {
                        RongContext.getInstance().getCacheDisableGroupMsgRead().put(targetId, !isChecked);
                        LogUtils.showErrorLog("ryt","onScuccess messageId = " + messageId + " extra=" + (extra == null ? null : extra.toString()));
                    }

                    @Override
                    public void onFailed(String messageId, Object extra) {
                        cb_msg_read.setChecked(!isChecked);
                    }
                });
            }
        });

    }

    /**
     * Runs only after verification succeeds. The box has already been flipped by the user, so its
     * current state is the requested encryption state.
     */
    private void toggleSwitchEncrpty() {
        SetEncrptyGroupIQ.GroupEncrptyType enCrptyType = SetEncrptyGroupIQ.GroupEncrptyType.UNENCRPTY_GROUP;
        // The setChecked calls re-apply the state the box already has. The branch only picks the
        // type to send: checked means ENCRPTY_GROUP, unchecked means UNENCRPTY_GROUP.
        if(cb_encrypte.isChecked()){
            cb_encrypte.setChecked(true);
            enCrptyType = SetEncrptyGroupIQ.GroupEncrptyType.ENCRPTY_GROUP;
        }else{
            cb_encrypte.setChecked(false);
            enCrptyType = SetEncrptyGroupIQ.GroupEncrptyType.UNENCRPTY_GROUP;
        }
        // Copied to a final local so the nested callbacks can use the type that was actually sent.
        final SetEncrptyGroupIQ.GroupEncrptyType finalType = enCrptyType;
        XmppClient.getInstance().setGroupEncrptyType(targetId, enCrptyType, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object extra) {
                //更新会话的列表
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        //会话表更新
                        boolean b = MessageDatabaseManager.getInstance().updateConversationEncrptyType(targetId, finalType);
                        e.onNext(b);
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // If the table update returns false, the Discussion and cache stay
                        // unchanged and no toast is shown, although the server call succeeded.
                        if(aBoolean){
                            // Stores "0" for unencrypted and "2" for encrypted. Putting the
                            // Discussion back into the cache lets the next screen read the new
                            // type.
                            if(finalType == SetEncrptyGroupIQ.GroupEncrptyType.UNENCRPTY_GROUP){
                                discussion.setEnCrptyGroupType("0");
                            }else{
                                discussion.setEnCrptyGroupType("2");
                            }

                            RongContext.getInstance().getCacheDiscussInfo().put(targetId, discussion);
                            DisplayToast(LanguageUtil.getText(activity,"flow_scuess"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
            }

            @Override
            public void onFailed(String messageId, Object extra) {
                // A rejected request flips the box back, so it shows the state from before the
                // user's click again.
                DisplayToast(LanguageUtil.getText(activity,"verify_error"));
                cb_encrypte.setChecked(!cb_encrypte.isChecked());
            }
        });
    }

    /**
     * Called with the history switch's new state. Off always sends "0". On sends the current
     * value, or the first allowed count when the current value is "0".
     */
    protected void toggleSwitch(final boolean toggle) {
        String historyMsg = "0";
        // Saved so that a failed request can undo any change to seeHistoryMsg made below.
        final String oldSeeHistoryMsg = seeHistoryMsg;
        if (!toggle) {
            historyMsg = "0";
        } else {
            historyMsg = seeHistoryMsg;
            // Example: value "0" with counts ["10","20"] sends "10", and seeHistoryMsg and the tip
            // change to "10" before the server replies. With an empty or null count list the value
            // stays "0" and "0" is sent.
            if ("0".equals(historyMsg)) {
                if (seeHistoryCount != null && !seeHistoryCount.isEmpty()) {
                    historyMsg = seeHistoryCount.get(0);
                    seeHistoryMsg = historyMsg;
                    tv_tip.setText(LanguageUtil.getText(activity,"group_see_history_before") + " " + seeHistoryMsg + " " + LanguageUtil.getText(activity,"group_see_history_end"));
                }
            }
        }
        XmppClient.getInstance().setSeeHistoryMessage(targetId, historyMsg, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object extra) {
                // The helper is told the confirmed state and value, so it is only informed when
                // the server accepts the change.
                if (seeHistoryClick != null) {
                    seeHistoryClick.CheckBoxClick(seeHistoryBox.isChecked(), seeHistoryMsg);
                }
                // The count row is shown while history is on and hidden while it is off. Its
                // visibility is only changed when it does not match the new state.
                int visibility = rl_set_seeCount.getVisibility();
                if (toggle && visibility != View.VISIBLE) {
                    rl_set_seeCount.setVisibility(View.VISIBLE);
                }
                if (!toggle && visibility == View.VISIBLE) {
                    rl_set_seeCount.setVisibility(View.GONE);
                }
                DisplayToast(LanguageUtil.getText(activity,"group_see_history_set_success"));
            }

            @Override
            public void onFailed(String messageId, Object extra) {
                // Restores the previous value and the switch position, since the server kept the
                // old setting.
                seeHistoryMsg = oldSeeHistoryMsg;
                seeHistoryBox.setChecked(!toggle);
                DisplayToast(LanguageUtil.getText(activity,"group_see_history_set_fail"));
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Routes every click handled by this class by view id. Only one branch runs per click.
        if (v.getId() == R.id.rl_set_seeCount) {
            Intent intent = new Intent(this, SetSeeHistoryCountActivity.class);
            intent.putExtra("seeHistory_count", seeHistoryMsg);
            // Opens the count picker with the current value. Request code 110 is matched in
            // onActivityResult together with RESULT_COUNT_SELECTED.
            startActivityForResult(intent, 110);
        } else if (v.getId() == R.id.rc_checkbox4) {
            // The box has already toggled, so its state is the requested one.
            toggleSwitch(seeHistoryBox.isChecked());
        }else if(v.getId() == R.id.cb_encrypte){
            // The encryption change needs verification first. Only a true result goes on to
            // toggleSwitchEncrpty, and an error flips the box back with a toast.
            MessageUtils.requestGroupEncrptyAuthWeb(activity, targetId, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    //验证通过后切换加密状态
                    if(aBoolean){
                        toggleSwitchEncrpty();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    cb_encrypte.setChecked(!cb_encrypte.isChecked());
                    ActivityUtil.DisplayToast(activity,LanguageUtil.getText(activity,"verify_error"));
                }
            });
        }else if (v.getId() == R.id.iv_back) {
            finish();
        } else if(v.getId() == R.id.tv_change_admin){//选择讨论组的成员成员信息
            Intent intent = new Intent(activity, ShowDiscussionMemberActivity.class);
            intent.putExtra("targetId", targetId);
            intent.putExtra("change_admin",true);
            // Opens the member list in owner-transfer mode. A reply with request code 808 and
            // result code 807 is handled in onActivityResult.
            startActivityForResult(intent, 808);
        } else if(v.getId() == R.id.tv_disband_group){
            final AlertDialog dialog = new AlertDialog(this).builder();
            dialog.setTitle(LanguageUtil.getText(activity, "quite_group"));
            dialog.setCancelable(true);
            // The negative button carries the "yes" label and runs the disband request. The
            // positive button carries "no" and only closes the dialog.
            dialog.setNegativeButton(LanguageUtil.getText(activity, "rc_yes"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //解散讨论组按钮
                    XmppClient.getInstance().disbandDiscussion(targetId, new OnMessageSendStatueCallBack() {
                        @Override
                        public void onScuccess(String messageId, Object extra) {
                            Toast.makeText(DiscussionManagerActivity.this, LanguageUtil.getText(activity, "quite_success"), Toast.LENGTH_SHORT).show();

                            //关闭掉ConversationSetActivity和ConversationActivity界面
                            LinkedList<Activity> activityList = AppClose.getInstance().getActivitys();
                            // Iterates over a copy of the open-activity list, so finishing
                            // activities while looping does not upset the iteration.
                            CopyOnWriteArrayList<Activity> list = new CopyOnWriteArrayList<>();
                            list.addAll(activityList);
                            // Every open conversation-settings and conversation screen is
                            // finished, since they belong to a discussion that no longer exists.
                            for(Activity openedActivity : list){
                                if(openedActivity instanceof ConversationSetActivity){
                                    openedActivity.finish();
                                }else if(openedActivity instanceof ConversationActivity){
                                    //如果打开的的会话界面还有，就进行关闭掉
                                    openedActivity.finish();
                                }
                            }
                            //删除会话
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.DISCUSSION, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    //讨论组关闭掉
                                    DiscussionManagerActivity.this.finish();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });



                        }

                        @Override
                        public void onFailed(String messageId, Object extra) {
                            // On failure the dialog and this screen stay as they are. Only a toast
                            // reports the error.
                            Toast.makeText(DiscussionManagerActivity.this, LanguageUtil.getText(activity, "quite_error"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            dialog.setPositiveButton(LanguageUtil.getText(activity, "no"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }else if(v.getId() == R.id.tv_set_group_manager || v.getId() == R.id.tv_cancel_group_manager){
            // The same screen handles both manager actions. The "operation_type" extra picks set
            // or cancel.
            Intent intent = new Intent(this, SetDiscussionManagerActivity.class);
            intent.putExtra("targetId", targetId);
            if(v.getId() == R.id.tv_set_group_manager){
                intent.putExtra("operation_type", "operation_set");
            }else{
                intent.putExtra("operation_type", "operation_cancel");
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 506 the encryption change goes ahead only if the first entry of the
        // auth user cache holds a non-empty value. Otherwise the box is flipped back to its
        // previous state.
        if(requestCode == 506){
            Iterator<Map.Entry<String, String>> iterator = WeaverApplication.application.AUTH_USER_CACHE.entrySet().iterator();
            String auth = null;
            if (iterator.hasNext()) {
                auth = iterator.next().getValue();
            }

            if(StringUtil.isNotEmpty(auth)) {
                toggleSwitchEncrpty();
            } else {
                cb_encrypte.setChecked(!cb_encrypte.isChecked());
            }
        }else if(requestCode == 808 && resultCode == 807){
            if (data != null) {
                if(data.getBooleanExtra("change_result", false)){
                    ActivityUtil.DisplayToast(this, LanguageUtil.getText(activity,"discess_manager_tran_success"));
                    setResult(Activity.RESULT_OK,data);
                    finish();
                }
            }
        }else if (requestCode == 110 && resultCode == SetSeeHistoryCountActivity.RESULT_COUNT_SELECTED) {
            //获取用户最新设置的历史消息数
            if (data != null) {
                final String select_count = data.getStringExtra("select_count");
                // Nothing is sent when the picked count is empty or equals the current value.
                // Example: current "10" and pick "10" sends nothing, while pick "30" sends "30".
                if (StringUtil.isNotEmpty(select_count) && !select_count.equals(seeHistoryMsg)) {
                    XmppClient.getInstance().setSeeHistoryMessage(targetId, select_count, new OnMessageSendStatueCallBack() {
                        @Override
                        public void onScuccess(String messageId, Object extra) {
                            //设置成功了之后,更新
                            DisplayToast(LanguageUtil.getText(activity,"group_see_history_set_success"));
                            // Local state changes only after the server accepts. The switch is set
                            // checked here and unchecked again below when the pick is "0".
                            seeHistoryMsg = select_count;
                            seeHistoryBox.setChecked(true);
                            // "-1" shows the all-history tip. "0" turns history off and hides the
                            // count row. Any other count, such as "30", is shown inside the
                            // before/end tip.
                            if("-1".equals(select_count)){
                                tv_tip.setText(LanguageUtil.getText(activity,"group_see_history_all"));
                            }else{
                                if("0".equals(select_count)){
                                    seeHistoryBox.setChecked(false);
                                    rl_set_seeCount.setVisibility(View.GONE);//隐藏掉数字选择框
                                }else{
                                    tv_tip.setText(LanguageUtil.getText(activity,"group_see_history_before") + " " + select_count + " " + LanguageUtil.getText(activity,"group_see_history_end"));
                                }
                            }

                            // The helper is told the final switch state and value after the
                            // branches above have run.
                            if (seeHistoryClick != null) {
                                seeHistoryClick.CheckBoxClick(seeHistoryBox.isChecked(), seeHistoryMsg);
                            }
                        }

                        @Override
                        public void onFailed(String messageId, Object extra) {
                            //设置失败了
                            DisplayToast(LanguageUtil.getText(activity,"group_see_history_set_fail"));
                        }
                    });
                }
            }
        }

    }


}
