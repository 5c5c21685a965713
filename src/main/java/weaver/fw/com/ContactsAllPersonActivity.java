/*
 * Shows a list of people, which can be the whole contact directory, one user's subordinates or the
 * followed users, and can also let the user pick people from it. onCreate reads the launch extras
 * and calls loadData. loadData runs a background task that builds PersonNode lists from a local
 * cache, a local database or a server JSON reply, then turns them into UserInfo rows in
 * letterDatas and the section letters in array. On success the callback builds a new
 * AddressAdapter over letterDatas and wires the side letter index. The shared HrmManager singleton
 * holds the selection, and for selectedType "3" so does the resend conversation list in
 * RongContext; changed() redraws the bottom bar from them. SearchTextWatch filters by refilling
 * letterDatas from a backup kept in copyletterDatas.
 */
package weaver.fw.com;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RecycleViewDivider;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.LetterIndexView;
import com.talrilia.imkit.widget.RoundText;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PinyinUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements AddressSelectedChangeListener so that AddressAdapter, which gets this activity as its
 * listener, can report a new selection count through changed().
 */
public class ContactsAllPersonActivity extends BaseActivity implements AddressSelectedChangeListener {

    /**
     * A swipe-menu list whose rows come from letterDatas; outside selection mode each row can open
     * a two-item menu on its right side.
     */
    private SwipeMenuRecyclerView mRecyclerView;
    private AddressAdapter addressAdapter;

    /**
     * The code checks for the values "2", "3" and "4". "3" is the resend flow: counts and limits
     * come from RongContext's resend conversations, and picks are mirrored there. "2" asks the
     * server for user data before a row can be checked. "3" and "4" first run a black-list
     * request.
     */
    private String selectedType;

    private TextView left_text;
    private TextView right_text;


    /**
     * In selection mode rows show check marks, taps toggle selection and the bottom bar is shown.
     * In single mode each pick confirms at once through selectHrSure, and changed() leaves the bar
     * alone.
     */
    private boolean isSelectedMode = false;
    private boolean isSingleMode = false;
    private String companyName;
    /**
     * Static, so every instance shares it; onCreate sets it back to null each time a screen opens.
     */
    public static ArrayList<Node> selectedDatas;
    /**
     * Starts from Constants.group_limit, with 500 when that is not a number. onCreate then
     * overwrites it with the "maxSelect" extra, which also defaults to 500. Taps in the resend
     * flow overwrite it again.
     */
    private int maxSelect = NumberUtils.toInt(Constants.group_limit,500);
    private Boolean isOrganization;
    public boolean isMySubordinate;
    public boolean isMyAttention;
    /**
     * A reference to this activity for the anonymous classes and the inner adapter, which need a
     * Context.
     */
    private ContactsAllPersonActivity activity;
    private Menu menu;

    private List<Node> firstOrgDatas = new ArrayList<>();
    /**
     * The rows the adapter shows. The list object itself is shared with the adapter (getDatas
     * returns it), so it is always cleared and refilled in place and never replaced.
     */
    private List<UserInfo> letterDatas = new ArrayList<>();
    /**
     * Backup of the full row list while a search filter is active. It is empty when no filter
     * applies, and the search watcher uses that emptiness to decide whether to take a new
     * snapshot.
     */
    private List<UserInfo> copyletterDatas = new ArrayList<>();
    private LetterIndexView letter_index_view;
    /**
     * The distinct first letters of letterDatas in row order, given to the LetterIndexView by
     * initLetterview; it is rebuilt after every load and every search change.
     */
    private String[] array;
    private EditText condition_text;
    private View progress_layout;
    private ImageView delete_btn;
    private View empty_result_layout;
    private PopupWindow menPop;

    /**
     * Read from shared preferences with "" as the default, then appended after "|" to build
     * private conversation target ids in the resend flow.
     */
    private String ryudid;
    private String corpid;
    private String subordinateUserid;
    /**
     * The running load task, kept so that onDestroy can cancel it.
     */
    private AsyncTask asyncTask;
    /**
     * Set for the followed-users list, where every row gets "#". It hides the letter headers and
     * the side index, and it drops the extra 30dp from the row-1 swipe items.
     */
    private boolean shouldHideShowLetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the static selection holder before this screen fills anything.
        selectedDatas = null;
        setContentView(R.layout.contacts_all_person_layout);
        activity = this;
        Intent intent = getIntent();
        subordinateUserid = intent.getStringExtra("subordinateUserid");
        menu = (Menu) intent.getSerializableExtra("menu");
        companyName = intent.getStringExtra("companyName");
        isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
        isSingleMode = intent.getBooleanExtra("isSingleMode", false);
        selectedType = intent.getStringExtra("selectedType");
        // The ryudid preference, read with "" as its default.
        ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        TextView companyNameTitle = (TextView) findViewById(R.id.tv_title);
        companyNameTitle.setText(companyName);
        String title = intent.getStringExtra("secondTitle");
        setSecondTitle(title, R.id.second_title);
        server = intent.getStringExtra("server");
        corpid = intent.getStringExtra("corpid");

        // The caller's limit replaces the value from Constants.group_limit, with 500 when the
        // extra is missing.
        maxSelect = intent.getIntExtra("maxSelect", 500);

        // left_text and right_text are only bound inside initAddresBottom, so outside selection
        // mode they stay null.
        if (isSelectedMode) {
            findViewById(R.id.address_bottom_layout).setVisibility(View.VISIBLE);

            initAddresBottom();
        }
        isOrganization = intent.getBooleanExtra("isOrganization", false);
        isMySubordinate = intent.getBooleanExtra("isMySubordinate", false);

        isMyAttention = intent.getBooleanExtra("isMyAttention", false);

        // Followed users all share the "#" letter, so section headers and the side index would add
        // nothing.
        if (isMyAttention) {
            shouldHideShowLetter = true;
        }

        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_fragment);
        // The watermark is drawn only when both the config and its watermark data exist;
        // enable_contact_list is passed along as the switch.
        if(WeaverApplication.config != null && WeaverApplication.config.watermarkData != null){
            mRecyclerView.isWaterShowBottom(true);
            mRecyclerView.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_contact_list);
        }
        // The next line turns off change animations, so the notifyItemChanged calls that redraw
        // check marks do not cross-fade the row.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The swipe menu for chatting and creating a discussion is only attached when the list is
        // not picking people and the app config has messaging turned on.
        if(!isSelectedMode && WeaverApplication.application.configInfo != null && WeaverApplication.application.configInfo.enable_msg){
            mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);

            mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {

                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {

                    try {
                        // The global create_chat flag blocks both swipe actions, including the
                        // group one that is checked again further down.
                        if(!Constants.create_chat){
                            Toast.makeText(activity, LanguageUtil.getText(activity, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The adapter position indexes letterDatas through getDatas, so it points
                        // into the current, possibly filtered list.
                        int adapterPosition = menuBridge.getAdapterPosition();
                        final UserInfo addressInfos = addressAdapter.getDatas().get(adapterPosition);

                        if(!addressInfos.canSendMsg){
                            Toast.makeText(activity, LanguageUtil.getText(activity, "single_chat_limit"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Menu positions follow the order of addMenuItem calls in
                        // swipeMenuCreator: 0 is the chat item and 1 is the create-discussion
                        // item.
                        int menuPosition = menuBridge.getPosition();

                        switch (menuPosition) {
                            case 0: {
                                // Without a linked main account, the chat opens for the row's own
                                // id and that id is written to the recent list on a background
                                // task. With a linked account, the chat opens for the main account
                                // and the recent list is not touched.
                                if(StringUtil.isEmpty(addressInfos.main_base_user_id)){
                                    ActivityUtil.openMessage(activity,addressInfos.getBaseUserId(), addressInfos.getUsername(), null);
                                    // Both callbacks are empty, so the result of the recent-list
                                    // insert and any exception it throws are ignored.
                                    EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
                                                @Override
                                                public Boolean call() {
                                                    PersonNode node = new PersonNode();
                                                    node.id = addressInfos.getBaseUserId();

                                                    HrmUtil.getInstance().insertIntoRecent(node);
                                                    return true;
                                                }
                                            }, new Callback<Boolean>() {
                                                @Override
                                                public void onCallback(Boolean result) {

                                                }
                                            },
                                            new Callback<Exception>() {
                                                @Override
                                                public void onCallback(Exception callbackParam) {
                                                }

                                            }
                                    );
                                }else{
                                    ActivityUtil.openMessage(activity,addressInfos.main_base_user_id, addressInfos.main_base_user_name, null);
                                }
                                break;
                            }
                            case 1: {
                                // Creating a group needs the create_group flag in addition to
                                // create_chat.
                                if(!Constants.create_group){
                                    Toast.makeText(activity, LanguageUtil.getText(activity, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Clears the shared selection and seeds it with this person,
                                // locked by forbidCancle = true, so the next screen starts with
                                // them already picked.
                                HrmManager.getManager().clear();
                                final PersonNode node = new PersonNode();
                                node.id = addressInfos.getBaseUserId();
                                node.userId = addressInfos.getBaseUserId();
                                node.baseUserName = addressInfos.getUsername();
                                node.userName = addressInfos.getUsername();
                                node.media_id = addressInfos.getImg();
                                node.show_color = addressInfos.getShow_color();
                                node.show_name = addressInfos.getShow_name();
                                node.tenantId = addressInfos.getTenantId();
                                node.name = node.userName;
                                node.forbidCancle = true;
                                // For a linked account, the main account's id and name replace the
                                // row's own id and name as the key and name of the seeded node.
                                if(StringUtil.isNotEmpty(addressInfos.main_base_user_id)){
                                    node.id = addressInfos.main_base_user_id;
                                    node.name = addressInfos.main_base_user_name;
                                }
                                HrmManager.getManager().add(node.id, node);
                                // Gates the opening of SelectHrmActivity. Black-list request
                                // fails: complete only, plus a toast, so nothing opens. It
                                // succeeds, whatever its value: the user data request runs next.
                                // That request returns true, or fails: emit true, and the picker
                                // opens. It returns false: complete only, and nothing opens.
                                final ReplaySubject replaySubject = ReplaySubject.create();
                                HrmManager.getManager().add(node.id, node);
                                CommonRequest.getUserIsInBlackList(activity, node.id, new CommonRequestCallback<Boolean, Throwable>() {
                                    @Override
                                    public void onSuccess(Boolean t) {
                                        CommonRequest.getUserDatafromServer(activity, node.id, new CommonRequestCallback<Boolean, Throwable>() {
                                            @Override
                                            public void onSuccess(Boolean t) {
                                                if(t){
                                                    replaySubject.onNext(true);
                                                    replaySubject.onComplete();
                                                }else{
                                                    replaySubject.onComplete();
                                                }
                                            }

                                            @Override
                                            public void onFail(Throwable e) {
                                                replaySubject.onNext(true);
                                                replaySubject.onComplete();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(Throwable throwable) {
                                        replaySubject.onComplete();
                                        ToastUtils.showShort(throwable.getMessage());
                                    }
                                });
                                // A ReplaySubject keeps the value until this subscription
                                // attaches, and observeOn posts the start of the activity to the
                                // main thread whichever thread the request callbacks run on.
                                replaySubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean boolean1) throws Exception {
                                        // Adds the current user to HrmManager before the picker
                                        // opens.
                                        MessageUtils.addCurrentUser2HrmManager();
                                        Intent intent1 = new Intent(activity, SelectHrmActivity.class);
                                        intent1.putExtra("selectedType", "2");
                                        intent1.putExtra("server", server);
                                        intent1.putExtra("title", LanguageUtil.getText(activity, "create_discussion_group1"));
                                        // Request 10086 comes back to onActivityResult. Outside
                                        // selection mode a RESULT_OK there creates the discussion.
                                        startActivityForResult(intent1, 10086);
                                    }
                                });

                                break;
                            }
                        }
                        // Reached only when no check returned early; the permission and canSendMsg
                        // returns leave the menu open.
                        menuBridge.closeMenu();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, R.drawable.divider_love, ActivityUtil.dip2px(this, 50)));

        letter_index_view = (LetterIndexView) findViewById(R.id.letter_index_view);
        if (shouldHideShowLetter) {
            letter_index_view.setVisibility(View.GONE);
        }

        condition_text = (EditText) findViewById(R.id.condition_text);
        condition_text.setHint(LanguageUtil.getText(this, "search"));
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        empty_result_layout = findViewById(R.id.empty_result_layout);
        empty_result_layout.setVisibility(View.GONE);
        SearchTextWatch searchTextWatch = new SearchTextWatch();
        condition_text.addTextChangedListener(searchTextWatch);
        loadData(server, corpid, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the running load. The finally block clears the field even if
        // cancel throws.
        try {
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
        } finally {
            asyncTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10086 is used for SelectHrmActivity and for nested subordinate lists started
        // from row badges.
        if (requestCode == 10086) {
            if (isSelectedMode) {
                // A selection confirmed on the returned screen also confirms this one, so
                // RESULT_OK travels up through every nested list.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    // sync the check marks with the selection made on the returned screen
                    HrmManager hrmManager = HrmManager.getManager();
                    // Redraws the bottom bar first, because the returned screen may have changed
                    // the count even when no row flag needs a fix.
                    changed(HrmManager.getManager().getSelectCount());
                    // The row flags are resynced only when HrmManager reports a change, and the
                    // flag is reset at the end so the next return skips the loop.
                    if(hrmManager.isDataChanged()){
                        if(letterDatas != null && addressAdapter != null){
                            Map<String, Node> selectedDatas = HrmManager.getManager().getData();
                            // Compares each visible row with the shared selection by base user id
                            // and notifies only the rows whose check state really flips, which
                            // keeps the redraw small.
                            for(int i = 0; i < letterDatas.size(); i++){
                                UserInfo info = letterDatas.get(i);
                                if(selectedDatas.containsKey(info.getBaseUserId())){
                                    if(!info.isChecked()){
                                        info.setChecked(true);
                                        addressAdapter.notifyItemChanged(i);
                                    }
                                }else{
                                    if (info.isChecked()) {
                                        info.setChecked(false);
                                        addressAdapter.notifyItemChanged(i);
                                    }
                                }
                            }
                            // copyletterDatas is not empty only while a search is active, and then
                            // it holds the full list. Rows hidden by the filter get the new state
                            // too, so they are correct when the search is cleared.
                            for (UserInfo hidden : copyletterDatas) {
                                hidden.setChecked(selectedDatas.containsKey(hidden.getBaseUserId()));
                            }
                        }
                        hrmManager.setIsDataChanged(false);
                    }
                }
            } else {
                // Outside selection mode, 10086 came from the discussion picker started by the
                // swipe menu, and RESULT_OK there goes on to create the discussion.
                if (resultCode == RESULT_OK) {
                    MessageUtils.createDiscussionOrPluginActivity(activity, server);
                }
            }
        }else if (requestCode == 100 && resultCode == RESULT_OK){
            boolean isAttentionChanged = data.getBooleanExtra("isAttentionChanged", false);
            if(isAttentionChanged){
                // Empties both lists and detaches the adapter before loading again. loadData
                // appends to letterDatas, so the old rows would otherwise stay, and the true flag
                // makes the load re-apply the current search text.
                letterDatas.clear();
                if(null != addressAdapter){
                    addressAdapter.notifyDataSetChanged();
                    mRecyclerView.setAdapter(null);
                }
                copyletterDatas.clear();
                loadData(server,corpid,true);
            }
        }
        // The super call runs after this screen has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds two right-side swipe items for each row, a 50dp chat item and a 100dp
     * create-discussion item. Both are 60dp tall, and in row 1 they are 90dp when letter headers
     * are shown.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int menuWidth = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
            int menuHeight = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
            // Only position 1 gets 30dp more height, 60dp + 30dp = 90dp, unless letters are
            // hidden.
            if(position == 1) {
                if (!shouldHideShowLetter) {
                    menuHeight = getResources().getDimensionPixelSize(R.dimen.dimen_60dp) + getResources().getDimensionPixelSize(R.dimen.dimen_30dp);
                }
            }

            // First item, which is menu position 0 in the click handler: the chat action.
            SwipeMenuItem addFriendItem = new SwipeMenuItem(activity)
                    .setBackgroundColor(getResources().getColor(R.color.gray5))
                    .setImageBackgroundColor(getResources().getColor(R.color.gray5))
                    .setImage(R.drawable.work_center_list_send_weixin)
                    .setImagePadding(getResources().getDimensionPixelSize(R.dimen.message_center_text_size))
                    .setWidth(menuWidth)
                    .setHeight(menuHeight);

            // the first item of a letter section carries the letter header above it
            if(position == 1) {
                if (!shouldHideShowLetter) {
                    addFriendItem.setParentTopPadding(getResources().getDimensionPixelSize(R.dimen.dimen_30dp));
                }
            }

            rightMenu.addMenuItem(addFriendItem);

            // Second item, menu position 1: the create-discussion action, twice as wide as the
            // first (100dp for a 50dp base).
            SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                    .setBackgroundColor(getResources().getColor(R.color.gray5))
                    .setImageBackgroundColor(getResources().getColor(R.color.gray5))
                    .setImage(R.drawable.create_discussion)
                    .setImagePadding(getResources().getDimensionPixelSize(R.dimen.message_center_text_size))
                    .setWidth(menuWidth*2)
                    .setHeight(menuHeight);

            if(position == 1){
                if(!shouldHideShowLetter){
                    deleteItem.setParentTopPadding(getResources().getDimensionPixelSize(R.dimen.dimen_30dp));
                }

            }

            rightMenu.addMenuItem(deleteItem);

        }
    };

    /**
     * Turns followed-user nodes into rows without sorting, so the server's order is kept. Every
     * row gets "#" as pinyin and first letter, so array ends up as ["#"], or as an empty array
     * when there are no nodes.
     */
    private void requestMemberDatasForMyAttention(List<Node> datas) {
        for (Node node : datas) {
            PersonNode node2 = (PersonNode) node;
            String name = node2.name;
            String userId;
            // The id is taken from userId first, then baseUserId, then id, whichever is the first
            // one not empty.
            if (StringUtil.isNotEmpty(node2.userId)) {
                userId = node2.userId;
            } else if (StringUtil.isNotEmpty(node2.baseUserId)) {
                userId = node2.baseUserId;
            } else {
                userId = node2.id;
            }

            // Copies the display fields, the pre-checked and locked state, linked-account data and
            // the send permission onto the row.
            final UserInfo userInfo = new UserInfo();
            userInfo.setUsername(name);
            userInfo.setPinyin("#");
            userInfo.setFirstLetter("#");
            userInfo.setChecked(node2.isChecked);
            userInfo.setBaseUserId(userId);
            userInfo.setImg(node2.media_id);
            userInfo.setShow_name(node2.show_name);
            userInfo.setShow_color(node2.show_color);
            userInfo.setTenantId(node2.tenantId);
            userInfo.setPhoneNumber(node2.telephone);
            userInfo.setEmail(node2.email);
            userInfo.setStatus(node2.position);
            userInfo.setSimplePinYin(node2.simplePinYinName);
            userInfo.forbidCancle = node2.forbidCancle;
            userInfo.realyShowName = node2.realyShowName;
            userInfo.main_base_user_id = node2.main_base_user_id;
            userInfo.main_base_user_name = node2.main_base_user_name;
            userInfo.depetment = node2.department;
            userInfo.canSendMsg = node2.canSendMsg;
            // when resending, mark users whose conversation is already selected
            if ("3".equals(selectedType)) {
                for (UIConversation uiConversation : RongContext.getInstance().getResendSelectCons()) {
                    String targetId = uiConversation.getConversationTargetId();
                    // The suffix is added once to the local copy only; the row already holds the
                    // plain id. For example, id "42" with ryudid "r1" is compared as "42|r1"
                    // against each target id.
                    if (!userId.contains("|")) {
                        userId += "|" + RongContext.getRyudid();
                    }
                    if (Objects.equals(userId, targetId)) {
                        userInfo.setChecked(true);
                        break;
                    }
                }
            }
            // Rows are appended to whatever letterDatas already holds, so callers empty it before
            // they reload.
            letterDatas.add(userInfo);

        }


        // Collects each letter once, in row order.
        List<String> firstLettersx = new ArrayList<>();

        for (UserInfo info : letterDatas) {
            String firstLetters = info.getFirstLetter();
            if (!firstLettersx.contains(firstLetters)) {
                firstLettersx.add(firstLetters);
            }

        }
        array = firstLettersx.toArray(new String[firstLettersx.size()]);

    }

    /**
     * Turns directory or subordinate nodes into rows, works out each row's section letter from its
     * pinyin, sorts the rows by that letter, then rebuilds array.
     */
    private void requestMemberDatas(List<Node> datas) {
        for (Node node : datas) {
            PersonNode node2 = (PersonNode) node;
            String name = node2.name;
            String userId = node2.id;
            final UserInfo userInfo = new UserInfo();
            userInfo.setUsername(name);

            // The server's simple pinyin is preferred. Without it the pinyin is computed from the
            // name, and either way it is uppercased.
            String firtPingyin = node2.simplePinYinName;
            if(StringUtil.isEmpty(node2.simplePinYinName)){
                firtPingyin = PinyinUtils.getPingYin(name).toUpperCase();
            }else{
                firtPingyin = firtPingyin.toUpperCase();
            }

            userInfo.setPinyin(firtPingyin);
            // An empty pinyin string makes this substring throw, which stops the whole load. For
            // "ZS" the letter is "Z". For a pinyin that starts with a digit, such as "3A", the
            // letter is "#".
            String firtPingyinz = firtPingyin.substring(0, 1);
            if (firtPingyinz.matches("[A-Z]")) {
                userInfo.setFirstLetter(firtPingyinz);
            } else {
                userInfo.setFirstLetter("#");
            }
            userInfo.setChecked(node2.isChecked);
            userInfo.setBaseUserId(userId);
            userInfo.setImg(node2.media_id);
            userInfo.setShow_name(node2.show_name);
            userInfo.setShow_color(node2.show_color);
            userInfo.setTenantId(node2.tenantId);
            userInfo.setPhoneNumber(node2.telephone);
            userInfo.setEmail(node2.email);
            userInfo.setStatus(node2.position);
            userInfo.setSimplePinYin(node2.simplePinYinName);
            // Number of subordinates; a value above zero shows the badge that opens a nested list.
            userInfo.nextcount = node2.nextcount;
            userInfo.userId = node2.userId;
            userInfo.forbidCancle = node2.forbidCancle;
            userInfo.realyShowName = node2.realyShowName;
            userInfo.depetment = node2.department;
            userInfo.canSendMsg = node2.canSendMsg;
            userInfo.main_base_user_id = node2.main_base_user_id;
            userInfo.main_base_user_name = node2.main_base_user_name;
            // when resending, mark users whose conversation is already selected
            if ("3".equals(selectedType)) {
                for (UIConversation uiConversation : RongContext.getInstance().getResendSelectCons()) {
                    String targetId = uiConversation.getConversationTargetId();
                    if (!userId.contains("|")) {
                        userId += "|" + RongContext.getRyudid();
                    }
                    if (Objects.equals(userId, targetId)) {
                        userInfo.setChecked(true);
                        break;
                    }
                }
            }
            letterDatas.add(userInfo);

        }

        // Orders rows by first letter A to Z and puts "#" rows last. Collections.sort is stable,
        // so rows with the same letter keep their input order; letters Z, #, A become A, Z, #.
        Collections.sort(letterDatas, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo o1, UserInfo o2) {
                // "#" entries go to the end
                if (o1.getFirstLetter().contains("#") && o2.getFirstLetter().contains("#")) {
                    return 0;
                } else if (o1.getFirstLetter().contains("#")) {
                    return 1;
                } else if (o2.getFirstLetter().contains("#")) {
                    return -1;
                } else {
                    return o1.getFirstLetter().compareTo(o2.getFirstLetter());
                }
            }
        });
        // Because the rows are sorted, array comes out in index order, for example ["A","Z","#"].
        List<String> firstLettersx = new ArrayList<>();

        for (UserInfo info : letterDatas) {
            String firstLetters = info.getFirstLetter();
            if (!firstLettersx.contains(firstLetters)) {
                firstLettersx.add(firstLetters);
            }

        }
        array = firstLettersx.toArray(new String[firstLettersx.size()]);

    }

    /**
     * Binds the bottom bar. The confirm button only finishes the screen when the selection is not
     * empty, holds something the user can cancel and stays within maxSelect.
     */
    private void initAddresBottom() {
        left_text = (TextView) findViewById(R.id.left_text);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With no selected people and no selected parent nodes, the tap is ignored.
                if (HrmManager.getManager().getData().isEmpty() &&
                        HrmManager.getManager().getSelectedParentNode().isEmpty()) {
                    return;
                }
                // Despite its name, the flag becomes true as soon as one selected entry can be
                // cancelled.
                boolean forbidCancel = false;
                Map<String, Node> data = HrmManager.getManager().getData();
                for (String key : data.keySet()) {
                    if (!data.get(key).forbidCancle) {
                        forbidCancel = true;
                        break;
                    }
                }
                // When every selected entry is locked and the count is no larger than the map
                // size, the tap does nothing. A selection that holds only the person seeded by the
                // swipe menu can't be confirmed.
                if(!forbidCancel && HrmManager.getManager().getSelectCount() <= data.size()){
                    return;
                }
                try
                {
                    // The limit is checked against the number of map entries; in the resend flow
                    // it is checked against the conversation count.
                    int selectCount = HrmManager.getManager().getData().size();
                    // when resending, the limit applies to the selected conversations
                    if ("3".equals(selectedType)) {
                        selectCount = RongContext.getInstance().getResendSelectCons().size();
                    }

                    // The result intent has no extras; the selection stays in HrmManager and
                    // RongContext for the caller.
                    if (selectCount > maxSelect) {
                        Toast.makeText(activity, LanguageUtil.getText(ContactsAllPersonActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        // Draws the bar once with the current count, so a selection carried over from an earlier
        // screen shows at once.
        changed(HrmManager.getManager().getSelectCount());


    }



    /**
     * Redraws the bottom bar for a new selection count; the adapter calls it after every toggle,
     * and it runs again on return from 10086.
     */
    @Override
    public void changed(int count) {
        try
        {
            if (isSingleMode) {
                return;
            }
            // Negative counts are shown as 0.
            if (count < 0) {
                count = 0;
            }
            // when resending, count the selected conversations
            if ("3".equals(selectedType)) {
                count = RongContext.getInstance().getResendSelectCons().size();
            }
            if (count > 0) {
                Map<String, Node> data = HrmManager.getManager().getData();
                boolean forbidCancel = false;
                // Uses the same rule as the confirm button: highlighted when the count is larger
                // than the map size, or when some entry can be cancelled. A count of 3 with 2 map
                // entries is highlighted; 1 locked entry with a count of 1 is not.
                if (count <= data.size()) {
                    for (String key : data.keySet()) {
                        if (!data.get(key).forbidCancle) {
                            forbidCancel = true;
                            break;
                        }
                    }
                }else{
                    forbidCancel = true;
                }
                if (forbidCancel) {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                }
            } else {
                right_text.setBackgroundResource(R.drawable.unselect_bg);
            }
            if (left_text != null) {
                // Example: a count of 3 gives the "has_selected" text, then 3, then the "person"
                // text.
                left_text.setText(LanguageUtil.getText(this, "has_selected") + count + " " + LanguageUtil.getText(this, "person"));
            }
            if (right_text != null) {
                // Example: 3 selected with a limit of 500 gives the "sure" text followed by
                // "(3/500)".
                right_text.setText(LanguageUtil.getText(this, "sure") + "(" + count + "/" + maxSelect + ")");
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }




    /**
     * Binds the outer letterDatas rows and reads that list directly, so filtering and reloading in
     * the activity change what it shows. Section indexes are the char codes of the rows' first
     * letters.
     */
    class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, SectionIndexer {
        public String access_token;
        private LayoutInflater mLayoutInflater;
        private Context context;
        /**
         * Copies of the launch flags; isSelectedMode hides the outer field inside the adapter.
         */
        public boolean isSelectedMode;
        private boolean isSingleMode;
        private String key;
        private OnScrollToListener onScrollToListener;
        private AddressSelectedChangeListener addressSelectedChangeListener;
        private String server;
        public String companyName;

        /**
         * Caches the views of one row; the layout is the same for header rows and plain rows.
         */
        class Holder extends RecyclerView.ViewHolder {

            View itemView;
            TextView node_name_view;
            TextView positon;
            ImageView checkBox;
            View person_head;
            AsyncImageView ivHeader;
            RoundText roundText;
            TextView show_letter;
            View sub_num_layout;
            TextView sub_num;
            TextView deptment;

            public Holder(View v) {
                super(v);
                itemView = v;
                node_name_view = (TextView) v.findViewById(R.id.node_name_view);
                positon = (TextView) v.findViewById(R.id.positon);
                checkBox = (ImageView) v.findViewById(R.id.checkBox);
                person_head = v.findViewById(R.id.person_head);
                ivHeader = (AsyncImageView) v.findViewById(R.id.ivHeader);
                roundText = (RoundText) v.findViewById(R.id.head_text);
                show_letter = (TextView) v.findViewById(R.id.show_letter);
                sub_num_layout = v.findViewById(R.id.sub_num_layout);
                sub_num = (TextView) v.findViewById(R.id.sub_num);
                deptment = (TextView) v.findViewById(R.id.deptment);
                // A placeholder listener; bindView replaces it with one that knows the row.
                itemView.setOnClickListener(AddressAdapter.this);

            }

            /**
             * Draws one row: its letter header, subordinate badge, highlighted name, check mark,
             * position, department and avatar. It also installs the tap handler for this row.
             */
            public void bindView(final UserInfo info, final int position) {
                // The section is the char code of the row's letter ('A' is 65). The header shows
                // only on the first row with that letter, which works because the rows are sorted
                // so that equal letters sit together.
                int section = getSectionForPosition(position);

                // the first item of each section shows the letter header
                int mPosition = getPositionForSection(section);
                if (shouldHideShowLetter) {
                    show_letter.setVisibility(View.GONE);
                } else {
                    if (position == mPosition) {
                        show_letter.setVisibility(View.VISIBLE);
                        show_letter.setText(info.getFirstLetter());
                    } else {
                        show_letter.setVisibility(View.GONE);
                    }

                }


                // The badge opens this same activity for the person's subordinates, passing the
                // limit, mode and type. Request 10086 lets a confirmed selection finish every
                // screen on the way back up.
                if (info.nextcount > 0) {
                    sub_num_layout.setVisibility(View.VISIBLE);
                    sub_num.setText(info.nextcount + "");
                    sub_num_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(activity, ContactsAllPersonActivity.class);
                            intent.putExtra("menu", menu);
                            intent.putExtra("server", server);
                            intent.putExtra("corpid", corpid);
                            String nextUserId = info.userId;
                            // With synced organization data the nested list is keyed by the base
                            // user id, because it is read from the local database.
                            if(WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())){
                                nextUserId = info.getBaseUserId();
                            }
                            intent.putExtra("subordinateUserid", nextUserId);
                            intent.putExtra("isMySubordinate", true);
                            intent.putExtra("isOrganization", false);
                            intent.putExtra("companyName", String.format(LanguageUtil.getText(activity, "s_subordinate1"), info.getUsername()));
                            intent.putExtra("maxSelect", maxSelect);
                            intent.putExtra("isSelectedMode", isSelectedMode);
                            intent.putExtra("selectedType", selectedType);
                            startActivityForResult(intent, 10086);
                        }
                    });

                }else{
                    // Followed-user rows remove the badge area with GONE; other lists keep its
                    // space with INVISIBLE so the text columns line up.
                    if(isMyAttention) {
                        sub_num_layout.setVisibility(View.GONE);
                    }else{
                        sub_num_layout.setVisibility(View.INVISIBLE);
                    }
                    sub_num.setText("");
                    sub_num_layout.setOnClickListener(null);
                }

                // In selection mode a linked account shows its own name from realyShowName, while
                // its key and name are those of the main account.
                String showName = info.getUsername();
                if(isSelectedMode && StringUtil.isNotEmpty(info.realyShowName)){
                    showName = info.realyShowName;
                }

                if (StringUtil.isEmpty(key)) {
                    node_name_view.setText(showName);
                } else {
                    // Matched against the lowercased simple pinyin, which must not be null. Each
                    // pinyin index is treated as the index of a character in the display name.
                    String temp = info.getSimplePinYin().toLowerCase();
                    if (temp.contains(key)) {
                        char[] keys = key.toCharArray();
                        List<Integer> canShowPositions = new ArrayList<>();
                        // Keys of one or two characters are placed with indexOf(key); keys of
                        // three or four use the index of the first character. Pinyin "zsf" with
                        // key "sf" gives indexes 1 and 2.
                        if (keys.length == 1) {
                            canShowPositions.add(temp.indexOf(key));
                        } else if (keys.length == 2) {
                            int position1 = temp.indexOf(key);
                            canShowPositions.add(position1);
                            canShowPositions.add(position1 + 1);

                        } else if (keys.length == 3) {
                            int position1 = temp.indexOf(keys[0]);

                            canShowPositions.add(position1);
                            canShowPositions.add(position1 + 1);
                            canShowPositions.add(position1 + 2);

                        } else if (keys.length == 4) {
                            int position1 = temp.indexOf(keys[0]);

                            canShowPositions.add(position1);
                            canShowPositions.add(position1 + 1);
                            canShowPositions.add(position1 + 2);
                            canShowPositions.add(position1 + 3);
                        }

                        // Each character is suffixed with a marker, the marked characters are
                        // wrapped in font tags, and leftover markers are stripped. String.replace
                        // works on every occurrence, so a repeated character is highlighted
                        // everywhere.
                        if (canShowPositions.size() == 1) {
                            String str = showName.substring(canShowPositions.get(0), canShowPositions.get(0) + 1);
                            String temp2 = showName.replace(str, str + "@*^$@#%^&@");
                            temp2 = temp2.replace(str + "@*^$@#%^&@", "<font color=\"" + "#0066ff\">" + str + "</font>");

                            temp2 = temp2.replace("@*^$@#%^&@", "");
                            node_name_view.setText(Html.fromHtml(temp2));
                        } else if (canShowPositions.size() == 2) {
                            String str = showName.substring(canShowPositions.get(0), canShowPositions.get(0) + 1);
                            String str2 = showName.substring(canShowPositions.get(1), canShowPositions.get(1) + 1);
                            String temp2 = showName.replace(str, str + "@*^$@#%^&@").replace(str2, str2 + "@*^$@#%^&@");
                            temp2 = temp2.replace(str + "@*^$@#%^&@", "<font color=\"" + "#0066ff\">" + str + "</font>")
                                    .replace(str2 + "@*^$@#%^&@", "<font color=\"" + "#0066ff\">" + str2 + "</font>");
                            temp2 = temp2.replace("@*^$@#%^&@", "");
                            node_name_view.setText(Html.fromHtml(temp2));
                        } else if (canShowPositions.size() == 3) {
                            String str = showName.substring(canShowPositions.get(0), canShowPositions.get(0) + 1);
                            String str2 = showName.substring(canShowPositions.get(1), canShowPositions.get(1) + 1);
                            // The third piece is the rest of the name from that index, not a
                            // single character.
                            String str3 = showName.substring(canShowPositions.get(2));
                            String temp2 = showName.replace(str, str + "@*^$@#%^&@").replace(str2, str2 + "@*^$@#%^&@").replace(str3, str3 + "@*^$@#%^&@");
                            temp2 = temp2.replace(str + "@*^$@#%^&@", "<font color=\"" + "#0066ff\">" + str + "</font>")
                                    .replace(str2 + "@*^$@#%^&@", "<font color=\"" + "#0066ff\">" + str2 + "</font>")
                                    .replace(str3 + "@*^$@#%^&@", "<font color=\"" + "#0066ff\">" + str3 + "</font>");
                            temp2 = temp2.replace("@*^$@#%^&@", "");
                            node_name_view.setText(Html.fromHtml(temp2));
                        } else {
                            // A four-character key gives four indexes and lands here, so the whole
                            // name is colored.
                            String temp2 = "<font color=\"" + "#0066ff\">" + showName + "</font>";
                            node_name_view.setText(Html.fromHtml(temp2));
                        }


                    } else {
                        // Without a pinyin match, the username is handed to matcherSearchTitle
                        // with the key and the blue color; showName is not used here.
                        node_name_view.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), info.getUsername(), key));


                    }
                }


                // Locked rows always show the checked icon on a grey background, whatever their
                // own flag says.
                if (isSelectedMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (info.isChecked()) {
                        checkBox.setImageResource(R.drawable.chat_item_select_on);
                    } else {
                        checkBox.setImageResource(R.drawable.chat_item_select_off);
                    }
                    if (info.forbidCancle) {
                        checkBox.setImageResource(R.drawable.chat_item_select_on);
                        itemView.setBackgroundColor(context.getResources().getColor(R.color.pop_bg_grey));
                    } else {
                        itemView.setBackground(null);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }

                positon.setText(info.getStatus());
                if(StringUtil.isNotEmpty(info.depetment)){
                    deptment.setVisibility(View.VISIBLE);
                    deptment.setText(info.depetment);
                }else{
                    deptment.setVisibility(View.GONE);
                }
                person_head.setVisibility(View.VISIBLE);
                // A media id produces an avatar URL built from server + "/api/media/get?media_id="
                // + id. Without one, a round badge shows show_name on show_color.
                if (StringUtil.isNotEmpty(info.getImg())) {
                    roundText.setVisibility(View.GONE);
                    ivHeader.setVisibility(View.VISIBLE);
                    String uri = server + "/api/media/get?media_id=" + info.getImg();
                    ivHeader.setAvatar(uri, R.drawable.rc_default_portrait);
                } else {
                    roundText.setVisibility(View.VISIBLE);
                    ivHeader.setVisibility(View.GONE);
                    roundText.setText(info.getShow_name());
                    roundText.setBackgroundColor(info.getShow_color());
                }


                // Installed on every bind so the handler keeps this row's info and position.
                // Outside selection mode a tap opens the person card with request 100.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelectedMode) {
                            // Locked rows and rows that can't receive messages ignore taps in
                            // selection mode, the latter with a toast.
                            if (info.forbidCancle) {
                                return;
                            }

                            if(!info.canSendMsg){
                                Toast.makeText(context, LanguageUtil.getText(context, "single_chat_limit"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int selectCount = HrmManager.getManager().getSelectCount();
                            // when resending, the limit applies to the selected conversations
                            if ("3".equals(selectedType)) {
                                if(WeaverApplication.config != null && WeaverApplication.config.resend_max_count > 0){
                                    maxSelect = WeaverApplication.config.resend_max_count;
                                }else{
                                    maxSelect = 10;
                                }
                                selectCount = RongContext.getInstance().getResendSelectCons().size();
                            }
                            // The limit only blocks checking a row; unchecking always goes
                            // through. With 10 selected and a limit of 10, tapping an unchecked
                            // row shows a toast.
                            if (!info.isChecked() && selectCount >= maxSelect) {

                                String hint = LanguageUtil.getText(activity, "over_max");
                                if ("3".equals(selectedType)) {
                                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(activity, "out_of_send_conversation") + " " + maxSelect + "\uff01");
                                } else {
                                    ActivityUtil.DisplayToast(activity, hint);
                                }
                                return;
                            }
                            // Emits the row only when the toggle is allowed; completing without a
                            // value leaves the selection as it was.
                            final ReplaySubject subject = ReplaySubject.create();
                            // Unchecking, and any type other than "2", "3" or "4", passes at once
                            // without a request.
                            if(info.isChecked() || !isSelectedMode || (!"2".equals(selectedType) && !"3".equals(selectedType) && !"4".equals(selectedType))){
                                subject.onNext(info);
                                subject.onComplete();
                            }else{
                                // For type "2" the server's user data answer alone decides: true
                                // checks the row, while false or a failure does nothing (a failure
                                // also shows a toast).
                                if("2".equals(selectedType)){
                                    CommonRequest.getUserDatafromServer(context, info.getBaseUserId(), new CommonRequestCallback<Boolean, Throwable>() {
                                        @Override
                                        public void onSuccess(Boolean t) {
                                            if(t){
                                                subject.onNext(info);
                                                subject.onComplete();
                                            }else{
                                                subject.onComplete();
                                            }
                                        }

                                        @Override
                                        public void onFail(Throwable e) {
                                            subject.onComplete();
                                            ToastUtils.showShort(e.getMessage());
                                        }
                                    });
                                }else{
                                    // Types "3" and "4" ask the black-list service first. For "4"
                                    // its boolean decides. For "3" the boolean is not read and the
                                    // user data request decides.
                                    CommonRequest.getUserIsInBlackList(context, info.getBaseUserId(), new CommonRequestCallback<Boolean, Throwable>() {
                                        @Override
                                        public void onSuccess(Boolean t) {
                                            if("4".equals(selectedType)){
                                                if(t){
                                                    subject.onNext(info);
                                                    subject.onComplete();
                                                }else{
                                                    subject.onComplete();
                                                }
                                            }else{
                                                CommonRequest.getUserDatafromServer(context, info.getBaseUserId(), new CommonRequestCallback<Boolean, Throwable>() {
                                                    @Override
                                                    public void onSuccess(Boolean t) {
                                                        if(t){
                                                            subject.onNext(info);
                                                            subject.onComplete();
                                                        }else{
                                                            subject.onComplete();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(Throwable e) {
                                                        subject.onComplete();
                                                        ToastUtils.showShort(e.getMessage());
                                                    }
                                                });
                                            }

                                        }

                                        @Override
                                        public void onFail(Throwable e) {
                                            subject.onComplete();
                                            ToastUtils.showShort(e.getMessage());
                                        }
                                    });
                                }

                            }
                            // No scheduler is set, so onNext runs on whichever thread emits; on
                            // the path without a request that happens at once on the click thread.
                            subject.subscribe(new Observer<UserInfo>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(UserInfo node) {
                                    // Flips the flag before the shared selection is updated, so
                                    // the row redraws with its new state.
                                    info.setChecked(!info.isChecked());
                                    notifyItemChanged(position);

                                    if (info.isChecked()) {
                                        // The new node is keyed by the base user id, the same key
                                        // the load steps use to restore check marks.
                                        PersonNode node2 = new PersonNode();
                                        node2.id = info.getBaseUserId();
                                        node2.userId = info.getBaseUserId();
                                        node2.baseUserName = info.getUsername();
                                        node2.userName = info.getUsername();
                                        node2.media_id = info.getImg();
                                        node2.show_color = info.getShow_color();
                                        node2.show_name = info.getShow_name();
                                        node2.tenantId = info.getTenantId();
                                        node2.name = node2.userName;
                                        HrmManager.getManager().add(node2.id, node2);
                                        // The resend flow also registers a private conversation
                                        // with target "id|ryudid", which is the list the resend
                                        // count and limit read.
                                        if ("3".equals(selectedType)) {
                                            Conversation conversation = new Conversation();
                                            conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                                            conversation.setTargetId(node2.id + "|" + ryudid);
                                            conversation.setConversationTitle(node2.userName);
                                            UIConversation uiConversation = UIConversation.obtain(conversation, false);
                                            uiConversation.setSelect(true);

                                            RongContext.getInstance().addUICon(uiConversation);
                                        }
                                    } else {
                                        // Removal uses the same base user id, and for resend a
                                        // conversation with the matching "id|ryudid" target.
                                        HrmManager.getManager().remove(info.getBaseUserId());
                                        if ("3".equals(selectedType)) {
                                            Conversation conversation = new Conversation();
                                            conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                                            conversation.setTargetId(info.getBaseUserId() + "|" + ryudid);
                                            UIConversation uiConversation = UIConversation.obtain(conversation, false);
                                            RongContext.getInstance().removeUICon(uiConversation);
                                        }
                                    }


                                    // The listener is the activity, so this redraws the bottom bar
                                    // with the new count.
                                    if (addressSelectedChangeListener != null) {
                                        addressSelectedChangeListener.changed(HrmManager.getManager().getSelectCount());
                                    }
                                    // Single mode confirms as soon as one person is picked.
                                    if (isSingleMode) {
                                        ActivityUtil.selectHrSure(activity);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        } else {
                            WeaverUtil.openPersonCardWithCallBack(activity, server, info.getBaseUserId(), info.getTenantId(), 100);
                        }


                    }
                });
            }
        }

        /**
         * Turns a view from one angle to another over 150ms with a slowing curve, and only on API
         * levels that have ValueAnimator.
         */
        private void rotationExpandIcon(final View v, float from, float to) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
                valueAnimator.setDuration(150);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        v.setRotation((Float) animation.getAnimatedValue());
                    }
                });
                valueAnimator.start();
            }
        }


        /**
         * Keeps the scroll callback; loadData sets one that scrolls the list to the given
         * position.
         */
        public void setOnScrollToListener(OnScrollToListener onScrollToListener) {
            this.onScrollToListener = onScrollToListener;
        }


        /**
         * Stores the launch flags and the change listener and reads the current access token from
         * the HTTP helper.
         */
        public AddressAdapter(Context context, String server, String companyName, boolean isSelectedMode, boolean isSingleMode,
                              AddressSelectedChangeListener addressSelectedChangeListener) {
            this.context = context;
            this.server = server;
            this.companyName = companyName;
            access_token = OkHttpHelper.getInstance(context).getAccess_token();
            this.isSelectedMode = isSelectedMode;
            this.isSingleMode = isSingleMode;
            this.addressSelectedChangeListener = addressSelectedChangeListener;
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Returns the live outer list, not a copy, so adapter positions and this list always
         * agree.
         */
        public List<UserInfo> getDatas() {
            return letterDatas;
        }

        /**
         * Type 1 marks the first row of a letter section and 0 any other row. onCreateViewHolder
         * inflates the same layout for both.
         */
        @Override
        public int getItemViewType(int position) {
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                return 1;
            } else {
                return 0;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0,
                                                          int desType) {
            final View v = mLayoutInflater.inflate(R.layout.all_people_item, arg0, false);
            return new Holder(v);
        }


        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Ids are positions, so they change whenever the list is filtered or reloaded.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                     final int position) {
            if (holder instanceof Holder) {
                ((Holder) holder).bindView(letterDatas.get(position), position);
            }
        }

        @Override
        public int getItemCount() {
            return ContactsAllPersonActivity.this.letterDatas.size();
        }

        /**
         * Gives no sections; the side index gets its letters from array through initLetterview.
         */
        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        /**
         * Scans from the top for the first row whose letter has this char code and returns -1 when
         * none matches. 'B' (66) returns the index of the first "B" row.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < ContactsAllPersonActivity.this.letterDatas.size(); i++) {
                char firstChar = ContactsAllPersonActivity.this.letterDatas.get(i).getFirstLetter().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Returns the char code of the row's first letter; a "#" row gives 35.
         */
        @Override
        public int getSectionForPosition(int position) {
            return ContactsAllPersonActivity.this.letterDatas.get(position).getFirstLetter().charAt(0);
        }

        /**
         * Empty. bindView gives every row its own click handler.
         */
        @Override
        public void onClick(View v) {
        }


    }

    /**
     * Shows the progress view, then fetches and converts people off the main thread. On success it
     * builds a new adapter and letter index; on error it hides the progress view and shows the
     * exception. The flag marks a reload after a follow change.
     */
    private void loadData(final String server, final String corpid, boolean isFromAttentiaonChange) {

        // The progress view is looked up on first use and kept.
        if (progress_layout == null) {
            progress_layout = findViewById(R.id.progress_layout);
        }
        progress_layout.setVisibility(View.VISIBLE);

        // The task is stored so onDestroy can cancel it.
        asyncTask = EMobileTask.doAsyncReturnAsyTask(this, null, "\u6b63\u5728\u52a0\u8f7d...", new Callable<List<Node>>() {

            // A field of the callable; it is cleared at the start of call so the task only returns
            // this run's nodes.
            List<Node> datas = new ArrayList<>();


            @Override
            public List<Node> call() throws Exception {
                datas.clear();
                List<PersonNode> dataList = new ArrayList<>();

                // the locally cached user list only covers the full contact list
                if(!isMySubordinate && !isMyAttention){
                    dataList = HrmUtil.getInstance().getHrAllUserData();
                }

                // The cache path is used only for the full directory and only when the cache holds
                // users; otherwise the server, or the local database, is asked.
                if (!dataList.isEmpty() && !isMySubordinate && !isMyAttention) {
                    for (PersonNode node : dataList) {
                        PersonNode node2 = new PersonNode();
                        node2.name = node.name;
                        node2.userId = node.userId;
                        // Cached nodes are keyed by userId, which feeds the row's base user id and
                        // the selection lookups.
                        node2.id = node.userId;
                        node2.baseUserName = node.baseUserName;
                        node2.media_id = node.media_id;
                        // The literal text "null" is treated as no media id, so no avatar URL gets
                        // built.
                        if("null".equals(node2.media_id)){
                            node2.media_id = "";
                        }
                        node2.show_color = node.show_color;
                        node2.show_name = node.show_name;
                        node2.simplePinYinName = node.simplePinYinName;
                        // People already in the shared selection come back checked, and locked if
                        // they were locked.
                        Node selected = HrmManager.getManager().getData().get(node2.id);
                        if (selected != null) {
                            node2.isChecked = true;
                            node2.forbidCancle = selected.forbidCancle;
                        }
                        datas.add(node2);
                    }
                    requestMemberDatas(datas);
                } else {
                    // Picks the endpoint: the simple user list by default, the subordinate list
                    // for corpid plus an optional "&userid=" for a given manager, or the
                    // followed-users list.
                    String uri = server + "/api/baseuser/simplelist?user_type=&version=";
                    String productUri = server + "/api/user/client/subordinate?corpid=" + corpid;
                    if (isMySubordinate) {
                        uri = productUri;
                        if (StringUtil.isNotEmpty(subordinateUserid)) {
                            uri += "&userid=" + subordinateUserid;
                        }
                    } else if (isMyAttention) {
                        uri = server + "/api/baseuser/attend/get";
                    }
                    JSONObject jsonObj = null;
                    // with synced org data, subordinates are read from the local database
                    if(WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp()) && isMySubordinate){
                        jsonObj = HrmUtil.getInstance().getMysubordinates(activity, subordinateUserid);
                    }else{
                        jsonObj = OkHttpHelper.getInstance(activity).getAndGetJsonWithSingleHttpClient(uri);

                    }
                    // Any errcode other than "0" becomes a ServerMessageException with errmsg and
                    // the code, which the error callback shows.
                    String errcode = ActivityUtil.getDataFromJson(jsonObj, "errcode");
                    if (!"0".equals(errcode)) {
                        String errmsg = ActivityUtil.getDataFromJson(jsonObj, "errmsg") + ":" + errcode;
                        throw new ServerMessageException(errmsg);
                    }

                    Map<String, Node> map = HrmManager.getManager().getData();
                    // Followed users arrive under "attendlist"; the other endpoints use
                    // "userlist".
                    JSONArray jsonArray = isMyAttention ? jsonObj.getJSONArray("attendlist") : jsonObj.getJSONArray("userlist");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject item = jsonArray.getJSONObject(i);
                        String user_type = ActivityUtil.getDataFromJson(item, "user_type");

                        // Only user_type "1" entries become rows, except in subordinate lists,
                        // where every entry does; types "2" and "4" are skipped.
                        if (user_type.equals("1") || isMySubordinate) {
                            final PersonNode node2 = new PersonNode();
                            node2.id = ActivityUtil.getDataFromJson(item, "base_user_id");
                            node2.corpid = corpid;
                            node2.name = ActivityUtil.getDataFromJson(item, "name");
                            String main_base_user_id = ActivityUtil.getDataFromJson(item, "main_base_user_id");
                            String main_base_user_name = ActivityUtil.getDataFromJson(item, "main_base_user_name");
                            node2.canSendMsg = ActivityUtil.canSendMsg(item);
                            // in selection mode a linked account is selected as its main account
                            if(isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)){
                                node2.id = main_base_user_id;
                                // realyShowName keeps the linked account's own name for display,
                                // while id and name now point at the main account.
                                node2.realyShowName = node2.name;
                                node2.name = ActivityUtil.getDataFromJson(item, "main_base_user_name");
                            }
                            node2.main_base_user_id = main_base_user_id;
                            node2.main_base_user_name = main_base_user_name;
                            node2.isLeaf = true;
                            node2.tenantId = ActivityUtil.getDataFromJson(item, "tenantId");
                            node2.userId = ActivityUtil.getDataFromJson(item, "userid");
                            node2.baseUserName = ActivityUtil.getDataFromJson(item, "name");
                            node2.position = ActivityUtil.getDataFromJson(item, "position");
                            node2.simplePinYinName = ActivityUtil.getDataFromJson(item, "name_simple_pingyin");
                            node2.avatar = ActivityUtil.getDataFromJson(item, "avatar");
                            // A missing or non-numeric subcount counts as 0, which hides the
                            // badge.
                            node2.nextcount = NumberUtils.toInt(ActivityUtil.getDataFromJson(item, "subcount"), 0);
                            String department = ActivityUtil.getDataFromJson(item, "deptlist");
                            if(StringUtil.isNotEmpty(department)){
                                // deptlist arrives as JSON array text and is cut down to its first
                                // entry; ["Sales","HR"] gives Sales.
                                try{
                                    // keep the first department of the list
                                    department = department.replace("[", "");
                                    department = department.replace("]", "");
                                    department = department.split(",")[0];
                                    department = department.replaceAll("\"", "");
                                    node2.department = department;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // The avatar object, when present, supplies the media id, badge color
                            // and badge text.
                            JSONObject jsonObject = item.optJSONObject("avatar");

                            if (jsonObject != null) {
                                node2.media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
                                if("null".equals(node2.media_id)){
                                    node2.media_id = "";
                                }
                                node2.show_color = ActivityUtil.getDataFromJson(jsonObject, "show_color");
                                node2.show_name = ActivityUtil.getDataFromJson(jsonObject, "show_name");
                            }
                            node2.englishName = ActivityUtil.getDataFromJson(item, "english_name");
                            node2.telephone = ActivityUtil.getDataFromJson(item, "telephone");

                            // Rows already in the shared selection are checked, and locked when
                            // the stored node is locked.
                            if (map.containsKey(node2.id)) {
                                node2.isChecked = true;
                                if (map.get(node2.id).forbidCancle) {
                                    node2.forbidCancle = true;
                                }
                            }
                            datas.add(node2);
                        } else if (user_type.equals("2")) {
                        } else if (user_type.equals("4")) {

                        }
                    }
                    // Followed users keep their server order under "#"; the other lists are sorted
                    // by letter.
                    if(isMyAttention){
                        requestMemberDatasForMyAttention(datas);
                    }else{
                        requestMemberDatas(datas);
                    }
                    try
                    {
                        // A full-directory reply is also written to the local database, and the
                        // cache path reads from it next time.
                        if(!isMySubordinate && !isMyAttention){
                            HrmUtil.getInstance().syncAllUser2DB(activity, null, jsonObj);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                // The callback only checks whether this list is empty; the rows themselves are
                // already in letterDatas.
                return datas;
            }


        }, new Callback<List<Node>>() {
            @Override
            public void onCallback(List<Node> list) {
                // An empty result leaves the list without a new adapter and only hides the
                // progress view.
                if (!list.isEmpty()) {
                    addressAdapter = new AddressAdapter(activity, server, companyName, isSelectedMode, isSingleMode, ContactsAllPersonActivity.this);
                    // array was filled on the background task, so the index can be set up before
                    // the adapter is attached.
                    initLetterview();
                    addressAdapter.setOnScrollToListener(new OnScrollToListener() {
                        @Override
                        public void scrollTo(int position) {
                            mRecyclerView.scrollToPosition(position);
                        }
                    });
                    mRecyclerView.setAdapter(addressAdapter);
                    // After a follow change the backup was emptied, so it is refilled from the new
                    // full list. Setting the same search text again triggers SearchTextWatch,
                    // which filters from that backup.
                    if(isFromAttentiaonChange){
                        if(copyletterDatas.isEmpty()){
                            copyletterDatas.addAll(letterDatas);
                        }
                        String key = condition_text.getText().toString();
                        // re-apply the current search filter to the reloaded list
                        if(StringUtil.isNotEmpty(key)){
                            condition_text.setText(key);
                            condition_text.setSelection(key.length());
                        }



                    }

                    // Fills in subordinate badges from the local database when that mode applies.
                    getMySubordinateUserCount(list);



                }
                progress_layout.setVisibility(View.GONE);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                if (progress_layout != null) {
                    progress_layout.setVisibility(View.GONE);
                }
                ExceptionWorkAndToast.ExceptionToast(activity, e);
            }
        });

    }

    /**
     * With synced organization data and a subordinate list, this counts each listed person's
     * subordinates in the local database on an IO thread and sets the badges on the main thread.
     */
    private void getMySubordinateUserCount(List<Node> list) {
        // with synced org data, subordinate counts are read from the local database
        if(WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp()) && isMySubordinate){
            Observable.fromIterable(list)
                    .map(new Function<Node, List<Map<String, String>>>() {
                        @Override
                        public List<Map<String, String>> apply(Node node) throws Exception {
                            return HrmUtil.getInstance().getMysubordUserCounts(activity, node.id);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Map<String, String>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<Map<String, String>> mapList) {
                            if(mapList != null && !mapList.isEmpty()){
                                // All maps in one result belong to the same manager; the row whose
                                // userId matches gets the number of maps as its count. Three maps
                                // with u_managerid "12" give the row with userId "12" a badge of
                                // 3.
                                String u_managerid = mapList.get(0).get("u_managerid");
                                List<UserInfo> userInfos = addressAdapter.getDatas();
                                for(int i = 0; i < userInfos.size(); i++){
                                    UserInfo userInfo = userInfos.get(i);
                                    if(u_managerid.equals(userInfo.userId)){
                                        userInfo.nextcount = mapList.size();
                                        // The payload 0 asks for a partial redraw of that row
                                        // only.
                                        addressAdapter.notifyItemChanged(i, 0);
                                        break;
                                    }
                                }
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
    }

    /**
     * Sets up the side letter strip: its pop-up letter view, the letters from array, and a handler
     * that turns a touched letter into a row position and scrolls there.
     */
    private void initLetterview() {
        TextView tv_show_leter = (TextView) findViewById(R.id.tv_show_leter);
        tv_show_leter.setVisibility(View.GONE);
        LetterIndexView letterIndexView = (LetterIndexView) findViewById(R.id.letter_index_view);
        letterIndexView.setTextViewDialog(tv_show_leter);
        letterIndexView.setUpdateListViewListener(new LetterIndexView.UpdateListView() {
            @Override
            public void updateListView(String letter) {
                int position;
                // The letter's char code is the section index, matching getSectionForPosition; '#'
                // finds the first "#" row.
                char firstLetter = letter.charAt(0);
                position = addressAdapter.getPositionForSection(firstLetter);

                mRecyclerView.scrollToPosition(position);
            }
        });

        letterIndexView.setLetters(array);

    }

    /**
     * Filters the rows by name or simple pinyin as the search text changes and rebuilds the
     * letters. Clearing the text restores the full list from the backup.
     */
    class SearchTextWatch implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The key is trimmed, so text made only of spaces counts as cleared.
            if (s != null && StringUtil.isNotEmpty(s.toString().trim())) {
                String key = s.toString().trim();

                // The first filtering keystroke snapshots the full list. Later keystrokes filter
                // from that snapshot, not from the last result, so deleting characters widens the
                // result again.
                if (copyletterDatas.isEmpty()) {
                    copyletterDatas.addAll(letterDatas);
                }
                letterDatas.clear();

                for (UserInfo userInfo : copyletterDatas) {
                    // Both contains checks are case-sensitive and the pinyin must not be null; the
                    // adapter's highlight uses lowercased pinyin.
                    if (userInfo.getUsername().contains(key) || userInfo.getSimplePinYin().contains(key)) {
                        letterDatas.add(userInfo);
                    }
                }


                // Same order as in requestMemberDatas: letters A to Z, then "#".
                Collections.sort(letterDatas, new Comparator<UserInfo>() {
                    @Override
                    public int compare(UserInfo o1, UserInfo o2) {
                        // "#" entries go to the end
                        if (o1.getFirstLetter().contains("#") && o2.getFirstLetter().contains("#")) {
                            return 0;
                        } else if (o1.getFirstLetter().contains("#")) {
                            return 1;
                        } else if (o2.getFirstLetter().contains("#")) {
                            return -1;
                        } else {
                            return o1.getFirstLetter().compareTo(o2.getFirstLetter());
                        }
                    }
                });
                List<String> firstLettersx = new ArrayList<>();

                for (UserInfo info : letterDatas) {
                    String firstLetters = info.getFirstLetter();
                    if (!firstLettersx.contains(firstLetters)) {
                        firstLettersx.add(firstLetters);
                    }

                }
                // The index is rebuilt from the filtered rows only, so letters with no match
                // disappear from the strip.
                array = firstLettersx.toArray(new String[firstLettersx.size()]);
                initLetterview();
                if (ContactsAllPersonActivity.this.letterDatas.size() == 0) {
                    empty_result_layout.setVisibility(View.VISIBLE);
                } else {
                    empty_result_layout.setVisibility(View.GONE);
                }
                if (addressAdapter != null) {
                    // Passing the key makes bindView highlight matches; notifyDataSetChanged
                    // redraws everything because rows were added and removed.
                    addressAdapter.setKey(key);
                    addressAdapter.notifyDataSetChanged();
                }

            } else {
                // Puts the full list back and empties the backup, so an empty backup means no
                // filter is active and the next search takes a fresh snapshot.
                empty_result_layout.setVisibility(View.GONE);
                delete_btn.setVisibility(View.GONE);
                letterDatas.clear();
                letterDatas.addAll(copyletterDatas);
                copyletterDatas.clear();
                List<String> firstLettersx = new ArrayList<>();

                for (UserInfo info : letterDatas) {
                    String firstLetters = info.getFirstLetter();
                    if (!firstLettersx.contains(firstLetters)) {
                        firstLettersx.add(firstLetters);
                    }

                }
                array = firstLettersx.toArray(new String[firstLettersx.size()]);
                initLetterview();
                if (addressAdapter != null) {
                    // A null key makes bindView show plain names again.
                    addressAdapter.setKey(null);
                    addressAdapter.notifyDataSetChanged();
                }


            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Shows the clear button while text is present and sets its click handler on every change.
         * Setting "" then runs the cleared branch of onTextChanged, which restores the list.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isNotEmpty(s.toString())) {
                delete_btn.setVisibility(View.VISIBLE);
                delete_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        condition_text.setText("");
                        delete_btn.setVisibility(View.INVISIBLE);
                        empty_result_layout.setVisibility(View.GONE);
                    }
                });
            }
        }

    }
}
