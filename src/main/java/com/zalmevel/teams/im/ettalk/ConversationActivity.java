/*
 * Runs a chat screen for one private, helper or group conversation, chosen by the launching
 * intent's data URI. It hosts a ConversationFragment and also answers that fragment's listener and
 * provider calls. onCreate parses the URI into chatTarget, fetches the title asynchronously,
 * builds the extra-function menu and registers the activity with the fragment. Pickers for images,
 * camera, files, location and users are launched with request codes. Their results return through
 * onActivityResult, which either sends them as messages through the fragment or hands them to a
 * stored callback. Message taps open image or video previews, a file download screen, or a
 * location view.
 */
package com.zalmevel.teams.im.ettalk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.AtTarget;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.MsgObject;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.im.ettalk.utils.Glide4Engine;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.fragment.ConversationFragment;
import com.zalmevel.teams.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.teams.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.teams.imkit.keyboard.interfaces.OnMoreMenuClickListener;
import com.zalmevel.teams.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.teams.imkit.provider.AtTargetProvider;
import com.zalmevel.teams.imkit.provider.ForwardChatTargetProvider;
import com.zalmevel.teams.imkit.provider.GalleryProvider;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imkit.utils.MediaFile;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.CallbackWrapper;
import com.zalmevel.teams.imlib.callback.ConnectionStatusListener;
import com.zalmevel.teams.imlib.callback.OnMessageReceivedListener;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.Anonymous;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.imlib.module.UserDetail;
import com.zalmevel.teams.utils.CacheUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.FileDownLoadActivity;
import com.talrilia.imkit.activity.WeaverLocationActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.WeaverUtil;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

/**
 * Serves as the fragment's listener for message events, its source of @-targets, gallery paths and
 * forward targets, and the Android host that owns the picker round-trips.
 */
public class ConversationActivity extends ToolbarActivity implements AtTargetProvider, GalleryProvider, ConversationBehaviorListener, ForwardChatTargetProvider {

    /**
     * Stays null when onCreate finds no supported conversation, and onCreate then finishes the
     * activity; the menu handlers and onActivityResult call it without a null check.
     */
    private ConversationFragment conversationFragment;
    /**
     * Built from the intent URI for group, private and helper conversations only; any other type
     * leaves it null.
     */
    private ChatTarget chatTarget;
    private ConversationType conversationType;
    /**
     * Holds the fragment's pending @-target request between launching PickUserActivity and its
     * result; it is cleared once answered so a later result cannot answer it twice.
     */
    private Provider<List<AtTarget>> tempAtTargetCallback;
    /**
     * Holds the pending gallery request until the Matisse result arrives, then it is cleared after
     * one delivery.
     */
    private Provider<List<String>> tempGalleryCallback;
    /**
     * These request codes must stay distinct from each other and from the file picker's own code,
     * because onActivityResult tells results apart by request code alone.
     */
    private static final int REQUEST_CODE_PICK_USER = 1;
    private static final int REQUEST_CODE_CHOOSE = 2;
    private static final int REQUEST_LOCATION = 3;
    private static final int CHOOSEPHOTO = 4;
    private static final int OPENCAMER = 5;
    private ConnectionStatusListener mConnectionStatusListener;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private OnMessageReceivedListener onMessageReceivedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This local shadows the field; it stays null unless a supported target was parsed, which
        // decides below whether the fragment is committed or the activity finishes.
        ConversationFragment conversationFragment = null;
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The last path segment must be numeric; a non-numeric or missing segment makes
            // parseInt throw before any UI is set up.
            conversationType = ConversationType.fromValue(Integer.parseInt(uri.getLastPathSegment()));
            if (conversationType == ConversationType.GROUP) {
                String groupId = uri.getQueryParameter("group");
                // The "type" query parameter is required: Integer.parseInt throws
                // NumberFormatException for a missing (null) or non-numeric value.
                int groupType = Integer.parseInt(uri.getQueryParameter("type"));
                chatTarget = ChatTarget.getGroupMsgTarget(groupType, groupId);
                // The title arrives asynchronously; on error the callback does nothing, so the
                // toolbar keeps its default title. The wrapper joins the inherited
                // compositeCallbackWrapper with the other pending calls.
                CallbackWrapper callbackWrapper = TalriLiaClient.getInstance()
                        .getGroupInfo(groupType,
                                groupId,
                                new ResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccess(GroupInfo groupInfo) {
                                        setTitle(groupInfo.groupName);
                                    }

                                    @Override
                                    public void onError(ErrorMsg errorMsg)
                                    {
                                    }
                                });
                compositeCallbackWrapper.add(callbackWrapper);
            } else if (conversationType == ConversationType.PRIVATE || conversationType == ConversationType.HELPER) {
                // Private and helper chats are keyed by the peer's cid and uid query parameters;
                // the same pair later drives the chat-info screen.
                String rCid = uri.getQueryParameter("cid");
                String rUid = uri.getQueryParameter("uid");
                chatTarget = ChatTarget.getSingleMsgTarget(rCid, rUid);
                CallbackWrapper callbackWrapper = TalriLiaClient.getInstance().getUserInfo(
                        new User(chatTarget.getrCid(), chatTarget.getrUid()),
                        new ResultCallback<UserDetail>() {
                            @Override
                            public void onSuccess(UserDetail userDetail) {
                                setTitle(userDetail.getName());
                            }
                            @Override
                            public void onError(ErrorMsg errorMsg) {
                            }
                        });
                compositeCallbackWrapper.add(callbackWrapper);
            }
            // The fragment shows only private, helper and group chats; other types get none.
            if (chatTarget != null) {
                conversationFragment = new ConversationFragment();
                this.conversationFragment = conversationFragment;
                conversationFragment.registerConversationListener(this);
            }
        }
        // Exactly one outcome: either the fragment is placed into R.id.fragment_layout, or the
        // activity closes because the URI named no supported conversation.
        if (conversationFragment != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_layout, conversationFragment)
                    .commit();
        } else {
            finish();
        }
        // Registration uses the field, so it runs only when a fragment was created;
        // getChatMenuItemList can then read chatTarget, which is non-null in that case.
        if (this.conversationFragment != null) {
            this.conversationFragment.registerChatMenuItem(getChatMenuItemList());
            this.conversationFragment.setImageQuickSelectorVisible(true);
            this.conversationFragment.registerChatTargetProvider(this);
            this.conversationFragment.registerAtUserProvider(this);
        }
        // The listener is assigned to the field in the same expression so onDestroy can unregister
        // it; it is registered even when the activity is finishing.
        TalriLiaClient.registerOnReceiveMessageListener(onMessageReceivedListener = new OnMessageReceivedListener() {
            @Override
            public void onGroupNameChanged(String groupId, int groupType, final String groupName) {
                // Only a rename whose group type and id build a target equal to this screen's
                // target changes the title; renames of other groups are ignored.
                if (chatTarget != null && chatTarget.equals(ChatTarget.getGroupMsgTarget(groupType, groupId))) {
                    setTitle(groupName);
                }
            }
        });
    }

    /**
     * Builds the extra-function panel: images, camera, two file entries, location and shake for
     * every conversation, plus an anonymous toggle for groups. Each entry launches a picker or
     * sends directly.
     */
    private List<MoreMenuItem> getChatMenuItemList() {
        List<MoreMenuItem> chatMenuItems = new ArrayList<>();
        chatMenuItems.add(MoreMenuItem.getMenuItem(1, 0, 1, "图片", R.drawable.et_ic_func_photo, new OnMoreMenuClickListener() {
            @Override
            public void onMoreMenuClick(ChatMenuItemAdapter adapter, View view, int position) {
                // Up to nine images in multi-select without cropping; the result comes back under
                // CHOOSEPHOTO and each image is sent as its own message.
                PictureSelector.create(ConversationActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.MULTIPLE)
                        .enableCrop(false)
                        .maxSelectNum(9)
                        .forResult(CHOOSEPHOTO);
            }
        }));
        chatMenuItems.add(MoreMenuItem.getMenuItem(2, 0, 2, "相机", R.drawable.et_ic_func_camera, new OnMoreMenuClickListener() {
            @Override
            public void onMoreMenuClick(ChatMenuItemAdapter adapter, View view, int position) {
                // A single camera shot with cropping enabled; onActivityResult prefers the cropped
                // file's path when the result is marked as cut.
                PictureSelector.create(ConversationActivity.this)
                        .openCamera(PictureMimeType.ofImage())/*//开启相机*/
                        .selectionMode(PictureConfig.SINGLE)
                        .enableCrop(true)/*//开启裁剪功能*/
                        .forResult(OPENCAMER);
            }
        }));
        // This entry and the next one open the same single-file picker, whose result arrives under
        // FilePickerConst.REQUEST_CODE_DOC.
        chatMenuItems.add(MoreMenuItem.getMenuItem(5, 0, 4, "文档", R.drawable.et_ic_func_document, new OnMoreMenuClickListener() {
            @Override
            public void onMoreMenuClick(ChatMenuItemAdapter adapter, View view, int position) {
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setActivityTheme(R.style.AppTheme_eteams)
                        .pickFile(ConversationActivity.this);
            }
        }));
        chatMenuItems.add(MoreMenuItem.getMenuItem(7, 0, 4, "文件", R.drawable.et_ic_func_file, new OnMoreMenuClickListener() {
            @Override
            public void onMoreMenuClick(ChatMenuItemAdapter adapter, View view, int position) {
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setActivityTheme(R.style.AppTheme_eteams)
                        .pickFile(ConversationActivity.this);
            }
        }));
        chatMenuItems.add(MoreMenuItem.getMenuItem(9, 0, 4, "位置", R.drawable.et_ic_func_position, new OnMoreMenuClickListener() {
            @Override
            public void onMoreMenuClick(ChatMenuItemAdapter adapter, View view, int position) {
                // On API 23 and above, fine location is checked first, then coarse. A missing
                // permission triggers a request and returns, so the user must tap again after
                // granting; the location screen opens only when both are already held.
                try {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion >= 23) {
                        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, ConversationActivity.this)) {
                            return;
                        }
                        if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, ConversationActivity.this)) {
                            return;
                        }
                    }
                    Intent intent = new Intent(ConversationActivity.this, WeaverLocationActivity.class);
                    startActivityForResult(intent, REQUEST_LOCATION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
        chatMenuItems.add(MoreMenuItem.getMenuItem(11, 0, 4, "抖动", R.drawable.et_ic_func_shake, new OnMoreMenuClickListener() {
            @Override
            public void onMoreMenuClick(ChatMenuItemAdapter adapter, View view, int position) {
                // A shake is sent straight away, with no picker or result round-trip.
                conversationFragment.sendMessage(MsgObject.getShakeObject());
            }
        }));
        // Anonymous posting exists only for groups. Any cached anonymous identity is shown as the
        // toolbar subtitle when the menu is built.
        if (chatTarget.getConversationType() == ConversationType.GROUP) {
            Anonymous anonymous = CacheUtils.getCachedGroupAnonymous(chatTarget.getGroupId());
            if (anonymous != null) {
                toolbar.setSubtitle(anonymous.getName());
            }
            // The label reflects the anonymous state at build time; afterwards the click handler
            // keeps it in step by editing the item in place.
            chatMenuItems.add(MoreMenuItem.getMenuItem(3, 0, 3, TalriLiaClient.getInstance().isAnonymousEnable(chatTarget.getGroupId()) ? "取消匿名" : "匿名", R.drawable.et_ic_func_anonymous, new OnMoreMenuClickListener() {
                @Override
                public void onMoreMenuClick(ChatMenuItemAdapter adapter, View view, int position) {
                    // Toggles the mode. Disabling is applied at once, while enabling waits for the
                    // server to return the assigned anonymous identity.
                    MoreMenuItem menuItem = adapter.getItem(position);
                    if (TalriLiaClient.getInstance().isAnonymousEnable(chatTarget.getGroupId())) {
                        TalriLiaClient.getInstance().disableAnonymous(chatTarget.getGroupId());
                        menuItem.name = "匿名";
                        conversationFragment.refreshAnonymousDisplay();
                        toolbar.setSubtitle("");
                    } else {
                        // The label flips before the server answers; onError sets it back so the
                        // label matches the unchanged state.
                        menuItem.name = "取消匿名";
                        CallbackWrapper callbackWrapper = TalriLiaClient.getInstance().enableAnonymous(chatTarget.getGroupId(), new ResultCallback<Anonymous>() {
                            @Override
                            public void onSuccess(Anonymous anonymous) {
                                // The subtitle shows the anonymous name returned by the server,
                                // and the fragment redraws so sent messages use the new identity.
                                setSubTitle("匿名：" + anonymous.getName());
                                conversationFragment.refreshAnonymousDisplay();
                            }

                            @Override
                            public void onError(ErrorMsg error) {
                                menuItem.name = "匿名";
                                showErrorMsg(error);
                            }
                        });
                        compositeCallbackWrapper.add(callbackWrapper);
                    }
                }
            }));
        }
        return chatMenuItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // System conversations get their own menu; the three chat types share one; any other type
        // shows no items but still returns true.
        if (conversationType == ConversationType.SYSTEM) {
            getMenuInflater().inflate(R.menu.menu_sys_msg_list, menu);
        } else if (conversationType == ConversationType.GROUP || conversationType == ConversationType.PRIVATE || conversationType == ConversationType.HELPER) {
            getMenuInflater().inflate(R.menu.menu_group_msg_list, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These two items are consumed here without any action, so selecting them changes nothing
        // on this screen.
        if (item.getItemId() == R.id.menu_filter || item.getItemId() == R.id.menu_mark_read) {
            // no action for the filter and mark-read items here
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_group_info) {
            // Opens group info or the peer's chat info, using the same identifiers parsed from the
            // intent URI.
            if (conversationType == ConversationType.GROUP) {
                TalriLia.startGroupInfo(this, chatTarget.getGroupType(), chatTarget.getGroupId());
            } else if (conversationType == ConversationType.PRIVATE || conversationType == ConversationType.HELPER) {
                TalriLia.startSingleChatInfo(this, chatTarget.getrCid(), chatTarget.getrUid());
            }
        }
        return true;
    }

    @Override
    public void getAtTarget(ChatTarget chatTarget, Provider<List<AtTarget>> callback) {
        // Uses the activity's own group rather than the chatTarget argument; the callback is
        // answered later in onActivityResult under REQUEST_CODE_PICK_USER.
        PickUserActivity.launch(this, this.chatTarget.getGroupType(),
                this.chatTarget.getGroupId(), REQUEST_CODE_PICK_USER);
        this.tempAtTargetCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled. A cancelled picker leaves any stored
        // callback pending until a later request replaces it.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_CODE_PICK_USER) {
                    List<UserInfo> users = null;
                    try {
                        // A failure reading the parcelable list is logged and leaves users null,
                        // so only the select-all flag can still produce a target.
                        users = data.getParcelableArrayListExtra("EXTRA_USER_LIST");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Select-all takes priority over any user list. Otherwise only the first user
                    // becomes the target: picking three users yields a single @ target for
                    // users.get(0). The callback is cleared even when nothing was returned.
                    boolean isSelectAll = data.getBooleanExtra("EXTRA_SELECT_ALL", false);
                    if (tempAtTargetCallback != null) {
                        if (isSelectAll) {
                            tempAtTargetCallback.onReturn(Collections.singletonList(AtTarget.getAtAllTarget()));
                        } else if (users != null && !users.isEmpty()) {
                            UserInfo user = users.get(0);
                            tempAtTargetCallback.onReturn(Collections.singletonList(AtTarget.getAtUserTarget(
                                    user.getCid(),
                                    user.getUid(),
                                    user.getName())));
                        }
                        tempAtTargetCallback = null;
                    }
                } else if (requestCode == REQUEST_CODE_CHOOSE) {
                    // An empty selection does not answer the callback and leaves it stored.
                    List<String> selected = Matisse.obtainPathResult(data);
                    if (selected != null && !selected.isEmpty() && tempGalleryCallback != null) {
                        tempGalleryCallback.onReturn(selected);
                        tempGalleryCallback = null;
                    }
                } else if (REQUEST_LOCATION == requestCode && resultCode == RESULT_OK && data != null) {
                    // Missing extras fall back to a null address and 0.0 coordinates. The address
                    // is passed as both the name and the address, and the coordinates are labelled
                    // gcj02.
                    String poi = data.getStringExtra("address");
                    Double mlat = data.getDoubleExtra("latitude", 0D);
                    Double mlng = data.getDoubleExtra("longitude", 0D);
                    conversationFragment.sendMessage(MsgObject.getLocationObject(poi, poi, mlat, mlng, "gcj02"));
                } else if (requestCode == FilePickerConst.REQUEST_CODE_DOC) {
                    // Only the first selected document is sent. Its absolute path is stored in the
                    // message extra, so previewFile can open the local copy of the sender's own
                    // file.
                    ArrayList<String> docPaths = new ArrayList<>(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));
                    if (!docPaths.isEmpty()) {
                        File file = new File(docPaths.get(0));
                        MsgObject msgObject = MsgObject.getFileObject(file, file.getName());
                        try {
                            JSONObject extra = new JSONObject();
                            extra.put("filepath", file.getAbsolutePath());
                            msgObject.setExtra(extra.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        conversationFragment.sendMessage(msgObject);
                    }
                } else if (resultCode == RESULT_OK && requestCode == CHOOSEPHOTO) {
                    // Each selected image goes out as a separate message, using the cropped path
                    // when the item is marked as cut.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() != 0) {
                        for (int i = 0; i < selectList.size(); i++) {
                            if (selectList.get(i).isCut() == true) {
                                File file = new File(selectList.get(i).getCutPath());
                                conversationFragment.sendMessage(MsgObject.getImgObject(file));
                            } else {
                                File file = new File(selectList.get(i).getPath());
                                conversationFragment.sendMessage(MsgObject.getImgObject(file));
                            }
                        }
                    }
                } else if (resultCode == RESULT_OK && requestCode == OPENCAMER) {
                    // The camera result must contain exactly one item with a non-empty path;
                    // otherwise nothing is sent.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList == null || 1 != selectList.size()) {
                        return;
                    }
                    String path = "";
                    if (selectList.get(0).isCut() == true) {
                        path = selectList.get(0).getCutPath();
                    } else {
                        path = selectList.get(0).getPath();
                    }
                    if (StringUtil.isEmpty(path)) {
                        return;
                    }
                    File file = new File(path);
                    conversationFragment.sendMessage(MsgObject.getImgObject(file));
                }
            }

        }
    }

    @Override
    public void getGallery(Provider<List<String>> callback) {
        // The callback is stored before launching, so a Matisse result under REQUEST_CODE_CHOOSE
        // can answer it: up to nine items of any media type, numbered in selection order.
        tempGalleryCallback = callback;
        Matisse.from(ConversationActivity.this)
                .choose(MimeType.ofAll())
                .countable(true)
                .maxSelectable(9)
                .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    public boolean beforeMessageForward(ChatTarget target, UIMessage message) {
        // Answers false for every message and target pair.
        return false;
    }

    @Override
    public void onAvatarClick(View view, UIMessage message) {
    }

    @Override
    public void onMessageClick(View view, UIMessage message) {
        // 4: file message, 5: location message
        if (message.messageType == 4) {
            previewFile(message);
        }else if(message.messageType == 5){
            clickLocationMessage(message);
        }
    }

    @Override
    public void onImageClick(View view, List<Uri> imageList, int index) {
        // Hands the whole image list and the tapped position to the viewer, so it opens at that
        // image.
        ImagePreviewActivity.launch(ConversationActivity.this, imageList, index);
    }

    @Override
    public void onVideoClick(View view, UIMessage message) {
        previewFile(message);
    }

    @Override
    public void onMessageBlocked(UIMessage message) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onMessageSend(UIMessage message) {
    }

    @Override
    public void onQuickMediaClick(String path, View view) {
        // The path's file type picks the viewer: image files open the image preview, anything else
        // the video preview.
        if (MediaFile.isImageFileType(path)) {
            ImagePreviewActivity.launch(ConversationActivity.this,path);
        } else {
            VideoPreviewActivity.launch(ConversationActivity.this,path);
        }
    }

    @Override
    public void onMessageForward(UIMessage message, List<ChatTarget> chatTargets) {
    }

    @Override
    public void onMessageRevoke(UIMessage message) {
    }

    /**
     * Opens the location screen in display mode with the message's coordinates and text; it is
     * started without a result, unlike the picking flow under REQUEST_LOCATION.
     */
    private void clickLocationMessage(UIMessage message) {
        double mlat =  message.latitude;
        double mlng = message.longitude;
        String poi = message.locationContent;
        Intent intent = new Intent(this, WeaverLocationActivity.class);
        intent.putExtra("location_module", true);
        intent.putExtra("mlat", mlat);
        intent.putExtra("mlng", mlng);
        intent.putExtra("poi", poi);
        this.startActivity(intent);
    }

    private void previewFile(UIMessage message ){
        // The local path is trusted only for the sender's own messages, read from the "filepath"
        // extra written when a document is sent. It is passed on only if that file still exists.
        boolean isMine = message.sender.isLoginUser();
        String filepath = "";
        if (isMine && StringUtil.isNotEmpty(message.extra)) {
            try {
                JSONObject jsonObject = new JSONObject(message.extra);
                String localPath = ActivityUtil.getDataFromJson(jsonObject,"filepath");
                File file = new File(localPath);
                if (file.exists()) {
                    filepath = file.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String fileId = message.fileId;
        String filename = message.entityName;
        // The download URL is the current service URL plus the media endpoint; a fileId of 42
        // gives the service URL followed by /api/media/get?media_id=42.
        String url = RongContext.getInstance().getCurrentServiceUrl()+"/api/media/get?media_id=" + fileId;
        Intent intent =  new Intent(this, FileDownLoadActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("filename", filename);
        intent.putExtra("url", url);

        // The office-file flag is added only when the application config is present and enables
        // it.
        if(WeaverApplication.config!=null&&WeaverApplication.config.openMessageOfficeFileByWPSPro){
            intent.putExtra("openMessageOfficeFileByWPSPro",true);
        }
        if (StringUtil.isNotEmpty(filepath)) {
            intent.putExtra("localFilePahtExist", filepath);
        }
        // The extension is compared with equals, so only a result exactly equal to "pdf" adds the
        // PDF extras.
        if(WeaverUtil.getFileExtension(filename).equals("pdf")){
            intent.putExtra("pdfname", filename);
            intent.putExtra("isOnlyReadMode",false);
        }
        startActivity(intent);
    }

    /**
     * Answers synchronously with one fixed target and ignores currentChatTarget.
     */
    @Override
    public void getForwardChatTarget(ChatTarget currentChatTarget, Provider<List<ChatTarget>> callback) {
        //这是一个模拟demo数据，上层的会话列表需要去实现
        ChatTarget chatTarget = ChatTarget.getSingleMsgTarget("874152850186305536",
                "4531323434040232161");
        callback.onReturn(Collections.singletonList(chatTarget));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receive listener registered in onCreate, so a later group rename no longer
        // calls setTitle on this destroyed activity.
        TalriLiaClient.unregisterOnReceiveMessageListener(onMessageReceivedListener);
        TalriLiaClient.unregisterConnectionStatusListener(mConnectionStatusListener);
    }

    /**
     * Returns true when the permission is already granted or the API level is below 23. Otherwise
     * it requests the permission and returns false at once, since the user's answer arrives later;
     * an exception also yields false.
     */
    private boolean hasPermission(String permissions, Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (activity.checkSelfPermission(permissions) != PackageManager.PERMISSION_GRANTED) {
                    int requestCode = 777;
                    activity.requestPermissions(new String[]{permissions}, requestCode);
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
