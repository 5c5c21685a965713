/*
 * Shows the current user's group conversations, loaded from RongIM 20 at a time as the list
 * scrolls, and lets the user search groups by keyword with the IME search action. Tapping a group
 * does one of three things, chosen by intent flags. In selection mode it opens
 * ConversationMemberSelectActivity. With resend_type it toggles the group in RongContext's resend
 * selection. Otherwise it opens the discussion, first asking for web authorisation when the group
 * has a secret type. The paged rows live in a JSONArray shared by ItemAdapter and cacheData, and
 * search hits live in chatContainData for SearchAdapter; the two adapters take turns on the same
 * list view. The bottom bar's counts come from HrmManager and RongContext through changed() and
 * updateBoottomView(). onCreate must run initView before initData, because initData uses
 * progressBar, loadfootView and tv_empty_ct, which initView creates.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.platform.fragment.ActivityResultInfo;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.WaterMarkListView;
import com.talrilia.imkit.activity.MessageSearchMoreActivity;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Node;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements AddressSelectedChangeListener so that changed() can receive new selection counts and
 * redraw the bottom bar's text and button background.
 */
public class MyConversationListActivity extends BaseActivity implements View.OnClickListener, AddressSelectedChangeListener {

    /**
     * Adapter for the paged group list. While a search result is showing, the list view holds
     * searchAdapter instead, and the clear button puts this adapter back.
     */
    private ItemAdapter adapter;
    private WaterMarkListView listview;
    private String ryudid;
    private TextView tv_empty_ct;
    /**
     * Holds the full paged list so it can be restored after a search is cleared. It starts empty,
     * so clearing a search before the first page arrives shows an empty list.
     */
    private JSONArray cacheData = new JSONArray();
    /**
     * One-based page index. It is increased before a load-more request and decreased again when
     * that request fails, so the next scroll retries the same page.
     */
    private int pagenumber = 1;
    /**
     * Set while a page request is in flight, so that repeated scroll-state events cannot start
     * overlapping requests.
     */
    private boolean isLoading = false;
    /**
     * Stays true until a page comes back with fewer than 20 rows, which stops further load-more
     * requests.
     */
    private boolean mHasMoreMessages = true;
    private View progressBar;
    private View loadfootView;


    private boolean isSelectedMode;
    private boolean isSingleMode;
    /**
     * Upper bound on selections. It is shown as the denominator in the button text and checked
     * before results are returned or resend groups are added; the default is 500 when the intent
     * omits it.
     */
    private int maxSelect;
    private Menu menu;

    private Activity activity;

    private TextView left_text;//已选择几人
    private TextView right_text;//确定
    private String keyword;//查询关键字
    /**
     * When true, each row shows a check mark and a tap toggles the group in RongContext's resend
     * selection instead of opening the chat.
     */
    private boolean resend_type = false;
    private ImageView delete_btn;
    private SearchAdapter searchAdapter;
    /**
     * Search hits, one string map per group. Copy-on-write means the loop in setLookMoreClick
     * works on a snapshot even if a new search clears the list meanwhile.
     */
    private List<Map<String, String>> chatContainData = new CopyOnWriteArrayList<>();
    /**
     * The intent value can replace this with null. Every comparison is written as
     * "3".equals(selectedType), so a null never throws.
     */
    private String selectedType = "0";
    private View address_bottom_layout = null;
    /**
     * Group name remembered after a secret-group authorisation callback, so that onActivityResult
     * can title the discussion it opens for request 506.
     */
    private String clickItem_groupName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first, because initView looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_conversation_list);
        activity = this;
        initView();
        initData();
    }

    private void initView() {



        // Extras are read before initAddresBottom, which depends on resend_type and selectedType
        // to decide the bottom bar's visibility.
        Intent intent = getIntent();
        resend_type = intent.getBooleanExtra("resend_type", false);
        maxSelect = intent.getIntExtra("maxSelect", 500);
        menu = (Menu) intent.getSerializableExtra("menu");
        selectedType = intent.getStringExtra("selectedType");
        isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
        isSingleMode = intent.getBooleanExtra("isSingleMode", false);


        address_bottom_layout = this.findViewById(R.id.address_bottom_layout);
        // initAddresBottom is called right after and sets this visibility again, so its rule
        // (resend_type or selectedType "3") is the one that takes effect.
        if (isSelectedMode && !isSingleMode) {
            address_bottom_layout.setVisibility(View.VISIBLE);
        } else {
            address_bottom_layout.setVisibility(View.GONE);
        }
        // Wires the confirm button and draws the initial counts. left_text and right_text exist
        // only after this call.
        initAddresBottom();


        listview = (WaterMarkListView) findViewById(R.id.listview);
        EditText condition_text = (EditText) findViewById(R.id.condition_text);
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        condition_text.setHint(LanguageUtil.getText(this, "search_group"));
        // A search runs only on the keyboard's search action. progressBar is assigned further down
        // in initView, but this listener can only fire after initView has finished.
        condition_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Hides the empty view so it does not show under the spinner while the search
                    // runs.
                    if (tv_empty_ct != null && tv_empty_ct.getVisibility() == View.VISIBLE) {
                        tv_empty_ct.setVisibility(View.GONE);
                    }
                    searchData();
                    return true;
                }
                return false;
            }
        });

        // Only records the keyword and toggles the clear icon. Typing alone never starts a
        // request.
        condition_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                if (StringUtil.isNotEmpty(keyword)) {
                    delete_btn.setVisibility(View.VISIBLE);
                } else {
                    delete_btn.setVisibility(View.INVISIBLE);
                }

            }
        });

        // Clearing the text restores the cached paged list in place of the search result.
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                condition_text.setText("");
                adapter.setArrayData(cacheData);

                // A notify is enough when the paged adapter is still attached. Otherwise the
                // search adapter is on screen and must be swapped out.
                if (listview.getAdapter() == adapter)
                    adapter.notifyDataSetChanged();
                else
                    listview.setAdapter(adapter);
            }
        });


        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(MyConversationListActivity.this, "my_group"));
        findViewById(R.id.iv_back).setOnClickListener(this);


        // The watermark is applied only when the application config and its watermark data both
        // exist. The enable_contact_list flag decides whether it is drawn.
        if(WeaverApplication.config!=null && WeaverApplication.config.watermarkData!=null){
            listview.setWarterMart(WeaverApplication.config.watermarkData, WeaverApplication.config.watermarkData.enable_contact_list);
        }

        progressBar = findViewById(R.id.progress_layout);
        progressBar.setVisibility(View.GONE);


        adapter = new ItemAdapter();
        listview.setAdapter(adapter);


        SharedPreferences sp = RongContext.getInstance().sharedPreferences;
        ryudid = sp.getString("ryudid", "");

        tv_empty_ct = (TextView) findViewById(R.id.tv_empty_ct);
        tv_empty_ct.setText(LanguageUtil.getText(MyConversationListActivity.this, "no_data_show"));
        // ListView shows tv_empty_ct whenever the attached adapter reports zero items, including
        // an empty search result.
        listview.setEmptyView(tv_empty_ct);

        loadfootView = View.inflate(this, R.layout.load_more_progress, null);
        TextView  tv_progress_tip = (TextView)loadfootView.findViewById(R.id.tv_progress_tip);
        tv_progress_tip.setText(LanguageUtil.getText(MyConversationListActivity.this, "pull_to_refresh_footer_pull_label"));
        // The footer sits at index getCount() of the list, right after the last data row, which is
        // what the load-more check below relies on.
        listview.addFooterView(loadfootView);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 20 rows at indices 0..19, the footer is at 20, so lastPosition ==
                // 20 means the footer is on screen. The request fires when scrolling settles or
                // flings, not while a finger is dragging.
                int lastPosition = view.getLastVisiblePosition();
                if (!isLoading && lastPosition == adapter.getCount() && (scrollState != SCROLL_STATE_TOUCH_SCROLL) && mHasMoreMessages) {
                    isLoading = true;
                    loadfootView.setVisibility(View.VISIBLE);
                    // The page number is raised before the request; onFailed lowers it again.
                    pagenumber++;
                    getConversationListData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    /**
     * Fetches page pagenumber (20 rows) and appends it to the rows already shown. Only the scroll
     * listener calls this.
     */
    private void getConversationListData() {
        RongIM.getInstance().getMyConversationsForAddress(20, pagenumber, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String message, Object object) {

                isLoading = false;
                // INVISIBLE keeps the footer's height, so the list can still scroll to the footer
                // and start the next page.
                loadfootView.setVisibility(View.INVISIBLE);

                JSONObject object_module = (JSONObject) object;

                // Each page's rows come from the "allGroups" array of the response object.
                JSONArray jsonArray = ActivityUtil.getArrDataFromJson(object_module, "allGroups");

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject conObject = jsonArray.optJSONObject(i);
                        String targetId = conObject.optString("groupId");
                        // Stamps each row with isSelect "1" when RongContext already holds a
                        // conversation for that group id, and "0" otherwise. The resend toggle
                        // later reads this flag.
                        if (RongContext.getInstance().getExistConversation(targetId) != null) {
                            conObject.put("isSelect", "1");
                        } else {
                            conObject.put("isSelect", "0");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A full page of 20 suggests more rows may follow. Example: 20 rows keeps paging;
                // 7 rows stops it. A last page of exactly 20 costs one more request, which returns
                // 0 rows and then stops.
                if (jsonArray.length() >= 20) {
                    mHasMoreMessages = true;
                } else {
                    mHasMoreMessages = false;
                }


                // Appends in place to the array the adapter already holds. cacheData and the
                // adapter therefore keep pointing at the same growing array.
                JSONArray arrayData = adapter.getArrayData();

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        arrayData.put(jsonArray.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                adapter.setArrayData(arrayData);

                adapter.notifyDataSetChanged();



                cacheData = arrayData;
            }

            @Override
            public void onFailed(String message, Object object) {
                isLoading = false;
                pagenumber--;
                loadfootView.setVisibility(View.INVISIBLE);
                Toast.makeText(MyConversationListActivity.this, LanguageUtil.getText(MyConversationListActivity.this, "request_failed"), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sets up the bottom bar used for multi-selection and resend. It must run after the intent
     * extras have been read.
     */
    private void initAddresBottom() {
        if (resend_type || "3".equals(selectedType)) {
            address_bottom_layout.setVisibility(View.VISIBLE);
        } else {
            address_bottom_layout.setVisibility(View.GONE);
        }
        left_text = (TextView) findViewById(R.id.left_text);
        right_text = (TextView) findViewById(R.id.right_text);
        updateBoottomView();
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // In resend mode the toggled groups already live in RongContext, so confirming
                // only closes the screen.
                if (resend_type) {
                    MyConversationListActivity.this.finish();
                } else {

                    // Nothing is selected in HrmManager, neither nodes nor parent nodes, so the
                    // tap does nothing.
                    if (HrmManager.getManager().getData().isEmpty() && HrmManager.getManager().getSelectedParentNode().isEmpty()) {
                        return;
                    }

                    Map<String, Node> data = HrmManager.getManager().getData();
                    boolean flag = false;

                    // Looks for at least one selected node the user is allowed to cancel, meaning
                    // forbidCancle is false.
                    for (String key : data.keySet()) {
                        Node node = data.get(key);
                        if (!node.forbidCancle) {
                            flag = true;
                            break;
                        }
                    }

                    // When every selected node is locked and the count does not exceed the map
                    // size, the tap does nothing. Example: two locked nodes with a count of 2
                    // return early here.
                    if (!flag) {
                        if (HrmManager.getManager().getSelectCount() <= data.size()) {
                            return;
                        }
                    }

                    try {
                        int selectSize = HrmManager.getManager().getData().size();
                        if (resend_type) {
                            selectSize += RongContext.getInstance().getResendSelectCons().size();
                        }
                        // For selectedType "3" the count is the number of resend conversations,
                        // replacing the HrmManager count.
                        if ("3".equals(selectedType)) {
                            selectSize = RongContext.getInstance().getResendSelectCons().size();
                        }

                        // Example: maxSelect 500 with 501 selected shows the limit toast and keeps
                        // the screen open; 500 or fewer returns RESULT_OK with an empty intent.
                        if (selectSize > maxSelect) {
                            Toast.makeText(MyConversationListActivity.this, LanguageUtil.getText(MyConversationListActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            MyConversationListActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Draws the initial counts. changed() returns at once unless the screen is in
        // multi-selection mode.
        changed(HrmManager.getManager().getSelectCount());
    }


    /**
     * Runs a group search for keyword and shows the hits in one summary row through a new
     * SearchAdapter.
     */
    private void searchData() {
        // An empty keyword shows a prompt and hides the spinner the search action had just shown.
        if (StringUtil.isEmpty(keyword)) {
            ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "input_key_word1"));
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The old list is cleared and its adapter notified before a new adapter is made, so a
        // stale search view never reads removed entries.
        chatContainData.clear();
        if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
        searchAdapter = new SearchAdapter();
        // Captures this search's adapter. A callback whose adapter has since been replaced is
        // ignored. Example: searching "a" and then "ab" before the first reply means the "a" reply
        // returns at the check below.
        final SearchAdapter requestAdapter = searchAdapter;
        MessageUtils.getGroupTitleContainsData(keyword, 5, 1, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (requestAdapter != searchAdapter) return;
                progressBar.setVisibility(View.GONE);
                JSONObject object = (JSONObject) o;
                JSONArray search_result = MessageUtils.getArrDataFromJson(object, "allGroups");
                // The total count is copied into every hit's map. SearchAdapter reads it from the
                // first map for the header.
                String totalCount = MessageUtils.getDataFromJson(object, "totalCount");
                for (int i = 0; i < search_result.length(); i++) {
                    try {
                        JSONObject msgObject = search_result.getJSONObject(i);
                        String groupContainMember = MessageUtils.getDataFromJson(msgObject, "groupContainMember");
                        String groupIconUrl = MessageUtils.getDataFromJson(msgObject, "groupIconUrl");
                        String groupId = MessageUtils.getDataFromJson(msgObject, "groupId");
                        String groupMemberSize = MessageUtils.getDataFromJson(msgObject, "groupMemberSize");
                        String groupName = MessageUtils.getDataFromJson(msgObject, "groupName");
                        String secretGroupType = MessageUtils.getDataFromJson(msgObject, "secretGroupType");
                        Map<String, String> chatData = new HashMap<String, String>();
                        chatData.put("groupContainMember", groupContainMember);
                        chatData.put("groupIconUrl", groupIconUrl);
                        chatData.put("groupId", groupId);
                        chatData.put("groupMemberSize", groupMemberSize);
                        chatData.put("groupName", groupName);
                        chatData.put("totalCount", totalCount);

                        // Defaults to "0" when the hit has no groupType, before it is passed to
                        // PictureUrlUtil for the type icon.
                        String groupType = msgObject.optString("groupType", "0");
                        chatData.put("groupType", groupType);
                        chatData.put("secretGroupType", secretGroupType);

                        // Marks the hit as selected when RongContext already holds a conversation
                        // for the group. The resend toggle in setChatContainsViewClick relies on
                        // this flag.
                        if (RongContext.getInstance().getExistConversation(groupId) != null) {
                            chatData.put("isSelect", "1");
                        } else {
                            chatData.put("isSelect", "0");
                        }


                        chatContainData.add(chatData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                searchAdapter.setKey(keyword);
                // The list view is touched only through runOnUiThread, so it is updated on the UI
                // thread whatever thread delivered the result.
                MyConversationListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        listview.setAdapter(searchAdapter);


                    }
                });

            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // After an error the empty search adapter is still attached, so its count is 0 and
                // the list's empty view appears.
                if (requestAdapter != searchAdapter) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MyConversationListActivity.this, LanguageUtil.getText(MyConversationListActivity.this, "request_failed"), Toast.LENGTH_SHORT).show();

                searchAdapter.setKey(keyword);
                MyConversationListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        listview.setAdapter(searchAdapter);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code used when opening ConversationMemberSelectActivity. A successful
        // selection is passed on to this screen's caller.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 506) {
            String auth = null;
            // Takes the value of whichever entry AUTH_USER_CACHE iterates first, and only checks
            // it for emptiness.
            for (Map.Entry <String,String> m:WeaverApplication.application.AUTH_USER_CACHE.entrySet()){
                auth = m.getValue();
                break;
            }
            // A null data intent leaves targetId null, so no conversation is opened.
            String targetId = data != null ? data.getStringExtra("encrpty_targetId") : null;
            if(StringUtil.isNotEmpty(auth) && StringUtil.isNotEmpty(targetId)){
                // clickItem_groupName is whatever the last authorisation callback stored; it is
                // null until such a callback has run.
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.DISCUSSION,targetId,clickItem_groupName);
            }

        }
    }

    /**
     * Loads page 1 and replaces the list contents. mHasMoreMessages keeps its initial true, so the
     * first scroll to the end asks for page 2 whatever this page's size.
     */
    private void initData() {
        progressBar.setVisibility(View.VISIBLE);
        // GONE hides the footer until paging starts; later requests toggle it between VISIBLE and
        // INVISIBLE.
        loadfootView.setVisibility(View.GONE);
        tv_empty_ct.setVisibility(View.GONE);
        RongIM.getInstance().getMyConversationsForAddress(20, pagenumber, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String message, Object object) {

                JSONObject object_module = (JSONObject) object;
                JSONArray jsonArray = ActivityUtil.getArrDataFromJson(object_module, "allGroups");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject conObject = jsonArray.optJSONObject(i);
                        String targetId = conObject.optString("groupId");
                        if (RongContext.getInstance().getExistConversation(targetId) != null) {
                            conObject.put("isSelect", "1");
                        } else {
                            conObject.put("isSelect", "0");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                progressBar.setVisibility(View.GONE);
                // The adapter and cacheData get the same array. Later pages are appended to it
                // through getConversationListData.
                adapter.setArrayData(jsonArray);

                adapter.notifyDataSetChanged();




                cacheData = jsonArray;
            }

            @Override
            public void onFailed(String message, Object object) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MyConversationListActivity.this, LanguageUtil.getText(MyConversationListActivity.this, "request_failed"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom bar is refreshed only in multi-selection mode, for example after returning
        // from the member picker.
        if (!isSelectedMode || isSingleMode) {
            return;
        }

        changed(HrmManager.getManager().getSelectCount());
    }



    /**
     * Recomputes the count shown on the bottom bar and whether the confirm button looks enabled.
     * It runs only in multi-selection mode.
     */
    @Override
    public void changed(int selectedCounts) {
        if (!isSelectedMode || isSingleMode) {
            return;
        }

        if (isSingleMode) {
            return;
        }


        // A negative count is clamped to 0 before the resend counts are added.
        if (selectedCounts < 0) {
            selectedCounts = 0;
        }
        boolean flag = false;
        try {
            // Example: 2 from HrmManager plus 3 resend conversations gives 5. With selectedType
            // "3" the count becomes just the 3 resend conversations.
            if (resend_type) {
                selectedCounts += RongContext.getInstance().getResendSelectCons().size();
            }
            if ("3".equals(selectedType)) {
                selectedCounts = RongContext.getInstance().getResendSelectCons().size();
            }

            if (selectedCounts > 0) {
                Map<String, Node> data = HrmManager.getManager().getData();

                // When the count does not exceed the map size, the button is enabled only if some
                // selected node may be cancelled. A count above the map size enables it directly.
                if (selectedCounts <= data.size()) {
                    for (String key : data.keySet()) {
                        Node node = data.get(key);
                        if (!node.forbidCancle) {
                            flag = true;
                            break;
                        }
                    }
                } else {
                    flag = true;
                }

                if (flag) {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                }
            } else {
                right_text.setBackgroundResource(R.drawable.unselect_bg);
            }


            if (left_text != null) {
                // Example: a count of 5 with maxSelect 500 gives the "has_selected" text followed
                // by 5 on the left and "sure(5/500)" on the right.
                left_text.setText(LanguageUtil.getText(this, "has_selected") + selectedCounts + " " + LanguageUtil.getText(this, "person"));
            }
            if (right_text != null) {
                right_text.setText(LanguageUtil.getText(this, "sure") + "(" + selectedCounts + "/" + maxSelect + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }


    /**
     * Adapter over a JSONArray of group rows, each holding the fields from "allGroups" plus the
     * isSelect flag.
     */
    class ItemAdapter extends BaseAdapter {
        private JSONArray arrayData = new JSONArray();

        /**
         * Stores the caller's array rather than a copy, so later appends to that array appear
         * after a notify.
         */
        public void setArrayData(JSONArray array) {
            arrayData = array;
        }

        public JSONArray getArrayData() {
            return arrayData;
        }

        public int getCount() {
            return arrayData.length();
        }

        /**
         * Returns null when the index is outside the array, because get throws JSONException
         * there.
         */
        public Object getItem(int i) {
            JSONObject obj = null;
            try {
                obj = (JSONObject) arrayData.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return obj;
        }

        public long getItemId(int i) {
            return i;
        }


        /**
         * Binds one group row and sets its click behaviour. Recycled views reuse the ViewHolder
         * kept in the view's tag.
         */
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final ViewHolder viewholder;
            if (view != null) {
                viewholder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(MyConversationListActivity.this, R.layout.my_con_list_item, null);
                viewholder = new ViewHolder();
                viewholder.rc_left = (AsyncImageView)view.findViewById(R.id.rc_left);
                viewholder.tv_title = (TextView) view.findViewById(R.id.tv_group_title);
                viewholder.img_group_type = (ImageView) view.findViewById(R.id.img_group_type);
                viewholder.im_check = (ImageView) view.findViewById(R.id.im_check);
                viewholder.tv_size = (TextView) view.findViewById(R.id.tv_size);
                viewholder.item_parent = view.findViewById(R.id.item_parent);
                viewholder.group_encrpty_icon = (ImageView) view.findViewById(R.id.group_encrpty_icon);
                view.setTag(viewholder);
            }

            // The check mark is shown only in resend mode. It is set on every bind because row
            // views are recycled.
            if (resend_type) {
                viewholder.im_check.setVisibility(View.VISIBLE);
            } else {
                viewholder.im_check.setVisibility(View.GONE);
            }


            try {
                JSONObject dataObj = (JSONObject) arrayData.get(position);
                String groupIconUrl = MessageUtils.getDataFromJson(dataObj, "groupIconUrl");
                final String groupId = MessageUtils.getDataFromJson(dataObj, "groupId");
                String groupMemberSize = MessageUtils.getDataFromJson(dataObj, "groupMemberSize");
                final String groupName = MessageUtils.getDataFromJson(dataObj, "groupName");
                final String secretGroupType = MessageUtils.getDataFromJson(dataObj, "secretGroupType");

                viewholder.tv_title.setText(groupName);
                // The title colour is set on every bind, so a recycled row never keeps another
                // colour.
                viewholder.tv_title.setTextColor(Color.parseColor("#373535"));
                viewholder.tv_size.setText(groupMemberSize + " " + LanguageUtil.getText(MyConversationListActivity.this, "person"));

                // The avatar URL is the current service URL plus "/api/media/get?media_id=" and
                // the icon id. With no icon id, the default group portrait is shown.
                if (StringUtil.isNotEmpty(groupIconUrl)) {
                    String serviceUrl = RongContext.getInstance().getCurrentServiceUrl();
                    String url = serviceUrl + "/api/media/get?media_id=" + groupIconUrl;
                    viewholder.rc_left.setAvatar(url, R.drawable.rc_default_group_portrait);
                } else {

                    viewholder.rc_left.setAvatar(null, R.drawable.rc_default_group_portrait);
                }

                // The check image follows RongContext's current state, not the row's isSelect
                // flag, so it is correct even when the row is rebound.
                if (RongContext.getInstance().getExistConversation(groupId) != null) {
                    viewholder.im_check.setImageResource(R.drawable.chat_item_select_on);
                } else {
                    viewholder.im_check.setImageResource(R.drawable.chat_item_select_off);
                }

                try {
                    String groupType = dataObj.optString("groupType","0");
                    PictureUrlUtil.setGroupTypeImg(viewholder.img_group_type,viewholder.group_encrpty_icon,groupType,secretGroupType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In selection mode the tap opens the member picker; otherwise the tap either
                // toggles resend selection or opens the chat.
                viewholder.item_parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (isSelectedMode) {
                            Intent intent = new Intent(MyConversationListActivity.this, ConversationMemberSelectActivity.class);
                            intent.putExtra("targetId", groupId);
                            intent.putExtra("totalNum", "" + maxSelect);
                            intent.putExtra("isSelectedMode", isSelectedMode);
                            intent.putExtra("isSingleMode", isSingleMode);
                            intent.putExtra("selectedType", selectedType);
                            startActivityForResult(intent, 110);
                        } else {

                            // The tap is blocked only when the application and its configInfo both
                            // exist and enable_msg is false. In every other case the tap goes on.
                            if(!(WeaverApplication.application!=null && WeaverApplication.application.configInfo!=null && !WeaverApplication.application.configInfo.enable_msg))
                            {
                                if (resend_type) {
                                    String isSelect = dataObj.optString("isSelect");
                                    // The limit is checked only when adding. Example: with
                                    // maxSelect 9 and 9 selected, tapping an unselected row shows
                                    // the toast, while tapping a selected one still removes it.
                                    if ("0".equals(isSelect)) {
                                        if (RongContext.getInstance().getResendSelectCons().size() >= maxSelect) {
                                            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(v.getContext(), "out_of_send_conversation") + " " + maxSelect + "！");
                                            return;
                                        }
                                    }
                                    try {
                                        // Builds a DISCUSSION conversation carrying the group's
                                        // id, title, secret type and portrait URL to add to, or
                                        // remove from, RongContext's resend selection.
                                        Conversation conversation = new Conversation();
                                        conversation.setConversationType(Conversation.ConversationType.DISCUSSION);
                                        conversation.setTargetId(groupId);
                                        conversation.setConversationTitle(groupName);
                                        conversation.setEncrptyType(secretGroupType);
                                        String serviceUrl = RongContext.getInstance().getCurrentServiceUrl();
                                        String url = serviceUrl + "/api/media/get?media_id=" + groupIconUrl;
                                        conversation.setPortraitUrl(url);
                                        UIConversation uiconversation = UIConversation.obtain(conversation, false);

                                        // The row's isSelect flag records the toggle, so the next
                                        // tap on the same row reverses it.
                                        if ("0".equals(dataObj.optString("isSelect"))) {
                                            dataObj.put("isSelect", "1");
                                            viewholder.im_check.setImageResource(R.drawable.chat_item_select_on);
                                            uiconversation.setSelect(true);
                                            RongContext.getInstance().addUICon(uiconversation);
                                        } else {
                                            dataObj.put("isSelect", "0");
                                            viewholder.im_check.setImageResource(R.drawable.chat_item_select_off);
                                            uiconversation.setSelect(false);
                                            RongContext.getInstance().removeUICon(uiconversation);
                                        }

                                        // Redraws the bottom bar from the resend selection count
                                        // after every toggle.
                                        updateBoottomView();


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Groups with secretGroupType "1" or "2" need authorisation
                                    // before the chat opens; any other value opens it directly.
                                    if ("1".equals(secretGroupType) || "2".equals(secretGroupType)) {

                                        // Cleared before the request, so onActivityResult never
                                        // uses the name of an earlier group.
                                        clickItem_groupName=null;
                                        MessageUtils.requestGroupEncrptyAuthWeb(MyConversationListActivity.this, groupId, new RongIMClient.ResultCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean currentAuthed) {
                                                if (currentAuthed) {
                                                    RongIM.getInstance().startConversation(MyConversationListActivity.this, Conversation.ConversationType.DISCUSSION, groupId, groupName);
                                                }
                                                // The name is stored whether or not authorisation
                                                // succeeded.
                                                clickItem_groupName = groupName;
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode e) {

                                            }
                                        });
                                    } else {
                                        RongIM.getInstance().startConversation(MyConversationListActivity.this, Conversation.ConversationType.DISCUSSION, groupId, groupName);
                                    }
                                }
                            }
                            else
                            {
                                ActivityUtil.DisplayToast(MyConversationListActivity.this, "不允许聊天");
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }


    /**
     * Caches the views of one my_con_list_item row, kept in the row's tag.
     */
    class ViewHolder {
        AsyncImageView rc_left;
        TextView tv_title;
        ImageView img_group_type;
        TextView tv_size;
        View item_parent;
        ImageView im_check;
        ImageView group_encrpty_icon;
    }


    /**
     * Opens MessageSearchMoreActivity for the full hit list of one search type. When that screen
     * returns, the summary's selection state is refreshed.
     */
    private void setLookMoreClick(LinearLayout ll_more, String keyword, int dataType) {
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyConversationListActivity.this, MessageSearchMoreActivity.class);
                intent.putExtra("dataType", dataType);
                intent.putExtra("key", keyword);
                intent.putExtra("isSelectedMode", isSelectedMode);
                intent.putExtra("isSingleMode", isSingleMode);
                intent.putExtra("resend_type", resend_type);
                // AvoidOnResult delivers the result to the observer below instead of
                // onActivityResult.
                new AvoidOnResult(activity).startForResult(intent)
                        .subscribe(new BaseObserver<ActivityResultInfo>() {
                            @Override
                            public void onSuccess(ActivityResultInfo activityResultInfo) {
                                // The other screen may have changed RongContext's resend
                                // selection, so the bar is redrawn first.
                                updateBoottomView();

                                try {
                                    // For type 1 every hit's isSelect flag is rebuilt from
                                    // RongContext. Example: if only group G is still selected, G's
                                    // map gets "1" and all others get "0".
                                    if (dataType == 1) {
                                        if (chatContainData != null) {
                                            for (Map<String, String> map : chatContainData) {
                                                map.put("isSelect", "0");
                                                for (UIConversation uiconversation : RongContext.getInstance().getResendSelectCons()) {
                                                    String groupId = uiconversation.getConversationTargetId();
                                                    if (Objects.equals(map.get("groupId"), groupId)) {
                                                        map.put("isSelect", "1");
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Rebinds the summary row so its check marks match the rebuilt
                                    // flags.
                                    searchAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(Throwable error) {

                            }
                        });
            }
        });
    }


    /**
     * Shows the resend selection count, which excludes HrmManager. Example: 0 selected gives the
     * unselected background and "sure(0/maxSelect)".
     */
    private void updateBoottomView() {
        try {
            // Both labels are null until initAddresBottom has run, and then this does nothing.
            if (left_text != null && right_text != null) {
                int selectedCounts = RongContext.getInstance().getResendSelectCons().size();
                String leftText = LanguageUtil.getText(this, "has_selected") + selectedCounts;
                left_text.setText(leftText);
                if (selectedCounts == 0) {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                }
                String rightText = LanguageUtil.getText(this, "sure") + "(" + selectedCounts + "/" + maxSelect + ")";
                right_text.setText(rightText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows all search hits as a single summary row listing up to three groups, with a "see more"
     * entry when there are more than three.
     */
    private class SearchAdapter extends BaseAdapter {
        private String keyWord;

        @Override
        public int getCount() {

            // 0 when there are no hits, so the list's empty view shows; otherwise exactly 1
            // summary row.
            if (chatContainData.size() == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Each hit is read from chatContainData inside getView, never through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The keyword is stored so the hit titles can highlight it and "see more" can pass it on.
         */
        public void setKey(String keyWord) {
            this.keyWord = keyWord;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            SearchViewHolder holder = null;
            if (view == null) {
                holder = new SearchViewHolder();
                view = View.inflate(MyConversationListActivity.this, R.layout.search_message_item, null);
                holder.async_icon1 = (AsyncImageView) view.findViewById(R.id.async_icon1);
                holder.async_icon2 = (AsyncImageView) view.findViewById(R.id.async_icon2);
                holder.async_icon3 = (AsyncImageView) view.findViewById(R.id.async_icon3);

                holder.head_text1 = (RoundText) view.findViewById(R.id.head_text1);
                holder.head_text2 = (RoundText) view.findViewById(R.id.head_text2);
                holder.head_text3 = (RoundText) view.findViewById(R.id.head_text3);

                holder.rl_search_content1 = (RelativeLayout) view.findViewById(R.id.rl_search_content1);
                holder.rl_search_content2 = (RelativeLayout) view.findViewById(R.id.rl_search_content2);
                holder.rl_search_content3 = (RelativeLayout) view.findViewById(R.id.rl_search_content3);


                holder.tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
                holder.tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
                holder.tv_content3 = (TextView) view.findViewById(R.id.tv_content3);

                holder.ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
                holder.tv_more = (TextView) view.findViewById(R.id.tv_more);
                holder.tv_tip = (TextView) view.findViewById(R.id.tv_tip);
                holder.tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
                holder.tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
                holder.tv_title3 = (TextView) view.findViewById(R.id.tv_title3);
                holder.view_big_line = view.findViewById(R.id.view_big_line);

                holder.view_smale_line = view.findViewById(R.id.view_smale_line);
                holder.view_smale_line1 = view.findViewById(R.id.view_smale_line1);
                holder.view_smale_line2 = view.findViewById(R.id.view_smale_line2);
                holder.view_smale_line3 = view.findViewById(R.id.view_smale_line3);

                holder.ll_user_content1 = (LinearLayout) view.findViewById(R.id.ll_user_content1);
                holder.ll_user_content2 = (LinearLayout) view.findViewById(R.id.ll_user_content2);
                holder.ll_user_content3 = (LinearLayout) view.findViewById(R.id.ll_user_content3);
                holder.img_group_type_1 = (ImageView) view.findViewById(R.id.img_group_type_1);
                holder.img_group_type_2 = (ImageView) view.findViewById(R.id.img_group_type_2);
                holder.img_group_type_3 = (ImageView) view.findViewById(R.id.img_group_type_3);

                holder.group_encrpty_icon1 = (ImageView) view.findViewById(R.id.group_encrpty_icon1);
                holder.group_encrpty_icon2 = (ImageView) view.findViewById(R.id.group_encrpty_icon2);
                holder.group_encrpty_icon3 = (ImageView) view.findViewById(R.id.group_encrpty_icon3);

                holder.im_check1 = (ImageView) view.findViewById(R.id.im_check1);
                holder.im_check2 = (ImageView) view.findViewById(R.id.im_check2);
                holder.im_check3 = (ImageView) view.findViewById(R.id.im_check3);

                view.setTag(holder);
            } else {
                holder = (SearchViewHolder) view.getTag();
            }

            // The three check marks are visible only in resend mode.
            if (resend_type) {
                holder.im_check1.setVisibility(View.VISIBLE);
                holder.im_check2.setVisibility(View.VISIBLE);
                holder.im_check3.setVisibility(View.VISIBLE);
            } else {
                holder.im_check1.setVisibility(View.GONE);
                holder.im_check2.setVisibility(View.GONE);
                holder.im_check3.setVisibility(View.GONE);
            }

            try {
                // getCount() is 0 or 1 here, so the big divider under the summary is hidden.
                if (getCount() == 1) {
                    holder.view_big_line.setVisibility(View.GONE);
                } else if (getCount() == 2) {
                    if (position == 0) {
                        holder.view_big_line.setVisibility(View.VISIBLE);
                    } else {
                        holder.view_big_line.setVisibility(View.GONE);
                    }
                } else if (getCount() == 3) {
                    if (position == 0 || position == 1) {
                        holder.view_big_line.setVisibility(View.VISIBLE);
                    } else {
                        holder.view_big_line.setVisibility(View.GONE);
                    }
                }

                // The three user-content sections are hidden on every bind; only the group slots
                // are used.
                holder.ll_user_content1.setVisibility(View.GONE);
                holder.ll_user_content2.setVisibility(View.GONE);
                holder.ll_user_content3.setVisibility(View.GONE);
                if (chatContainData.size() > 0) {
                    // The header shows the group label and, in brackets, the totalCount copied
                    // into the first hit.
                    holder.tv_tip.setText(LanguageUtil.getText(MyConversationListActivity.this, "wei_xin_group") + "(" + chatContainData.get(0).get("totalCount") + ")");
                    Map<String, String> chatmap1;
                    Map<String, String> chatmap2;
                    Map<String, String> chatmap3;
                    // Three or more hits fill all three slots. Example: 5 hits show the first
                    // three plus "see more", while exactly 3 hide it.
                    if (chatContainData.size() >= 3) {
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.VISIBLE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line2.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.VISIBLE);
                        chatmap1 = chatContainData.get(0);
                        chatmap2 = chatContainData.get(1);
                        chatmap3 = chatContainData.get(2);

                        if (chatContainData.size() == 3) {
                            holder.ll_more.setVisibility(View.GONE);
                        } else {
                            holder.ll_more.setVisibility(View.VISIBLE);
                            holder.tv_more.setText(LanguageUtil.getText(MyConversationListActivity.this, "see_more_chat"));
                            // dataType 1 tells MessageSearchMoreActivity to list groups and tells
                            // the result handler to rebuild the isSelect flags.
                            setLookMoreClick(holder.ll_more, keyWord, 1);
                        }

                        setChatContainsViewClick(holder.im_check1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, chatmap1, keyWord);
                        setChatContainsViewClick(holder.im_check2, holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, chatmap2, keyWord);
                        setChatContainsViewClick(holder.im_check3, holder.async_icon3, holder.tv_title3, holder.tv_content3, holder.tv_count3, holder.rl_search_content3, chatmap3, keyWord);

                        // A failure while setting the type icons is caught here, so the three
                        // slots are still returned bound.
                        try {
                            String groupType1 = chatmap1.get("groupType");
                            String groupType2 = chatmap2.get("groupType");
                            String groupType3 = chatmap3.get("groupType");
                            String secretGroupType1 = chatmap1.get("secretGroupType");
                            String secretGroupType2 = chatmap2.get("secretGroupType");
                            String secretGroupType3 = chatmap3.get("secretGroupType");
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1,holder.group_encrpty_icon1,groupType1,secretGroupType1);
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_2,holder.group_encrpty_icon2,groupType2,secretGroupType2);
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_3,holder.group_encrpty_icon3,groupType3,secretGroupType3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (chatContainData.size() == 1){


                        // A single hit fills slot one and hides the rest, including every small
                        // divider and "see more".
                        chatmap1 = chatContainData.get(0);


                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.GONE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.GONE);

                        setChatContainsViewClick(holder.im_check1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, chatmap1, keyWord);

                        try {
                            String groupType1 = chatmap1.get("groupType");
                            String secretGroupType1 = chatmap1.get("secretGroupType");

                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1,holder.group_encrpty_icon1,groupType1,secretGroupType1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (chatContainData.size() == 2){

                        // Two hits fill the first two slots; only the divider after slot one stays
                        // visible.
                        chatmap1 = chatContainData.get(0);
                        chatmap2 = chatContainData.get(1);

                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);

                        setChatContainsViewClick(holder.im_check1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, chatmap1, keyWord);
                        setChatContainsViewClick(holder.im_check2, holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, chatmap2, keyWord);

                        try {
                            String groupType1 = chatmap1.get("groupType");
                            String groupType2 = chatmap2.get("groupType");
                            String secretGroupType1 = chatmap1.get("secretGroupType");
                            String secretGroupType2 = chatmap2.get("secretGroupType");

                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_1,holder.group_encrpty_icon1,groupType1,secretGroupType1);
                            PictureUrlUtil.setGroupTypeImg(holder.img_group_type_2,holder.group_encrpty_icon2,groupType2,secretGroupType2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Caches the views of the search_message_item summary row: three group slots plus header,
     * dividers and "see more".
     */
    class SearchViewHolder {
        RelativeLayout rl_search_content1;
        RelativeLayout rl_search_content2;
        RelativeLayout rl_search_content3;
        RoundText head_text1;
        RoundText head_text2;
        RoundText head_text3;
        AsyncImageView async_icon1;
        AsyncImageView async_icon2;
        AsyncImageView async_icon3;
        TextView tv_content1;
        TextView tv_content2;
        TextView tv_content3;
        LinearLayout ll_user_content1;
        LinearLayout ll_user_content2;
        LinearLayout ll_user_content3;
        ImageView im_check1;
        ImageView im_check2;
        ImageView im_check3;
        TextView tv_count1;
        TextView tv_count2;
        TextView tv_count3;
        View view_big_line;
        View view_smale_line;
        View view_smale_line1;
        View view_smale_line2;
        View view_smale_line3;
        TextView tv_title1;
        TextView tv_title2;
        TextView tv_title3;
        LinearLayout ll_more;
        TextView tv_more;
        TextView tv_tip;
        ImageView img_group_type_1;
        ImageView img_group_type_2;
        ImageView img_group_type_3;

        ImageView group_encrpty_icon1;
        ImageView group_encrpty_icon2;
        ImageView group_encrpty_icon3;
    }


    /**
     * Binds one search slot from a hit map (avatar, highlighted title, member text, check mark)
     * and sets its click behaviour.
     */
    private void setChatContainsViewClick(final ImageView imgCheck, final AsyncImageView imageView, final TextView title,
                                          final TextView content, final TextView count, final RelativeLayout rl_search_content, Map<String, String> map, final String keyword) {
        //群ID
        final String groupId = map.get("groupId");
        // The avatar is reset first so a recycled slot never briefly shows the previous group's
        // icon.
        imageView.setAvatar(null, R.drawable.rc_default_discussion_portrait);
        String groupIconUrl = map.get("groupIconUrl");
        //群图标地址
        try {
            if (StringUtil.isNotEmpty(groupIconUrl)) {
                String serviceUrl = RongContext.getInstance().getCurrentServiceUrl();
                String url = serviceUrl + "/api/media/get?media_id=" + groupIconUrl;
                imageView.setAvatar(url, R.drawable.rc_default_discussion_portrait);
            } else {
                imageView.setAvatar(null, R.drawable.rc_default_discussion_portrait);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setAvatar(null, R.drawable.rc_default_discussion_portrait);
        }
        //设置选中图标
        if (RongContext.getInstance().getExistConversation(groupId) != null) {
            imgCheck.setImageResource(R.drawable.chat_item_select_on);
        } else {
            imgCheck.setImageResource(R.drawable.chat_item_select_off);
        }

        // Highlights matches of the keyword in the group name in the blue colour resource.
        title.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), map.get("groupName"), keyword));
        String groupContainMember = map.get("groupContainMember");
        // With member names present, the line gives them plus the member count, with the keyword
        // highlighted. Otherwise it shows only the count, without highlighting.
        if (StringUtil.isNotEmpty(groupContainMember)) {
            content.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), "" + LanguageUtil.getText(this, "search_contain") + ":" + groupContainMember + "等" + map.get("groupMemberSize") + LanguageUtil.getText(this, "person"), keyword));
        } else {
            content.setText(LanguageUtil.getText(this, "search_contain") + "：" + map.get("groupMemberSize") + LanguageUtil.getText(this, "person"));//当前群的人员

        }

        rl_search_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Selection mode opens the member picker with request code 110, which
                // onActivityResult handles, just as list rows do.
                if (isSelectedMode) {
                    Intent intent = new Intent(MyConversationListActivity.this, ConversationMemberSelectActivity.class);
                    intent.putExtra("targetId", groupId);
                    intent.putExtra("totalNum", "" + maxSelect);
                    intent.putExtra("isSelectedMode", isSelectedMode);
                    intent.putExtra("isSingleMode", isSingleMode);
                    intent.putExtra("selectedType", selectedType);
                    startActivityForResult(intent, 110);
                } else {

                    // Without create_chat permission the tap shows a toast and does nothing else,
                    // in both resend and chat modes.
                    if (!Constants.create_chat) {
                        Toast.makeText(MyConversationListActivity.this, LanguageUtil.getText(MyConversationListActivity.this, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String groupName = map.get("groupName");
                    if (resend_type) {

                        try {
                            Conversation conversation = new Conversation();
                            conversation.setConversationType(Conversation.ConversationType.DISCUSSION);
                            conversation.setTargetId(groupId);
                            conversation.setConversationTitle(groupName);


                            UIConversation uiconversation = UIConversation.obtain(conversation, false);


                            // Toggles on the map's isSelect flag, which searchData and
                            // setLookMoreClick keep in step with RongContext.
                            if ("0".equals(map.get("isSelect"))) {
                                map.put("isSelect", "1");
                                imgCheck.setImageResource(R.drawable.chat_item_select_on);
                                uiconversation.setSelect(true);
                                RongContext.getInstance().addUICon(uiconversation);
                            } else {
                                map.put("isSelect", "0");
                                imgCheck.setImageResource(R.drawable.chat_item_select_off);
                                uiconversation.setSelect(false);
                                RongContext.getInstance().removeUICon(uiconversation);
                            }

                            // Redraws the bottom bar with the resend count after each toggle.
                            updateBoottomView();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Outside resend mode a tap on a hit opens the discussion directly; this
                        // path asks for no secret-group authorisation.
                        RongIM.getInstance().startDiscussionChat(MyConversationListActivity.this, groupId, groupName);
                    }
                }
            }
        });
    }
}
