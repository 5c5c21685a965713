/*
 * Lets the user pick the app's display language from a list served by the backend, and downloads
 * the chosen language's string pack. On create it fetches the language list from the server passed
 * in the intent and fills an expandable list. It then makes sure a pack is cached, downloading one
 * for the last-selected, server-default or first language when needed. Tapping a child in group 0
 * clears the cached pack and downloads the new one. From the login page the new tag is returned as
 * the activity result; otherwise the choice is also sent to the server, several caches are reset,
 * a refresh event is posted and the screen closes. mLanguageBeanList, mVersion and the language
 * map are shared between the task Callables and their UI callbacks.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.eventbus.RefreshPage;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.LeftArrowView;
import com.talrilia.imkit.widget.provider.ExtendInputProvider;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.adapter.LanguageFromInternetListAdapter;
import weaver.fw.com.bean.LanguageBean;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.NetworkUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements the child-click listener itself; onCreate registers this instance on listView, so
 * taps on language rows arrive in onChildClick.
 */
public class ChangeLanguageFromInternetActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener {
    private ExpandableListView listView = null;
    private List<LanguageBean> mLanguageBeanList = null;
    private LanguageFromInternetListAdapter languageListAdapter = null;
    private View mLoadingLayout;
    /**
     * Tag read from SPUtil in onCreate and never reassigned here. It steers the default-pack
     * choice and makes taps on that same tag a no-op, even after a switch made on this screen.
     */
    private String mLastSelectLanguageTag;
    /**
     * Map obtained from LanguageUtil. It is cleared and refilled in place by
     * clearMultiLanguageCacheData and saveMultiLanguageCacheData; the reference itself is never
     * replaced.
     */
    private HashMap<String, String> mMultiLanguageHashMap;
    /**
     * Base address from the launch intent. Only the language-list request uses it; the detail,
     * select, theme and tenant requests use WeaverApplication's server address instead.
     */
    private String server;
    /**
     * Marker returned by the Callables to tell their callbacks that the pack was saved. Any other
     * return value is treated as failure, and in onChildClick it is shown as toast text.
     */
    private static final String SELECT_MULTILANGUAGE_SUCCESS = "select_multilanguage_success";
    /**
     * Picks between the two switch flows in onChildClick and turns on the blue header styling in
     * onCreate.
     */
    private boolean mIsFromLoginActivity;
    private Context mActivity;
    /**
     * Version string sent with every detail request. It starts empty and is replaced by the
     * version field of the responses handled in getDefaultLanguageData and in the login-page flow.
     */
    private String mVersion = "";
    private TextView mTv_title;
    private TextView mBack_text;

    /**
     * @param mIsFromLoginActivity     是否是从登录页面跳转过来的
     * @param mServer                  服务器地址
     */
    public static void enter(Context mContext, boolean mIsFromLoginActivity, String mServer) {
        // The extra keys written here must match the ones onCreate reads with getStringExtra and
        // getBooleanExtra.
        Intent intent = new Intent(mContext, ChangeLanguageFromInternetActivity.class);
        intent.putExtra("isFromLoginActivity", mIsFromLoginActivity);
        intent.putExtra("server", mServer);
        mContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recording. It is set only
        // when the app config exists and and_no_screenshot is true; otherwise it is cleared.
        if (getWindow() != null) {
            if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE , WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        setContentView(R.layout.activity_language_switch);

        mLanguageBeanList = new ArrayList<LanguageBean>();
        mActivity = this;
        setWaterView(false);
        mLoadingLayout = findViewById(R.id.loading_layout);
        //初始化语言HashMap
        mMultiLanguageHashMap = LanguageUtil.getMultiLanguageHashMap();
        Intent intent = getIntent();
        server = intent.getStringExtra("server");
        mIsFromLoginActivity = intent.getBooleanExtra("isFromLoginActivity", false);

        getResources().getConfiguration();
        mLastSelectLanguageTag = SPUtil.getInstance(ChangeLanguageFromInternetActivity.this).getCurrentLanguageTag();
        LogUtils.showErrorLog("dev_tag", "ChangeLanguageFromInternetActivity的onCreate（）的mLastSelectLanguageTag：" + mLastSelectLanguageTag);

        //从服务器获取语言列表
        getListFromServer();



        // listView is assigned only after getListFromServer has been started. That request's
        // success callback sets the adapter on listView, so the callback must not run before
        // onCreate returns.
        listView = (ExpandableListView) findViewById(R.id.ab_language_switch_listview);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Dividers, scroll bar and group indicator are cosmetic. The child-click listener is what
        // routes taps to onChildClick.
        listView.setDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        listView.setChildDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(this);

        // These two labels are set from LanguageUtil keys here and set again by updateTextView
        // once a default pack has been downloaded.
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mBack_text = (TextView) findViewById(R.id.back_text);
        mTv_title.setText(LanguageUtil.getText(this, "multi_language"));
        mBack_text.setText(LanguageUtil.getText(this, "return_back"));


        // Entry from the login page gets a blue header, white title, back text and arrow, and a
        // matching status bar; other entries keep the layout's colors.
        if(mIsFromLoginActivity){
            //登录页面
            findViewById(R.id.head_layout).setBackgroundColor(getResources().getColor(R.color.blue));
            ((TextView) findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.back_text)).setTextColor(getResources().getColor(R.color.white));
            mTv_title.setTextColor(getResources().getColor(R.color.white));
            ((LeftArrowView) findViewById(R.id.back_image)).setColor("#ffffff");
            setStatusBarColorBg(getResources().getColor(R.color.blue));
        }
    }

    //有联网得到最新语言列表进行本地语言设置时候走这个方法
    private void defaultLanguageFromServer() {
        //得到缓存服务器下载下来的语言明细列表
        String langDetailListjsonStr = "";
        // Runs after the list has loaded and decides whether a pack must be downloaded. Nothing is
        // fetched only when the saved tag exactly matches a listed tag and the cached
        // langDetailList string is non-empty. Otherwise getDefaultLanguageData clears the cache
        // and downloads a pack. Example: saved tag "en" while the list holds only "zh" leads to a
        // download.
        if (TextUtils.isEmpty(mLastSelectLanguageTag)) {//没有默认语言
            //语言切换过程中，没有上次语言选择
            LogUtils.showErrorLog("dev_tag", "defaultLanguageFromServer的有上次保存的语言标签的getDefaultLanguageData（）");
            getDefaultLanguageData();
        } else {//有默认语言
            try {
                // A read failure is only printed, which leaves the string empty and so forces the
                // download branch below.
                langDetailListjsonStr = (String) ObjectToFile.readObjectInMultiLanguage(mActivity, "langDetailList", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean mHaveInLanguageList = isHaveInLanguageList();
            LogUtils.showErrorLog("dev_tag", "defaultLanguageFromServer的langDetailListjsonStr的缓存 : " + langDetailListjsonStr);
            LogUtils.showErrorLog("dev_tag", "defaultLanguageFromServer的haveInLanguageList的值 : " + mHaveInLanguageList);
            if (mHaveInLanguageList && !TextUtils.isEmpty(langDetailListjsonStr)) {
                //不做任何操作,按照之前的语言设置做
            } else {
                //没有语言缓存信息，需要联网获得语言设置的key-value
                LogUtils.showErrorLog("dev_tag", "defaultLanguageFromServer的没有上次保存的语言标签的getDefaultLanguageData（）");
                getDefaultLanguageData();
            }
        }
    }

    /**
     * Clears the cached pack, picks a tag from mLanguageBeanList and downloads its detail through
     * EMobileTask. When the list is empty, for example because the server sent no langlist, it
     * stops after clearing and downloads nothing.
     */
    private void getDefaultLanguageData() {
        //联网获得语言实体列表
        //先清空语言缓存
        LogUtils.showErrorLog("dev_tag", "getDefaultLanguageData的clearMultiLanguageCacheData（）");
        clearMultiLanguageCacheData();

        LogUtils.showErrorLog("dev_tag", "getDefaultLanguageData的mLanguageBeanList的值 : " + mLanguageBeanList.toString());
        if (mLanguageBeanList != null) {
            LogUtils.showErrorLog("dev_tag", "getDefaultLanguageData的mLanguageBeanList.size()的值 : " + mLanguageBeanList.size());
        }
        if (mLanguageBeanList != null && mLanguageBeanList.size() > 0) {

            String mDefLanguageTag = "";
            //遍历获取到已选的或者默认设置的那个
            for (LanguageBean languageBean : mLanguageBeanList) {
                //选上次另外设置的语言，有的话就显示当前另外设置的
                if (!TextUtils.isEmpty(mLastSelectLanguageTag) && mLastSelectLanguageTag.equalsIgnoreCase(languageBean.lang_tag)) {
                    mDefLanguageTag = languageBean.lang_tag;
                }
                // The server default fills the tag only while it is still empty, and a later match
                // of the saved tag overwrites it, so the saved tag wins wherever it appears.
                // Example: list [zh isdefault=1, en], saved "EN": zh sets "zh", then en matches
                // case-insensitively and sets "en". The bean's own spelling of the tag is kept.
                if (TextUtils.isEmpty(mDefLanguageTag) && "1".equals(languageBean.isdefault)) {
                    mDefLanguageTag = languageBean.lang_tag;
                }
            }
            // 都没有时取列表中的第一个语言
            if (TextUtils.isEmpty(mDefLanguageTag)) {
                mDefLanguageTag = mLanguageBeanList.get(0).lang_tag;
            }
            // Copied into a final local so the anonymous Callable and Callback can capture it.
            final String finalDefLanguageTag = mDefLanguageTag;

            try {
                EMobileTask.doAsync(mActivity,
                        null,
                        LanguageUtil.getText(mActivity, "processing"),
                        new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                // mVersion is empty until a detail response gives one, here or in
                                // the login-page branch of onChildClick.
                                String detailUrl = WeaverApplication.application.getServerAddress() + "/api/lang/client/detail?" + "client_type=3" + "&lang_tag=" + finalDefLanguageTag+"&version=" + mVersion;
                                // The detail response counts as success only when errcode is "0";
                                // it carries version and lang_detail fields.
                                JSONObject detailobj = OkHttpHelper.getInstance(mActivity).getAndGetJson(detailUrl);
                                String detailErrcode = ActivityUtil.getDataFromJson(detailobj, "errcode");

                                // The version is stored in the field and in SPUtil before errcode
                                // is checked, so a failed response still replaces it.
                                mVersion = ActivityUtil.getDataFromJson(detailobj, "version");
                                SPUtil.getInstance(mActivity).saveCurrentLanguageVersion(mVersion);

                                if ("0".equals(detailErrcode)) {
                                    //显示选择成功并，更新本地语言包
                                    String langDetailStr = ActivityUtil.getDataFromJson(detailobj, "lang_detail");

                                    // Writes the raw lang_detail text to file and merges its
                                    // parsed entries into mMultiLanguageHashMap, which was emptied
                                    // at the start of this method.
                                    saveMultiLanguageCacheData(langDetailStr);

                                    return SELECT_MULTILANGUAGE_SUCCESS;
                                } else {
                                    //失败，清除已获得语言缓存
                                    LogUtils.showErrorLog("dev_tag", "getDefaultLanguageData的返回失败的clearMultiLanguageCacheData（）");
                                    clearMultiLanguageCacheData();
                                }
                                return "";
                            }
                        }, new Callback<String>() {
                            @Override
                            public void onCallback(String string) {
                                // On success the tag is persisted through selectLanguage and the
                                // two header labels are redrawn from the new pack. The failure
                                // toast uses a fixed literal rather than a LanguageUtil key.
                                if (SELECT_MULTILANGUAGE_SUCCESS.equals(string)) {

                                    selectLanguage(finalDefLanguageTag);
                                    LogUtils.showErrorLog("dev_tag", "ChangeLanguageFromInternetActivity的getDefaultLanguageData（）：" + finalDefLanguageTag);
                                    updateTextView();
                                } else {
                                    Toast.makeText(mActivity, "语言明细下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception exception) {
                                ExceptionWorkAndToast.ExceptionToast(ChangeLanguageFromInternetActivity.this, exception);
                            }
                        }, false, true);
            } catch (Exception e) {
                // Hides the loading view if starting the task throws.
                mLoadingLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    //跟新界面中的字符
    private void updateTextView() {
        // Null checks guard against the views not having been found yet. The title switches to the
        // set_language key, unlike the multi_language key set in onCreate.
        if (mTv_title != null) {
            mTv_title.setText(LanguageUtil.getText(this, "set_language"));
        }

        if (mBack_text != null) {
            mBack_text.setText(LanguageUtil.getText(this, "return_back"));
        }
    }

    //清除已获得语言缓存
    private void clearMultiLanguageCacheData() {
        // Writes an empty string over the langDetailList file, which defaultLanguageFromServer
        // reads as no cache, and empties the map in place.
        ObjectToFile.writeObjectInMultiLanguage(mActivity, "", "langDetailList", "");

        if (mMultiLanguageHashMap != null) {
            mMultiLanguageHashMap.clear();
        }
    }

    //保存已获得语言缓存
    //对所获取的语言信息进行本地缓存操作
    private void saveMultiLanguageCacheData(String langDetail) {
        // The file always receives the raw text. The map merge happens only when
        // LanguageUtil.getMapForJson returns a non-empty map, so an empty or unparsable detail
        // leaves the map unchanged, which is empty after a prior clear.
        ObjectToFile.writeObjectInMultiLanguage(mActivity, langDetail.toString(), "langDetailList", "");

        Map<String, String> multiLanguageMap = LanguageUtil.getMapForJson(langDetail);
        if (multiLanguageMap != null && multiLanguageMap.size() > 0 && mMultiLanguageHashMap != null) {
            mMultiLanguageHashMap.putAll(multiLanguageMap);
        }
    }

    /**
     * 判断上次选择的语言是否在语言列表中
     */
    private boolean isHaveInLanguageList() {
        // Uses an exact, case-sensitive match, unlike the case-insensitive pick in
        // getDefaultLanguageData. mLastSelectLanguageTag must not be null;
        // defaultLanguageFromServer calls this only for a non-empty tag.
        boolean mBoolean = false;
        LogUtils.showErrorLog("dev_tag", "isHaveInLanguageList的mLanguageBeanList的值 : " + mLanguageBeanList.toString());
        if (mLanguageBeanList != null) {
            LogUtils.showErrorLog("dev_tag", "isHaveInLanguageList的mLanguageBeanList.size()的值 : " + mLanguageBeanList.size());
        }
        if (mLanguageBeanList != null && mLanguageBeanList.size() > 0) {
            for (LanguageBean languageBean : mLanguageBeanList) {
                LogUtils.showErrorLog("dev_tag", "isHaveInLanguageList的languageBean.lang_tag的值 : " + languageBean.lang_tag);
                if (mLastSelectLanguageTag.equals(languageBean.lang_tag)) {
                    mBoolean = true;
                    return mBoolean;
                }
            }
        }

        return mBoolean;
    }

    //保存选择的语言
    private void selectLanguage(String languageCode) {
        // Persists the tag through LocalManageUtil; mLastSelectLanguageTag is left as it was.
        LocalManageUtil.saveSelectLanguage(this, languageCode);
    }


    /**
     * Shows the loading view, empties the list and fetches the settings from the launch server. A
     * non-"0" errcode becomes a ServerMessageException whose text joins errmsg and errcode, e.g.
     * "denied" and "5" give "denied:5". The success callback builds the adapter and calls
     * defaultLanguageFromServer. The exception callback only hides the loading view and shows the
     * error.
     */
    private void getListFromServer() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLanguageBeanList.clear();
        EMobileTask.doAsync(mActivity,
                null,
                LanguageUtil.getText(this, "vertify_server"),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        //第一步联网请求
                        String url = server + "/passport/getsetting?em_client_type=3";
                        JSONObject jsonObject = OkHttpHelper.getInstance(mActivity).getAndGetJson(url);
                        String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                        if (!"0".equals(errcode)) {
                            String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                            errmsg = errmsg + ":" + errcode;
                            throw new ServerMessageException(errmsg);
                        }
                        JSONArray arry = ActivityUtil.getArrDataFromJson(jsonObject, "langlist");
                        // A non-empty langlist records multi-language as opened in SPUtil. An
                        // empty or missing one records it as not opened and leaves the list empty,
                        // so getDefaultLanguageData later downloads nothing.
                        if (arry != null && arry.length() > 0) {
                            SPUtil.getInstance(mActivity).saveHasOpenedMultiLanguage(true);
                            try {
                                // Beans are collected in a local list and added in one step, so a
                                // JSON error partway through adds none of them. That error is only
                                // printed, and the call still returns true.
                                List<LanguageBean> languageBeanList = new ArrayList<LanguageBean>();

                                for (int i = 0; i < arry.length(); i++) {
                                    JSONObject jsonObj = arry.getJSONObject(i);

                                    LanguageBean languageBean = new LanguageBean();
                                    languageBean.lang_name =  ActivityUtil.getDataFromJson(jsonObj, "lang_name");
                                    languageBean.lang_tag =  ActivityUtil.getDataFromJson(jsonObj, "lang_tag");
                                    languageBean.isdefault =  ActivityUtil.getDataFromJson(jsonObj, "isdefault");
                                    languageBean.showorder =  ActivityUtil.getDataFromJson(jsonObj, "showorder");

                                    languageBeanList.add(languageBean);
                                }
                                if (languageBeanList.size() > 0) {
                                    mLanguageBeanList.addAll(languageBeanList);
                                }
                                LogUtils.showErrorLog("dev_tag", "getListFromServer的doAsync的mLanguageBeanList.size()的值 : " + mLanguageBeanList.size());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            SPUtil.getInstance(mActivity).saveHasOpenedMultiLanguage(false);
                        }
                        return true;
                    }
                },
                new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                        mLoadingLayout.setVisibility(View.GONE);

                        // A new adapter is built on each load and every group is expanded, so the
                        // language rows show without a tap.
                        languageListAdapter = new LanguageFromInternetListAdapter(mActivity, mLanguageBeanList);
                        LogUtils.showErrorLog("dev_tag", "getListFromServer的onCallback的mLanguageBeanList.size()的值 : " + mLanguageBeanList.size());

                        listView.setAdapter(languageListAdapter);
                        for (int i = 0; i < languageListAdapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }

                        // Called only after the list is filled, because the default-pack choice
                        // reads mLanguageBeanList.
                        defaultLanguageFromServer();
                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {
                        mLoadingLayout.setVisibility(View.GONE);
                        ExceptionWorkAndToast.ExceptionToast(ChangeLanguageFromInternetActivity.this, result);
                    }
                }, false, false);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
        } else if (position == mLanguageBeanList.size() - 1) {
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                final int childPosition, long id) {
        // Only children of group 0 are acted on; a tap in any other group returns false and is
        // left unhandled.
        switch (groupPosition) {
            case 0:
                break;
            case 1:
                return false;
            default:
                return false;
        }
        // Without a network the switch is refused before the cache is touched, so the current pack
        // stays in place.
        if (!NetworkUtil.isNetConnect()) {
            DisplayToast(LanguageUtil.getText(mActivity, "change_language_failed"));
            return false;
        }

        final String currentLanguageTag = ((LanguageBean) languageListAdapter.getChild(groupPosition, childPosition)).lang_tag;
        // A tap on the tag read in onCreate is ignored.
        if (currentLanguageTag.equals(mLastSelectLanguageTag)) {
            return false;
        }
        LogUtils.showErrorLog("dev_tag", "onChildClick的clearMultiLanguageCacheData（）");
        // The cache is cleared before any request is sent, so a failed download leaves no pack on
        // file and no map entries.
        clearMultiLanguageCacheData();

        // The login-page flow only downloads the pack. The other flow first reports the choice
        // through the select endpoint and refreshes more cached data afterwards.
        if (mIsFromLoginActivity) {
            try {
                EMobileTask.doAsync(mActivity, null, LanguageUtil.getText(mActivity, "processing"), new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        String serverAddress = WeaverApplication.application.getServerAddress();
                        String detailUrl = serverAddress + "/api/lang/client/detail?" + "client_type=3" + "&lang_tag=" + currentLanguageTag+"&version=" + mVersion;
                        JSONObject detailobj = OkHttpHelper.getInstance(mActivity).getAndGetJson(detailUrl);
                        String detailErrcode = ActivityUtil.getDataFromJson(detailobj, "errcode");

                        // As in getDefaultLanguageData, the version is saved whether or not
                        // errcode is "0".
                        mVersion = ActivityUtil.getDataFromJson(detailobj, "version");
                        SPUtil.getInstance(mActivity).saveCurrentLanguageVersion(mVersion);

                        if ("0".equals(detailErrcode)) {
                            //显示选择成功并，更新本地语言包
                            String langDetailStr = ActivityUtil.getDataFromJson(detailobj, "lang_detail");

                            saveMultiLanguageCacheData(langDetailStr);
                            try {
                                // Failures to remove the input providers are only printed, so the
                                // switch still succeeds.
                                RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
                                RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String themeUrl = serverAddress + "/api/theme/client/get?" + "client_type=3";
                            // After a successful download, theme_version is emptied, server config
                            // is cached again with the theme URL, and WebView cookies and user
                            // info are cleared.
                            ObjectToFile.writeObject(mActivity, "", "theme_version", "");
                            WeaverUtil.cacheServerConfigData(mActivity, serverAddress,themeUrl);
                            WebViewUtil.getInstance().clearWebViewCookie(ChangeLanguageFromInternetActivity.this);
                            MessageUtils.clearUserInfoData();
                            return SELECT_MULTILANGUAGE_SUCCESS;
                        } else {
                            //失败，清除已获得语言缓存
                            LogUtils.showErrorLog("dev_tag", "onChildClick的mIsFromLoginActivity的clearMultiLanguageCacheData（）");
                            clearMultiLanguageCacheData();
                        }
                        return "";
                    }
                }, new Callback<String>() {
                    @Override
                    public void onCallback(String result) {
                        mLoadingLayout.setVisibility(View.GONE);
                        if (SELECT_MULTILANGUAGE_SUCCESS.equals(result)) {
                            Toast.makeText(mActivity, LanguageUtil.getText(
                                    mActivity, "change_theme_success"),
                                    Toast.LENGTH_SHORT).show();

                            selectLanguage(currentLanguageTag);
                            LogUtils.showErrorLog("dev_tag", "从登录页来ChangeLanguageFromInternetActivity的onChildClick（）：" + currentLanguageTag);
                            if (!mIsFromLoginActivity) {
                                PatternLockUtils.setThirdChangeSymb();
                            }
                            // The new tag goes back as the currentLanguageTag extra of a RESULT_OK
                            // result just before finishing.
                            Intent intent = new Intent();
                            intent.putExtra("currentLanguageTag", currentLanguageTag);
                            ChangeLanguageFromInternetActivity.this.setResult(RESULT_OK,
                                    intent);
                            ChangeLanguageFromInternetActivity.this.finish();
                        } else {
                            Toast.makeText(mActivity, result, Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        mLoadingLayout.setVisibility(View.GONE);
                        ExceptionWorkAndToast.ExceptionToast(ChangeLanguageFromInternetActivity.this, e);
                    }
                }, false, true);
            } catch (Exception e) {
                mLoadingLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }

        } else {
            try {
                EMobileTask.doAsync(mActivity, null, LanguageUtil.getText(
                        mActivity, "processing"), new Callable<String>() {

                    @Override
                    public String call() throws Exception {
                        String serverAddress = WeaverApplication.application.getServerAddress();
                        // The select call must return errcode "0" before the detail is fetched.
                        // Otherwise its errmsg and errcode are joined as "errmsg:errcode" and
                        // returned, and the callback shows that as a toast.
                        String url = serverAddress + "/api/lang/client/select?" + "lang_tag=" + currentLanguageTag;
                        JSONObject obj = OkHttpHelper.getInstance(mActivity).getAndGetJson(url);
                        String errcode = ActivityUtil.getDataFromJson(obj, "errcode");

                        if ("0".equals(errcode)) {
                            // Unlike the other two detail requests, this one neither reads nor
                            // saves the response's version.
                            String detailUrl = serverAddress + "/api/lang/client/detail?" + "client_type=3" + "&lang_tag=" + currentLanguageTag+"&version=" + mVersion;
                            JSONObject detailobj = OkHttpHelper.getInstance(mActivity).getAndGetJson(detailUrl);
                            String detailErrcode = ActivityUtil.getDataFromJson(detailobj, "errcode");

                            if ("0".equals(detailErrcode)) {

                                //显示选择成功并，更新本地语言包
                                String langDetailStr = ActivityUtil.getDataFromJson(detailobj, "lang_detail");
                                saveMultiLanguageCacheData(langDetailStr);
                                try {
                                    RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
                                    RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String themeUrl = serverAddress + "/api/theme/client/get?" + "client_type=3";
                                ObjectToFile.writeObject(mActivity, "", "theme_version", "");
                                WeaverUtil.cacheServerConfigData(mActivity, serverAddress, themeUrl);
                                WebViewUtil.getInstance().clearWebViewCookie(ChangeLanguageFromInternetActivity.this);
                                MessageUtils.clearUserInfoData();
                                // Besides the resets shared with the login-page flow, this flow
                                // also empties the pull_conversations_stamp file.
                                ObjectToFile.writeObject(mActivity, "", "pull_conversations_stamp",null);

                                //重新获取并缓存公司列表
                                try {
                                    String Murl = serverAddress + "/api/tenant/joinlist";
                                    JSONObject jsonObject = OkHttpHelper.getInstance(mActivity).getAndGetJsonWithSingleHttpClient(Murl);
                                    String errootcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                    if ("0".equals(errootcode)) {
                                        JSONArray jsonArray = ActivityUtil.getArrDataFromJson(jsonObject, "tenantlist");
                                        String maincompanyid = ActivityUtil.getDataFromJson(jsonObject, "main_tenant_id");
                                        List<Tenantlist> tenantlists = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            String id = ActivityUtil.getDataFromJson(jsonObject1, "corpid");
                                            Tenantlist tenantlist = new Tenantlist();
                                            tenantlist.setTenantName(ActivityUtil.getDataFromJson(jsonObject1, "tenant_name"));
                                            tenantlist.setCorpId(id);
                                            JSONObject logojson = ActivityUtil.getJSONFromJson(jsonObject1, "logo");
                                            tenantlist.logo = ActivityUtil.getDataFromJson(logojson, "media_id");
                                            if (StringUtil.isEmpty(tenantlist.logo)) {
                                                tenantlist.defaultLogo = ActivityUtil.getDataFromJson(logojson, "default");
                                            }
                                            String id1 = ActivityUtil.getDataFromJson(jsonObject1, "id");
                                            // The main company is found by comparing
                                            // main_tenant_id with the tenant's id field, not with
                                            // its corpid.
                                            tenantlist.isMainCompany = maincompanyid.equals(id1);

                                            tenantlists.add(tenantlist);
                                        }
                                        ObjectToFile.writeObject(mActivity, tenantlists, "company_list", "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return SELECT_MULTILANGUAGE_SUCCESS;
                            } else {
                                //失败，清除已获得语言缓存
                                LogUtils.showErrorLog("dev_tag", "onChildClick的不是mIsFromLoginActivity的clearMultiLanguageCacheData（）");
                                clearMultiLanguageCacheData();
                            }
                        } else {
                            String errmsg = ActivityUtil.getDataFromJson(obj, "errmsg");
                            errmsg = errmsg + ":" + errcode;
                            return errmsg;
                        }
                        // Reached only when the select call succeeded but the detail request did
                        // not; the text comes from LanguageUtil after the cache was cleared.
                        return LanguageUtil.getText(mActivity, "change_language_failed");
                    }
                }, new Callback<String>() {
                    @Override
                    public void onCallback(String result) {
                        mLoadingLayout.setVisibility(View.GONE);
                        if (SELECT_MULTILANGUAGE_SUCCESS.equals(result)) {
                            Toast.makeText(mActivity, LanguageUtil.getText(ChangeLanguageFromInternetActivity.this, "change_theme_success"), Toast.LENGTH_SHORT).show();

                            selectLanguage(currentLanguageTag);
                            LogUtils.showErrorLog("dev_tag", "不是登录页来ChangeLanguageFromInternetActivity的onChildClick（）：" + currentLanguageTag);
                            if (!mIsFromLoginActivity) {
                                PatternLockUtils.setThirdChangeSymb();
                            }
                            // After the tag is saved, the conversation cache is refreshed (errors
                            // only printed) and a RefreshPage event is posted on the default
                            // EventBus. The screen then finishes 2000 ms later through a Handler
                            // bound to the current thread.
                            try {
                                RongContext.getInstance().freshConversationsCacheData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new RefreshPage());
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        } else {
                            Toast.makeText(mActivity, result, Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        mLoadingLayout.setVisibility(View.GONE);
                        ExceptionWorkAndToast.ExceptionToast(ChangeLanguageFromInternetActivity.this, e);
                    }
                }, false, true);
            } catch (Exception e) {
                mLoadingLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
        // Returning true marks the tap as handled; the outcome of the switch arrives later in the
        // task callbacks.
        return true;
    }

}
