/*
 * Shows a company's department and people tree, either for browsing, where a swipe menu opens a
 * chat or starts a discussion group, or, when launched in selection mode, for picking people and
 * returning RESULT_OK to the caller. onCreate reads the launch extras, wires the main list, the
 * search list and the search box, then calls loadData, which builds the tree on a background task
 * from the server or the local sync store and hands the rows to an AddressAdapter. Deeper levels
 * are fetched lazily through getChildAndExpandChild and getDataFromServer, while searchData fills
 * a second adapter in a separate list. The selection itself lives in the shared HrmManager
 * singleton: the parsers read it to pre-check rows, and changed and the confirm button read it to
 * draw the count. When selectedType is "3", updateNodeData also pre-checks rows that match
 * conversations already chosen for forwarding.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.SizeUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.luck.picture.lib.tools.ToastUtils;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.ReplaySubject;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.adapter.AddressPopAdapter;
import weaver.fw.com.adapter.recycler.AddressAdapter;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * This activity passes itself into every AddressAdapter it creates, next to maxSelect. It also
 * calls changed once directly from initAddresBottom, so the initial count shows before any
 * selection event arrives.
 */
public class OrganizationActivity extends BaseActivity implements AddressSelectedChangeListener {

    /**
     * When true, loadData builds the group lists (common groups under a "-99" header and owned
     * groups under a "-98" header) plus a department list, and the main adapter is built from
     * firstOrgDatas without the root-department switcher.
     */
    public boolean isCommonUse = false;
    private SwipeMenuRecyclerView mRecyclerView ;

    /**
     * Selection mode shows the bottom bar with count and confirm button and skips the swipe chat
     * menu on both lists. It also makes the parsers mark nodes already held in HrmManager as
     * checked, and maps people with a main account to that account's id.
     */
    private boolean isSelectedMode = false;

    /**
     * In single mode changed returns at once, so the bottom bar texts are never rewritten with a
     * count and keep whatever the layout gives them.
     */
    private boolean isSingleMode = false;
    /**
     * Root-department switcher popup, built on the first showPopWindow call and reused afterwards,
     * so its ListView keeps the datas list given at that first call.
     */
    private PopupWindow menPop;
    /**
     * Adapter of the main tree. It is replaced whenever the root department is switched, and it is
     * read by the main swipe menu handler and by the search-box watcher when the box is emptied.
     */
    private AddressAdapter addressAdapter;
    /**
     * Rows handed to the main adapter. In common-use mode these are group headers followed by
     * their groups; otherwise loadData replaces this list on the background thread with the first
     * root's children and expanded descendants, before the callback creates the adapter.
     */
    private List<Node> firstOrgDatas = new ArrayList<>();
    private String companyName;
    /**
     * Same object as this; inner classes in the confirm flow use it as their Context.
     */
    private Context mContenxt;
    /**
     * Outside organization mode this picks fetch_mine=2 instead of fetch_mine=1 in the
     * department-child URLs, and getMySubFirstTopNode instead of getChildNodes when the synced
     * store answers.
     */
    private boolean isMysub;
    /**
     * Organization mode uses the full department URLs and treats only departments with parentid
     * "0" as roots. It also pre-checks departments held as selected parent nodes and clears the
     * cache flag after loading. The value is always set from getBooleanExtra in onCreate, so it is
     * non-null once onCreate has run.
     */
    private Boolean isOrganization;
    private String corpid;

    private EditText condition_text;
    private TextView left_text;
    private TextView right_text;
    /**
     * Second list for search results. The text watcher and a stale auto-search callback hide it
     * when the box is emptied, and every completed search makes it visible again.
     */
    private SwipeMenuRecyclerView search_recyclerview;
    /**
     * Rebuilt from scratch on each completed search. The search list's swipe menu reads its rows
     * from here, so its positions match the current results.
     */
    private AddressAdapter serachAddressAdapter;
    /**
     * Guard against overlapping searches, used only when address_auto_search is off. searchData
     * sets it before starting the task, and the success and error callbacks clear it.
     */
    private boolean isLoadSerachData;
    private ImageView delete_btn;
    private View empty_result_layout;
    // 可以选择的最大数量
    private int maxSelect = NumberUtils.toInt(Constants.group_limit, 500);
    public static ArrayList<Node> selectedDatas;
    private View head_layout;
    //选人类型（人资）特殊处理  0     选人
    private String selectedType = "0";

    /**
     * The mode flags are read before any view wiring because they decide which listeners and menus
     * get installed. The tree itself is loaded last, asynchronously, by loadData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        selectedDatas = null;

        setContentView(R.layout.organization_layout);
        mContenxt  = this;
        Intent intent = getIntent();
        head_layout = findViewById(R.id.head_layout);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        companyName = intent.getStringExtra("companyName");
        isCommonUse = intent.getBooleanExtra("isCommonUse", false);
        isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
        isSingleMode = intent.getBooleanExtra("isSingleMode", false);
        // Overwrites the field's initial value, so the effective limit is this extra, or 500 when
        // the caller sends none.
        maxSelect = intent.getIntExtra("maxSelect", 500);
        // May be null when the caller passes no selectedType. Every later test is written as a
        // literal compared with selectedType, such as "3".equals(selectedType), so a null value
        // simply matches no type.
        selectedType = intent.getStringExtra("selectedType");
        // The bottom bar and its confirm logic are set up only in selection mode; outside it,
        // left_text and right_text stay null.
        if (isSelectedMode) {
            findViewById(R.id.address_bottom_layout).setVisibility(View.VISIBLE);
            initAddresBottom();
        }

        delete_btn = (ImageView)findViewById(R.id.delete_btn);
        setTitle(companyName, R.id.tv_title);
        String secondTitle = intent.getStringExtra("secondTitle");
        setSecondTitle(secondTitle, R.id.second_title);
        // Base address prefixed to every request URL built in this class, and passed on to each
        // adapter and to the group picker.
        server = intent.getStringExtra("server");
        corpid = intent.getStringExtra("corpid");
        isOrganization = intent.getBooleanExtra("isOrganization", false);
        isMysub = intent.getBooleanExtra("isMysub", false);
        mRecyclerView = (SwipeMenuRecyclerView)findViewById(R.id.recycler_fragment);
        // The list watermark is applied only when the app config carries watermark data;
        // enable_contact_list from that data is passed along with it.
        if (WeaverApplication.config != null) {
            if(   WeaverApplication.config.watermarkData != null){
                mRecyclerView.isWaterShowBottom(true);
                mRecyclerView.setWarterMart(WeaverApplication.config.watermarkData,   WeaverApplication.config.watermarkData.enable_contact_list);
            }
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Change animations are turned off so that the notifyItemChanged calls made while toggling
        // check marks redraw rows in place, without the default cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        // The two-item swipe menu is installed only when browsing, not selecting, and only when
        // the app config enables messaging. The search list repeats the same condition further
        // down.
        if (!isSelectedMode && WeaverApplication.application.configInfo != null && WeaverApplication.application.configInfo.enable_msg) {
            mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
            mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {//注册菜单点击监听
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    try {
                        // The global chat permission is checked before anything else. Without it,
                        // neither menu item does more than show a toast.
                        if (!Constants.create_chat ) {
                            Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The adapter position indexes straight into addressAdapter's rows, and
                        // the cast expects a PersonNode there. A failing cast or index falls into
                        // the catch at the end, which only prints the trace.
                        int adapterPosition = menuBridge.getAdapterPosition();
                        PersonNode personNode = (PersonNode) addressAdapter.getDatas().get(adapterPosition);
                        // A person flagged as unable to receive messages blocks both menu items,
                        // not only the chat item.
                        if(!personNode.canSendMsg){
                            Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "single_chat_limit"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Position 0 is the first item that swipeMenuCreator adds (single chat),
                        // and position 1 the second (discussion group).
                        switch (menuBridge.getPosition()) {
                            case 0:
                                // A person mapped to a main account opens the chat with that
                                // account's id and name. Otherwise the chat uses the person's own
                                // id and baseUserName, and the person is also written to the
                                // recent list on a background task whose result and error are both
                                // ignored.
                                if (StringUtil.isEmpty(personNode.main_base_user_id)) {
                                    ActivityUtil.openMessage(OrganizationActivity.this, personNode.id, personNode.baseUserName, null);
                                    EMobileTask.doAsync(OrganizationActivity.this, null, null, new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() {
                                            HrmUtil.getInstance().insertIntoRecent(personNode);
                                            return true;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean aBoolean) {

                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception e) {

                                        }
                                    });
                                } else {
                                    ActivityUtil.openMessage(OrganizationActivity.this, personNode.main_base_user_id, personNode.main_base_user_name, null);
                                }
                                break;
                            case 1:
                                // Group creation has its own permission flag, checked after the
                                // chat flag.
                                if (!Constants.create_group) {
                                    Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Starting a group discards any earlier selection in HrmManager.
                                // Then a copy of the swiped person is preselected with
                                // forbidCancle set, and the confirm button and changed treat that
                                // flag as not removable.
                                HrmManager.getManager().clear();
                                PersonNode selectedNode = null;
                                // The type test and the kept copy come from two separate clone
                                // calls. All later edits go to the second call's result, which is
                                // what gets stored in HrmManager.
                                if (personNode.clone() instanceof PersonNode) {
                                    selectedNode = personNode.clone();
                                    selectedNode.forbidCancle = true;
                                    // For a person mapped to a main account, the preselected
                                    // member is the main account, under its id and name.
                                    if (StringUtil.isNotEmpty(personNode.main_base_user_id)) {
                                        selectedNode.id = personNode.main_base_user_id;
                                        selectedNode.name = personNode.main_base_user_name;
                                    }
                                }

                                // A ReplaySubject lets the network callbacks below emit before or
                                // after the subscription at the end is attached; a late subscriber
                                // still receives the stored value.
                                ReplaySubject<Boolean> subject = ReplaySubject.create();

                                if (selectedNode != null) {
                                    // 成员加入到已选中列表
                                    HrmManager.getManager().add(selectedNode.id, selectedNode);
                                    PersonNode finalSelectedNode = selectedNode;
                                    // The group picker opens only when a value is emitted.
                                    // Blacklist check success followed by a user-data result of
                                    // true emits. A user-data failure also emits. A user-data
                                    // result of false completes without emitting, and a blacklist
                                    // failure shows its message and completes, so in those two
                                    // cases nothing opens.
                                    CommonRequest.getUserIsInBlackList(OrganizationActivity.this, selectedNode.id, new CommonRequestCallback<Boolean, Throwable>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            CommonRequest.getUserDatafromServer(OrganizationActivity.this, finalSelectedNode.id, new CommonRequestCallback<Boolean, Throwable>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                    if (aBoolean) {
                                                        subject.onNext(true);
                                                        subject.onComplete();
                                                    } else {
                                                        subject.onComplete();
                                                    }
                                                }

                                                @Override
                                                public void onFail(Throwable throwable) {
                                                    subject.onNext(true);
                                                    subject.onComplete();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(Throwable throwable) {
                                            ToastUtils.showToast(OrganizationActivity.this, throwable.getMessage());
                                            subject.onComplete();
                                        }
                                    });
                                } else {
                                    // When the clone is not a PersonNode, nothing is preselected
                                    // and the picker opens at once.
                                    subject.onNext(true);
                                    subject.onComplete();
                                }

                                // observeOn moves the launch onto the main thread, because the
                                // request callbacks that emit may run elsewhere.
                                subject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        // The current user is added to HrmManager before the
                                        // picker opens with selectedType "2". The picker's result
                                        // comes back through onActivityResult under request code
                                        // 10086.
                                        MessageUtils.addCurrentUser2HrmManager();
                                        Intent i = new Intent(OrganizationActivity.this, SelectHrmActivity.class);
                                        i.putExtra("selectedType", "2");
                                        i.putExtra("server", server);
                                        i.putExtra("title", LanguageUtil.getText(OrganizationActivity.this, "create_discussion_group1"));
                                        OrganizationActivity.this.startActivityForResult(i, 10086);
                                    }
                                });

                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.grey4)));
        search_recyclerview = (SwipeMenuRecyclerView)findViewById(R.id.search_recyclerview);
        if (!isSelectedMode && WeaverApplication.application.configInfo != null && WeaverApplication.application.configInfo.enable_msg) {
            search_recyclerview.setSwipeMenuCreator(swipeMenuCreator);
            // Same handler as on the main list, except that the row comes from
            // serachAddressAdapter and a blacklist failure is shown through a different toast
            // helper.
            search_recyclerview.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {//注册菜单点击监听
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    try {
                        if (!Constants.create_chat ) {
                            Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int adapterPosition = menuBridge.getAdapterPosition();
                        // Positions here refer to the current search results, which are rebuilt on
                        // every completed search.
                        PersonNode personNode = (PersonNode) serachAddressAdapter.getDatas().get(adapterPosition);
                        if(!personNode.canSendMsg){
                            Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "single_chat_limit"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        switch (menuBridge.getPosition()) {
                            case 0:
                                if (StringUtil.isEmpty(personNode.main_base_user_id)) {
                                    ActivityUtil.openMessage(OrganizationActivity.this, personNode.id, personNode.baseUserName, null);
                                    EMobileTask.doAsync(OrganizationActivity.this, null, null, new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() {
                                            HrmUtil.getInstance().insertIntoRecent(personNode);
                                            return true;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean aBoolean) {

                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception e) {

                                        }
                                    });
                                } else {
                                    ActivityUtil.openMessage(OrganizationActivity.this, personNode.main_base_user_id, personNode.main_base_user_name, null);
                                }
                                break;
                            case 1:
                                if (!Constants.create_group) {
                                    Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                HrmManager.getManager().clear();
                                PersonNode selectedNode = null;
                                if (personNode.clone() instanceof PersonNode) {
                                    selectedNode = personNode.clone();
                                    selectedNode.forbidCancle = true;
                                    if (StringUtil.isNotEmpty(personNode.main_base_user_id)) {
                                        selectedNode.id = personNode.main_base_user_id;
                                        selectedNode.name = personNode.main_base_user_name;
                                    }
                                }

                                ReplaySubject<Boolean> subject = ReplaySubject.create();

                                if (selectedNode != null) {
                                    // 成员加入到已选中列表
                                    HrmManager.getManager().add(selectedNode.id, selectedNode);
                                    PersonNode finalSelectedNode = selectedNode;
                                    CommonRequest.getUserIsInBlackList(OrganizationActivity.this, selectedNode.id, new CommonRequestCallback<Boolean, Throwable>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            CommonRequest.getUserDatafromServer(OrganizationActivity.this, finalSelectedNode.id, new CommonRequestCallback<Boolean, Throwable>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                    if (aBoolean) {
                                                        subject.onNext(true);
                                                        subject.onComplete();
                                                    } else {
                                                        subject.onComplete();
                                                    }
                                                }

                                                @Override
                                                public void onFail(Throwable throwable) {
                                                    subject.onNext(true);
                                                    subject.onComplete();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(Throwable throwable) {
                                            com.blankj.utilcode.util.ToastUtils.showShort(throwable.getMessage());
                                            subject.onComplete();
                                        }
                                    });
                                } else {
                                    subject.onNext(true);
                                    subject.onComplete();
                                }

                                subject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        MessageUtils.addCurrentUser2HrmManager();
                                        Intent i = new Intent(OrganizationActivity.this, SelectHrmActivity.class);
                                        i.putExtra("selectedType", "2");
                                        i.putExtra("server", server);
                                        i.putExtra("title", LanguageUtil.getText(OrganizationActivity.this, "create_discussion_group1"));
                                        OrganizationActivity.this.startActivityForResult(i, 10086);
                                    }
                                });


                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        search_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        SimpleItemAnimator itemAnimator1 = (SimpleItemAnimator) search_recyclerview.getItemAnimator();
        itemAnimator1.setSupportsChangeAnimations(false);
        condition_text = (EditText)findViewById(R.id.condition_text);
        condition_text.setHint(LanguageUtil.getText(OrganizationActivity.this, "search"));
        // The keyboard's search action calls searchData(true), which always queries through
        // MessageUtils.getHrmResourceContainsData. The search icon calls searchData(false), which
        // prefers the synced store when it is usable.
        condition_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData(true);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchData(false);

            }
        });
        empty_result_layout = findViewById(R.id.empty_result_layout);
        // The watcher reacts only after the edit is applied. It either restores the tree view when
        // the text becomes empty, or starts a search when the config allows searching while
        // typing.
        condition_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The search list holds its own node objects, so when the box is emptied, the
                    // tree rows are re-checked against HrmManager. A leaf present there is
                    // checked; a checked leaf absent there is unchecked. Each change triggers a
                    // single-item refresh.
                    if (StringUtil.isEmpty(s.toString())) {
                        delete_btn.setVisibility(View.INVISIBLE);
                        empty_result_layout.setVisibility(View.GONE);
                        search_recyclerview.setVisibility(View.GONE);
                        if(isSelectedMode && addressAdapter != null){
                            List<Node> datas = addressAdapter.getDatas();
                            if(datas != null) {
                                Map<String, Node> stringError = HrmManager.getManager().getData();
                                for (int i = 0 ; i < datas.size() ; i ++) {
                                    Node node1 = datas.get(i);
                                    if(node1.isLeaf) {
                                            if(stringError.containsKey(node1.id)) {
                                                node1.isChecked = true;
                                                addressAdapter.notifyItemChanged(i);
                                            }else {
                                                if(node1.isChecked) {
                                                    node1.isChecked = false;
                                                    addressAdapter.notifyItemChanged(i);
                                                }
                                            }
                                    }

                                    // updateNodeData runs for every row, leaf or department, so
                                    // forward targets stay checked. For type "3" a full refresh
                                    // follows, because updateNodeData only changes flags and
                                    // notifies nothing.
                                    updateNodeData(node1);
                                }

                                if ("3".equals(selectedType)) {
                                    addressAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }else {
                            // A new click listener is attached on every non-empty edit. It
                            // replaces the previous one, so only one is active; it empties the
                            // box, which runs this watcher again with empty text.
                            delete_btn.setVisibility(View.VISIBLE);
                            delete_btn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    condition_text.setText("");
                                    delete_btn.setVisibility(View.INVISIBLE);
                                    empty_result_layout.setVisibility(View.GONE);
                                }
                            });
                            // Typing searches at once when sync is enabled and a sync stamp
                            // exists, or else when the config turns on address_auto_search.
                            // Otherwise the user must press search or the keyboard action.
                            if (WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
                                searchData(false);
                            }else {
                                if (WeaverApplication.config != null) {
                                    if (WeaverApplication.config.address_auto_search ) {
                                        searchData(false);
                                    }
                                }
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadData(server, corpid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10086 is the group picker opened from a swipe menu. Only RESULT_OK goes on to
        // create the discussion, and this request code never reaches the super call, even when the
        // result is not OK.
        if (requestCode == 10086) {
            if (resultCode == RESULT_OK) {
                MessageUtils.createDiscussionOrPluginActivity(this, server);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passing true forces the MessageUtils lookup. Passing false uses the synced store when
     * enable_sync is on and a sync stamp exists, and MessageUtils otherwise. An empty or blank key
     * shows a toast and starts nothing.
     */
    public void searchData(final boolean isAutoSearchLocalUserModeClickInputSearch){
        String key = condition_text.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this,  LanguageUtil.getText(OrganizationActivity.this, "input_key_word1"), Toast.LENGTH_SHORT).show();
            return;
        }
        // With auto search, the keyboard stays open and overlapping searches are allowed, because
        // the callback drops stale results. Without it, the keyboard is hidden and
        // isLoadSerachData blocks a second search until this one ends.
        final boolean address_auto_search  =  WeaverApplication.config != null && WeaverApplication.config.address_auto_search;
        if (!address_auto_search) {
            InputMethodManager imm = (InputMethodManager) condition_text.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (isLoadSerachData) {
                return;
            }
            isLoadSerachData = true;
        }
        // The query runs off the main thread with the loading text as its message. The first
        // callback builds the result list; the second releases the guard and shows the error.
        EMobileTask.doAsync(OrganizationActivity.this, null, getString(R.string.load_ing), new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                if(isAutoSearchLocalUserModeClickInputSearch){
                    return MessageUtils.getHrmResourceContainsData(OrganizationActivity.this, key);
                }
                if (WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
                    return HrmUtil.getInstance().getWeaverUserDataForSearch(OrganizationActivity.this, key, true);
                } else {
                    return MessageUtils.getHrmResourceContainsData(OrganizationActivity.this, key);
                }
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject jsonObject) {

                // Auto-search results are dropped when stale. Example: a search starts with key
                // "ab", and the user types "abc" before it returns; s is "abc", which differs from
                // "ab", so this result is discarded and the newer search fills the list. If the
                // box was emptied meanwhile, the tree's check marks are resynced as in the text
                // watcher and nothing is shown.
                if (address_auto_search) {
                    String s = condition_text.getText().toString().trim();
                    if (StringUtil.isEmpty(s)) {
                        delete_btn.setVisibility(View.INVISIBLE);
                        search_recyclerview.setVisibility(View.GONE);
                        empty_result_layout.setVisibility(View.GONE);
                        if (isSelectedMode && addressAdapter != null) {
                            List<Node> datas = addressAdapter.getDatas();
                            if (datas != null) {
                                Map<String, Node> stringError = HrmManager.getManager().getData();
                                for (int i = 0; i < datas.size(); i++) {
                                    Node node1 = datas.get(i);
                                    if (node1.isLeaf) {
                                        if (stringError.containsKey(node1.id)) {
                                            node1.isChecked = true;
                                            addressAdapter.notifyItemChanged(i);
                                        } else {
                                            if (node1.isChecked) {
                                                node1.isChecked = false;
                                                addressAdapter.notifyItemChanged(i);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    } else if (!s.equals(key)) {
                        return;
                    }
                }
                // selectedData stays null outside selection mode; the check that uses it tests
                // both the mode and null.
                Map<String, Node> selectedData = null;
                if (isSelectedMode) {
                    selectedData =  HrmManager.getManager().getData();
                }
                List<Node> lists = new ArrayList<>();
                // Only a non-null response whose errcode reads "0" is parsed. Anything else yields
                // an empty list, which shows the empty-result view. A parse error part way through
                // keeps the rows already added.
                if(jsonObject!= null && "0".equals(MessageUtils.getDataFromJson(jsonObject, "errcode"))){
                    JSONArray userlistArray =MessageUtils.getArrDataFromJson(jsonObject,"userlist");

                    try {
                        for(int i = 0 ; i < userlistArray.length() ; i ++){
                            JSONObject  jsonObject1 = userlistArray.getJSONObject(i);
                            String id = MessageUtils.getDataFromJson(jsonObject1, "id");
                            String name = MessageUtils.getDataFromJson(jsonObject1, "name");
                            String position = MessageUtils.getDataFromJson(jsonObject1, "position");
                            String mobile = MessageUtils.getDataFromJson(jsonObject1, "mobile");
                            String telephone = MessageUtils.getDataFromJson(jsonObject1, "telephone");
                            String sub = MessageUtils.getDataFromJson(jsonObject1, "sub");
                            String topSubAndDept = MessageUtils.getTopLevelSubAndDept(jsonObject1 );
                            // The last entry of deptlist becomes the shown department. Example:
                            // ["Head office","Sales"] gives "Sales". A missing or empty array
                            // leaves department unset.
                            JSONArray arrDataFromJson = MessageUtils.getArrDataFromJson(jsonObject1, "deptlist");

                            PersonNode node1 = new PersonNode();
                            node1.id = id;
                            node1.name = name;
                            node1.topSubAndDept = topSubAndDept;
                            node1.isLeaf = true;
                            node1.userId = node1.id;
                            node1.position = position;
                            node1.landline = telephone;
                            node1.telephone = mobile;
                            node1.baseUserName = name;
                            node1.subName = sub;
                            if(arrDataFromJson != null && arrDataFromJson.length() > 0){
                                node1.department = arrDataFromJson.getString(arrDataFromJson.length() - 1);
                            }
                            // Here avatar arrives as text holding JSON and is parsed separately.
                            // If it cannot be parsed, only this row's avatar fields are lost, not
                            // the whole result.
                            try {
                                JSONObject mYJSONObject = new JSONObject(MessageUtils.getDataFromJson(jsonObject1, "avatar"));
                                String media_id = MessageUtils.getDataFromJson(mYJSONObject, "media_id");
                                String show_name = MessageUtils.getDataFromJson(mYJSONObject, "show_name");
                                String show_color = MessageUtils.getDataFromJson(mYJSONObject, "show_color");
                                String aDefault = MessageUtils.getDataFromJson(mYJSONObject, "default");
                                node1.media_id = media_id;
                                // A literal "null" media id is turned into empty text.
                                if ("null".equals(node1.media_id)) {
                                    node1.media_id = "";
                                }

                                node1.show_color = show_color;
                                node1.show_name = show_name;
                                node1.aDefault = aDefault;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String main_base_user_id = ActivityUtil.getDataFromJson(jsonObject1, "main_base_user_id");
                            String main_base_user_name = ActivityUtil.getDataFromJson(jsonObject1, "main_base_user_name");
                            node1.canSendMsg = ActivityUtil.canSendMsg(jsonObject1);
                            // In selection mode a person mapped to a main account takes that
                            // account's id and name, and the original name is kept in
                            // realyShowName. The HrmManager check just below therefore looks up
                            // the main account's id.
                            if (isSelectedMode) {
                                if (StringUtil.isNotEmpty(main_base_user_id)) {
                                    node1.id = main_base_user_id;
                                    node1.realyShowName = node1.name;
                                    node1.name = ActivityUtil.getDataFromJson(jsonObject1, "main_base_user_name");
                                }
                            }
                            // The main account fields are stored in every mode, and the swipe menu
                            // handlers rely on them to choose the chat target.
                            node1.main_base_user_id = main_base_user_id;
                            node1.main_base_user_name = main_base_user_name;
                            if (isSelectedMode && selectedData != null && selectedData.containsKey(node1.id)) {
                                node1.isChecked = true;
                            }
                            updateNodeData(node1);
                            lists.add(node1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // The results list becomes visible even with no results; the empty-result view is
                // toggled next to it.
                search_recyclerview.setVisibility(View.VISIBLE);
                if(lists.isEmpty()){
                    empty_result_layout.setVisibility(View.VISIBLE);
                }else{
                    empty_result_layout.setVisibility(View.GONE);
                }
                // A fresh adapter is built for every search, with the key and selectedType passed
                // along. Its scroll callback scrolls the main tree, mRecyclerView, not the results
                // list.
                serachAddressAdapter = new AddressAdapter(OrganizationActivity.this, true, lists, server, "",  isSelectedMode,isSingleMode, "", false, OrganizationActivity.this, maxSelect,isMysub);
                serachAddressAdapter.setSearchKey(key);
                serachAddressAdapter.setSelectedType(selectedType);
                serachAddressAdapter.setOnScrollToListener(new OnScrollToListener() {
                    @Override
                    public void scrollTo(int position) {
                        mRecyclerView.scrollToPosition(position);
                    }
                });
                search_recyclerview.setAdapter(serachAddressAdapter);
                // Releases the overlap guard taken before the task, only when auto search is off.
                if (!address_auto_search) {
                    isLoadSerachData = false;
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // A failure also releases the guard before showing the error toast, so a later
                // search can run.
                if (!address_auto_search) {
                    isLoadSerachData = false;
                }
                ExceptionWorkAndToast.ExceptionToast(OrganizationActivity.this, e);
            }
        }, false,!address_auto_search);

    }

    /**
     * Wires the confirm button and draws the current count. It is called only from onCreate, and
     * only in selection mode.
     */
    private void initAddresBottom() {
        left_text = (TextView)findViewById(R.id.left_text);

        right_text = (TextView)findViewById(R.id.right_text);
        right_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing unless something is selected: a person in the data map or a
                // department in the selected parent nodes. The nested checks then decide whether
                // the choice can be confirmed.
                if ((!HrmManager.getManager().getData().isEmpty() || !HrmManager.getManager().getSelectedParentNode().isEmpty())) {//判断选中人员或者部门不为空
                    boolean canClick = false;//判断是否确定可点击
                    Map<String, Node> selectedEmployee = HrmManager.getManager().getData();
                    for (Iterator<String> iterator = selectedEmployee.keySet().iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        if (!selectedEmployee.get(key).forbidCancle) {//只要有一个人可能取消选择 则可以点击确定按钮
                            canClick = true;
                            break;
                        }
                    }
                    // Confirm goes on if some chosen person lacks forbidCancle, or if the count
                    // exceeds the people in the map. Example: a group started from one locked
                    // person holds one map entry; if getSelectCount also reports 1, canClick stays
                    // false and confirm is ignored until someone else is added.
                    if(canClick || HrmManager.getManager().getSelectCount() > selectedEmployee.size()){
                        try {
                            int selectCount = HrmManager.getManager().getSelectCount();
                            // For forwarding (type "3"), the count is at least the number of
                            // conversations already chosen. Example: 2 people selected and 5
                            // conversations chosen counts as 5 against the limit.
                            if ("3".equals(selectedType) && !RongContext.getInstance().getResendSelectCons().isEmpty() && selectCount < RongContext.getInstance().getResendSelectCons().size()) {
                                selectCount = RongContext.getInstance().getResendSelectCons().size();

                            }

                            // Only a count above maxSelect is refused; a count equal to maxSelect
                            // passes.
                            if(selectCount > maxSelect){
                                Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            ReplaySubject<Object> subject = ReplaySubject.create();
                            // For types "2" and "3", the server is asked which selected users are
                            // denied, and the subject emits only when the user continues or nobody
                            // is denied. Any other type emits at once.
                            if ("2".equals(selectedType) || "3".equals(selectedType)) {
                                CommonRequest.getNodeUserDataFromServer(mContenxt, selectedType, new CommonRequestCallback<Map<String, Object>, Throwable>() {
                                    @Override
                                    public void onSuccess(Map<String, Object> dataMap) {
                                        ArrayList<Node> denyNodes = (ArrayList<Node>) dataMap.get("denyNodes");
                                        if (denyNodes != null && denyNodes.size() > 0) {
                                            int size = denyNodes.size();
                                            // Only the first five denied names (i from 0 to 4) are
                                            // listed, each followed by "、", and the final
                                            // separator is then removed. Example: 3 denied gives
                                            // "A、B、C" with no count; 7 denied lists five names,
                                            // then the etc text and " 7" plus the person text.
                                            StringBuffer stringBuffer = new StringBuffer(LanguageUtil.getText(mContenxt, "the_following_personnel"));
                                            for (int i = 0; i < size; i++) {
                                                Node node1 = denyNodes.get(i);
                                                if (i <= 4) {
                                                    stringBuffer.append(node1.name);
                                                    stringBuffer.append("、");
                                                }
                                            }
                                            stringBuffer.deleteCharAt(stringBuffer.lastIndexOf("、"));
                                            if (size > 4) {
                                                stringBuffer.append(LanguageUtil.getText(mContenxt, "etc"));
                                                stringBuffer.append(" " + size + LanguageUtil.getText(mContenxt, "person"));
                                            }
                                            // The dialog text always ends with the
                                            // single_chat_limit text, after a full-width comma.
                                            stringBuffer.append("，" + LanguageUtil.getText(mContenxt, "single_chat_limit"));

                                            AlertDialog builder = new AlertDialog(mContenxt).builder();
                                            builder.setMsg(stringBuffer.toString());
                                            TextView msgView = builder.getContentView();
                                            msgView.setTextColor(ContextCompat.getColor(mContenxt, R.color.text_low_color));
                                            msgView.setTextSize(16);
                                            ViewGroup.MarginLayoutParams msgViewLayoutParams = (ViewGroup.MarginLayoutParams) msgView.getLayoutParams();
                                            msgViewLayoutParams.topMargin = SizeUtils.dp2px(33);
                                            msgViewLayoutParams.bottomMargin = SizeUtils.dp2px(23);
                                            // The dialog cannot be dismissed without choosing a
                                            // button, so the subject always ends through one of
                                            // the two handlers.
                                            builder.setCancelable(false);

                                            // Continue removes the denied users from HrmManager's
                                            // selection, keyed by their id as text, then lets the
                                            // confirm flow go on. Cancel completes without
                                            // emitting, so nothing is returned and the screen
                                            // stays open.
                                            builder.setPositiveButton(LanguageUtil.getText(mContenxt, "pl_continue"), new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Map<String, Node> selectedNodes = HrmManager.getManager().getData();
                                                    for (Node node : denyNodes) {
                                                        if (selectedNodes != null)
                                                            selectedNodes.remove("" + node.id);
                                                    }
                                                    subject.onNext(new Object());
                                                    subject.onComplete();
                                                }
                                            });
                                            builder.setNegativeButton(LanguageUtil.getText(mContenxt, "rc_cs_cancel"), new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    subject.onComplete();
                                                }
                                            });
                                            builder.getPosBtn().setTextColor(Color.parseColor("#4997d9"));
                                            builder.getNegBtn().setTextColor(ContextCompat.getColor(mContenxt, R.color.text_low_color));
                                            builder.show();
                                        } else {
                                            subject.onNext(new Object());
                                            subject.onComplete();
                                        }

                                    }

                                    @Override
                                    public void onFail(Throwable throwable) {
                                        // A failed lookup is passed to the subscriber as an error
                                        // instead of a value.
                                        subject.onError(throwable);
                                    }
                                });
                            } else {
                                subject.onNext(new Object());
                                subject.onComplete();
                            }
                            // Type "2" runs the blacklist check for group creation and finishes
                            // only when it returns true. Types "3" and "4" run the forwarding
                            // check and finish on any success. Every other type finishes at once.
                            // Each path sets RESULT_OK with an empty intent.
                            subject.subscribe(new BaseObserver<Object>() {
                                @Override
                                public void onSuccess(Object o) {
                                    if ("2".equals(selectedType)) {
                                        MessageUtils.blackListUserForCreateGroup(OrganizationActivity.this, new CommonRequestCallback<Boolean, Throwable>() {
                                            @Override
                                            public void onSuccess(Boolean aBoolean) {
                                                if (aBoolean) {
                                                    Intent intent = new Intent();
                                                    OrganizationActivity.this.setResult(RESULT_OK, intent);
                                                    OrganizationActivity.this.finish();
                                                }
                                            }

                                            @Override
                                            public void onFail(Throwable throwable) {
                                                com.blankj.utilcode.util.ToastUtils.showShort(throwable.getMessage());
                                            }
                                        });
                                    } else if ("3".equals(selectedType) || "4".equals(selectedType)) {
                                        MessageUtils.blackListUserForResendToPrivate(OrganizationActivity.this, false, new CommonRequestCallback<Boolean, Throwable>() {
                                            @Override
                                            public void onSuccess(Boolean aBoolean) {
                                                Intent intent = new Intent();
                                                OrganizationActivity.this.setResult(RESULT_OK, intent);
                                                OrganizationActivity.this.finish();
                                            }

                                            @Override
                                            public void onFail(Throwable throwable) {
                                                com.blankj.utilcode.util.ToastUtils.showShort(throwable.getMessage());
                                            }
                                        });

                                    } else {
                                        Intent intent = new Intent();
                                        OrganizationActivity.this.setResult(RESULT_OK, intent);
                                        OrganizationActivity.this.finish();
                                    }
                                }

                                // Reached through the subject's error, that is, when the
                                // denied-user lookup failed; only a toast is shown.
                                @Override
                                public void onFail(Throwable throwable) {
                                    ActivityUtil.DisplayToast(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "request_failed"));
                                }
                            });
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Draws the count already in HrmManager, so a selection carried in from earlier shows as
        // soon as the bar appears.
        changed(HrmManager.getManager().getSelectCount());
    }


    /**
     * Flattens a node's subtree into display order: each child, then that child's own flattened
     * subtree when it is expanded. Example: children [D1 expanded with P1 and P2, P3] give [D1,
     * P1, P2, P3]. Children not yet loaded are fetched through getDataFromServer, which blocks on
     * the network, so every caller runs it on a background task.
     */
    private List<Node> getChildAndExpandChild(Node node){
        List<Node> lists = new ArrayList<>();
        List<Node> children = node.getChildren();

        if(children == null ||children.isEmpty()){
            if(children == null || children.isEmpty()){
                children = getDataFromServer(node);
            }
            // The fetched list is stored even when empty. Because the test above checks isEmpty,
            // an empty department is fetched again on the next call.
            node.children = children;
        }
        if(children != null){
            for(Node node1 : children){
                lists.add(node1);
                if(node1.isExpand){
                     lists.addAll(getChildAndExpandChild(node1));
                }
            }
        }
        return lists;
    }

    /**
     * Loads one department level for pNode: people first, then subdepartments, in that order in
     * the returned list. Any exception is printed and the rows parsed so far are returned, which
     * may be an empty list.
     */
    public List<Node> getDataFromServer(Node pNode) {
        List<Node> lists = new ArrayList<>();
        try {
            // The URL always carries corpid and the parent's id as deptid. Outside organization
            // mode fetch_mine is 2 for isMysub and 1 otherwise. The URL is used only when the
            // synced store is not in use or throws.
            String url = server + "/api/department/client/child?corpid=" + corpid + "&deptid=" + pNode.id;
            if(!isOrganization) {
                if(isMysub) {
                    url = server + "/api/department/client/child?fetch_mine=2&corpid=" + corpid + "&deptid=" + pNode.id;
                }else {
                    url = server + "/api/department/client/child?fetch_mine=1&corpid=" + corpid + "&deptid=" + pNode.id;
                }
            }
            JSONObject jsonObject ;
            // When sync is on and a sync stamp exists, the local store answers. If it throws, the
            // same level is requested from the server instead.
            if (WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
                try {
                    if(isOrganization)
                    jsonObject = HrmUtil.getInstance().getUsersAndDeptsByDeptId(this, pNode.id);
                    else {
                        if(isMysub)
                            jsonObject = HrmUtil.getInstance().getMySubFirstTopNode(this, pNode.id);
                        else
                            jsonObject = HrmUtil.getInstance().getChildNodes(this, pNode.id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonObject = OkHttpHelper.getInstance(this).getAndGetJsonWithSingleHttpClient(url);
                }
            } else {
                jsonObject = OkHttpHelper.getInstance(this).getAndGetJsonWithSingleHttpClient(url);
            }
            Map<String, Node> selectedData = null;
            if (isSelectedMode) {
                selectedData =  HrmManager.getManager().getData();
            }
            JSONArray userlistArray =ActivityUtil.getArrDataFromJson(jsonObject,"userlist");
            for(int i = 0 ; i < userlistArray.length() ; i ++){
                JSONObject  jsonObject1 = userlistArray.getJSONObject(i);
                PersonNode node1 = new PersonNode();
                // base_user_id is the row id unless selection mode maps the person to a main
                // account just below.
                node1.id = ActivityUtil.getDataFromJson(jsonObject1, "base_user_id");;
                node1.parent = pNode;
                node1.name = ActivityUtil.getDataFromJson(jsonObject1, "base_user_name");
                if (isSelectedMode) {
                    String main_base_user_id = ActivityUtil.getDataFromJson(jsonObject1, "main_base_user_id");
                    if (StringUtil.isNotEmpty(main_base_user_id)) {
                        node1.id = main_base_user_id;
                        node1.realyShowName = node1.name;
                        node1.name = ActivityUtil.getDataFromJson(jsonObject1, "main_base_user_name");
                    }
                }
                node1.isLeaf = true;
                node1.corpid = corpid;
                node1.userId = node1.id;
                node1.baseUserName = ActivityUtil.getDataFromJson(jsonObject1, "base_user_name");
                node1.position = ActivityUtil.getDataFromJson(jsonObject1, "position");
                // inline falls back to -1 when missing or not a number, while inline_count on
                // departments falls back to 0.
                node1.inline = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject1, "inline"),-1);
                String media_id = "";
                String show_color = "";
                String show_name = "";
                try {
                    // getJSONObject throws when avatar is missing or not an object; the catch then
                    // leaves the three avatar fields empty.
                    JSONObject mYJSONObject = jsonObject1.getJSONObject("avatar");
                    if (mYJSONObject != null) {
                        media_id = ActivityUtil.getDataFromJson(mYJSONObject, "media_id");
                        if ("null".equals(media_id)) {
                            media_id = "";
                        }
                        show_color = ActivityUtil.getDataFromJson(mYJSONObject, "show_color");
                        show_name = ActivityUtil.getDataFromJson(mYJSONObject, "show_name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                node1.media_id = media_id;
                node1.show_color = show_color;
                node1.show_name = show_name;
                node1.englishName = ActivityUtil.getDataFromJson(jsonObject1, "english_name");
                node1.telephone = ActivityUtil.getDataFromJson(jsonObject1, "telephone");

                // An already selected person is shown checked and copies the stored entry's
                // forbidCancle flag, so a locked member stays locked after a reload.
                if (isSelectedMode && selectedData.containsKey(node1.id)) {
                    node1.isChecked = true;
                    if (selectedData.get(node1.id).forbidCancle) {
                        node1.forbidCancle = true;
                    }
                }
                updateNodeData( node1);
                lists.add(node1);
            }
            Map<String, Node> selectedParentNodes = null;
            if (isSelectedMode) {
                selectedParentNodes =  HrmManager.getManager().getSelectedParentNode();
            }
            JSONArray departmentlistArray =ActivityUtil.getArrDataFromJson(jsonObject,"department");
            for(int i = 0 ; i < departmentlistArray.length() ; i ++) {
                JSONObject jsonObject1 = departmentlistArray.getJSONObject(i);
                Node node1 = new Node();
                // Departments carry their parent's id and reference, plus their own id as value
                // and deptId, which addChild and later fetches key on.
                node1.id = ActivityUtil.getDataFromJson(jsonObject1, "id");
                node1.total_count = ActivityUtil.getDataFromJson(jsonObject1, "total_count");
                node1.inline_count = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject1, "inline_count"),  0);
                node1.parentId = pNode.id;
                node1.parent = pNode;
                node1.name = ActivityUtil.getDataFromJson(jsonObject1, "name");
                node1.value = node1.id;
                node1.deptId = node1.value;
                node1.corpid = corpid;
                // A subdepartment already chosen as a whole is shown checked, collapsed and fixed.
                if (isSelectedMode && isOrganization && selectedParentNodes != null && selectedParentNodes.containsKey(node1.id)) {
                    node1.isChecked = true;
                    node1.isExpand = false;
                    node1.forbidCancle = true;
                }
                updateNodeData( node1);
                lists.add(node1);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return lists;
    }
    /**
     * Builds the top of the tree on a background task and creates the main adapter in the
     * callback. In common-use mode it returns the department roots and fills firstOrgDatas with
     * groups. Otherwise it returns the first department level and sets firstOrgDatas to the first
     * root's flattened children.
     */
    private void loadData(final String server, final String corpid) {
        EMobileTask.doAsync(OrganizationActivity.this, null, "正在加载...", new Callable<List<Node>>() {
            // Result list kept on the Callable; it is cleared at the start of call and returned as
            // the callback's datas.
            List<Node> datas = new ArrayList<>();


            // Links every node in s whose parentId equals targetNode.value beneath targetNode,
            // then recurses into it. Example: A with id 1, B with parentId 1, and C with B's id as
            // parentId gives A→B→C. Each level rescans the whole list, and errors are printed,
            // leaving the links made so far.
            private void addChild(Node targetNode, List<Node> s) {
                try {
                    for (Node node : s) {
                        if (targetNode.value.equals(node.parentId)) {
                            targetNode.addChild(node);
                            node.parent = targetNode;
                            addChild(node, s);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public List<Node> call() throws Exception {
                datas.clear();

                // Outside selection mode this stays an empty map; in selection mode it is
                // HrmManager's live selection map.
                Map<String, Node> stringErrorAdapterEntry2Map =  new LinkedHashMap<>();
                if (isSelectedMode) {
                    stringErrorAdapterEntry2Map =  HrmManager.getManager().getData();
                }
                // The common-use branch always returns from inside, so the department-child path
                // below runs only when isCommonUse is false.
                if (isCommonUse) {
                    String diff = server + "/api/group/client/list?corpid=" + corpid;

                    JSONObject jsonObject = OkHttpHelper.getInstance( OrganizationActivity.this).getAndGetJsonWithSingleHttpClient(diff);
                    JSONArray common = ActivityUtil.getArrDataFromJson(jsonObject,"commonlist");
                    // Common groups hang under a synthetic header with id "-99", marked expanded.
                    // firstOrgDatas receives the header first, then each group once its members
                    // are built.
                    if(common != null && common.length() > 0) {
                        Node l1 = new Node();
                        l1.id = "-99";
                        l1.name = LanguageUtil.getText(OrganizationActivity.this, "common_group_name");
                        l1.value = l1.id;
                        l1.deptId = l1.value;
                        l1.isExpand = true;
                        firstOrgDatas.add(l1);
                        for(int i = 0 ;i < common.length() ; i ++){
                            JSONObject jsonObject1 = common.getJSONObject(i);
                            Node l2 = new Node();
                            l2.id = ActivityUtil.getDataFromJson(jsonObject1, "groupid");
                            l2.total_count = ActivityUtil.getDataFromJson(jsonObject1, "total_count");
                            l2.inline_count = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject1, "inline_count"),  0);
                            l2.parentId = "-99";
                            l2.name = ActivityUtil.getDataFromJson(jsonObject1, "group_name");
                            l2.value = l2.id;
                            l2.deptId = l2.value;
                            l2.parent = l1;
                            l1.addChild(l2);
                            // Each group's group_user holds departments with their users, one
                            // level deep, and users placed directly in the group. Under the group,
                            // departments are added before the direct users.
                            JSONObject remark = ActivityUtil.getJSONFromJson(jsonObject1, "group_user");
                            JSONArray departments = ActivityUtil.getArrDataFromJson(remark, "department");
                            for (int j = 0; j < departments.length(); j++) {
                                JSONObject jsonObject2 = departments.getJSONObject(j);
                                Node l3 = new Node();
                                l3.id = ActivityUtil.getDataFromJson(jsonObject2, "id");
                                l3.parentId = l2.id;
                                l3.name = ActivityUtil.getDataFromJson(jsonObject2, "name");
                                l3.value = l3.id;
                                l3.deptId = l3.value;
                                l3.parent = l2;
                                JSONArray userlist = ActivityUtil.getArrDataFromJson(jsonObject2, "userlist");
                                for (int k = 0; k < userlist.length(); k++) {
                                    JSONObject jsonObject3 = userlist.getJSONObject(k);
                                    PersonNode node = new PersonNode();
                                    node.id = ActivityUtil.getDataFromJson(jsonObject3, "base_user_id");
                                    node.corpid = corpid;
                                    node.parent = l3;
                                    node.name = ActivityUtil.getDataFromJson(jsonObject3, "base_user_name");
                                    String main_base_user_id = ActivityUtil.getDataFromJson(jsonObject3, "main_base_user_id");
                                    String main_base_user_name = ActivityUtil.getDataFromJson(jsonObject3, "main_base_user_name");
                                    if (isSelectedMode) {
                                        if (StringUtil.isNotEmpty(main_base_user_id)) {
                                            node.id = main_base_user_id;
                                            node.realyShowName = node.name;
                                            node.name = ActivityUtil.getDataFromJson(jsonObject3, "main_base_user_name");
                                        }
                                    }
                                    node.main_base_user_id = main_base_user_id;
                                    node.main_base_user_name = main_base_user_name;
                                    node.isLeaf = true;
                                    node.tenantId = ActivityUtil.getDataFromJson(jsonObject3, "tenantId");
                                    node.userId = ActivityUtil.getDataFromJson(jsonObject3, "hrm_user_id");
                                    node.baseUserName = ActivityUtil.getDataFromJson(jsonObject3, "base_user_name");
                                    node.canSendMsg = ActivityUtil.canSendMsg(jsonObject3);
                                    node.position = ActivityUtil.getDataFromJson(jsonObject3, "position");
                                    node.avatar = ActivityUtil.getDataFromJson(jsonObject3, "avatar");
                                    JSONObject mYJSONObject = jsonObject3.getJSONObject("avatar");
                                    if (mYJSONObject != null) {
                                        node.media_id = ActivityUtil.getDataFromJson(mYJSONObject, "media_id");
                                        if ("null".equals(node.media_id)) {
                                            node.media_id = "";
                                        }
                                        node.show_color = ActivityUtil.getDataFromJson(mYJSONObject, "show_color");
                                        node.show_name = ActivityUtil.getDataFromJson(mYJSONObject, "show_name");
                                    }
                                    node.englishName = ActivityUtil.getDataFromJson(jsonObject3, "english_name");
                                    node.telephone = ActivityUtil.getDataFromJson(jsonObject3, "telephone");

                                    if (isSelectedMode) {
                                        if (stringErrorAdapterEntry2Map != null && stringErrorAdapterEntry2Map.containsKey(node.id)) {
                                            node.isChecked = true;
                                        }

                                    }
                                    updateNodeData( node);
                                    l3.addChild(node);
                                }
                                l2.addChild(l3);
                            }

                            JSONArray userlist = ActivityUtil.getArrDataFromJson(remark, "userlist");
                            for(int h = 0 ; h < userlist.length(); h ++){
                                JSONObject jsonObject2 = userlist.getJSONObject(h);
                                PersonNode node = new PersonNode();
                                node.id = ActivityUtil.getDataFromJson(jsonObject2, "base_user_id");
                                node.corpid = corpid;
                                node.parent = l2;
                                node.name = ActivityUtil.getDataFromJson(jsonObject2, "base_user_name");
                                String main_base_user_id = ActivityUtil.getDataFromJson(jsonObject2, "main_base_user_id");
                                String main_base_user_name = ActivityUtil.getDataFromJson(jsonObject2, "main_base_user_name");
                                if (isSelectedMode) {
                                    if (StringUtil.isNotEmpty(main_base_user_id)) {
                                        node.id = main_base_user_id;
                                        node.realyShowName = node.name;
                                        node.name = ActivityUtil.getDataFromJson(jsonObject2, "main_base_user_name");
                                    }
                                }
                                node.main_base_user_id = main_base_user_id;
                                node.main_base_user_name = main_base_user_name;
                                node.isLeaf = true;
                                node.tenantId = ActivityUtil.getDataFromJson(jsonObject2, "tenantId");
                                node.userId = ActivityUtil.getDataFromJson(jsonObject2, "hrm_user_id");
                                node.baseUserName = ActivityUtil.getDataFromJson(jsonObject2, "base_user_name");
                                node.canSendMsg = ActivityUtil.canSendMsg(jsonObject2);
                                node.position = ActivityUtil.getDataFromJson(jsonObject2, "position");
                                node.avatar = ActivityUtil.getDataFromJson(jsonObject2, "avatar");
                                node.inline = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject2, "inline"),-1);
                                JSONObject mYJSONObject = jsonObject2.getJSONObject("avatar");
                                if (mYJSONObject != null) {
                                    node.media_id = ActivityUtil.getDataFromJson(mYJSONObject, "media_id");
                                    if ("null".equals(node.media_id)) {
                                        node.media_id = "";
                                    }
                                    node.show_color = ActivityUtil.getDataFromJson(mYJSONObject, "show_color");
                                    node.show_name = ActivityUtil.getDataFromJson(mYJSONObject, "show_name");
                                }
                                node.englishName = ActivityUtil.getDataFromJson(jsonObject2, "english_name");
                                node.telephone = ActivityUtil.getDataFromJson(jsonObject2, "telephone");


                                if (isSelectedMode && stringErrorAdapterEntry2Map.containsKey(node.id)) {
                                    node.isChecked = true;
                                    if (stringErrorAdapterEntry2Map.get(node.id).forbidCancle) {
                                        node.forbidCancle = true;
                                    }
                                }
                                updateNodeData( node);
                                l2.addChild(node);
                            }
                            firstOrgDatas.add(l2);
                        }

                    }
                    JSONArray owned = ActivityUtil.getArrDataFromJson(jsonObject,"ownedlist");

                    // Owned groups follow the same layout under a second synthetic header with id
                    // "-98", appended to firstOrgDatas after the common groups.
                    if(owned != null && owned.length() > 0){
                        Node l0 = new Node();
                        l0.id = "-98";
                        l0.name = LanguageUtil.getText(OrganizationActivity.this, "private_name");
                        l0.value = l0.id;
                        l0.deptId = l0.value;
                        l0.isExpand = true;
                        firstOrgDatas.add(l0);

                        for(int i = 0 ;i < owned.length() ; i ++){
                            JSONObject jsonObject1 = owned.getJSONObject(i);
                            Node l2 = new Node();
                            l2.id = ActivityUtil.getDataFromJson(jsonObject1, "groupid");
                            l2.total_count = ActivityUtil.getDataFromJson(jsonObject1, "total_count");
                            l2.inline_count = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject1, "inline_count"),  0);
                            l2.parentId = "-98";
                            l2.name = ActivityUtil.getDataFromJson(jsonObject1, "group_name");
                            l2.value =  l2.id;
                            l2.deptId = l2.value;
                            l2.parent = l0;
                            l0.addChild(l2);
                            JSONObject remark = ActivityUtil.getJSONFromJson(jsonObject1, "group_user");
                            JSONArray departments = ActivityUtil.getArrDataFromJson(remark,"department");
                            for(int j = 0 ; j < departments.length(); j++){
                                JSONObject jsonObject2 = departments.getJSONObject(j);
                                Node l3 = new Node();
                                l3.id = ActivityUtil.getDataFromJson(jsonObject2, "id");
                                l3.parentId = l2.id;
                                l3.name = ActivityUtil.getDataFromJson(jsonObject2, "name");
                                l3.value = l3.id;
                                l3.deptId = l3.value;
                                l3.parent = l2;
                                JSONArray userlist = ActivityUtil.getArrDataFromJson(jsonObject2, "userlist");
                                for(int k = 0 ; k < userlist.length() ; k ++){
                                    JSONObject jsonObject3 = userlist.getJSONObject(k);
                                    PersonNode node = new PersonNode();
                                    node.id = ActivityUtil.getDataFromJson(jsonObject3, "base_user_id");
                                    node.corpid = corpid;
                                    node.parent = l3;
                                    node.name = ActivityUtil.getDataFromJson(jsonObject3, "base_user_name");
                                    node.inline = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject3, "inline"),-1);
                                    String main_base_user_id = ActivityUtil.getDataFromJson(jsonObject3, "main_base_user_id");
                                    String main_base_user_name = ActivityUtil.getDataFromJson(jsonObject3, "main_base_user_name");
                                    if (isSelectedMode) {
                                        if (StringUtil.isNotEmpty(main_base_user_id)) {
                                            node.id = main_base_user_id;
                                            node.realyShowName = node.name;
                                            node.name = ActivityUtil.getDataFromJson(jsonObject3, "main_base_user_name");
                                        }
                                    }
                                    node.main_base_user_id = main_base_user_id;
                                    node.main_base_user_name = main_base_user_name;
                                    node.isLeaf = true;
                                    node.tenantId = ActivityUtil.getDataFromJson(jsonObject3, "tenantId");
                                    node.userId = ActivityUtil.getDataFromJson(jsonObject3, "hrm_user_id");
                                    node.baseUserName = ActivityUtil.getDataFromJson(jsonObject3, "base_user_name");
                                    node.position = ActivityUtil.getDataFromJson(jsonObject3, "position");
                                    node.avatar = ActivityUtil.getDataFromJson(jsonObject3, "avatar");
                                    JSONObject mYJSONObject = jsonObject3.getJSONObject("avatar");
                                    if (mYJSONObject != null) {
                                        node.media_id = ActivityUtil.getDataFromJson(mYJSONObject, "media_id");
                                        if ("null".equals(node.media_id)) {
                                            node.media_id = "";
                                        }
                                        node.show_color = ActivityUtil.getDataFromJson(mYJSONObject, "show_color");
                                        node.show_name = ActivityUtil.getDataFromJson(mYJSONObject, "show_name");
                                    }
                                    node.englishName = ActivityUtil.getDataFromJson(jsonObject3, "english_name");
                                    node.telephone = ActivityUtil.getDataFromJson(jsonObject3, "telephone");
                                    if (isSelectedMode) {
                                        if (stringErrorAdapterEntry2Map.containsKey(node.id)) {
                                            node.isChecked = true;
                                        }
                                    }

                                    l3.addChild(node);
                                    updateNodeData( node);
                                }
                                l2.addChild(l3);
                            }

                            JSONArray userlist = ActivityUtil.getArrDataFromJson(remark, "userlist");
                            for(int h = 0 ; h < userlist.length(); h ++){
                                JSONObject jsonObject2 = userlist.getJSONObject(h);
                                PersonNode node = new PersonNode();
                                node.id = ActivityUtil.getDataFromJson(jsonObject2, "base_user_id");
                                node.corpid = corpid;
                                node.parent = l2;
                                node.name = ActivityUtil.getDataFromJson(jsonObject2, "base_user_name");
                                String main_base_user_id = ActivityUtil.getDataFromJson(jsonObject2, "main_base_user_id");
                                String main_base_user_name = ActivityUtil.getDataFromJson(jsonObject2, "main_base_user_name");
                                if (isSelectedMode) {
                                    if (StringUtil.isNotEmpty(main_base_user_id)) {
                                        node.id = main_base_user_id;
                                        node.realyShowName = node.name;
                                        node.name = ActivityUtil.getDataFromJson(jsonObject2, "main_base_user_name");
                                    }
                                }
                                node.main_base_user_id = main_base_user_id;
                                node.main_base_user_name = main_base_user_name;
                                node.isLeaf = true;
                                node.tenantId = ActivityUtil.getDataFromJson(jsonObject2, "tenantId");
                                node.userId = ActivityUtil.getDataFromJson(jsonObject2, "hrm_user_id");
                                node.baseUserName = ActivityUtil.getDataFromJson(jsonObject2, "base_user_name");
                                node.position = ActivityUtil.getDataFromJson(jsonObject2, "position");
                                node.avatar = ActivityUtil.getDataFromJson(jsonObject2, "avatar");
                                JSONObject mYJSONObject = jsonObject2.getJSONObject("avatar");
                                if (mYJSONObject != null) {
                                    node.media_id =ActivityUtil.getDataFromJson(mYJSONObject, "media_id") ;
                                    if("null".equals(node.media_id)){
                                        node.media_id = "";
                                    }
                                    node.show_color = ActivityUtil.getDataFromJson(mYJSONObject, "show_color");
                                    node.show_name = ActivityUtil.getDataFromJson(mYJSONObject, "show_name");
                                }
                                node.englishName = ActivityUtil.getDataFromJson(jsonObject2, "english_name");
                                node.telephone = ActivityUtil.getDataFromJson(jsonObject2, "telephone");

                                if (isSelectedMode == true) {
                                    if (stringErrorAdapterEntry2Map.containsKey(node.id)) {
                                        node.isChecked = true;
                                    }
                                }
                                updateNodeData( node);
                                l2.addChild(node);

                            }
                            firstOrgDatas.add(l2);
                        }
                    }

                    // In organization mode the full department list is requested with users;
                    // otherwise mydept is requested. Any errcode other than "0" leaves datas
                    // empty.
                    String diff1 = server + "/api/department/client/list?corpid=" + corpid + "&fetch_user=1";
                    if (!isOrganization) {
                        diff1 = server + "/api/department/client/mydept?corpid=" + corpid;
                    }
                    JSONObject jsonObject1 = OkHttpHelper.getInstance(OrganizationActivity.this).getAndGetJsonWithSingleHttpClient(diff1);
                    String errcode = ActivityUtil.getDataFromJson(jsonObject1,"errcode");
                    List<Node> datas2 = new ArrayList<>();
                    List<Node> datas3 = new ArrayList<>();
                    if("0".equals(errcode)){

                        // getJSONArray throws when department or userlist is missing. The
                        // exception leaves call and ends in the error callback's toast.
                        JSONArray department = jsonObject1.getJSONArray("department");
                        for (int i = 0; i < department.length(); i++) {
                            JSONObject jsonObject2 = department.getJSONObject(i);
                            Node node = new Node();
                            node.isExpand=false;

                            node.id = ActivityUtil.getDataFromJson(jsonObject2, "id");
                            node.total_count = ActivityUtil.getDataFromJson(jsonObject2, "total_count");
                            node.parentId = ActivityUtil.getDataFromJson(jsonObject2, "parentid");
                            node.name = ActivityUtil.getDataFromJson(jsonObject2, "name");
                            node.value = node.id;
                            node.deptId = node.id;
                            JSONArray userlist = jsonObject2.getJSONArray("userlist");
                            for (int j = 0; j < userlist.length(); j++) {
                                JSONObject userObject = userlist.getJSONObject(j);
                                PersonNode personNode = new PersonNode();
                                personNode.id = ActivityUtil.getDataFromJson(userObject, "base_user_id");
                                personNode.corpid = corpid;
                                personNode.parent = node;
                                personNode.name = ActivityUtil.getDataFromJson(userObject, "base_user_name");
                                personNode.isLeaf = true;
                                personNode.tenantId = ActivityUtil.getDataFromJson(userObject, "tenantId");
                                personNode.userId = ActivityUtil.getDataFromJson(userObject, "hrm_user_id");
                                personNode.baseUserName = ActivityUtil.getDataFromJson(userObject, "base_user_name");
                                personNode.position = ActivityUtil.getDataFromJson(userObject, "position");
                                personNode.avatar = ActivityUtil.getDataFromJson(userObject, "avatar");
                                JSONObject mYJSONObject = userObject.getJSONObject("avatar");
                                if (mYJSONObject != null) {
                                    personNode.media_id =ActivityUtil.getDataFromJson(mYJSONObject, "media_id") ;
                                    if("null".equals(personNode.media_id)){
                                        personNode.media_id = "";
                                    }
                                    personNode.show_color = ActivityUtil.getDataFromJson(mYJSONObject, "show_color");
                                    personNode.show_name = ActivityUtil.getDataFromJson(mYJSONObject, "show_name");
                                }
                                personNode.englishName = ActivityUtil.getDataFromJson(userObject, "english_name");
                                personNode.telephone = ActivityUtil.getDataFromJson(userObject, "telephone");
                                if (isSelectedMode == true && stringErrorAdapterEntry2Map.containsKey(personNode.id)) {
                                    personNode.isChecked = true;
                                    if (stringErrorAdapterEntry2Map.get(personNode.id).forbidCancle) {
                                        personNode.forbidCancle = true;
                                    }
                                }
                                node.addChild(personNode);

                            }
                            // In organization mode only departments whose parentid is "0" become
                            // roots; otherwise every department is a root. Each root goes into
                            // datas and receives its descendants from the full list datas3 through
                            // addChild.
                            if (isOrganization) {
                                if ("0".equals(node.parentId)) {
                                    datas2.add(node);
                                }
                            } else {
                                datas2.add(node);
                            }
                            datas3.add(node);
                        }

                        for(Node node : datas2){
                            datas.add(node);
                            addChild(node, datas3);
                        }
                    }
                    return datas;
                }

                // Loads the first department level for the header and switcher. Only the
                // department array of the response is read, so these roots carry no people yet.
                if (datas.isEmpty()) {
                    String diff1 = server + "/api/department/client/child?corpid=" + corpid;
                    if (!isOrganization) {
                        if(isMysub) {
                            diff1 = server + "/api/department/client/child?fetch_mine=2&corpid=" + corpid;
                        }else {
                            diff1 = server + "/api/department/client/child?fetch_mine=1&corpid=" + corpid;
                        }
                    }
                    Map<String, Node> selectedParentNodes = null;
                    if (isSelectedMode) {
                        selectedParentNodes =  HrmManager.getManager().getSelectedParentNode();
                    }
                    JSONObject jsonObject ;
                    // As in getDataFromServer, the synced store is used when sync is on and a
                    // stamp exists, and the server URL is the fallback when it throws.
                    if (WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
                        try {
                            if(isOrganization)
                            jsonObject = HrmUtil.getInstance().getCompanyBranchDatas(OrganizationActivity.this);
                            else {
                                if(isMysub)
                                    jsonObject = HrmUtil.getInstance().getCompanyBranchDatas(OrganizationActivity.this);
                                else
                                    jsonObject = HrmUtil.getInstance().getCompanyBranchDatas(OrganizationActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonObject = OkHttpHelper.getInstance(OrganizationActivity.this).getAndGetJsonWithSingleHttpClient(diff1);
                        }
                    } else {
                        jsonObject = OkHttpHelper.getInstance(OrganizationActivity.this).getAndGetJsonWithSingleHttpClient(diff1);
                    }

                    JSONArray department = ActivityUtil.getArrDataFromJson(jsonObject,"department");
                    for (int i = 0; i < department.length(); i++) {
                        JSONObject jsonObject2 = department.getJSONObject(i);
                        Node node = new Node();
                        node.id = ActivityUtil.getDataFromJson(jsonObject2, "id");
                        node.total_count = ActivityUtil.getDataFromJson(jsonObject2, "total_count");
                        node.inline_count = NumberUtils.toInt(ActivityUtil.getDataFromJson(jsonObject2, "inline_count"),  0);
                        node.parentId = ActivityUtil.getDataFromJson(jsonObject2, "parentid");
                        node.name = ActivityUtil.getDataFromJson(jsonObject2, "name");
                        node.corpid = corpid;
                        node.value = node.id;
                        node.deptId = node.value;
                        // Departments chosen as a whole get the same checked, collapsed and fixed
                        // state as in getDataFromServer.
                        if (isSelectedMode && isOrganization && selectedParentNodes != null && selectedParentNodes.containsKey(node.id)) {
                            node.isChecked = true;
                            node.isExpand = false;
                            node.forbidCancle = true;
                        }
                        updateNodeData( node);
                        datas.add(node);
                    }
                }
                // firstOrgDatas is replaced, not appended to, with the first root's children and
                // their expanded descendants, which may be fetched over the network here.
                if (datas.size() >= 1) {
                    firstOrgDatas = getChildAndExpandChild(datas.get(0));
                }

                return datas;
            }
        }, new Callback<List<Node>>() {
            @Override
            public void onCallback(final List<Node> datas) {
                // A completed organization load clears the shouldWriteCache flag for this corpid,
                // written synchronously through commit.
                if (isOrganization) {//完成了组织架构的加载 保存组织架构标识
                    WeaverApplication.mPref.edit().putBoolean("shouldWriteCache" + corpid, false).commit();
                }
                final TextView texView = (TextView) findViewById(R.id.show_title);
                // Common-use mode shows firstOrgDatas directly, without the root-department
                // switcher.
                if(isCommonUse){
                    addressAdapter = new AddressAdapter(OrganizationActivity.this, firstOrgDatas, server, companyName,  isSelectedMode, isSingleMode,corpid , isOrganization, OrganizationActivity.this, maxSelect,isMysub);
                    addressAdapter.setSelectedType(selectedType);
                    addressAdapter.setOnScrollToListener(new OnScrollToListener() {
                        @Override
                        public void scrollTo(int position) {
                            mRecyclerView.scrollToPosition(position);
                        }
                    });
                    mRecyclerView.setAdapter(addressAdapter);
                }else{
                    // The first root becomes the current one. Its title shows the total in
                    // parentheses when total_count is non-empty and not "0"; for example "Sales"
                    // with 12 becomes "Sales(12)".
                    if(!datas.isEmpty()) {
                        View top_pop = findViewById(R.id.top_pop);
                        top_pop.setVisibility(View.VISIBLE);
                        final Node firstNodeByDefault = datas.get(0);
                        firstNodeByDefault.isChecked = true;
                        if (StringUtil.isNotEmpty(firstNodeByDefault.total_count) && !"0".equals(firstNodeByDefault.total_count)) {
                            texView.setText(firstNodeByDefault.name + "(" + firstNodeByDefault.total_count + ")");
                        } else {
                            texView.setText(firstNodeByDefault.name);
                        }
                        // With one root there is nothing to switch, so no arrow or click handler
                        // is attached. With several roots, tapping the title opens showPopWindow
                        // with datas.
                        if (datas.size() == 1) {
                            addressAdapter = new AddressAdapter(OrganizationActivity.this, firstOrgDatas, server, companyName,isSelectedMode, isSingleMode, corpid, isOrganization, OrganizationActivity.this, maxSelect,isMysub);
                            addressAdapter.setSelectedType(selectedType);
                            addressAdapter.setOnScrollToListener(new OnScrollToListener() {
                                @Override
                                public void scrollTo(int position) {
                                    mRecyclerView.scrollToPosition(position);
                                }
                            });
                            mRecyclerView.setAdapter(addressAdapter);
                        } else {
                            final ImageView arrow_img = (ImageView) findViewById(R.id.show_arrow_img);
                            arrow_img.setVisibility(View.VISIBLE);
                            arrow_img.setImageResource(R.drawable.arrow_dow_weaver);
                            top_pop.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPopWindow(texView, datas, arrow_img);
                                }
                            });
                            addressAdapter = new AddressAdapter(OrganizationActivity.this, firstOrgDatas, server, companyName,  isSelectedMode,  isSingleMode,corpid, isOrganization, OrganizationActivity.this, maxSelect,isMysub);
                            addressAdapter.setSelectedType(selectedType);
                            addressAdapter.setOnScrollToListener(new OnScrollToListener() {
                                @Override
                                public void scrollTo(int position) {
                                    mRecyclerView.scrollToPosition(position);
                                }
                            });
                            mRecyclerView.setAdapter(addressAdapter);
                        }
                    }
                }
                // When the visible list holds exactly one row, that row is passed to clickNode at
                // position 0 right away.
                if(firstOrgDatas != null && firstOrgDatas.size() == 1){
                    addressAdapter.clickNode(firstOrgDatas.get(0), 0, true);
                }
                findViewById(R.id.loading_layout).setVisibility(View.GONE);


                    try {
                        // Outside organization and common-use modes, a first root without a usable
                        // total has its count fetched to fill the title. On an empty datas, get(0)
                        // throws and the catch just prints the trace.
                        if (!isCommonUse && !isOrganization && (StringUtil.isEmpty(datas.get(0).total_count) || "0".equals(datas.get(0).total_count))) {
                            HrmUtil.getInstance().getParentDeptAllCount(OrganizationActivity.this, datas.get(0), texView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Finally asks HrmUtil for the totals of the visible departments, passing the
                // adapter and the title view; null stands in for the root when datas is empty.
                HrmUtil.getInstance().getDeptAllTotalUserCount(OrganizationActivity.this, isCommonUse, firstOrgDatas, addressAdapter, datas.isEmpty() ? null : datas.get(0), texView);

            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception e) {
                // Any exception escaping the background call ends here as a toast.
                ExceptionWorkAndToast.ExceptionToast(OrganizationActivity.this, e);

            }
        });
    }

    /**
     * Shows the root-department switcher under the title and flips the arrow up; the dismiss
     * listener flips it back down.
     */
    private void showPopWindow(final TextView texView, final List<Node> datas, final ImageView arrow_img) {
        try{
            if(menPop ==null){
                View inflate = View.inflate(this, R.layout.pop_list, null);
                ListView listView = (ListView) inflate.findViewById(R.id.listview);
                final AddressPopAdapter addressPopAdapter = new AddressPopAdapter(this, datas);
                listView.setAdapter(addressPopAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick( AdapterView<?> parent,  View view, final int position, long id) {
                        final Node node1 = datas.get(position);
                        // Tapping the current root only closes the popup.
                        if (node1.isChecked) {
                            menPop.dismiss();

                            return;
                        }
 /*
                         切换改变选中状态
                         */
                        for(int i = 0 ; i < datas.size() ; i ++){
                            // Before switching, the outgoing root saves the current adapter rows
                            // in its datas field, so switching back reuses them with their
                            // expansion intact. Then only the tapped root stays checked, and its
                            // name, with the total when set, goes to the title.
                            Node node = datas.get(i);
                            if(node.isChecked){
                                //如果前选中了保存起已选中下的节点信息
                                node.datas = addressAdapter.getDatas();
                            }
                            node.isChecked = (position == i);
                            if(node.isChecked){
                                if(StringUtil.isNotEmpty(node.total_count) && !"0".equals(node.total_count)){
                                    texView.setText(node.name + "(" + node.total_count + ")");
                                }else{
                                    texView.setText(node.name);
                                }
                            }
                            addressPopAdapter.notifyDataSetChanged();
                        }

                        // A root with saved rows gets a new adapter on them at once. Otherwise its
                        // rows are built in the background with getChildAndExpandChild, which may
                        // hit the network, and errors there are ignored.
                        if(node1.datas != null && !node1.datas.isEmpty()){
                            addressAdapter = new AddressAdapter(OrganizationActivity.this, node1.datas, server, companyName,  isSelectedMode, isSingleMode,corpid,  isOrganization, OrganizationActivity.this, maxSelect,isMysub);
                            addressAdapter.setSelectedType(selectedType);
                            addressAdapter.setOnScrollToListener(new OnScrollToListener() {
                                @Override
                                public void scrollTo(int position) {
                                    mRecyclerView.scrollToPosition(position);
                                }
                            });
                            mRecyclerView.setAdapter(addressAdapter);
                        }else{
                            EMobileTask.doAsync(OrganizationActivity.this, null, null, new Callable<List<Node>>() {
                                @Override
                                public List<Node> call() {

                                    List<Node> list = getChildAndExpandChild(node1);
                                    return list;
                                }
                            }, new Callback<List<Node>>() {
                                @Override
                                public void onCallback(List<Node> list) {
                                    addressAdapter = new AddressAdapter(OrganizationActivity.this, list, server, companyName,  isSelectedMode,  isSingleMode,corpid,  isOrganization, OrganizationActivity.this, maxSelect,isMysub);
                                    addressAdapter.setSelectedType(selectedType);
                                    addressAdapter.setOnScrollToListener(new OnScrollToListener() {
                                        @Override
                                        public void scrollTo(int position) {
                                            mRecyclerView.scrollToPosition(position);
                                        }
                                    });
                                    mRecyclerView.setAdapter(addressAdapter);
                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {

                                }
                            });

                        }
                        // The popup closes as soon as the switch starts, before any background
                        // load ends.
                        menPop.dismiss();
                    }
                });

                // The popup height is one item height per root, capped at five items. For example,
                // 3 roots give 3 item heights and 8 roots give 5.
                int top_pop_height = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height);
                int size = datas.size();
                int size_top_pop = top_pop_height * size;
                int height_5_top_pop = top_pop_height * 5;

                boolean is5 = size > 5;
                int height = is5 ? height_5_top_pop : size_top_pop;
                menPop = new PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT,
                        height, true);
                // When the config sets and_no_screenshot, the popup is passed through
                // PopNoRecordProxy like the rest of the screen.
                if(null != WeaverApplication.config && WeaverApplication.config.and_no_screenshot) {
                    PopNoRecordProxy.instance().noScreenRecord(menPop);
                }
                menPop.setOutsideTouchable(false);
                menPop.setBackgroundDrawable(new BitmapDrawable());

                menPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        arrow_img.setImageResource(R.drawable.arrow_dow_weaver);
                    }
                });
            }
            menPop.showAsDropDown(texView, 0,0);
            arrow_img.setImageResource(R.drawable.arrow_up_weaver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // selectedType 为 3（转发到单聊）时，按已选会话标记节点及其子节点
    private void updateNodeData(Node node) {

        // Matching uses the id that MessageUtils.getUseridFormTarget derives, compared with the
        // same derivation of each forward conversation's target id. For a PersonNode the userId is
        // tried first, and the node id is used when that yields empty text.
        boolean isResend = "3".equals(selectedType);
        if (isResend) { // 转发到单聊
            String useridFormTarget = null;
            if (node instanceof PersonNode) {
                useridFormTarget = MessageUtils.getUseridFormTarget(((PersonNode) node).userId);
            }
            if (TextUtils.isEmpty(useridFormTarget)) {
                useridFormTarget = MessageUtils.getUseridFormTarget(node.id);
            }
            for (UIConversation con : RongContext.getInstance().getResendSelectCons()) {
                if (Objects.equals(useridFormTarget, MessageUtils.getUseridFormTarget(con.getConversationTargetId()))) {
                    node.isChecked = true;
                    break;
                }
            }
            // Only direct children are checked; deeper descendants are not visited here.
            if (node.children != null && !node.children.isEmpty()) {
                for (Node nTemp : node.children) {
                    useridFormTarget = null;
                    if (nTemp instanceof PersonNode) {
                        useridFormTarget = MessageUtils.getUseridFormTarget(((PersonNode) nTemp).id);
                    }
                    if (TextUtils.isEmpty(useridFormTarget)) {
                        useridFormTarget = MessageUtils.getUseridFormTarget(nTemp.id);
                    }

                    for (UIConversation con : RongContext.getInstance().getResendSelectCons()) {
                        if (Objects.equals(useridFormTarget, MessageUtils.getUseridFormTarget(con.getConversationTargetId()))) {
                            nTemp.isChecked = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the bottom bar from the count the caller passes. Negative counts are shown as 0, and
     * in single mode nothing is redrawn.
     */
    @Override
    public void changed(int selectCount) {
        try {
            if(isSingleMode){//如果是单选则不必要更新人数
                return;
            }
            if (selectCount < 0) {
                selectCount = 0;
            }
            // As on the confirm button, forwarding counts at least the conversations already
            // chosen.
            if ("3".equals(selectedType) && !RongContext.getInstance().getResendSelectCons().isEmpty() && selectCount < RongContext.getInstance().getResendSelectCons().size()) {
                selectCount = RongContext.getInstance().getResendSelectCons().size();

            }
            if (selectCount > 0) {
                boolean canClick = false;//判断是否确定可点击
                Map<String, Node> selectedEmployee =  HrmManager.getManager().getData();
                //遍历已选中的人员
                if(selectCount <= selectedEmployee.size()) {
                    for (Iterator<String> iterator = selectedEmployee.keySet().iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        if (!selectedEmployee.get(key).forbidCancle) {//只要有一个人可能取消选择 则可以点击确定按钮
                            canClick = true;
                            break;
                        }
                    }
                } else {
                    canClick = true;
                }
                if(canClick){
                    right_text.setBackgroundResource(R.drawable.select_bg);
                }else{
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                }

            }else{
                right_text.setBackgroundResource(R.drawable.unselect_bg);
            }
            if(left_text != null){
                // Example: with a count of 4 and maxSelect 500, the left text is the has_selected
                // text, then "4 ", then the person text, and the button shows the sure text
                // followed by "(4/500)".
                left_text.setText(LanguageUtil.getText(OrganizationActivity.this, "has_selected") + (selectCount) + " " + LanguageUtil.getText(OrganizationActivity.this, "person"));
            }
            if(right_text != null){
                right_text.setText(LanguageUtil.getText(OrganizationActivity.this, "sure") + "(" + selectCount +"/" + maxSelect + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds two right-side swipe items, only for rows whose view type is 1. They are added in
     * this order, chat item first and discussion item second, which fixes menu positions 0 and 1
     * in both click handlers.
     */
    private SwipeMenuCreator swipeMenuCreator = new  SwipeMenuCreator(){
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
           {
                if (viewType==1){
                    // Width, height and image padding come from dimension resources read on each
                    // menu creation, and the same values are shared by both items.
                    int n = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
                    int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
                    int dimensionPixelSize1 = getResources().getDimensionPixelSize(R.dimen.auto_scroll_distance);
                    {
                        SwipeMenuItem chat = new SwipeMenuItem(OrganizationActivity.this);
                        chat.setBackgroundColor(getResources().getColor(R.color.gray5));
                        chat.setImage(R.drawable.work_center_list_send_weixin);
                        chat.setImagePadding(dimensionPixelSize1);
                        chat.setWidth(n);
                        chat.setHeight(dimensionPixelSize);
                        rightMenu.addMenuItem(chat);
                    }
                    {
                        SwipeMenuItem chat = new SwipeMenuItem(OrganizationActivity.this);
                        chat.setBackgroundColor(getResources().getColor(R.color.gray5));
                        chat.setImage(R.drawable.create_discussion);
                        chat.setImagePadding(dimensionPixelSize1);
                        chat.setWidth(n);
                        chat.setHeight(dimensionPixelSize);
                        rightMenu.addMenuItem(chat);
                    }
                }
            }
        }
    };
}
