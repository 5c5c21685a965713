/*
 * Runs one chat screen. It reads the conversation type, target id, title and an optional
 * encrypted-group real id from the launching intent's URI, builds the title bar, and then handles
 * clicks, activity results, local broadcasts and event-bus events for that conversation. onCreate
 * registers two local receivers and the event bus, then calls initData; initData calls initTitle,
 * and initTitle calls setGroupType with the cached or fetched discussion to fill the title, member
 * count, lock icon and group badge. Results from pickers and other screens arrive in
 * onActivityResult, which turns them into file, image, location, card or task messages for the
 * same targetId and mConversationType. onDestroy removes the registrations, and DownloadRunnable
 * finishes sending a location message that was first inserted locally.
 */
package weaver.fw.com;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmevel.platform.Interface.OnLibraryCallBackListener;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.PopupWindowUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.RongMentionManager;
import com.talrilia.imkit.fragment.ConversationFragment;
import com.talrilia.imkit.fragment.UriFragment;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.taskMessage.TaskMessageManager;
import com.talrilia.imkit.taskMessage.model.CreateTaskParam;
import com.talrilia.imkit.taskMessage.model.TaskCallbackResult;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;
import com.talrilia.imkit.widget.provider.EncrptyFileInputProvider;
import com.talrilia.imkit.widget.provider.FileInputProvider;
import com.talrilia.imkit.widget.provider.TextInputProvider;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.ShareUserInfoCardMsg;

import id.zelory.compressor.Compressor;

import io.reactivex.functions.Consumer;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.IMentionedInputListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Node;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import weaver.fw.com.Rx2Utils.RxBindingUtils;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 会话界面
 */
public class ConversationActivity extends BaseActivity implements
        View.OnClickListener ,OnLibraryCallBackListener {

    /**
     * Member count shown as "(n)" next to a discussion title. The member-size event handler parses
     * this text back into a number, so the text must keep exactly that form.
     */
    private TextView tv_mem_size;

    /**
     * Registered in onCreate for the local "com.rongim.unreadNum" broadcast and removed in
     * onDestroy.
     */
    private UnReadCountBroadeCast unReadCountReciver;
    private TextView tv_title;
    /**
     * Id of the open conversation, from the URI's targetId parameter. When it is still empty,
     * onResume may fill it from the first fragment's URI and the online-status handler may fill it
     * from the intent.
     */
    private String targetId;
    /**
     * 刚刚创建完聊天页面
     * title 赋值
     */
    private final static int INIT_TITLE = 0;
    /**
     * Passed to initTitle so that it sets the lock icon, group-type badge and status line instead
     * of the title.
     */
    private final static int INIT_GROUP_TYPE = 1;
    /**
     * Title shown in the bar. It starts from the URI's title parameter and can be replaced by the
     * discussion name, a user's name, an edited title or a localized default.
     */
    private String chattitle;
    /**
     * Created only in the discussion branch of onCreate, so it can still be null when onDestroy
     * checks it.
     */
    private EditSuccessBroadCastReceiver Editreceiver;
    private ShakeMsgBroadCast shakeBroadReciver;
    private Conversation.ConversationType mConversationType;
    /**
     * Real peer id behind an encrypted group, read from the URI parameter encrpty_realTarget_Id.
     * When it is non-empty, most branches treat the chat as an encrypted two-person group,
     * whatever the conversation type.
     */
    private String encrpty_realTarget_id;
    private ImageView img_group_type;
    private View head_layout;
    private TextView tv_user_status;
    private MessageListAdapter adapter;
    private ListView mListview;
    private ConversationFragment conversationFragment;
    private Context context;
    /**
     * Set to targetId only for private chats and cleared in onDestroy.
     */
    public String currentConversationId;
    private TextView num_text;
    /**
     * Its visibility also serves as the encryption flag that getEncrptyType reads.
     */
    private ImageView group_encrpty_icon;
    /**
     * @return 会话页获取当前加密群真实ID
     */
    public String getEncrpty_realTarget_id() {
        return encrpty_realTarget_id;
    }

    /**
     * @return 会话页获取当前加密类型
     */
    public String getEncrptyType() {
        // Maps screen state to a code. With the lock icon visible, a known real target id gives
        // "1" and an empty one gives "2"; a missing or hidden icon gives "0".
        if(group_encrpty_icon!=null && group_encrpty_icon.getVisibility()==View.VISIBLE){
            if(StringUtil.isNotEmpty(encrpty_realTarget_id)){
                return "1";//加密群
            }else{
                return "2";//私聊加密
            }
        }else{
            return "0";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        context = this;
        //监摇一摇广播
        IntentFilter filter=new IntentFilter("shake_message_brocast");
        //动态创建广播接收器
        shakeBroadReciver=new
                ConversationActivity.ShakeMsgBroadCast();
        // Local broadcasts reach only receivers in this process. Both receivers are registered
        // before the push-bar check, and onDestroy removes them again.
        LocalBroadcastManager.getInstance(this).registerReceiver(shakeBroadReciver, filter);
        IntentFilter filter2=new IntentFilter("com.rongim.unreadNum");
        unReadCountReciver = new UnReadCountBroadeCast();
        LocalBroadcastManager.getInstance(context).registerReceiver(unReadCountReciver, filter2);

        // When the push flag is set, the screen opens the package's MainActivity in a new or reset
        // task and closes itself before any layout is set. No view field below is assigned in that
        // case.
        if(Constants.pushShouldShowInPushBar) {
            Intent newIntent = new Intent();
            newIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(newIntent);
            finish();
            return;
        }
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);

        setContentView(R.layout.conversation);
        tv_title = (TextView) findViewById(R.id.tv_group_title);
        img_group_type = (ImageView) findViewById(R.id.img_group_type);
        head_layout = findViewById(R.id.head_layout);
        tv_user_status = (TextView) findViewById(R.id.tv_user_status);
        tv_user_status.setVisibility(View.GONE);
        // If the title colour lookup fails, the failure is only logged and the status text keeps
        // its default colour.
        try {
            tv_user_status.setTextColor(TopMenuManager.getManager().getTitleColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        num_text = (TextView) findViewById(R.id.num_text);
        //注册eventbus 事件总线
        try {
            // Registers both sticky and normal. With the sticky form, a sticky event posted
            // earlier, such as the online-status event removed in onDestroy, is delivered during
            // registration, before initData has run.
            RongContext.getInstance().getEventBus().registerSticky(this);
            RongContext.getInstance().getEventBus().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        group_encrpty_icon = (ImageView) findViewById(R.id.group_encrpty_icon);
        ImageView operate_encrpty_icon = (ImageView)findViewById(R.id.operate_encrpty_icon);

        //初始化标题
        try {
            // Must run after tv_title, img_group_type and tv_user_status are found, because it
            // writes to them. It also sets targetId, mConversationType and encrpty_realTarget_id,
            // which the branch below depends on. A bad URI segment throws inside it and is only
            // logged.
            initData(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

        RelativeLayout conversation_set_layout = (RelativeLayout) findViewById(R.id.iv_right);
        ImageView iv_phone = (ImageView) findViewById(R.id.iv_phone);
        View IvBack = findViewById(R.id.iv_back);
        ImageView iv_right_group = (ImageView) findViewById(R.id.iv_right_group);
        ImageView iv_right_private = (ImageView) findViewById(R.id.iv_right_private);

        IvBack.setOnClickListener(this);

        try {
            // Color.parseColor throws on an unparsable string. In that case every icon keeps its
            // default tint.
            int titleColor = Color.parseColor(TopMenuManager.getManager().getNav_btn_color());
            iv_phone.setColorFilter(titleColor);
            group_encrpty_icon.setColorFilter(titleColor);
            operate_encrpty_icon.setColorFilter(titleColor);
            iv_right_group.setColorFilter(titleColor);
            iv_right_private.setColorFilter(titleColor);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // && binds tighter than ||, so any non-empty encrpty_realTarget_id selects this branch
        // whatever the type. Otherwise only PRIVATE chats take it.
        if (mConversationType != null && mConversationType == Conversation.ConversationType.PRIVATE||StringUtil.isNotEmpty(encrpty_realTarget_id)) {

            //点对点暂时隐藏标题旁边的num
            tv_title.setVisibility(View.VISIBLE);
            //显示三个点
            conversation_set_layout.setVisibility(View.VISIBLE);

            // An empty target, or an id starting with a_ or s_ (public accounts, per the comment),
            // gets neither the phone button nor the encryption action.
            if(TextUtils.isEmpty(targetId)||targetId.startsWith("a_")||targetId.startsWith("s_")){//公共号 不显示电话按钮
                iv_phone.setVisibility(View.INVISIBLE);
                operate_encrpty_icon.setVisibility(View.GONE);
            }else {
                iv_phone.setVisibility(View.VISIBLE);
                if (StringUtil.isNotEmpty(encrpty_realTarget_id)) {//加密群
                    iv_phone.setVisibility(View.INVISIBLE);//加密群不显示电话图标
                } else {
                    iv_phone.setVisibility(View.VISIBLE);//私聊显示图标
                    // A private chat shows the phone button unless the app config asks to hide it.
                    // A missing config leaves it visible.
                    if (WeaverApplication.config != null && WeaverApplication.config.hide_chat_nav_phone_btn) {//是否隐藏顶部电话按钮
                        iv_phone.setVisibility(View.INVISIBLE);
                    }
                }

                //是否启用双人加密配置，启用了展示，否则隐藏
                if (WeaverApplication.config != null && WeaverApplication.config.enAbleAuthEncrpty) {
                    operate_encrpty_icon.setVisibility(View.VISIBLE);
                } else {
                    operate_encrpty_icon.setVisibility(View.GONE);
                }
            }

            // In private-style chats the private menu icon replaces the group one; both occupy the
            // same slot, so INVISIBLE keeps the layout stable.
            iv_right_group.setVisibility(View.INVISIBLE);
            iv_right_private.setVisibility(View.VISIBLE);
            operate_encrpty_icon.setOnClickListener(this);
            // Inside an encrypted group the action that opens one is hidden again, which overrides
            // the config check.
            if(StringUtil.isNotEmpty(encrpty_realTarget_id)){//双人加密群
                operate_encrpty_icon.setVisibility(View.GONE);
            }
        } else {
            //讨论组
            operate_encrpty_icon.setVisibility(View.GONE);//讨论组不显示加密操作按钮
            iv_right_group.setVisibility(View.VISIBLE);
            iv_right_private.setVisibility(View.INVISIBLE);
            //启用视频会议权限控制
            if (WeaverApplication.application.configInfo.enable_video) {
                iv_phone.setVisibility(View.VISIBLE);
            } else {
                iv_phone.setVisibility(View.INVISIBLE);
            }

            // 注册广播
            IntentFilter filter_Edit2=new IntentFilter("Edit_Discussion_Title_Success");
            //动态创建广播接收器
            Editreceiver=new
                    EditSuccessBroadCastReceiver();

            // Listens for title edits made on the settings screen; EditSuccessBroadCastReceiver
            // applies them.
            LocalBroadcastManager.getInstance(this).registerReceiver(Editreceiver, filter_Edit2);
        }
        iv_phone.setOnClickListener(this);

        // Click handling goes through RxBindingUtils with a one-second window rather than a plain
        // listener.
        RxBindingUtils.setViewClicks(conversation_set_layout, 1, TimeUnit.SECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                //设置聊天窗口信息按钮
                Intent intent = new Intent(ConversationActivity.this, ConversationSetActivity.class);

                if(StringUtil.isNotEmpty(encrpty_realTarget_id)){//双人加密群
                    intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getValue());
                    // For an encrypted group, the settings screen opens as a private chat with the
                    // real id joined to the stored ryudid by "|". For example, real id u42 with
                    // ryudid d7 gives "u42|d7". The group id travels as real_targetId.
                    intent.putExtra("targetId", encrpty_realTarget_id+"|"+RongContext.getInstance().sharedPreferences.getString("ryudid",""));
                    intent.putExtra("isencrpty",true);
                    intent.putExtra("real_targetId", targetId);
                }else {
                    intent.putExtra("conversationType", mConversationType.getValue());
                    intent.putExtra("targetId",targetId);
                }
                intent.putExtra("title", chattitle);
                // Only plain discussions are started for result, with code 110. Encrypted groups
                // and every other type use plain startActivity.
                if (mConversationType != null && mConversationType == Conversation.ConversationType.DISCUSSION) {
                    if(StringUtil.isNotEmpty(encrpty_realTarget_id)){
                        startActivity(intent);
                    }else {
                        startActivityForResult(intent, 110);
                    }
                } else {
                    startActivity(intent);
                }
            }
        });

        // The fragment is declared in the layout, so it exists once setContentView has run. Its
        // adapter and list view are read from it here.
        conversationFragment = (ConversationFragment)
                getSupportFragmentManager().findFragmentById(R.id.fr_fragment);
        adapter = conversationFragment.getMessageListAdapter();
        mListview = conversationFragment.getMessageListView();

        // Typing @ opens the member picker for the given targetId. Inside this screen's own
        // encrypted group the @ is consumed without opening anything, and both paths return true.
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
                if(StringUtil.isNotEmpty(encrpty_realTarget_id)&&targetId.equals(ConversationActivity.this.targetId)){//群@只活跃成员
                    return true;
                }

                Intent intent = new Intent(ConversationActivity.this, ShowDiscussionMemberActivity.class);
                intent.putExtra("IsFrom@", true);
                intent.putExtra("targetId", targetId);
                startActivity(intent);

                return true;
            }
        });
    }


    /**
     * Returns the folder for copied photos. With media mounted it is external storage plus
     * Android/data/<package>/blog/photo; otherwise it is the app's files dir plus data/blog/photo.
     * mkdirs runs in both cases, so callers can write into the folder directly.
     */
    public String getFilePath(){
        String filepath;

        File file = null;
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            file = Environment.getExternalStorageDirectory();
        }
        if(file == null){
            filepath = ConversationActivity.this.getFilesDir().getPath() + "/data/blog/photo";
            new File(filepath).mkdirs();

        } else{
            filepath = file.toString() + "/Android/data/" + ConversationActivity.this.getPackageName() + "/blog"+"/photo";
            File f = new File(filepath);
            f.mkdirs();
        }
        return filepath;
    }
    /**
     * 解析 intent 数据并初始化标题
     */
    private void initData(Intent intent) {
        // Without a data URI, the target, type, title and encrypted id all stay null, and the
        // views below are filled from those nulls.
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            encrpty_realTarget_id = uri.getQueryParameter("encrpty_realTarget_Id");
            targetId = uri.getQueryParameter("targetId");
            if (targetId != null) {
                // The last path segment names the type. For example, ".../discussion?targetId=x"
                // gives DISCUSSION. valueOf throws on an unknown segment, and the try in onCreate
                // catches that. The type is only read when targetId is present.
                mConversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ENGLISH));
            }
            if(mConversationType!=null && mConversationType==Conversation.ConversationType.PRIVATE) {
                currentConversationId = targetId;
            }
            chattitle = uri.getQueryParameter("title");
        }
        tv_mem_size = (TextView) findViewById(R.id.tv_mem_size);
        try {
            int titleColor = TopMenuManager.getManager().getTitleColor();

            tv_title.setTextColor(titleColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Discussions get their title and member count through initTitle. Encrypted groups hide
        // the count and keep the URI title.
        if (Conversation.ConversationType.DISCUSSION == mConversationType) {

            if(StringUtil.isNotEmpty(encrpty_realTarget_id)){
                tv_mem_size.setVisibility(View.GONE);
                tv_title.setText(chattitle);
            }else {
                tv_mem_size.setVisibility(View.VISIBLE);

                if (StringUtil.isNotEmpty(chattitle)) {
                    tv_title.setText(chattitle);
                }
            }
            // initTitle runs once per mode, here and again for the group type below. Each call
            // either uses the cached discussion or starts its own request.
            initTitle(INIT_TITLE);
        } else {
            tv_mem_size.setVisibility(View.GONE);
            tv_title.setText(chattitle);
        }
        if (this.mConversationType == Conversation.ConversationType.DISCUSSION) {
            if(StringUtil.isNotEmpty(encrpty_realTarget_id)){
                img_group_type.setVisibility(View.GONE);//绑定加密群隐藏准确群图标
            }else {
                // INVISIBLE reserves the badge's space until setGroupType decides. For an
                // encrypted group the badge is removed completely with GONE.
                img_group_type.setVisibility(View.INVISIBLE);
            }

            initTitle(INIT_GROUP_TYPE);
        } else {
            img_group_type.setVisibility(View.GONE);
        }

    }

    /**
     * 标题赋值
     *
     * @param initType 0 初始化标题 1 初始化群类型
     */
    private void initTitle(final int initType) {
        // Tries the in-memory discussion cache first and requests the discussion only on a miss.
        // On failure, INIT_TITLE falls back to the localized default group name when no title is
        // known, and the other mode hides the badge.
        Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
        if (discussion != null) {
            //通过会话名称好友id 获取到当前的加密类型
            setGroupType(initType, discussion);
        } else {//缓存中没有时，请求接口数据
            CommonMessageRequest.getDiscussRequest(targetId, false, new CommonRequestCallback<Discussion, Integer>() {
                @Override
                public void onSuccess(Discussion discussion) {
                    setGroupType( initType, discussion);
                }
                @Override
                public void onFail(Integer s) {
                    if (initType == INIT_TITLE) {
                        if (StringUtil.isEmpty(chattitle)) {
                            chattitle = LanguageUtil.getText(context,"wexin_group_discussion_group");
                        }
                        tv_title.setText(chattitle);
                    }  else {
                        img_group_type.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * @param initType
     * @param discussion 设置群有关的信息 群类型
     */
    private void setGroupType(int initType, Discussion discussion) {
        if (initType == INIT_TITLE) {

            // An encrypted group ("1") keeps its URI title and its hidden count, so its discussion
            // name and size are never shown here.
            String encrptyType = discussion.getEnCrptyGroupType();

            if(!"1".equals(encrptyType)) {//不是加密群才设置标题和群人数
                chattitle = discussion.getName();

                // The count comes from the member id list, shown in parentheses. For example, 5
                // ids give "(5)".
                tv_mem_size.setText("(" + discussion.getMemberIdList().size() + ")");
                try {
                    int titleColor = TopMenuManager.getManager().getTitleColor();
                    tv_mem_size.setTextColor(titleColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            tv_title.setText(chattitle);
            // Shared with the long-press action manager so that message actions know the chat
            // title. onResume sets it again whenever the screen returns.
            com.talrilia.imkit.widget.MessageItemLongClickActionManager.getInstance().ConversationTitle = chattitle;
            //判断群加密类型 1:加密群 0不是加密群
            if(StringUtil.isNotEmpty(encrptyType) && !"0".equals(encrptyType)){
                group_encrpty_icon.setVisibility(View.VISIBLE);
            }else{
                group_encrpty_icon.setVisibility(View.GONE);
            }
        } else {
            try {
                String encrptyStatue = discussion.getEnCrptyGroupType();
                if (StringUtil.isNotEmpty(encrptyStatue) && !"0".equals(encrptyStatue)) {
                    group_encrpty_icon.setVisibility(View.VISIBLE);
                } else {
                    group_encrpty_icon.setVisibility(View.GONE);
                }

                // Per the comment, "1" is a department group and "2" an all-staff group. "0" or an
                // empty value means no badge.
                String group_type = discussion.getGroupType();//在这里标识 ： 1:部门群   2:全员群

                tv_user_status.setVisibility(View.VISIBLE);//因为有可能之前设置不可见，刷新时去掉
                //标识部门群 和全员群
                if (!"0".equals(group_type) && !TextUtils.isEmpty(group_type)) {
                    img_group_type.setVisibility(View.VISIBLE);
                    String groupType_pic_url = PictureUrlUtil.initGroupTypeUrl(group_type);
                    //请求图片
                    GlideUtil.getInstance().load(this, img_group_type, groupType_pic_url, -1, new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            img_group_type.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
                    tv_user_status.setVisibility(View.VISIBLE);
                    if ("1".equals(group_type)) {
                        tv_user_status.setText(LanguageUtil.getText(context,"department_group"));
                    }
                    if ("2".equals(group_type)) {
                        tv_user_status.setText(LanguageUtil.getText(context,"full_group"));
                    }
                } else {
                    img_group_type.setVisibility(View.GONE);
                    // Without a badge, the status line stays visible only in encrypted
                    // discussions, where the online-status event fills it with the peer's state.
                    if(mConversationType==Conversation.ConversationType.DISCUSSION && StringUtil.isNotEmpty(encrpty_realTarget_id)){
                        if(tv_user_status!=null){
                            tv_user_status.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if(tv_user_status!=null){
                            tv_user_status.setVisibility(View.GONE);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回键 标注退出返回键操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. goBackMethod can then close the input panel first instead
        // of finishing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackMethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that code reading this public field does not see a closed chat.
        currentConversationId = null;
        //删除监听广播
        try {
            // Each unregister call is made only for a receiver that was actually created.
            // Editreceiver exists only for discussions.
            if (Editreceiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(Editreceiver);

            if (shakeBroadReciver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(shakeBroadReciver);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (unReadCountReciver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(unReadCountReciver);
        }
        try {
            // The sticky online-status event is removed so that a later screen does not receive an
            // old status on registration.
            RongContext.getInstance().getEventBus().removeStickyEvent(Event.setUserOnlineStatusEvent.class);
            RongContext.getInstance().getEventBus().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the open chat's title: a message collected from it names it as its source
        com.talrilia.imkit.widget.MessageItemLongClickActionManager.getInstance().ConversationTitle = chattitle;
        //清除未读消息
        MessageUtils.sendClearUnreadMessage(targetId);
        //回到此activity时发消息
        SharedPreferences mPref = WeaverApplication.mPref;
        try {
            // HandImgFilePath holds a photo path saved while the screen was away. When it is
            // present, the photo is sent once as an image and the key is emptied, so it is not
            // sent again on the next resume.
            String savePath = mPref.getString("HandImgFilePath", "");
            if (!WeaverUtil.isNull(savePath)) {
                boolean ischatPhoto = true;
                if(RongContext.getInstance()!=null){
                    ischatPhoto = RongContext.getInstance().isChatPhoto();
                    // If chat photos are not allowed, the pending path is dropped with a toast
                    // instead of being sent.
                    if(!ischatPhoto){
                        ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application,"no_image_pression"));
                        mPref.edit().putString("HandImgFilePath", "").apply();
                        return;
                    }
                }
                if (mConversationType != null && mConversationType == Conversation.ConversationType.DISCUSSION) {
                    // A discussion whose target id is missing takes it from the first fragment's
                    // URI. This cast requires that fragment to be a UriFragment.
                    if (targetId == null) {
                        UriFragment fragment = (UriFragment) getSupportFragmentManager().getFragments().get(0);
                        Uri uri = fragment.getUri();
                        targetId = fragment.getUri().getQueryParameter("targetId");
                    }

                }
                ArrayList<String> savePaths = new ArrayList<String>();
                savePaths.add(savePath);
                MessageUtils.sendImageMessage(savePaths, mConversationType, targetId,true);
                mPref.edit().putString("HandImgFilePath", "").apply();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RongContext.dissmissDropMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request or result code. One if/else chain runs first; the image branch
        // (1010) and the card branch (113) form a second chain that is checked after it.
        super.onActivityResult(requestCode, resultCode, data);

        //选择负责人后创建任务
        if (resultCode == ShowDiscussionMemberActivity.SINGLE_SELECT_REQCODE) {
            if (data != null) {
                String targetId = data.getStringExtra("targetId");
                //只处理当前会话
                if (!TextUtils.isEmpty(this.targetId) && this.targetId.equals(targetId)) {
                    String taskName = data.getStringExtra("taskName");
                    String leaderId = MessageUtils.getUseridFormTarget(data.getStringExtra(ShowDiscussionMemberActivity.SINGLE_SELECT_ID));
                    data.getStringExtra(ShowDiscussionMemberActivity.SINGLE_SELECT_NAME);

                    final String finalLeaderId = leaderId;
                    CreateTaskParam param = CreateTaskParam.buildParam(targetId, taskName, leaderId);
                    // The task is created asynchronously. Only on success is a task message posted
                    // into this chat with the chosen leader; errors are only printed.
                    TaskMessageManager.createTaskForMessage(context, param)
                            .subscribe(new Consumer<TaskCallbackResult>() {
                                @Override
                                public void accept(TaskCallbackResult taskCallbackResult) throws Exception {
                                    TaskMessageManager.sendTaskMessageAfterCreate(taskCallbackResult, taskName, mConversationType, targetId, finalLeaderId);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                }
                            });

                }
            }
        }else if(requestCode ==  EncrptyFileInputProvider.EncrptyFileInputProvider_Open_req){
            if (data != null) {
                //双人加密A群files chooser
                try {
                    ArrayList<String> paths = data.getStringArrayListExtra("file_paths");
                    // Each picked path is sent as a separate encrypted file message. Any
                    // exception, including a missing path list, shows the upload-failure toast.
                    for(String filepath : paths){
                        MessageUtils.sendEncrptyFileMessage(filepath, mConversationType, targetId);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(context,"upload_failure"));
                }
            }
        }else if(requestCode ==  FileInputProvider.FileInputProvider_Open_req){
            if (data != null) {
                try {
                    ArrayList<String> paths = data.getStringArrayListExtra("file_paths");
                    for(String filepath : paths){
                        MessageUtils.sendFileMessage(filepath, mConversationType, targetId);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(context,"upload_failure"));
                }
            }
        }else if(requestCode ==  506){//双人加密之间加密群消息发送
            if (data == null) {
                return;
            }
            String groupId = data.getStringExtra("encrpty_targetId");
            Iterator<Map.Entry<String, String>> iterator = WeaverApplication.application.AUTH_USER_CACHE.entrySet().iterator();
            // The chat switches to the returned encrypted group only when the auth cache has at
            // least one entry with a non-empty value. The first entry the iterator yields is used,
            // and this screen then closes.
            String encrpty_userid = iterator.hasNext() ? iterator.next().getValue() : null;
            if(StringUtil.isNotEmpty(encrpty_userid)) {
                RongIM.getInstance().startEncrptyDiscussionChat(this, groupId, this.chattitle, this.targetId);
                finish();
            }
        }
        else if(requestCode ==  MessageUtils.REQUEST_CODE_FILE){
            TextInputProvider provide = (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
            // Forwards the result to the primary text input provider with the fixed codes 12 and
            // 13 instead of the received codes.
            provide.onActivityResult(12, 13, data);
        }else if(requestCode == 112){
            TextInputProvider provide = (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
            provide.onActivityResult(requestCode, resultCode, data);
        }else if (resultCode == RESULT_OK && requestCode == 188) {
            String originalPath = null;
            File file = null;
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                // Only the first picked image is used. An empty result throws and is caught below.
                originalPath = localMedia.get(0).getPath();
                file = new File(originalPath);
                String path = getFilePath();
                // The copy is named after the current time in milliseconds, for example
                // 1700000000000.jpg, inside the getFilePath folder. It is written in 8 KB chunks.
                File output_file = new File(path, System.currentTimeMillis() + ".jpg");

                in = new FileInputStream(file.getPath());
                out = new FileOutputStream(output_file);
                byte[] buffer = new byte[8192];
                int len = 0;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                WeaverUtil.resizePicThuim(output_file.getPath(), 12);
                //compress
                Uri compressUri = Uri.parse("file:///" + new Compressor(RongContext.getInstance())
                        .setQuality(95)
                        .setMaxWidth(1024)
                        .setMaxHeight(1024)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(WeaverUtil.getCompresssSaveFilePath())
                        .compressToFile(output_file).getPath());
                ImageMessage imageMessage = new ImageMessage();
                imageMessage.setLocalUri(Uri.parse(localMedia.get(0).getPath()));
                imageMessage.setThumUri(compressUri);
                // All send callbacks are empty, so progress and errors are not shown from here.
                RongIM.getInstance().sendImageMessage(mConversationType, targetId, imageMessage, null, null, new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode code) {
                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                    }

                    @Override
                    public void onProgress(io.rong.imlib.model.Message message, int progress) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally, so a failed copy, compression or send still
                // releases them.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            //获取选中的地理位置信息
            String address = null;
            Double latitude = null;
            Double longitude = null;
            Uri uri = null;
            try {
                address = data.getStringExtra("address");
                // A missing latitude or longitude extra defaults to 0.
                latitude = data.getDoubleExtra("latitude", 0);
                longitude = data.getDoubleExtra("longitude", 0);
                uri = Uri.parse(data.getStringExtra("imageUri"));

            }catch (Exception e){
                e.printStackTrace();
            }

            LocationMessage locationMessage = LocationMessage.obtain(latitude, longitude, address, uri);
            // Embeds the preview image at imageUri as Base64. DownloadRunnable sends the message
            // only when this value is present.
            locationMessage.setBase64(ActivityUtil.imageToBase64(uri.getPath()));
            //发送消息
            final io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
            message.setContent(locationMessage);
            message.setTargetId(targetId);
            message.setConversationType(mConversationType);

            message.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
            // The object name comes from the content class's MessageTag annotation.
            message.setObjectName(locationMessage.getClass().getAnnotation(MessageTag.class).value());
            message.setReceivedStatus(new io.rong.imlib.model.Message.ReceivedStatus(1));
            // Sender id is read from the current_msg_userId preference, with an empty string when
            // unset, and is passed on to insertMessage.
            message.setSenderUserId(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""));

            // The location message is first stored locally. Once it is stored, DownloadRunnable
            // runs on a background executor to post progress and send the stored message.
            RongIM.getInstance().insertMessage(mConversationType, targetId, message.getSenderUserId(), locationMessage, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                @Override
                public void onSuccess(final io.rong.imlib.model.Message message) {
                    RongContext.getInstance().executorBackground(new ConversationActivity.DownloadRunnable(message, locationMessage.getImgUri()));
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });

        }
        //发送图片
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            ArrayList<String> Urilist = null;
            if (data != null) {

                // 图片或者视频集合
                try {
                     Urilist = data.getStringArrayListExtra("Urilist");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean isPictureOriginal = data.getBooleanExtra("isPictureOriginal", false);
                final ArrayList<String> finalImageLists = Urilist;
                // Images are sent off the main thread through EMobileTask. isPictureOriginal is
                // passed through, and the completion callback ignores the result.
                EMobileTask.doAsync(this,null,null, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {

                        WeaverUtil.sendImageMessage(finalImageLists, mConversationType, targetId,ConversationActivity.this,isPictureOriginal);
                        return null;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                    }
                });
            }
            //名片
        }else if(requestCode == 113){
            // Each selected PersonNode becomes a card message whose extra is JSON with its
            // hrmCardid. For example, id 42 gives {"hrmCardid":"42"}. The content is baseUserName
            // when set, otherwise the node name. Other node types are skipped.
            Map<String, Node> data1 = HrmManager.getManager().getData();
            try {
                for (Node node : data1.values()) {
                    if(node instanceof PersonNode){//分享过来的名片 只展示部分
                        ShareUserInfoCardMsg cardMsg = new ShareUserInfoCardMsg();
                        StringBuffer sb = new StringBuffer();
                        sb.append("{\"hrmCardid\":\"" + ((PersonNode) node).id +"\"}");
                        String hrmcards = sb.toString();
                        if(StringUtil.isNotEmpty(((PersonNode) node).baseUserName)) {
                            cardMsg.setContent(((PersonNode) node).baseUserName);
                        }else {
                            cardMsg.setContent(node.name);
                        }
                        cardMsg.setExtra(hrmcards);

                        RongIM.getInstance().sendMessage(mConversationType, targetId, cardMsg, null, null, new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                            }

                            @Override
                            public void onSuccess(Integer integer) {

                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The shared selection is cleared even when sending failed, so the next card pick
            // starts empty.
            HrmManager.getManager().clear();
        }
    }
    /**
     * Returns an img_cache folder under external storage or under the files dir. The path always
     * ends in "/", and the folder is created if it is missing.
     */
    public static String getDataPath(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/img_cache";
        else
            path = context.getFilesDir().getPath() + "/" + context.getPackageName() + "/img_cache";
        if (!path.endsWith("/"))
            path += "/";

        File imgPath = new File(path);
        if (!imgPath.exists())
            imgPath.mkdirs();

        return path;
    }
    @Override
    public void doWork() {
        try {
            //存储最近访问人员信息，
            if (!TextUtils.isEmpty(targetId)) {
                //去除targetid 中的 |ryudi 部分
                String end = "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                PersonNode p = new PersonNode();
                p.id = targetId.replace(end, "");
                p.name = chattitle;
                // TODO: 存储最近访问人员

                //通知RecentFragment 更新主页人员
                WeaverApplication.mPref.edit().putBoolean("updateRecentData", true).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTargetId() {
        return targetId;
    }
    public String getChatTitle() {
        return chattitle;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_phone) {//电话
            // In private chats and encrypted groups the phone button looks up the peer and shows a
            // call popup. In other discussions it opens the meeting popup.
            if (mConversationType == Conversation.ConversationType.PRIVATE || (mConversationType == Conversation.ConversationType.DISCUSSION && StringUtil.isNotEmpty(encrpty_realTarget_id))) {
                //是否禁止掉单人发文本
                try {
                    TextInputProvider primaryInputProvider = (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
                    if (primaryInputProvider != null) {
                        // When single-person sending is disabled, the call is blocked with a
                        // toast. If the primary provider is not a TextInputProvider, the cast
                        // throws, the error is logged, and the check is skipped.
                        if (!primaryInputProvider.isSingleSendMsg()) {
                            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(ConversationActivity.this,"single_chat_limit"));
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                final String finalRelTargetId;
                // An encrypted group calls its real peer, addressed as realId|ryudid.
                if(mConversationType!=null && mConversationType==Conversation.ConversationType.DISCUSSION && StringUtil.isNotEmpty(encrpty_realTarget_id)){
                    finalRelTargetId = encrpty_realTarget_id+"|"+RongContext.getInstance().sharedPreferences.getString("ryudid","");
                }else{
                    finalRelTargetId = targetId;
                }

                // The user lookup runs off the main thread with a loading text. A null result and
                // an exception both show the user-info error toast.
                EMobileTask.doAsync(ConversationActivity.this,null,LanguageUtil.getText(context,"load_ing"),
                        new Callable<UserInfo>() {
                            @Override
                            public UserInfo call() throws Exception {
                                return ActivityUtil.getUserInfoByRYID(finalRelTargetId);
                            }
                        }, new Callback<UserInfo>() {
                            @Override
                            public void onCallback(UserInfo result) {
                                if(result!=null) {
                                    String random_id = StringUtil.getUUID();
                                    String users_name = result.getName();
                                    Uri portraitUri = result.getPortraitUri();
                                    String portrait = null;
                                    if (portraitUri != null) {
                                        portrait = portraitUri.toString();
                                    }
                                    // Each call popup gets a fresh UUID. The portrait is passed as
                                    // a string, or null when the user has none.
                                    PopupWindowUtils.createCallPopwinds(ConversationActivity.this, finalRelTargetId, users_name, random_id, portrait, targetId);
                                }else{
                                    DisplayToast(LanguageUtil.getText(context,"get_userinfo_error"));
                                }
                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception result) {
                                DisplayToast(LanguageUtil.getText(context,"get_userinfo_error"));
                            }
                        },true,true);

            } else {//讨论组电话可点
                PopupWindowUtils.createMeetingPopInConversation(this, targetId);
            }

        } else if (v.getId() == R.id.iv_back) {
            goBackMethod();
        }else if(v.getId()==R.id.operate_encrpty_icon){
            //双人加密创建新的群
            XmppClient.getInstance().getPrivateEncrptyGroup(targetId, new OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String MsgID, Object obj) {
                    JSONObject json = (JSONObject) obj;
                    final String groupId = MessageUtils.getDataFromJson(json,"groupId");
                    final String targetId = MessageUtils.getDataFromJson(json,"targetId");

                    //请求最新数据并注册
                    MessageUtils.requestGroupEncrptyAuthWeb(ConversationActivity.this, groupId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if(aBoolean){
                                // The new chat's real target is the returned targetId joined to
                                // the stored ryudid by "|".
                                RongIM.getInstance().startEncrptyDiscussionChat(ConversationActivity.this, groupId, ConversationActivity.this.chattitle, targetId+"|"+RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
                                finish();
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            DisplayToast(LanguageUtil.getText(ConversationActivity.this,"authentication_failed"));
                        }
                    });
                }

                @Override
                public void onFailed(String errorCode, Object obj) {
                    DisplayToast(LanguageUtil.getText(ConversationActivity.this, "create_encrpty_fail"));
                }
            });


        }
    }

    private void goBackMethod() {
        try {
            //如果键盘显示出来了
            boolean rcextensionShow = conversationFragment.isRcextensionShow();
            //验证是否可以点击+号，否则只关闭窗体
            if(rcextensionShow && conversationFragment.mListFragment!=null&&!conversationFragment.mListFragment.canSend){
                // A panel that is shown while canSend is false counts as closed, so back finishes
                // the screen directly.
                rcextensionShow = false;
            }
            if (rcextensionShow) {
                //先关闭菜单
                conversationFragment.hideMoreSelectLayout();
                return;
            } else {
                WeaverUtil.ClearMapInstance();
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
            WeaverUtil.ClearMapInstance();
            finish();
        }
    }

    public void onEventMainThread(Event.setUserOnlineStatusEvent event) {
        // Fills a missing targetId, type and encrypted id from the intent. This sticky event can
        // arrive during registration in onCreate, before initData has set them.
        if(StringUtil.isEmpty(this.targetId) && this.getIntent().getData()!=null){
            this.targetId = this.getIntent().getData().getQueryParameter("targetId");
        }
        //会话界面只处理群信息在线状态刷新
        if(!TextUtils.isEmpty(targetId) && targetId.startsWith("private_")){
            return;
        }
        List<String> userIdList = event.getUserIds();
        List<Integer> StatusTypeList = event.getStatusTypes();
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid","");

        try {
            String compareTargetId = targetId;
            if (mConversationType == null && compareTargetId != null && this.getIntent().getData()!=null) {
                mConversationType = Conversation.ConversationType.valueOf(this.getIntent().getData().getLastPathSegment().toUpperCase(Locale.ENGLISH));
            }
            if(StringUtil.isEmpty(encrpty_realTarget_id) && this.getIntent().getData()!=null){
                this.encrpty_realTarget_id = getIntent().getData().getQueryParameter("encrpty_realTarget_Id");
            }
            //获取当前目标targetid 然后遍历在线状态数据 赋值上
            if(mConversationType!=null && mConversationType==Conversation.ConversationType.DISCUSSION && StringUtil.isNotEmpty(encrpty_realTarget_id)){
                //加密群id
                compareTargetId = encrpty_realTarget_id+"|"+ryudid;
            }
            // Stops at the first match. A status type outside the five listed leaves the previous
            // text in place.
            for(int i=0;i<userIdList.size();i++){
                if(compareTargetId.equals(userIdList.get(i) + "|" + ryudid)){
                    //存在当前状态的用户
                    int StatusType = StatusTypeList.get(i);
                    //设置显示状态
                    if(tv_user_status!=null) {
                        tv_user_status.setVisibility(View.VISIBLE);
                        TopMenuManager.getManager().setStatusViewColor(this, tv_user_status);//设置状态字体颜色
                        if (StatusType == Constants.onlineStatusType.PC_ONLINE) {
                            tv_user_status.setText(LanguageUtil.getText(context,"user_status_pc_online"));
                        } else if (StatusType == Constants.onlineStatusType.MOBILE_ONLINE) {
                            tv_user_status.setText(LanguageUtil.getText(context,"user_status_mobile_online"));
                        } else if (StatusType == Constants.onlineStatusType.OFFLINE) {
                            tv_user_status.setText(LanguageUtil.getText(context,"user_status_offline"));
                        } else if (StatusType == Constants.onlineStatusType.AWAY) {
                            tv_user_status.setText(LanguageUtil.getText(context,"user_status_away"));
                        } else if (StatusType == Constants.onlineStatusType.BUSY) {
                            tv_user_status.setText(LanguageUtil.getText(context,"user_status_busy"));
                        }
                    }
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if(tv_user_status!=null) {
                tv_user_status.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param onReceived
     * 用户信息更新时刷新单聊标题
     */
    public void onEventMainThread(UserInfo onReceived) {
        // The id match ignores case. The title is filled only when none is known yet, so a URI or
        // edited title is never replaced by a user-info update.
        if(onReceived.getUserId().equalsIgnoreCase(targetId) && Conversation.ConversationType.PRIVATE==mConversationType){
            if(StringUtil.isEmpty(chattitle)){
                chattitle = onReceived.getName();
                tv_title.setText(chattitle);
            }

        }
    }

    /**
     * 群加密类型变化时刷新加密图标
     */
    public void onEventMainThread(Event.DiscussionEncrptyTypeEvent event) {
        // Uses the same rule as setGroupType: any non-empty value other than "0" shows the lock.
        if(targetId!=null && targetId.equals(event.targetId)){
            if(StringUtil.isNotEmpty(event.encrptyString) && !"0".equals(event.encrptyString)){
                group_encrpty_icon.setVisibility(View.VISIBLE);
            }else{
                group_encrpty_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 群成员数量变化时刷新标题旁的人数
     */
    public void onEventMainThread(Event.NotifyDiscussionMemberSizeEvent event) {
        int count = event.count;
        int type = event.type;
        // Events for other targets are ignored. A null targetId accepts every event.
        if(targetId!=null && !targetId.equalsIgnoreCase(event.targetId)){
            return;
        }
        if(tv_mem_size!=null && count>0){
            try {
                // Adjusts the shown count without refetching. The text "(n)" is stripped to n, and
                // NumberUtils.toInt turns empty or unparsable text into 0. Types 1 and 17 add
                // count; any other type subtracts it, with a floor of 0. For example, "(5)" with
                // type 3 and count 7 becomes "(0)".
                String size = tv_mem_size.getText().toString().replace("(", "").replace(")", "");
                if(type!=1 && type!=17){//减少成员，最少为0
                    int newSize = NumberUtils.toInt(size) - count;
                    if(newSize<0){
                        newSize = 0;
                    }
                    tv_mem_size.setText("(" + newSize + ")");
                }else{//增加成员
                    int newSize = NumberUtils.toInt(size) + count;
                    tv_mem_size.setText("(" + newSize + ")");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    private class UnReadCountBroadeCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates the unread badge from totalUnreadCount, which defaults to 0. Targets
            // starting with private_ are skipped.
            if (StringUtil.isNotEmpty(targetId) && !targetId.startsWith("private_")) {
                int totalUnreadCount = intent.getIntExtra("totalUnreadCount", 0);
                if(num_text!=null) {
                    ActivityUtil.setUnReadUI(totalUnreadCount, num_text,ConversationActivity.this);
                }
            }
        }
    }

    /**
     * 创建一个广播接收类
     */
    private class ShakeMsgBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                try {
                    // A shake broadcast for this chat's target opens the shake screen. Other
                    // targets, and an empty shakeTargetId, are ignored.
                    String shakeTargetId = intent.getStringExtra("shake_targetId");
                    if(StringUtil.isNotEmpty(shakeTargetId) && shakeTargetId.equals(targetId)){
                        ActivityUtil.startShakeConversation(ConversationActivity.this, null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    class EditSuccessBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the new discussion title sent by the settings screen and keeps it in
            // chattitle for later screens and menus.
            String newtopictitle = intent.getStringExtra("newTitle");
            chattitle = newtopictitle;
            tv_title.setText(newtopictitle);
            //下方隐藏全员群标示gone
            try {
                // Fits the title's width to its measured text and caps it at 190 dp. A sizing
                // failure is only logged.
                tv_title.setWidth(SizeUtils.getMeasuredWidth(tv_title));
                tv_title.setMaxWidth(SizeUtils.dp2px(190));
            }catch (Exception e){
                e.printStackTrace();
            }
            // A badge still INVISIBLE was never resolved by setGroupType. It is removed so that it
            // stops reserving space beside the new title.
            if(img_group_type.getVisibility()==View.INVISIBLE){
                img_group_type.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finishes a location send for a message that is already stored locally. It posts a 100%
     * progress event, then sends the message when the Base64 preview is set. Otherwise it marks
     * the message FAILED in memory and in the database and posts a send-error event.
     */
    public static class DownloadRunnable implements Runnable {
        private io.rong.imlib.model.Message message;
        private Uri uri;
        private RongIMClient.ResultCallback resultCallback;

        public DownloadRunnable(io.rong.imlib.model.Message message, Uri uri, RongIMClient.ResultCallback resultCallback) {
            this.message = message;
            this.uri = uri;
            this.resultCallback = resultCallback;
        }

        public DownloadRunnable(io.rong.imlib.model.Message message, Uri uri) {
            this.message = message;
            this.uri = uri;
        }

        public void run() {
            io.rong.imlib.model.Message msg = this.message;
            // The content must be a LocationMessage. Any other type throws a ClassCastException
            // before the progress event is posted.
            LocationMessage content = (LocationMessage)msg.getContent();
            Event.OnReceiveMessageProgressEvent progressEvent = new Event.OnReceiveMessageProgressEvent();
            progressEvent.setMessage(this.message);
            progressEvent.setProgress(100);
            RongContext.getInstance().getEventBus().post(progressEvent);
            try {
                if (null != content.getBase64()) {
                    RongIM.getInstance().sendMessage(msg, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(io.rong.imlib.model.Message message) {

                        }

                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {
                            // Only when a result callback was given is it told the outcome and are
                            // the files under uri's path deleted. The two-argument constructor
                            // leaves the callback null.
                            if (DownloadRunnable.this.resultCallback != null) {
                                DownloadRunnable.this.resultCallback.onSuccess(true);
                                FileUtils.deleteFilesByDirectory(new File(uri.getPath()));
                            }
                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode code) {
                            if (DownloadRunnable.this.resultCallback != null) {
                                DownloadRunnable.this.resultCallback.onError(code);
                                FileUtils.deleteFilesByDirectory(new File(uri.getPath()));
                            }
                        }
                    });
                } else {
                    msg.setSentStatus(io.rong.imlib.model.Message.SentStatus.FAILED);

                    try {
                        // The database update is wrapped separately, so a storage failure still
                        // lets the error event be posted.
                        MessageDatabaseManager.getInstance().setMessageSentStatus(msg.getMessageId(), io.rong.imlib.model.Message.SentStatus.FAILED.getValue());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(msg, RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL));
                }
            } catch (Exception e) {
                // A failure thrown while sending is handled like a missing Base64 preview: the
                // message is marked FAILED and an error event is posted.
                e.printStackTrace();
                msg.setSentStatus(io.rong.imlib.model.Message.SentStatus.FAILED);

                try {
                    MessageDatabaseManager.getInstance().setMessageSentStatus(msg.getMessageId(), io.rong.imlib.model.Message.SentStatus.FAILED.getValue());
                }catch (Exception e2){
                    e2.printStackTrace();
                }

                RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(msg, RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL));
            }

        }
    }
}
