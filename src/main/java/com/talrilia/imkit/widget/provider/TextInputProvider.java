/*
 * Drives the text side of a chat input bar: onCreateView inflates the edit box, send and newline
 * buttons, a reply-quote bar and six tool radio buttons, and onClick routes each tap on them to a
 * voice panel, emoji tabs, a Phase list, a plugin layout, a photo popup or a camera activity. A
 * ViewHolder stored as the InputView's tag is the shared state that almost every method reads back
 * through mInputView.getTag(), so onCreateView has to run before input, click, draft or event
 * callbacks arrive. Text and reply drafts are loaded, saved and cleared by small Runnable classes
 * run on the background executor; these call the IM client and post Draft events. Picked, shot or
 * cropped media comes back through onActivityResult, keyed by request code, and is previewed or
 * sent through MessageUtils. Mute checks and private-chat checks, against the server and cached
 * data, swap the edit area for a banner and block the tool buttons.
 */
package com.talrilia.imkit.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.elnovex.eink.util.ClipBoardUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.example.base.TextFontUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.Interface.OnLibraryCallBackListener;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.adapter.SwipeBaseAdapter;
import com.zalmevel.platform.bean.Bimp;
import com.zalmevel.platform.bean.Phase;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.listener.KeyboardChangeListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import weaver.fw.com.common.CameraTool;
import com.talrilia.common.FileUtils;
import com.talrilia.common.RLog;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imkit.ItemPicture;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongMentionManager;
import com.talrilia.imkit.activity.AddOrEditPhaseActivity;
import com.talrilia.imkit.activity.ManagerPhaseActivity;
import com.talrilia.imkit.activity.SelectPictureActivity;
import com.talrilia.imkit.activity.VideoRecordActivity;
import com.talrilia.imkit.fragment.MessageInputFragment;
import com.talrilia.imkit.model.Draft;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.taskMessage.TaskMessageManager;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.utils.ReplyMessageUtil;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.BottomTextView;
import com.talrilia.imkit.widget.CustomEmojiTab;
import com.talrilia.imkit.widget.DefaultEmojiTab;
import com.talrilia.imkit.widget.HorizontalListView;
import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.PasteEditText;
import com.talrilia.imkit.widget.adapter.EmoticonTabAdapter;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.DiscussionNotificationMessage;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.HistoryDividerMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoIpMessage;

import io.reactivex.functions.Consumer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.DraftType;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * 默认文本输入模块。
 */
public class TextInputProvider extends InputProvider.MainInputProvider implements PasteEditText.OnPasteCallback, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

    /**
     * Log tag for the RLog call in afterTextChanged.
     */
    private static final String TAG = "TextInputProvider";

    /**
     * Set by onInputResume and onCreateView and read from background runnables and async
     * callbacks. Its tag carries this provider's ViewHolder, so it must be assigned before any of
     * those run.
     */
    volatile InputView mInputView;
    /**
     * Filled by onCreateView in a fixed order: voice, photo, new_input_cammer, new_input_imogi,
     * new_input_phase, add. Every loop that unchecks the buttons dereferences all six slots, so
     * those loops throw if they run before onCreateView.
     */
    private RadioButton[] radioButtons = new RadioButton[6];
    /**
     * Holds the last text draft that DraftRenderRunnable fetched. onDetached resets it to null.
     */
    private String mDraft;
    /**
     * Unique id of the message being quoted. It is passed to TextMessage.obtain on every send.
     * doReply sets it, ReplayDraftRender restores it from the reply draft's JSON, and
     * resetReplyView clears it.
     */
    private String reply_msg_id;
    /**
     * The photo popup built by showPopwindow. onActivityResult dismisses it when request code 103
     * brings back a selection.
     */
    private PopupWindow window;
    ImageView iv_picture_select;
    private Button shootPic;
    private Button shootPic2;
    private Button edit_pic;
    /**
     * Up to nine recent gallery images shown in the popup strip. showPopwindow rebuilds it on each
     * open.
     */
    private List<ItemPicture> pictureList;
    /**
     * Paths ticked in the popup, in tick order. Its size drives the shootPic label, the edit_pic
     * colour, and whether shootPic sends pictures or opens the camera.
     */
    private ArrayList<String> imageList;
    private TextView tip_text;
    private ListView rc_phase_list;
    /**
     * Media-store ids that showLastPic has already offered. Each recent image gets at most one
     * thumbnail popup for the life of this provider.
     */
    private List<Long> lastPicHistory = new ArrayList();
    /**
     * Path of the newest qualifying image, found by showLastPic's background query and read later
     * when its thumbnail popup is tapped.
     */
    private String lastImagePath;
    /**
     * Original-size flag for pictures sent from the popup. The iv_picture_select toggle flips it,
     * and each call to showPopwindow resets it to false.
     */
    public boolean isChecked = false;//图片原图发送
    /**
     * Both slide animations are built lazily on first use and reused afterwards.
     */
    private TranslateAnimation showAnimation;
    private TranslateAnimation hidnAnimation;
    private View voiceTotext_view;

    /**
     * Cached discussion data refreshed by initDisableWordsView. isControl reads it to let the
     * creator and admins keep their tools in a muted group; while it is null, nobody is blocked.
     */
    private Discussion mDiscussion;
    /**
     * Stamped with elapsed realtime whenever showSendView starts a private-chat permission
     * request.
     */
    private long lastUserTime = 0L;
    /**
     * Guards showPopwindow: set when a gallery scan starts and cleared by both of the scan's
     * callbacks, so a second tap while the scan runs opens no second popup.
     */
    private boolean isLoading;
    /**
     * Starts true and is changed only by showSendView's private-chat check. isControl, onClick's
     * toast choice and setEditTextContent read it.
     */
    private boolean singleSendMsg = true;//单聊是否可以发消息

    public TextInputProvider(RongContext context) {
        super(context);
    }

    /**
     * Binds the InputView and conversation on resume, then runs showLastPic, which also refreshes
     * discussion mute data in the background.
     */
    @Override
    public void onInputResume(InputView mInputView, Conversation conversation) {
        this.mInputView = mInputView;
        this.setCurrentConversation(conversation);
        showLastPic(this.mInputView);
    }

    public void setVoice2TextView(View rc_voice_to_text_view) {
        this.voiceTotext_view = rc_voice_to_text_view;

    }

    /**
     * Returns the height of the view's direct parent. The cast throws if the parent is not a
     * ViewGroup, and the result is 0 before layout.
     */
    public int getRootHeight(View view) {
        ViewGroup rootView = (ViewGroup) view.getParent();
        return rootView.getHeight();
    }

    /**
     * Showing does nothing if the panel is already visible. Otherwise it waits 200 ms, sizes the
     * panel to the parent's full height and MATCH_PARENT width, makes it visible, asks the
     * fragment to reset it, and slides it up. Any other visibility value hides the panel with a
     * 200 ms delay. Nothing happens while voiceTotext_view is unset.
     */
    public void setVoice2TextLayoutVisiable(int visibility) {
        if (voiceTotext_view != null) {
            int oldVisibility = voiceTotext_view.getVisibility();
            if (visibility == View.VISIBLE) {
                if (oldVisibility == View.VISIBLE) {
                    return;
                }

                // Measured now, before the delay, and captured by the posted Runnable.
                int rootHeight = getRootHeight(voiceTotext_view);
                if (showAnimation == null) {
                    // The Y offset runs from 1 to 0 of the view's own height, so the panel rises
                    // from one full height below into place.
                    showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                    showAnimation.setDuration(200);
                }
                voiceTotext_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = voiceTotext_view.getLayoutParams();
                        layoutParams.height = rootHeight;
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        voiceTotext_view.setLayoutParams(layoutParams);
                        voiceTotext_view.setVisibility(View.VISIBLE);
                        getCurrentFragment().resetVoiceToTextView();

                        voiceTotext_view.startAnimation(showAnimation);
                    }
                }, 200);

            } else {
                setVoiceToTextLayoutGone(200, null);
            }
        }
    }

    /**
     * Each path calls the callback with true once: after the delay if the panel was showing, at
     * once if it was already GONE, or at once if anything throws. The hide animation is created on
     * the first call, so its duration stays at that call's delay; later calls with 150 or 200 ms
     * reuse it.
     */
    private void setVoiceToTextLayoutGone(long delayMillions, final RongIMClient.ResultCallback callback) {
        try {
            if (voiceTotext_view.getVisibility() != View.GONE) {
                if (hidnAnimation == null) {
                    hidnAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                    hidnAnimation.setDuration(delayMillions);
                }
                voiceTotext_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view is set to GONE and then animated, moving from its place down by
                        // one full height.
                        voiceTotext_view.setVisibility(View.GONE);
                        voiceTotext_view.startAnimation(hidnAnimation);
                        if (callback != null)
                            callback.onCallback(true);
                    }
                }, delayMillions);
            } else {
                if (callback != null)
                    callback.onCallback(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onCallback(true);
        }
    }

    @Override
    public InputView getInputView() {
        return this.mInputView;
    }

    /**
     * Persists the text and reply drafts whenever input pauses. The tag must already hold a
     * ViewHolder.
     */
    @Override
    public void onInputPause() {
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        saveDraftText(holder);
    }

    @Override
    public void onAttached(MessageInputFragment fragment, InputView inputView) {
        super.onAttached(fragment, inputView);
    }

    /**
     * Saves both drafts before the reply id is cleared, since saveDraftText writes reply_msg_id
     * into the reply draft. Nulling the emoji adapter makes the next new_input_imogi click rebuild
     * its tabs. The event-bus registration made in onCreateView is undone here.
     */
    @Override
    public void onDetached() {
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        saveDraftText(holder);
        mDraft = null;
        reply_msg_id = null;
        holder.mEmotionTabAdapter = null;
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDetached();
    }

    /**
     * The text draft is saved when the box is non-empty and cleared otherwise. The reply draft is
     * saved as JSON only while the reply bar is visible, for example {"reply":"X:
     * hi","reply_id":"m1"}, and cleared otherwise. All store calls run on the background executor,
     * and ReplayDraftRender reads back the same two keys.
     */
    private void saveDraftText(ViewHolder holder) {
        if (holder.mEdit != null) {
            String text = holder.mEdit.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                RongContext.getInstance().executorBackground(new SaveDraftRunnable(getCurrentConversation(), text));
            } else {
                RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
            }
        }
        if (holder.lel_reply.getVisibility() == View.VISIBLE) {
            String replyContent = holder.tev_reply.getText().toString();
            try {
                JSONObject object = new JSONObject();
                object.put("reply", replyContent);
                object.put("reply_id", reply_msg_id);
                RongContext.getInstance().executorBackground(new SaveReplyDraft(getCurrentConversation(), object.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            RongContext.getInstance().executorBackground(new CleanReplyDraft(getCurrentConversation()));
        }
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_keyboard);
    }

    /**
     * Reuses the ViewHolder already tagged on the InputView, or creates one, and then fills its
     * view fields. It configures either enter-to-send or button-to-send, queues the text and reply
     * draft loads, registers on the event bus, wires the six tool buttons, adds the reply
     * long-press action and starts the private-chat permission check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView) {
        View view = inflater.inflate(R.layout.rc_wi_txt_provider, container);

        ViewHolder viewHolder = (ViewHolder) inputView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }

        viewHolder.mEdit = (PasteEditText) view.findViewById(android.R.id.edit);
        viewHolder.iv_enter = (ImageView) view.findViewById(R.id.iv_enter);
        viewHolder.mEdit.setOnPasteCallback(this);

        viewHolder.mBack = view.findViewById(R.id.rc_frame);
        viewHolder.rc_layout = (LinearLayout) view.findViewById(R.id.rc_layout);
        viewHolder.tev_disable_words = (TextView) view.findViewById(R.id.tev_disable_words);
        viewHolder.tev_disable_words.setText(LanguageUtil.getText(view.getContext(), "all_in_disable_words"));
        viewHolder.lel_reply = (LinearLayout) view.findViewById(R.id.lel_reply);
        viewHolder.tev_reply = (TextView) view.findViewById(R.id.tev_reply);
        viewHolder.img_delete = (ImageView) view.findViewById(R.id.img_delete);
        viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplyView();
            }
        });
        // The tag is set before any listener is attached, because those listeners find the holder
        // through mInputView.getTag().
        inputView.setTag(viewHolder);
        // On a Delete key-down, the cursor position goes to the mention manager so it can handle
        // deletion inside an @-mention. Returning false still lets the EditText delete normally.
        viewHolder.mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText editText = (EditText) v;
                    int index = editText.getSelectionStart();
                    RongMentionManager.getInstance().onDeleteClick(getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), editText, index);
                }

                return false;
            }
        });
        viewHolder.mButton = (ImageView) view.findViewById(android.R.id.button1);
        viewHolder.mEdit.setOnFocusChangeListener(this);
        viewHolder.mEdit.setOnClickListener(this);
        viewHolder.mEdit.setOnLongClickListener(this);

        // The preference key is the server-and-user string plus "enter_send", so the mode is per
        // account. When it is on, the keyboard's action key sends, the text stays multi-line, the
        // send button is hidden, and the newline button starts INVISIBLE so it keeps its space.
        if (WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "enter_send", false)) {
            viewHolder.mEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
            viewHolder.mEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            viewHolder.mEdit.setSingleLine(false);
            viewHolder.mButton.setVisibility(View.GONE);
            viewHolder.iv_enter.setVisibility(View.INVISIBLE);

            final ViewHolder finalHolder = viewHolder;
            viewHolder.mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    try {
                        // IME_NULL also counts, which covers a plain Enter key event. The
                        // preference is checked again at send time. The box and the stored draft
                        // are cleared only when isContainsSenAndToast returns false; when it
                        // returns true the text stays. The reply bar is hidden after every send,
                        // and returning true consumes the action.
                        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
                            if (StringUtil.isNotEmpty(finalHolder.mEdit.getText().toString()) &&
                                    WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "enter_send", false)) {
                                String content = finalHolder.mEdit.getText().toString();
                                publish(TextMessage.obtain(content, reply_msg_id));
                                if (!MessageUtils.isContainsSenAndToast(content)) {
                                    finalHolder.mEdit.getText().clear();
                                    finalHolder.mEdit.setText("");
                                    RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
                                }
                                hideReplyView();
                                handled = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return handled;
                }
            });

            // When the keyboard opens, the newline button appears. When it closes, the button is
            // hidden again only if the box is empty, so typed text keeps its newline button.
            new KeyboardChangeListener((Activity) container.getContext()).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
                @Override
                public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                    LogUtils.showErrorLog("initKeyboardListener", "height = " + keyboardHeight + "isShow = " + isShow);
                    ViewHolder viewHolder1 = (ViewHolder) mInputView.getTag();
                    int visible = viewHolder1.iv_enter.getVisibility();
                    if (isShow) {
                        if (visible != View.VISIBLE) {
                            try {
                                viewHolder1.iv_enter.setVisibility(View.VISIBLE);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            String content = viewHolder1.mEdit.getText().toString();
                            if (StringUtil.isEmpty(content)) {
                                if (visible == View.VISIBLE) {
                                    viewHolder1.iv_enter.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            });

            // Inserts a newline at the cursor and moves the cursor just after it. For "ab" with
            // the cursor at 1, the text becomes "a\nb" and the cursor moves to 2.
            viewHolder.iv_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ViewHolder holder = (ViewHolder) mInputView.getTag();
                        int selectionStart = holder.mEdit.getSelectionStart();
                        Editable editable = holder.mEdit.getText().insert(selectionStart, "\n");
                        holder.mEdit.setText(editable);
                        holder.mEdit.setSelection(selectionStart + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Without enter-to-send, only the send button sends, and the newline button takes no
            // space.
            viewHolder.mEdit.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
            viewHolder.mButton.setVisibility(View.VISIBLE);
            viewHolder.iv_enter.setVisibility(View.GONE);
        }

        viewHolder.mBack.setOnClickListener(this);

        // Assigned only after the tag is set, so code reading mInputView finds a complete holder.
        this.mInputView = inputView;

        viewHolder.mButton.setOnClickListener(this);
        /** Draft */
        RongContext.getInstance().executorBackground(new DraftRenderRunnable(getCurrentConversation()));
        // Both draft loads run on the background executor. DraftRenderRunnable adds this provider
        // as the TextWatcher only after the draft text is set, so restoring a draft does not
        // trigger mention tracking.
        RongContext.getInstance().executorBackground(new ReplayDraftRender(getCurrentConversation()));

        // onCreateView can run again for a new view; the guard keeps the provider registered only
        // once.
        if (!RongContext.getInstance().getEventBus().isRegistered(this)) {
            RongContext.getInstance().getEventBus().register(this);
        }

        /************底部功能栏**radioButton************/
        viewHolder.new_input_voice = (RadioButton) view.findViewById(R.id.new_input_voice);
        viewHolder.new_input_voice.setOnClickListener(this);

        viewHolder.new_input_photo = (RadioButton) view.findViewById(R.id.new_input_photo);
        viewHolder.new_input_photo.setOnClickListener(this);

        viewHolder.new_input_cammer = (RadioButton) view.findViewById(R.id.new_input_cammer);
        viewHolder.new_input_cammer.setOnClickListener(this);

        // The photo and new_input_cammer containers are shown only when chat photos are enabled;
        // their click listeners are attached either way.
        if (RongContext.getInstance().isChatPhoto()) {
            view.findViewById(R.id.lel_new_input_photo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lel_new_input_cammer).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.lel_new_input_photo).setVisibility(View.GONE);
            view.findViewById(R.id.lel_new_input_cammer).setVisibility(View.GONE);
        }

        viewHolder.new_input_imogi = (RadioButton) view.findViewById(R.id.new_input_imogi);
        viewHolder.new_input_imogi.setOnClickListener(this);

        viewHolder.new_input_phase = (RadioButton) view.findViewById(R.id.new_input_phase);

        View newPhaseView = view.findViewById(R.id.ll_phase);
        // When phrases are off, the Phase container is hidden and new_input_phase gets no click
        // listener.
        if (!Constants.has_phrase) {
            newPhaseView.setVisibility(View.GONE);
        } else {
            newPhaseView.setVisibility(View.VISIBLE);
            viewHolder.new_input_phase.setOnClickListener(this);
        }

        viewHolder.new_input_add = (RadioButton) view.findViewById(R.id.new_input_add);
        viewHolder.new_input_add.setOnClickListener(this);

        // This order is the one isControl, bottomCheckedChanged and the uncheck loops walk
        // through.
        radioButtons[0] = viewHolder.new_input_voice;
        radioButtons[1] = viewHolder.new_input_photo;
        radioButtons[2] = viewHolder.new_input_cammer;
        radioButtons[3] = viewHolder.new_input_imogi;
        radioButtons[4] = viewHolder.new_input_phase;
        radioButtons[5] = viewHolder.new_input_add;

        // The reply action is built and handed to the long-press manager each time a view is
        // created.
        addReplyAction();

        // Uses the superclass's mCurrentConversation field; the check applies only to private
        // chats.
        showSendView(mCurrentConversation);

        return view;

    }

    /**
     * 添加回复消息至长按工具栏
     */
    private void addReplyAction() {
        // The action is titled by the "doc_feedback_text" key. For a received private message,
        // when config.msgSerachPermissControl is on, it first asks the server whether the sender
        // may be messaged and replies only if allowed; every other case calls doReply directly. It
        // always returns true.
        MessageItemLongClickAction messageItemLongClickAction = new MessageItemLongClickAction.Builder().title("doc_feedback_text").iconResId(R.drawable.options_reply).actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
            @Override
            public boolean onMessageItemLongClick(final Context context, View v, final UIMessage message) {
                //回复好追：判断是否有单聊权限
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                        && message.getMessageDirection() == Message.MessageDirection.RECEIVE
                        && WeaverApplication.config != null && WeaverApplication.config.msgSerachPermissControl) {
                    EMobileTask.doAsync(mContext, null, mContext.getString(R.string.being_processed_please_wait),
                            new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // The request is the current service URL plus
                                    // "/api/baseuser/get?id=" plus the user id taken from the
                                    // target. Any errcode other than "0" becomes a
                                    // ServerMessageException whose text is errmsg, a colon and
                                    // errcode, for example "denied:5". That exception reaches the
                                    // error callback, which shows it as a toast.
                                    String requestUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/get?id="
                                            + MessageUtils.getUseridFormTarget(message.getTargetId());
                                    JSONObject jsonObject = OkHttpHelper.getInstance(mContext).getAndGetJson(requestUrl);
                                    String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                    if (!"0".equals(errcode)) {
                                        String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                                        throw new ServerMessageException(errmsg + ":" + errcode);
                                    }
                                    JSONArray jsonArray = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
                                    // Returns true as soon as any userlist entry passes
                                    // canSendMsg. An empty list gives false, and the success
                                    // callback then shows the single_chat_limit toast.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        if (ActivityUtil.canSendMsg(temp)) {
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            },
                            new Callback<Boolean>() {
                                @Override
                                public void onCallback(Boolean bool) {
                                    try {
                                        if (bool) {
                                            doReply(message);
                                        } else {
                                            ActivityUtil.DisplayToast(mContext, LanguageUtil.getText(mContext, "single_chat_limit"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    ExceptionWorkAndToast.ExceptionToast(mContext, e);
                                }
                            });
                } else {
                    doReply(message);
                }
                return true;
            }
        }).showFilter(new MessageItemLongClickAction.Filter() {
            @Override
            public boolean filter(UIMessage uiMessage) {
                if (RongContext.getInstance().isDisableWordsOrNoChatPermiss(uiMessage)) {//当前群禁言
                    return false;
                } else if (uiMessage.getSentStatus() == Message.SentStatus.FAILED) {
                    return false;
                } else if (uiMessage.getContent() instanceof InformationNotificationMessage) {
                    return false;
                } else if (uiMessage.getContent() instanceof DiscussionNotificationMessage) {
                    return false;
                } else if (uiMessage.getContent() instanceof HistoryDividerMessage) {
                    return false;
                } else if (uiMessage.getContent() instanceof ShakeMessage) {
                    return false;
                } else if (uiMessage.getContent() instanceof VoIpMessage) {
                    return false;
                } else if (uiMessage.getContent() instanceof ExtensionMessage) {
                    return false;
                } else if (uiMessage.getContent() instanceof UnknownMessage) {
                    return false;
                }
                return true;
            }
        }).build();
        MessageItemLongClickActionManager.getInstance().addReplyItemLongClickAction(messageItemLongClickAction);
    }

    /**
     * 回复消息操作
     *
     * @param message
     */
    private void doReply(final UIMessage message) {

        // Closes the voice-to-text panel first, 150 ms, and builds the quote in the callback. The
        // text is the sender's name, a colon and space, then the message template's reply summary.
        // With name X and summary "hi" it reads "X: hi"; with no user info it reads ": hi".
        setVoiceToTextLayoutGone(150, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean onCallback) {
                //生成引用
                MessageContent content = message.getContent();
                String replayContent = RongContext.getInstance().getMessageTemplate(content.getClass()).getReplayContent(content).toString();
                UserInfo userInfo = ActivityUtil.setUserInfo(message.getSenderUserId());
                String replyContent = (null != userInfo ? userInfo.getName() : "") + ": " + replayContent;
                // Clears any earlier reply id and bar text before the new quote. The stored reply
                // draft is left alone.
                resetReplyView();
                // In discussions, any pending mention block and input are cleared before quoting.
                if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                    RongMentionManager.getInstance().clearMentionBlockAndInput(message.getConversationType(), message.getTargetId());//清除@信息
                }
                // This id travels with the next TextMessage and is written into the reply draft.
                reply_msg_id = MessageUtils.getMessageUdid(content);//获取当前回复的消息的唯一Id
                // Text quotes go through AndroidEmoji.ensure on a span so emoji show as images. If
                // conversion throws, the span is shown unconverted. Other content types are shown
                // as plain strings.
                if (content instanceof TextMessage) {
                    SpannableString span = new SpannableString(replyContent);
                    try {
                        AndroidEmoji.ensure(span);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showReplyView(span);//回复内容
                } else {
                    showReplyView(replyContent);
                }

                // Auto-mentions the sender only for received discussion messages in a conversation
                // with no secret group target id.
                if (message.getConversationType() == Conversation.ConversationType.DISCUSSION && message.getMessageDirection() == Message.MessageDirection.RECEIVE && StringUtil.isEmpty(mCurrentConversation.getSecretGroupTargetId())) { //自动@发消息人
                    RongMentionManager.getInstance().mentionMember(message.getConversationType(), message.getTargetId(), message.getSenderUserId());
                }

                // Caches the quoted message under its reply id for use on the sending side.
                ReplyMessageUtil.putReplyMessageToCacheAndData(reply_msg_id, message.getMessage());//  将此条消息记录做缓存用于消息发送方面处理

                /*任务回复相关*/
                if (content instanceof CustomShareMessage && WeaverApplication.config != null && WeaverApplication.config.enable_transfer_task && TaskMessageManager.isGroupTaskPremission(message.getTargetId())) {
                    try {
                        CustomShareMessage csm = (CustomShareMessage) content;
                        JSONObject o = new JSONObject(csm.getExtra());
                        String sharetype = MessageUtils.getDataFromJson(o, "sharetype");

                        if ("task".equals(sharetype)) {
                            String id = ActivityUtil.getDataFromJson(o, "shareid");
                            TaskMessageManager.taskFeedBackMethod(mContext, message.getTargetId(), replyContent, id,
                                    null, null, null)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {

                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            throwable.printStackTrace();
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });

    }

    /**
     * The String and SpannableString overloads do the same steps, which lets emoji spans reach the
     * TextView intact. Null or empty content leaves the bar as it was.
     */
    private void showReplyView(String content) {
        if (TextUtils.isEmpty(content)) return;
        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        viewHolder.lel_reply.setVisibility(View.VISIBLE);
        TextFontUtil.setReplyTextFont(13, viewHolder.tev_reply);
        viewHolder.tev_reply.setText(content);//还原回复消息
    }

    private void showReplyView(SpannableString content) {
        if (TextUtils.isEmpty(content)) return;
        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        viewHolder.lel_reply.setVisibility(View.VISIBLE);
        TextFontUtil.setReplyTextFont(13, viewHolder.tev_reply);
        viewHolder.tev_reply.setText(content);//还原回复消息
    }

    /**
     * Same as resetReplyView, plus removing the stored reply draft. Use this one when the user
     * drops the quote, or after a send.
     */
    private void hideReplyView() {
        resetReplyView();
        RongContext.getInstance().executorBackground(new CleanReplyDraft(getCurrentConversation()));
    }

    /**
     * Clears the reply id and hides and empties the bar without touching stored drafts.
     */
    private void resetReplyView() {
        reply_msg_id = null;
        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        viewHolder.lel_reply.setVisibility(View.GONE);
        viewHolder.tev_reply.setText("");
    }

    /**
     * Returns the bar's text only while it is visible, otherwise an empty string.
     */
    private String getReplyContent() {
        String result = "";
        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        if (viewHolder.lel_reply.getVisibility() == View.VISIBLE) {
            result = viewHolder.tev_reply.getText().toString();
        }
        return result;
    }

    public boolean isSingleSendMsg() {
        return singleSendMsg;
    }

    /**
     * Private chats only; a null conversation or any other type does nothing. A true server answer
     * restores the edit box and tool row if the banner was up. A false answer shows the
     * single_chat_limit banner and hides both. On failure, singleSendMsg and the views keep their
     * current state.
     */
    private void showSendView(Conversation conversation) {
        if (conversation == null) return;
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            lastUserTime = SystemClock.elapsedRealtime();
            CommonRequest.getUserDatafromServer(mContext, conversation.getTargetId(), new CommonRequestCallback<Boolean, Throwable>() {
                @Override
                public void onSuccess(Boolean bool) {
                    ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
                    if (bool) {
                        singleSendMsg = true;
                        if (viewHolder.tev_disable_words.getVisibility() != View.GONE) {
                            viewHolder.tev_disable_words.setVisibility(View.GONE);
                            viewHolder.mEdit.setVisibility(View.VISIBLE);
                            viewHolder.rc_layout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        singleSendMsg = false;
                        if (viewHolder.tev_disable_words.getVisibility() != View.VISIBLE) {
                            viewHolder.tev_disable_words.setText(LanguageUtil.getText(mContext, "single_chat_limit"));
                            viewHolder.tev_disable_words.setVisibility(View.VISIBLE);
                            viewHolder.mEdit.setVisibility(View.GONE);
                            viewHolder.rc_layout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Returns at once below API 19. In the background it refreshes discussion mute data, calls
     * doWork for private chats when the context implements OnLibraryCallBackListener, then looks
     * for a fresh camera or screenshot image. If one is found, a small thumbnail popup opens
     * beside v and closes itself after four seconds.
     */
    private void showLastPic(final View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        EMobileTask.doAsync(getmInputView().getContext(), null, null, new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                if (getCurrentConversation() != null && getCurrentConversation().getConversationType() == Conversation.ConversationType.DISCUSSION) {
                    if (mInputView != null) {
                        final String targetId = getCurrentConversation().getTargetId();
                        Map<String, Long> cacheSyncDiscussionMember = RongContext.getInstance().getCacheSyncDiscussionMember();
                        if (cacheSyncDiscussionMember.containsKey(targetId)) {
                            Long agoSyncTime = cacheSyncDiscussionMember.get(targetId);
                            long now = System.currentTimeMillis();
                            // A full discussion sync runs at most every ten minutes, 600000 ms.
                            // Last sync 5 minutes ago gives 300000, below the limit, so the
                            // request goes with false instead of true. At 11 minutes it gives
                            // 660000, so the timestamp is updated and getDiscuss runs a full sync.
                            if (now - agoSyncTime >= 10 * 60 * 1000) {
                                cacheSyncDiscussionMember.put(targetId, now);
                                getDiscuss(targetId);
                            } else {
                                CommonMessageRequest.getDiscussRequest(targetId, false, new CommonRequestCallback<Discussion, Integer>() {
                                    @Override
                                    public void onSuccess(Discussion discussion) {
                                        initDisableWordsView();
                                    }

                                    @Override
                                    public void onFail(Integer errorCode) {
                                        initDisableWordsView();
                                    }
                                });
                            }
                        } else {
                            cacheSyncDiscussionMember.put(targetId, System.currentTimeMillis());
                            getDiscuss(targetId);
                        }
                    }
                }
                if (getCurrentConversation().getConversationType() == Conversation.ConversationType.PRIVATE) {
                    Context context = getmInputView().getContext();
                    if (context instanceof OnLibraryCallBackListener) {
                        ((OnLibraryCallBackListener) context).doWork();
                    }
                }
                String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATA};
                ContentResolver cr = v.getContext().getContentResolver();

                Cursor cursor = null;
                long id = 0;

                try {
                    // Sorted newest first, and only the first row is
                    // examined.
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
                    // If the cursor is empty, nothing is recorded and id stays 0.
                    if (cursor.moveToFirst()) {

                        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                        int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                        // An image already offered once is never offered again.
                        if (lastPicHistory.contains(id)) {
                            return null;
                        }
                        long dateTaken = cursor.getLong(dateIndex);
                        long currentTime = System.currentTimeMillis();
                        // DATE_ADDED is in seconds, so it is scaled to milliseconds. The image
                        // must be at most 120000 ms old: added 90 s ago gives 90000 and passes,
                        // added 3 minutes ago gives 180000 and returns null.
                        if (currentTime - dateTaken * 1000 > 120000) {
                            return null;
                        }
                        lastImagePath = cursor.getString(dataIndex);
                        if (StringUtil.isEmpty(lastImagePath)) {
                            return null;
                        }
                        // The path must contain "Camera", "DCIM" or "Screenshot" (case-sensitive);
                        // any other folder is skipped.
                        if (!(lastImagePath.contains("Camera") || lastImagePath.contains("DCIM") || lastImagePath.contains("Screenshot"))) {
                            return null;
                        }
                        // The id is recorded only after every check passes.
                        lastPicHistory.add(id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                try {
                    // When no row qualified, id is still 0 and the lookup runs with it. Any
                    // exception returns null, and a null bitmap shows no popup.
                    return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, new Callback<Bitmap>() {
            @Override
            public void onCallback(final Bitmap bitmap) {
                try {
                    // The popup is sized from the swipe_delete and last_image_pop_height
                    // dimensions, is hidden from screen capture when and_no_screenshot is set, and
                    // on tap previews lastImagePath and then dismisses itself.
                    if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        View view = View.inflate(v.getContext(), R.layout.last_image_layout, null);
                        final PopupWindow pop = new PopupWindow(view, mContext.getResources().getDimensionPixelSize(R.dimen.swipe_delete),
                                mContext.getResources().getDimensionPixelSize(R.dimen.last_image_pop_height), true);
                        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                            PopNoRecordProxy.instance().noScreenRecord(pop);
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ArrayList<String> tempImageList = new ArrayList<String>();
                                    tempImageList.add(lastImagePath);
                                    goToPicturePreviewMethod(tempImageList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (pop != null)
                                    pop.dismiss();
                            }
                        });

                        ImageView imageView = (ImageView) view.findViewById(R.id.image);
                        imageView.setImageBitmap(bitmap);
                        pop.setOutsideTouchable(true);
                        pop.setFocusable(true);
                        pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.collect_level_bg));
                        // Anchored below v, 3 px down, aligned right.
                        pop.showAsDropDown(v, 0, 3, Gravity.RIGHT);

                        // Closes the popup after 4000 ms: a background task sleeps, then the UI
                        // callback dismisses it. If the user already tapped it, dismiss on the
                        // closed popup does nothing.
                        EMobileTask.doAsync(getmInputView().getContext(), null, null, new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        Thread.sleep(4000);
                                        return true;
                                    }
                                }, new Callback<Boolean>() {
                                    @Override
                                    public void onCallback(Boolean aBoolean) {
                                        try {
                                            if (pop != null)
                                                pop.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Callback<Exception>() {
                                    @Override
                                    public void onCallback(Exception e) {

                                    }
                                }
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
            }
        });
    }

    /**
     * Requests the discussion with true and refreshes the mute banner whether the request succeeds
     * or fails.
     */
    private void getDiscuss(String targetId) {
        //同步群信息
        CommonMessageRequest.getDiscussRequest(targetId, true, new CommonRequestCallback<Discussion, Integer>() {
            @Override
            public void onSuccess(Discussion discussion) {
                initDisableWordsView();
            }

            @Override
            public void onFail(Integer errorCode) {
                initDisableWordsView();
                LogUtils.showErrorLog("ryt", "errorCode = " + errorCode);
            }
        });
    }

    @Override
    public void setCurrentConversation(Conversation conversation) {
        super.setCurrentConversation(conversation);
    }

    /**
     * Applies only to the six tool buttons. In private chats they are blocked while singleSendMsg
     * is false. Elsewhere they are blocked when the group is muted and the cached discussion shows
     * the user is neither creator nor admin. Blocking unchecks all six and returns true.
     */
    private boolean isControl(ViewHolder viewHolder, View v) {
        boolean isControl = false;
        if (viewHolder.new_input_voice.equals(v) || viewHolder.new_input_photo.equals(v) || viewHolder.new_input_cammer.equals(v)
                || viewHolder.new_input_imogi.equals(v) || viewHolder.new_input_phase.equals(v) || viewHolder.new_input_add.equals(v)) {
            if (mCurrentConversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                if (!isSingleSendMsg()) {
                    isControl = true;
                    for (RadioButton rb : radioButtons) {
                        rb.setChecked(false);
                    }
                }
            } else {
                if (MessageUtils.isGroupAndDisableTalk(mCurrentConversation.getTargetId())) {
                    if (mDiscussion != null && !MessageUtils.isCurrentUser(mDiscussion.getCreatorId()) && !MessageUtils.isManagerUser(mDiscussion.getAdmins())) {
                        isControl = true;
                        for (RadioButton rb : radioButtons) {
                            rb.setChecked(false);
                        }
                    }
                }
            }
        }
        return isControl;
    }

    /**
     * Mute applies when the cached flag is true and the user is neither creator nor admin. Then
     * the banner replaces the edit box and tools, typed text goes to the clipboard and is cleared
     * with a toast, and the keyboard closes. The visibility guards make repeat calls harmless. A
     * target with no cached mute flag throws on unboxing and is caught, leaving the views
     * unchanged.
     */
    private void initDisableWordsView() {
        try {
            ViewHolder holder = (ViewHolder) mInputView.getTag();
            String id = mCurrentConversation.getTargetId();
            boolean disableTalk = RongContext.getInstance().getCacheGroupNoTalk().get(id);
            mDiscussion = RongContext.getInstance().getCacheDiscussInfo().get(id);
            if (disableTalk && mDiscussion != null && (!MessageUtils.isCurrentUser(mDiscussion.getCreatorId()) && !MessageUtils.isManagerUser(mDiscussion.getAdmins()))) {
                if (holder.tev_disable_words.getVisibility() != View.VISIBLE) {
                    holder.tev_disable_words.setVisibility(View.VISIBLE);
                    holder.mEdit.setVisibility(View.GONE);
                    holder.rc_layout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(holder.mEdit.getText().toString())) {
                        ClipBoardUtils.copy(mContext, holder.mEdit.getText().toString());//复制数据到剪切板
                        holder.mEdit.setText("");
                        ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(mContext, "disable_words_toast"));
                    }
                    KeyboardUtils.hideSoftInput(holder.mEdit);
                }
            } else {
                if (holder.tev_disable_words.getVisibility() != View.GONE) {
                    holder.tev_disable_words.setVisibility(View.GONE);
                    holder.mEdit.setVisibility(View.VISIBLE);
                    holder.rc_layout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one tab per group in Constants.emojiData, keyed "custom" plus its index, such as
     * "custom0" and "custom1". A group that fails to parse is skipped while the rest are still
     * added.
     */
    private void initCustomEmojiTab(ViewHolder viewHolder) {
        if (Constants.emojiData != null && Constants.emojiData.length() > 0) {
            for (int i = 0; i < Constants.emojiData.length(); i++) {
                try {
                    JSONObject emojiGorupData = Constants.emojiData.getJSONObject(i);
                    CustomEmojiTab customEmojiTab = new CustomEmojiTab(emojiGorupData, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId());
                    viewHolder.mEmotionTabAdapter.addTab(customEmojiTab, "custom" + i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes any drop menu, then checks isControl before anything else. isControl only blocks a
     * private chat when singleSendMsg is false, so private chats get the single_chat_limit toast
     * and other types get the group-mute toast.
     */
    @Override
    public void onClick(final View view) {
        RongContext.dissmissDropMenu();

        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        /*禁言群聊*/
        if (isControl(viewHolder, view)) {
            ActivityUtil.shwoToastWithTextSize(isSingleSendMsg() || (mCurrentConversation.getConversationType() != Conversation.ConversationType.PRIVATE) ?
                    LanguageUtil.getText(mContext, "master_open_group_disable_words") : LanguageUtil.getText(mContext, "single_chat_limit"));
            return;
        }
        // Blank text is tested after trimming, but non-blank text is sent untrimmed. "  " only
        // clears the box, while " hi " is sent as " hi ". The reply id goes with the message, and
        // the reply bar and its draft are cleared after sending.
        if (view.equals(viewHolder.mButton)) {
            if (!TextUtils.isEmpty(viewHolder.mEdit.getText().toString().trim())) {
                String content = viewHolder.mEdit.getText().toString();
                publish(TextMessage.obtain(content, reply_msg_id));
                if (!MessageUtils.isContainsSenAndToast(content)) {
                    viewHolder.mEdit.getText().clear();
                    viewHolder.mEdit.setText("");
                    RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
                }
                hideReplyView();
            } else {
                viewHolder.mEdit.getText().clear();
                viewHolder.mEdit.setText("");
            }


        } else if (viewHolder.mEdit.equals(view)) {
            // Tapping the box returns to plain text input and unchecks every tool.
            mInputView.onProviderActive(getContext());
            for (RadioButton rb : radioButtons) {
                rb.setChecked(false);
            }
        } else if (view.equals(viewHolder.mBack)) {
            mInputView.onProviderActive(getContext());
        }
        /*****************底部功能栏点击事件**************************/
        else if (view.equals(viewHolder.new_input_voice)) {
            final Activity mActivity = (Activity) view.getContext();
            // The permission dialog does not return early, so the voice panel below still opens
            // while it shows. Only the positive button requests the permission.
            if (mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog alertDialog = new AlertDialog(mActivity);
                alertDialog.builder();
                alertDialog.setMsg(LanguageUtil.getText(mActivity, "record_audio_tip"));
                alertDialog.setTitle(LanguageUtil.getText(mActivity, "tip"));
                alertDialog.setCancelable(false);
                alertDialog.setNegativeButton(LanguageUtil.getText(mActivity, "app_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alertDialog.setPositiveButton(LanguageUtil.getText(mActivity, "sure"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hasAudioPression(mActivity);
                    }
                });
                alertDialog.show();
            }

            // A second tap while the voice panel is open toggles back to text input.
            if (mInputView.input_voice_layout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                for (RadioButton rb : radioButtons) {
                    rb.setChecked(false);
                }
                return;
            }
            bottomCheckedChanged(view);

            mInputView.setInputVoiceLayoutVisible(View.VISIBLE);
            // The voice pager is created once per holder and reused.
            if (viewHolder.inputVoicePager == null) {
                viewHolder.inputVoicePager = new InputVoicePager(mInputView.input_voice_layout, this);
            }
            mInputView.onInputVoiceProvideActive(view.getContext());
            RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);

        } else if (view.equals(viewHolder.new_input_photo)) {
            // With storage permission granted, the keyboard is closed and the photo popup opens;
            // otherwise a no_storage_permission toast shows.
            MessageUtils.getFilePermissionsMethod((FragmentActivity) mInputView.getContext(), new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean hasPermission) {
                    if (hasPermission) {
                        try {
                            View view = ((Activity) (mInputView.getContext())).getCurrentFocus();
                            if (view != null) {
                                IBinder token = view.getWindowToken();
                                if (token != null) {
                                    // 隐藏输入法
                                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showPopwindow();
                    } else {
                        ToastUtils.s(mContext, LanguageUtil.getText((FragmentActivity) mInputView.getContext(), "no_storage_permission"));
                    }
                }
            });


        } else if (view.equals(viewHolder.new_input_cammer)) {

            // The keyboard is closed first, so it does not cover the camera screen or the
            // permission dialog.
            try {
                View v = ((Activity) (mInputView.getContext())).getCurrentFocus();
                if (v != null) {
                    IBinder token = v.getWindowToken();
                    if (token != null) {
                        // 隐藏输入法
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mInputView.getContext() != null && mInputView.getContext() instanceof Activity) {

                final Activity mActivity = (Activity) mInputView.getContext();
                // Without CAMERA permission, the dialog's positive button requests it with code
                // 100 and this click ends; the user has to tap again after granting.
                if (mActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog alertDialog = new AlertDialog(mActivity);
                    alertDialog.builder();
                    alertDialog.setMsg(LanguageUtil.getText(mActivity, "camera_permission_tip"));
                    alertDialog.setTitle(LanguageUtil.getText(mActivity, "tip"));
                    alertDialog.setCancelable(false);
                    alertDialog.setNegativeButton(LanguageUtil.getText(mActivity, "app_cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    alertDialog.setPositiveButton(LanguageUtil.getText(mActivity, "sure"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                        }
                    });
                    alertDialog.show();
                    return;
                }

                // The extras set "yasuo" to false, add "watermark" when camera_location_watermark
                // is on, and set "noSaveImageToPhotoLibrary" to false when im_camera_to_gallery is
                // on. The result returns under REQUEST_CODE_FILE.
                Intent intent = new Intent(mContext, VideoRecordActivity.class);
                intent.putExtra("yasuo", false);
                if (WeaverApplication.config != null && WeaverApplication.config.camera_location_watermark) {//拍照添加坐标水印
                    intent.putExtra("watermark", true);
                }
                if (WeaverApplication.config != null && WeaverApplication.config.im_camera_to_gallery) {
                    intent.putExtra("noSaveImageToPhotoLibrary", false);
                }
                startActivityForResult(intent, MessageUtils.REQUEST_CODE_FILE);

            }


        } else if (view.equals(viewHolder.new_input_imogi)) {
            // Tapping new_input_imogi again while the extend layout is open returns to text input.
            if (mInputView.getExtendLayout().getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                for (RadioButton rb : radioButtons) {
                    rb.setChecked(false);
                }
                return;
            }
            bottomCheckedChanged(view);


            // The first open builds the adapter with the default tab, adds custom tabs, then binds
            // it to the extend layout. onDetached nulls the adapter, so a reattached view rebuilds
            // it.
            if (viewHolder.mEmotionTabAdapter == null) {
                viewHolder.mEmotionTabAdapter = new EmoticonTabAdapter(mInputView.getExtendLayout(), viewHolder.mEdit);
                DefaultEmojiTab defaultEmojiTab = new DefaultEmojiTab(viewHolder.mEdit);
                viewHolder.mEmotionTabAdapter.initTabs(defaultEmojiTab, "emoji_default");
                //再去初始化自定义表情
                initCustomEmojiTab(viewHolder);
                viewHolder.mEmotionTabAdapter.bindView(mInputView.getExtendLayout());

                if (viewHolder.mEdit != null) {
                    viewHolder.mEdit.requestFocus();
                }

                mInputView.onEmojiProviderActive(getContext());
                mInputView.setExtendLayoutVisibility(View.VISIBLE);
                viewHolder.new_input_imogi.setChecked(true);
            } else if (mInputView.getExtendLayout().getVisibility() == View.GONE) {
                mInputView.onEmojiProviderActive(getContext());
                mInputView.setExtendLayoutVisibility(View.VISIBLE);
            } else if (mInputView.getExtendLayout().getVisibility() != View.VISIBLE) {
                mInputView.onProviderInactive(getContext());
            }
        } else if (view.equals(viewHolder.new_input_phase)) {
            // Tapping new_input_phase again while the Phase layout is open returns to text input.
            if (mInputView.phase_layout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                for (RadioButton rb : radioButtons) {
                    rb.setChecked(false);
                }
                return;
            }
            bottomCheckedChanged(view);
            mInputView.setPhaseLayoutVisibility(View.VISIBLE);
            LinearLayout phaseLayout = mInputView.getPhaseLayoutVisibility();
            TextView new_input_add = null;
            // The list, its settings button and its add button are inflated only the first time,
            // when the layout has no children. Both buttons start activities with request code 18,
            // and that result reloads the list.
            if (phaseLayout.getChildCount() == 0) {
                View container = LayoutInflater.from(getContext()).inflate(R.layout.input_phase_layout, phaseLayout);
                tip_text = container.findViewById(R.id.rc_txt);
                tip_text.setText(LanguageUtil.getText(mContext, "no_phase"));
                rc_phase_list = (ListView) container.findViewById(R.id.rc_list);
                View setting = container.findViewById(R.id.new_input_setting_phase);
                setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity a = (Activity) mInputView.getContext();
                        Intent intent = new Intent(mContext, ManagerPhaseActivity.class);
                        startActivityForResult(intent, 18);
                    }
                });
                new_input_add = container.findViewById(R.id.new_input_add);
                new_input_add.setText(LanguageUtil.getText(mContext, "add_phase"));
                new_input_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity a = (Activity) mInputView.getContext();
                        Intent intent = new Intent(mContext, AddOrEditPhaseActivity.class);
                        startActivityForResult(intent, 18);
                    }
                });

                loadPhaseData();
            }
            mInputView.onPhaseProvideActive(view.getContext());
            RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);
            TextFontUtil.setTextFont(new TextView[]{new_input_add, tip_text});
        } else if (view.equals(viewHolder.new_input_add)) {
            // Tapping the plus button again while the plugin layout is open returns to text input.
            if (mInputView.mPluginsLayout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                for (RadioButton rb : radioButtons) {
                    rb.setChecked(false);
                }
                return;
            }
            bottomCheckedChanged(view);
            mInputView.onExtendProviderActive(view.getContext());
            mInputView.mPluginsLayout.setVisibility(View.VISIBLE);
            // When the voice provider is main, the providers are swapped so the text provider
            // becomes main again.
            if (mInputView.mMainProvider instanceof VoiceInputProvider) {
                mInputView.setInputProvider(mInputView.mSlaveProvider, mInputView.mMainProvider);
            }
            RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);
        }
    }

    /**
     * From API 23 on, it collects whichever of the listed permissions are not granted, requests
     * them with code 100, and returns false. With all granted, or on older versions, it returns
     * true.
     */
    private boolean hasAudioPression(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permission = new String[]{Manifest.permission.RECORD_AUDIO};
            List<String> reqList = new ArrayList<>();
            for (int i = 0; i < permission.length; i++) {
                String temp = permission[i];
                if (activity.checkSelfPermission(temp) != PackageManager.PERMISSION_GRANTED) {
                    reqList.add(temp);
                }
            }
            if (!reqList.isEmpty()) {
                activity.requestPermissions(reqList.toArray(new String[reqList.size()]), 100);
                return false;
            }
        }
        return true;
    }

    /**
     * Title bar colours come from TopMenuManager and fall back to 0 if reading them throws. The
     * font size is the "currentIndex" preference, default 1. The preview result returns under
     * REQUEST_CODE_FILE.
     */
    private void goToPicturePreviewMethod(List<String> picPathList) {
        try {
            int title_bj_color;//导航栏背景色
            try {
                title_bj_color = TopMenuManager.getManager().getBackGroundColor();
            } catch (Exception e) {
                e.printStackTrace();
                title_bj_color = 0;
            }

            int title_text_color;//导航栏文本颜色
            try {
                title_text_color = TopMenuManager.getManager().getTitleColor();
            } catch (Exception e) {
                e.printStackTrace();
                title_text_color = 0;
            }

            boolean enable_autogiration = WeaverApplication.config != null && WeaverApplication.config.enable_autogiration;
            boolean and_no_screenshot = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot;
            PictureSelector.create((Activity) mInputView.getContext())
                    .openPicturePreview()
                    .setPreviewImages(picPathList)
                    .enableAutoGiration(enable_autogiration)
                    .setStatusBarColorPrimaryDark(title_bj_color)
                    .setTitleTextColor(title_text_color)
                    .setNoScreen(and_no_screenshot)
                    .setFontSizeStyle(WeaverApplication.mPref.getInt("currentIndex", 1))
                    .forPreviewResult(MessageUtils.REQUEST_CODE_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showPopwindow() {
        // Reset before the isLoading guard, so a refused second open still clears the
        // original-size flag.
        isChecked = false;

        if (isLoading) return;

        isLoading = true;
        pictureList = new ArrayList<>();
        imageList = new ArrayList<>();
        final Activity activity = (Activity) mInputView.getContext();

        // 利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup fills the width and is the real screen height minus 60 dp. If dip2px gives 180
        // px on a 2000 px screen, it is 1820 px tall.
        View view = inflater.inflate(R.layout.selectpic_popwindow, null);
        window = new PopupWindow();

        window.setContentView(view);

        int screenHeight = ScreenUtils.getScreenHeightRealView(activity);

        // 设置窗口的大小
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        int imageHeight = ActivityUtil.dip2px(activity, 60);
        window.setHeight(screenHeight - imageHeight);

        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            PopNoRecordProxy.instance().noScreenRecord(window);
        }

        // 设置是否允许在外点击使其消失，让其他控件可操作。
        window.setFocusable(false);
        window.setOutsideTouchable(true);

        // 响应返回键必须的语句。
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.mypopwindow_anim_style);

        // Anchored to the focused view, or to the InputView when nothing has focus.
        if (null == activity.getCurrentFocus()) {
            window.showAtLocation(mInputView, Gravity.BOTTOM, 0, 0);
        } else {
            window.showAtLocation(activity.getCurrentFocus(), Gravity.BOTTOM, 0, 0);
        }

        RelativeLayout rl_popup = (RelativeLayout) view.findViewById(R.id.rl_popup);
        rl_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                imageList.clear();
            }
        });

        final HorizontalListView hListView = (HorizontalListView) view.findViewById(R.id.image_list);
        // Toggles the tapped picture, updating its check icon and imageList. shootPic then shows
        // "taking_pictures" with nothing ticked, or the send_many count: two ticks give 2.
        // edit_pic turns black only when exactly one picture is ticked.
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
                ItemPicture item = pictureList.get(index);
                if (item.isSelected) {
                    ImageView check = (ImageView) view.findViewById(R.id.check);
                    check.setImageResource(R.drawable.work_center_push_unselect);
                    item.isSelected = false;
                    imageList.remove(item.imagePath);
                    if (imageList.size() == 0) {
                        shootPic.setText(LanguageUtil.getText(mContext, "taking_pictures"));
                    } else {
                        shootPic.setText(String.format(mContext.getString(R.string.send_many), imageList.size()));
                    }
                } else {
                    ImageView check = (ImageView) view.findViewById(R.id.check);
                    check.setImageResource(R.drawable.work_center_push_select);
                    item.isSelected = true;
                    imageList.add(item.imagePath);
                    shootPic.setText(String.format(mContext.getString(R.string.send_many), imageList.size()));
                }
                if (imageList.size() == 1) {
                    edit_pic.setTextColor(mContext.getResources().getColor(R.color.black_text));
                } else {
                    edit_pic.setTextColor(mContext.getResources().getColor(R.color.work_center_list_bottom_title));
                }
            }
        });
        edit_pic = ((Button) view.findViewById(R.id.edit_pic));
        edit_pic.setText(LanguageUtil.getText(mContext, "edit"));
        // Works only with exactly one ticked picture. It opens the cropper on that path, and the
        // cropped result under code 112 is sent as an original.
        edit_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageList.size() == 1) {
                    window.dismiss();
                    int title_bj_color;//导航栏背景色
                    try {
                        title_bj_color = TopMenuManager.getManager().getBackGroundColor();
                    } catch (Exception e) {
                        e.printStackTrace();
                        title_bj_color = 0;
                    }

                    boolean and_no_screenshot = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot;
                    int title_text_color;//导航栏文本颜色
                    try {
                        title_text_color = TopMenuManager.getManager().getTitleColor();
                    } catch (Exception e) {
                        e.printStackTrace();
                        title_text_color = 0;
                    }

                    PictureSelector.create((Activity) mInputView.getContext())
                            .openCrop()
                            .setNoScreen(and_no_screenshot)
                            .setStatusBarColorPrimaryDark(title_bj_color)
                            .setTitleTextColor(title_text_color)
                            .setFontSizeStyle(WeaverApplication.mPref.getInt("currentIndex", 1))
                            .forCropResult((Activity) mInputView.getContext(), imageList.get(0));
                }
            }
        });

        shootPic2 = ((Button) view.findViewById(R.id.shoot_pic2));
        shootPic2.setText(LanguageUtil.getText(mContext, "rc_picprev_origin"));
        iv_picture_select = (ImageView) view.findViewById(R.id.iv_picture_select);
        // Toggles isChecked and swaps the tick icon; the flag is read when shootPic sends.
        iv_picture_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked) {
                    isChecked = false;
                    iv_picture_select.setImageResource(R.drawable.work_center_push_unselect);
                } else {
                    isChecked = true;
                    iv_picture_select.setImageResource(R.drawable.work_center_push_select);
                }
            }
        });

        shootPic = ((Button) view.findViewById(R.id.shoot_pic));
        shootPic.setText(LanguageUtil.getText(mContext, "taking_pictures"));
        // shootPic has two roles. With nothing ticked it opens the camera through CameraTool, with
        // this provider registered for the picture; otherwise it sends every ticked path with the
        // isChecked flag.
        shootPic.setOnClickListener(new View.OnClickListener() {
            private CameraTool cameraTool;

            @Override
            public void onClick(View view) {
                PatternLockUtils.setThirdChangeSymb();
                window.dismiss();
                if (imageList.size() == 0) {
                    if (ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA,
                            String.format(LanguageUtil.getText(mContext, "no_cammer_permission1"), LanguageUtil.getText(mContext, "app_name")))) {
                        cameraTool = CameraTool.getInstance(activity);
                        cameraTool.setUseTimeName(true);
                        cameraTool.setImageInputProvider(TextInputProvider.this);
                        cameraTool.takePicture();
                    }

                } else {
                    MessageUtils.sendImageMessage(imageList, getCurrentConversation().getConversationType(),
                            getCurrentConversation().getTargetId(), isChecked);

                }
            }
        });
        Button select_pic = (Button) view.findViewById(R.id.select_pic);
        select_pic.setText(LanguageUtil.getText(getContext(), "select_from_album"));
        // Opens the multi-select gallery for all media types, at most nine items, with image
        // preview on and video preview off. The result returns under REQUEST_CODE_FILE.
        select_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();


                int title_bj_color;//导航栏背景色
                try {
                    title_bj_color = TopMenuManager.getManager().getBackGroundColor();
                } catch (Exception e) {
                    e.printStackTrace();
                    title_bj_color = 0;
                }

                int title_text_color;//导航栏文本颜色
                try {
                    title_text_color = TopMenuManager.getManager().getTitleColor();
                } catch (Exception e) {
                    e.printStackTrace();
                    title_text_color = 0;
                }


                boolean enable_autogiration = WeaverApplication.config != null && WeaverApplication.config.enable_autogiration;
                boolean and_no_screenshot = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot;
                try {
                    PictureSelector.create(activity)
                            .openGallery(PictureMimeType.ofAll())
                            .selectionMode(2)
                            .setSendMultiple(true)
                            .enableAutoGiration(enable_autogiration)
                            .maxSelectNum(9)
                            .setStatusBarColorPrimaryDark(title_bj_color)
                            .setTitleTextColor(title_text_color)
                            .setNoScreen(and_no_screenshot)
                            .setFontSizeStyle(WeaverApplication.mPref.getInt("currentIndex", 1))
                            .previewImage(true)
                            .previewVideo(false)
                            .forResult(MessageUtils.REQUEST_CODE_FILE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel, like a tap on the outer layout, closes the popup and drops the ticked paths.
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText(LanguageUtil.getText(getContext(), "rc_cs_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                imageList.clear();
            }
        });
        // Scans images newest first and keeps only paths that exist and are non-empty. curIndex
        // starts at 1 and rises once per kept image, and the loop stops below 10, so at most nine
        // are kept; missing files do not count. A null cursor gives an empty list.
        EMobileTask.doAsync(activity, null, null, new Callable<List<ItemPicture>>() {
                    @Override
                    public List<ItemPicture> call() {
                        List<ItemPicture> itemPictureList = new ArrayList<>();
                        ContentResolver cr = activity.getContentResolver();
                        String[] projection = new String[]{MediaStore.Images.Media.DATA};
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, " date_added desc");
                        if (cursor == null) {
                            return itemPictureList;
                        }
                        try {
                            if (cursor.moveToFirst()) {
                                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                                String imagePath;
                                int curIndex = 1;
                                do {
                                    imagePath = cursor.getString(dataIndex);
                                    File path = new File(imagePath);
                                    if (path.exists() && path.length() > 0) {
                                        itemPictureList.add(new ItemPicture(imagePath, false));
                                        curIndex++;
                                    }
                                } while (cursor.moveToNext() && curIndex < 10);
                            }
                        } finally {
                            cursor.close();
                        }
                        return itemPictureList;
                    }
                }
                , new Callback<List<ItemPicture>>() {
                    @Override
                    public void onCallback(List<ItemPicture> tempPictureList) {
                        if (tempPictureList != null && !tempPictureList.isEmpty()) {
                            pictureList.addAll(tempPictureList);
                            ImageAdapter a = new ImageAdapter(mContext, R.layout.pic_select_item, pictureList);
                            hListView.setAdapter(a);
                        }
                        // Cleared on both success and error so the popup can open again.
                        isLoading = false;
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        isLoading = false;
                    }
                });

        TextFontUtil.setTextFont(new TextView[]{shootPic, shootPic2, edit_pic, select_pic, cancel});
    }

    /**
     * Runs the AndroidEmoji conversion with this context each time text is pasted.
     */
    @Override
    public void onPaste() {
        AndroidEmoji.transfromWeiChatEmojiToEmEmoji(mContext);
    }

    private class ImageAdapter extends ArrayAdapter<ItemPicture> {

        private Context context;
        private int resource;

        public ImageAdapter(Context context, int resource, List<ItemPicture> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemPicture item = getItem(position);
            ImageViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(resource, null);
                holder = new ImageViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage("file:///" + item.imagePath, holder.image);
            //增加选中图片
            if (item.isSelected) {
                holder.check.setImageResource(R.drawable.work_center_push_select);
            } else {
                holder.check.setImageResource(R.drawable.work_center_push_unselect);
            }
            return convertView;
        }
    }

    class ImageViewHolder {
        ImageView image;
        ImageView check;
    }

    /**
     * tip_text and rc_phase_list exist only after the Phase panel's first inflate, so this must
     * not run before that. The list is hidden and loading text shown, then data loads in the
     * background. The list is shown only when non-empty, and tapping an entry fills the box: an
     * empty box gets the value, "ok" plus "thanks" becomes "ok\nthanks", and the cursor moves to
     * the end.
     */
    public void loadPhaseData() {
        rc_phase_list.setVisibility(View.INVISIBLE);
        tip_text.setText(LanguageUtil.getText(mContext, "loading_phase"));
        EMobileTask.doAsync(getContext(), null, null,
                new Callable<List<Phase>>() {
                    @Override
                    public List<Phase> call() throws Exception {
                        return MessageUtils.getPhaseData(mContext);
                    }
                }, new Callback<List<Phase>>() {
                    @Override
                    public void onCallback(final List<Phase> pCallbackValue) {
                        tip_text.setText(LanguageUtil.getText(mContext, "no_phase"));
                        tip_text.setOnClickListener(null);
                        if (pCallbackValue == null || pCallbackValue.isEmpty()) {
                            rc_phase_list.setVisibility(View.GONE);
                        } else {
                            rc_phase_list.setVisibility(View.VISIBLE);
                        }
                        rc_phase_list.setAdapter(new PhaseAdapter(pCallbackValue));
                        rc_phase_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Phase phase;
                                try {
                                    phase = pCallbackValue.get(i);
                                    ViewHolder holder = (ViewHolder) mInputView.getTag();
                                    if (holder.mEdit.getText() == null || TextUtils.isEmpty(holder.mEdit.getText().toString())) {
                                        holder.mEdit.setText(phase.getValue());
                                    } else {
                                        holder.mEdit.append("\n" + phase.getValue());
                                    }
                                    holder.mEdit.setSelection(holder.mEdit.getText().toString().length());


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        // On failure the tip becomes a tap-to-retry label that calls loadPhaseData
                        // again; a later success removes that listener.
                        rc_phase_list.setVisibility(View.GONE);
                        tip_text.setText(LanguageUtil.getText(mContext, "click_try_again"));
                        tip_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPhaseData();
                            }
                        });
                    }
                }, false, false);
    }


    /**
     * Unchecks every tool except the one tapped, then hides the keyboard through onInactive. A
     * null view does nothing.
     */
    private void bottomCheckedChanged(View view) {
        if (view == null) return;
        for (RadioButton button : radioButtons) {
            if (!view.equals(button)) {
                button.setChecked(false);
            }
        }
        onInactive(mContext);

    }

    /**
     * Collapses an open extend layout on long press. Returning false lets the EditText's own
     * long-press behaviour continue.
     */
    @Override
    public boolean onLongClick(View v) {
        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        if (mInputView != null) {
            if (mInputView.getExtendLayout().getVisibility() == View.VISIBLE) {
                mInputView.onProviderInactive(getContext());
                mInputView.setExtendLayoutVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Focuses the edit box and asks the input method to show the keyboard for it.
     */
    @Override
    public void onActive(Context context) {
        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        if (viewHolder.mEdit != null) {
            viewHolder.mEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.showSoftInput(viewHolder.mEdit, 0);
        }
    }

    /**
     * Hides the keyboard using the edit box's window token; any failure is printed and ignored.
     */
    @Override
    public void onInactive(Context context) {
        try {
            ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
            if (viewHolder.mEdit != null) {
                mInputView.getExtendLayout().getVisibility();

                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewHolder.mEdit.getWindowToken(), 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the send button and keyboard, then saves or clears the text draft. The reply draft is
     * not touched here.
     */
    @Override
    public void onSwitch(Context context) {
        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        viewHolder.mButton.setVisibility(View.GONE);
        onInactive(context);
        if (viewHolder.mEdit != null && !TextUtils.isEmpty(viewHolder.mEdit.getText())) {
            RongContext.getInstance().executorBackground(new SaveDraftRunnable(getCurrentConversation(), viewHolder.mEdit.getText().toString()));
        } else {
            RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
        }
    }

    /**
     * Gaining focus closes the extra input panels and unchecks all tools; losing focus does
     * nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mInputView != null && hasFocus) {
            mInputView.setExtendInputsVisibility(View.GONE);
            for (RadioButton rb : radioButtons) {
                rb.setChecked(false);
            }
        }
    }

    /**
     * Per-InputView state kept as that view's tag. The last three fields belong to the reply bar
     * and are package-private.
     */
    public class ViewHolder {
        public ImageView iv_enter;
        public EmoticonTabAdapter mEmotionTabAdapter;
        public PasteEditText mEdit;
        public ImageView mButton;
        public InputVoicePager inputVoicePager;
        public View mBack;
        public TextView tev_disable_words;
        public RadioButton new_input_voice;
        public RadioButton new_input_photo;
        public RadioButton new_input_cammer;
        public RadioButton new_input_imogi;
        public RadioButton new_input_phase;
        public RadioButton new_input_add;
        public LinearLayout rc_layout;
        LinearLayout lel_reply;
        TextView tev_reply;
        ImageView img_delete;
    }

    @Override
    public void beforeTextChanged(CharSequence pCharSequence, int pI, int pI1, int pI2) {
    }

    /**
     * Switches the send icon between empty and non-empty. A pure deletion (count 0) is recast as a
     * negative count ending at the old range's end: deleting 3 characters at 5 gives start 8 and
     * count -3. Only discussions pass the edit to the mention manager.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.showErrorLog("test1111", "onTextChanged 被执行---->s=" + s + "----start=" + start + "----before=" + before + "----count" + count);
        if (mInputView != null) {
            ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
            if (viewHolder.mButton != null) {
                if (TextUtils.isEmpty(s)) {
                    viewHolder.mButton.setImageResource(R.drawable.new_input_unsend);
                } else {
                    viewHolder.mButton.setImageResource(R.drawable.new_input_send);
                }
            }
            if (count == 0) {
                start += before;
                count = -before;
            }
            Conversation conversation = getCurrentConversation();
            if (conversation.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {

                RongMentionManager.getInstance().onTextEdit(conversation.getConversationType(), conversation.getTargetId(), start, count, s.toString());
            }
        }
    }

    /**
     * When the text holds emoji and the keyboard is hidden, as with panel input, the text is
     * re-set through AndroidEmoji.ensure. The watcher is removed around setText so that set does
     * not re-enter this method, and the old selection is restored. Empty text also clears the
     * conversation's mention blocks.
     */
    @Override
    public void afterTextChanged(Editable pEditable) {
        if (mInputView != null) {

            try {
                ViewHolder viewHolder = (ViewHolder) mInputView.getTag();

                boolean isSoftInputVisible = KeyboardUtils.isSoftInputVisible(ActivityUtils.getTopActivity());
                if (AndroidEmoji.isEmoji(pEditable.toString()) && !isSoftInputVisible) {
                    int selectionStart = viewHolder.mEdit.getSelectionStart();
                    int selectionEnd = viewHolder.mEdit.getSelectionEnd();
                    viewHolder.mEdit.removeTextChangedListener(this);
                    viewHolder.mEdit.setText(AndroidEmoji.ensure(pEditable.toString()));
                    viewHolder.mEdit.addTextChangedListener(this);
                    viewHolder.mEdit.setSelection(selectionStart, selectionEnd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pEditable.toString().isEmpty()) {
                RongMentionManager.getInstance().clearMentionBlock(mCurrentConversation.getConversationType(), mCurrentConversation.getTargetId());
            }
            RLog.d(TAG, "afterTextChanged " + pEditable.toString());
        }
    }

    /**
     * Replaces the box text and moves the cursor to its end. While singleSendMsg is false it shows
     * the single_chat_limit toast instead; null text or a missing box does nothing.
     */
    public void setEditTextContent(CharSequence str) {
        try {
            if (isSingleSendMsg()) {
                ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
                if (viewHolder.mEdit != null && str != null) {
                    viewHolder.mEdit.setText(str);
                    viewHolder.mEdit.setSelection(str.length());
                }
            } else {
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(mContext, "single_chat_limit"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An INACTION event while the extend layout is GONE unchecks any checked tool.
     */
    public void onEventMainThread(InputView.Event event) {
        ViewHolder viewHolder = (ViewHolder) mInputView.getTag();
        if (event.equals(InputView.Event.INACTION) && mInputView.getExtendLayout().getVisibility() == View.GONE) {
            for (RadioButton rb : radioButtons) {
                if (rb.isChecked()) {
                    rb.setChecked(false);
                }
            }
        }
    }

    /**
     * A search-close event for this conversation's target refreshes the mute banner; events for
     * other targets are ignored.
     */
    public void onEventMainThread(Event.ESearchCloseHintEvent event) {
        if (mCurrentConversation == null) return;
        if (event != null && event.uiMessage != null && event.uiMessage.getTargetId().equals(mCurrentConversation.getTargetId())) {
            initDisableWordsView();
        }
    }

    public InputView getmInputView() {
        return mInputView;
    }

    /**
     * Dispatches on request code. Code 103 sends the Bimp selection: one image is previewed and
     * several are sent with the AppClose flag. Code 101 sends "Urilist" with "isPictureOriginal".
     * Codes 105 and 106 preview CameraTool's cached shot. Code 112 sends a crop. REQUEST_CODE_FILE
     * takes gallery or video results. Code 18 reloads phrases, and 12 with 13 sends a multi-select
     * preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            Conversation mCurrentConversation = getCurrentConversation();
            if (Bimp.selectedMap != null && Bimp.selectedMap.size() > 0) {
                if (window != null)
                    window.dismiss();
                Iterator<String> iterator = Bimp.selectedMap.keySet().iterator();
                List<String> imageList = new ArrayList<String>();
                while (iterator.hasNext()) {
                    String imgPath = iterator.next();
                    imageList.add(imgPath);
                }
                // The shared selection map is emptied once its keys are copied, so the same
                // pictures are not sent again.
                Bimp.selectedMap.clear();
                if (imageList.size() == 1) {
                    goToPicturePreviewMethod(imageList);
                } else {
                    boolean checked = AppClose.getInstance().isChecked();
                    MessageUtils.sendImageMessage(imageList, mCurrentConversation.getConversationType(),
                            mCurrentConversation.getTargetId(), checked);
                }
            }
        }else if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> tempImageList = data.<String>getStringArrayListExtra("Urilist");
            boolean isPictureOriginal = data.getBooleanExtra("isPictureOriginal",false);
            MessageUtils.sendImageMessage(tempImageList,getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(),isPictureOriginal);
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 105 || requestCode == 106)) {//单张图片
            if(requestCode == 105) {
                // Only request 105 sets the conversation-view flag; 106 leaves it unchanged.
                WeaverApplication.application.isInConversationView = true;
            }
            CameraTool instance = CameraTool.getInstance(mContext);
            instance.onActivityResult(requestCode, resultCode, data);
            String pictureUrl = instance.getCachePath();
            ArrayList<String> tempImageList = new ArrayList<String>();
            tempImageList.add(pictureUrl);
            goToPicturePreviewMethod(tempImageList);
        }else if(requestCode == 112) {//图片裁剪
            // This branch ignores resultCode; an empty crop path sends nothing, and a non-empty
            // one is sent as an original.
            String pictureUrl = PictureConfig.getCropImage(data);
            if(!TextUtils.isEmpty(pictureUrl)) {
                ArrayList<String> tempImageList = new ArrayList<String>();
                tempImageList.add(pictureUrl);
                initImageOrVideoToSend(true, tempImageList, true);
            }
        } else if (requestCode == MessageUtils.REQUEST_CODE_FILE) {

            boolean isImg = true;
            List<String> imageList = new ArrayList<String>();

            // A cancelled result still sends any pictures left in the shared Bimp map. Any other
            // result code is taken as one video: its path comes from the returned Uri, or from
            // SelectPictureActivity's stored file when there is no Uri.
            if (resultCode == Activity.RESULT_CANCELED) {//多张图片
                if (Bimp.selectedMap != null && Bimp.selectedMap.size() > 0) {
                    Iterator<Map.Entry<String, Bitmap>> iterator = Bimp.selectedMap.entrySet().iterator();

                    while (iterator.hasNext()) {
                        String imgPath = iterator.next().getKey();
                        imageList.add(imgPath);
                    }
                    Bimp.selectedMap.clear();
                }
            } else {
                try {
                    Uri uri = data != null ? data.getData() : null;
                    imageList.add(uri != null ? FileUtils.getPath(mContext, uri) : SelectPictureActivity.seletedVideoFile.imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    SelectPictureActivity.seletedVideoFile = null;
                }

                isImg = false;
            }
            // Nothing was collected, so there is nothing to send.
            if (imageList.isEmpty()) return;

            initImageOrVideoToSend(isImg, imageList, false);
        }else if(resultCode == Activity.RESULT_OK && requestCode == 18){//短语刷新
            // Reloads through the context's primary input provider, which the cast requires to be
            // a TextInputProvider.
            if(RongContext.getInstance() != null)
                ((TextInputProvider) RongContext.getInstance().getPrimaryInputProvider()).loadPhaseData();
        }else if (requestCode == 12 && resultCode == 13) {//多选预览结果
            List<LocalMedia> tempLocalMedia = PictureSelector.obtainMultipleResult(data);
            if(tempLocalMedia != null && !tempLocalMedia.isEmpty()) {
                // For each non-video item the path is replaced: on Android Q and later with the Q
                // path, otherwise with the compressed path when compressed, else kept. Videos keep
                // their paths.
                boolean mIsAndroid_Q = SdkVersionUtils.checkedAndroid_Q();//sdk版本是否大于等于android Q
                for(int i = 0;i<tempLocalMedia.size();i++) {
                    LocalMedia tempLocal = tempLocalMedia.get(i);
                    if(!PictureMimeType.isVideo(tempLocal.getMimeType())) {
                        String path = mIsAndroid_Q ? tempLocal.getAndroidQToPath()
                                : tempLocal.isCompressed() ? tempLocal.getCompressPath()
                                : tempLocal.getPath();
                        tempLocal.setPath(path);
                    }
                }
                initSendMultipleImageVideo(tempLocalMedia);
            }
        }
    }

    /*发送选择的图文视频消息*/
    private void initSendMultipleImageVideo(List<LocalMedia> tempLocalMedia) {
        // Each video goes as a file message and each item whose picture type is 1 as a single
        // image; anything else is skipped. Afterwards the stored video file is cleared if any
        // video went, and the conversation-view flag is reset if any image went.
        boolean hasVideoSend  = false;
        boolean hasImageSend = false;
        for(int i = 0;i<tempLocalMedia.size();i++) {
            LocalMedia localMedia = tempLocalMedia.get(i);
            if(PictureMimeType.isVideo(localMedia.getMimeType())){
                hasVideoSend = true;
                MessageUtils.sendFileMessage(localMedia.getPath(),getCurrentConversation().getConversationType(),
                        getCurrentConversation().getTargetId());
            }else if(1 == PictureMimeType.isPictureType(localMedia.getMimeType())){
                hasImageSend = true;
                MessageUtils.singleImageSend(localMedia.getPath(),getCurrentConversation().getConversationType(),getCurrentConversation().getTargetId());
            }
        }
        if(hasVideoSend)
            SelectPictureActivity.seletedVideoFile = null;
        if(hasImageSend)
            WeaverApplication.application.isInConversationView = false;
    }



    /**
     * For images, isChecked sends every path as original at once. Otherwise one path opens the
     * preview and several are sent with the AppClose flag. For video only the first path is used,
     * the stored video file is cleared, and a zero-length file, which includes a missing one,
     * shows an upload_failure toast instead of sending.
     */
    private void initImageOrVideoToSend(boolean isImg, List<String> imageList, boolean isChecked) {
        if (isImg) {
            if (isChecked) {
                MessageUtils.sendImageMessage(imageList, getCurrentConversation().getConversationType(),
                        getCurrentConversation().getTargetId(), true);
            } else {
                if (imageList.size() == 1) {
                    goToPicturePreviewMethod(imageList);
                } else {
                    boolean checked = AppClose.getInstance().isChecked();
                    MessageUtils.sendImageMessage(imageList, getCurrentConversation().getConversationType(),
                            getCurrentConversation().getTargetId(), checked);
                }
            }
        } else {
            String videoUri = imageList.get(0);
            File tempFile = new File(videoUri);
            SelectPictureActivity.seletedVideoFile = null;
            if (tempFile.length() == 0) {
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(mContext, "upload_failure"));
                return;
            }
            MessageUtils.sendFileMessage(videoUri, getCurrentConversation().getConversationType(),
                    getCurrentConversation().getTargetId());
        }
    }

    /**
     * Loads the TEXT_DRAFT for its conversation into the box, converting emoji when present,
     * moving the cursor to the end and lighting the send icon for non-empty text. The TextWatcher
     * is attached after the text is set, on success and on error, so the restore itself is not
     * seen as typing.
     */
    class DraftRenderRunnable implements Runnable {
        Conversation conversation;

        DraftRenderRunnable(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
            if (conversation == null || conversation.getTargetId() == null || mInputView == null) {
                return;
            }

            final ViewHolder holder = (ViewHolder) mInputView.getTag();

            RongIMClient.getInstance().getTextMessageDraft(DraftType.TEXT_DRAFT, conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    mDraft = s;
                    if (s != null && holder.mEdit != null) {

                        try {
                            if (AndroidEmoji.isEmoji(s)) {
                                holder.mEdit.setText(AndroidEmoji.ensure(s));
                            } else {
                                holder.mEdit.setText(s);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.mEdit.setText(s);
                        }

                        holder.mEdit.setSelection(s.length());
                        if (!TextUtils.isEmpty(s)) {
                            holder.mButton.setImageResource(R.drawable.new_input_send);
                        }
                    }
                    holder.mEdit.addTextChangedListener(TextInputProvider.this);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    holder.mEdit.addTextChangedListener(TextInputProvider.this);
                }
            });
        }
    }


    /**
     * Stores the text draft. On success it posts a Draft event carrying the content and a null
     * fourth argument, so listeners can refresh the conversation's draft.
     */
    class SaveDraftRunnable implements Runnable {
        Conversation conversation;
        String content;

        SaveDraftRunnable(Conversation conversation, String content) {
            this.conversation = conversation;
            this.content = content;
        }

        @Override
        public void run() {
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }
            RongIMClient.getInstance().saveTextMessageDraft(DraftType.TEXT_DRAFT, conversation.getConversationType(), conversation.getTargetId(), content, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    int conversationType = conversation.getConversationType().getValue();
                    String conversationTargetId = conversation.getTargetId();
                    Draft draft = new Draft(conversationTargetId, conversationType, content, null);
                    getContext().getEventBus().post(draft);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
        }
    }

    /**
     * Removes the text draft. On success it posts a Draft event with null content.
     */
    class CleanDraftRunnable implements Runnable {
        Conversation conversation;

        CleanDraftRunnable(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }
            RongIMClient.getInstance().clearTextMessageDraft(DraftType.TEXT_DRAFT, conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    int conversationType = conversation.getConversationType().getValue();
                    String conversationTargetId = conversation.getTargetId();
                    Draft draft = new Draft(conversationTargetId, conversationType, null, null);
                    getContext().getEventBus().post(draft);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    /**
     * Reads the REPLAY_DRAFT. JSON is split into the quote text and reply_msg_id; a value that is
     * not JSON is printed and shown as it is, keeping the old id. Empty or missing drafts leave
     * the bar unchanged, and an error hides it.
     */
    class ReplayDraftRender implements Runnable {
        Conversation conversation;

        ReplayDraftRender(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
            if (conversation == null || conversation.getTargetId() == null || mInputView == null) {
                return;
            }

            final ViewHolder holder = (ViewHolder) mInputView.getTag();

            RongIMClient.getInstance().getTextMessageDraft(DraftType.REPLAY_DRAFT, conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (StringUtil.isNotEmpty(s)) {
                        try {
                            JSONObject object = new JSONObject(s);
                            s = MessageUtils.getDataFromJson(object, "reply");
                            reply_msg_id = MessageUtils.getDataFromJson(object, "reply_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    showReplyView(s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    holder.lel_reply.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Removes the reply draft. A Draft event with null content and an empty byte array is posted
     * only while the edit box is empty; with text present, no event is posted.
     */
    class CleanReplyDraft implements Runnable {
        Conversation conversation;

        CleanReplyDraft(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }
            RongIMClient.getInstance().clearTextMessageDraft(DraftType.REPLAY_DRAFT, conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    String text = ((ViewHolder) mInputView.getTag()).mEdit.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        return;
                    }
                    int conversationType = conversation.getConversationType().getValue();
                    String conversationTargetId = conversation.getTargetId();
                    Draft draft = new Draft(conversationTargetId, conversationType, null, new byte[]{});
                    getContext().getEventBus().post(draft);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    /**
     * Stores the reply JSON. A Draft event carrying it and an empty byte array is posted only
     * while the edit box is empty.
     */
    class SaveReplyDraft implements Runnable {
        Conversation conversation;
        String content;

        SaveReplyDraft(Conversation conversation, String content) {
            this.conversation = conversation;
            this.content = content;
        }

        @Override
        public void run() {
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }
            RongIMClient.getInstance().saveTextMessageDraft(DraftType.REPLAY_DRAFT, conversation.getConversationType(), conversation.getTargetId(), content, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    String text = ((ViewHolder) mInputView.getTag()).mEdit.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        int conversationType = conversation.getConversationType().getValue();
                        String conversationTargetId = conversation.getTargetId();
                        Draft draft = new Draft(conversationTargetId, conversationType, content, new byte[]{});
                        getContext().getEventBus().post(draft);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    /**
     * Each row's layout root must be a BottomTextView, since getView casts it. Rows show the Phase
     * name with 50 px left padding, vertical centring, the grey colour parsed once in the
     * constructor, and font size 15. The datas list is the one given to the constructor.
     */
    class PhaseAdapter extends SwipeBaseAdapter {
        private int color;

        public PhaseAdapter(List datas) {
            color = Color.parseColor("#868686");
            this.datas = datas;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.phase, null);
            }
            BottomTextView v = (BottomTextView) convertView;
            Phase p = (Phase) datas.get(position);
            v.setPadding(50, 0, 0, 0);
            v.setGravity(Gravity.CENTER_VERTICAL);
            v.setText(p.getName());
            v.setTextColor(color);

            TextFontUtil.setTextFont(15, new TextView[]{v});
            return convertView;
        }
    }


}
