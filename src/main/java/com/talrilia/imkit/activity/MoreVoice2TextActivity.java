/*
 * Lets the user review and edit text from voice recognition, then send it as a text message to the
 * conversation named by the intent's targetId. The editor starts with the intent's voice_result.
 * The input bar switches between the soft keyboard, an emoji grid and a hold-to-talk panel, which
 * slide in and out with shared animations. Each recognition session inserts its text at the cursor
 * position saved when speech began. Sending uses either the visible send buttons or the keyboard's
 * send action, chosen by a stored preference. Closing the screen returns result code 103, and
 * going back also returns the edited text.
 */
package com.talrilia.imkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Emoji;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.message.TextMessage;
import com.talrilia.voice.VoiceUtils;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.Rx2Utils.RxBindingUtils;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MoreVoice2TextActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_emoji;
    private ImageView iv_to_voice;
    private TextView tv_send;
    private TextView voice_tv_send;
    /**
     * Conversation id from the intent; sendVoice2TextMessage also derives the conversation type
     * from it through MessageUtils.
     */
    private String targetId;
    private ImageView image;
    private View voice_to_text_parent;
    private GridView gridview;
    private TextView back_text;
    private EditText et_input_layout;
    /**
     * Initial editor text from the intent; initView calls its length(), so the intent must carry
     * this extra or creation throws.
     */
    private String voice_result;
    /**
     * Per server-and-user preference, default false. When true, the keyboard's send action sends
     * and voice_tv_send is mostly hidden; when false, voice_tv_send is the way to send.
     */
    private boolean enter_send;
    private SpeechRecognizer speechRecognizer;
    /**
     * Fragments of the current recognition session, cleared in onBeginOfSpeech and passed to
     * VoiceUtils.setIflytekRecognizerResult on each result; LinkedHashMap keeps them in insertion
     * order.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();//用于语音转文字
    /**
     * Together with selectionStart, the editor text and cursor captured at onBeginOfSpeech. Each
     * onResult rebuilds the text from this snapshot, so a later result replaces the earlier
     * partial text instead of stacking on it.
     */
    private String oldInputText;
    private int selectionStart;
    /**
     * Both animations are created lazily on first use and then reused, so each keeps the duration
     * passed on its first call (150 or 200 ms, whichever comes first).
     */
    private TranslateAnimation hidnAnimation;
    private TranslateAnimation showAnimation;
    private ImageView image_volume;
    /**
     * Full height and fixed width of the volume bar, in pixels, taken from dimension resources and
     * used by onVolumeChanged.
     */
    private int image_volume_height;
    private int image_volume_with;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_voice2txt_layout);
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        voice_result = intent.getStringExtra("voice_result");
        enter_send = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()+ "enter_send", false);
        initView();
        // After 500 ms, toggles the soft keyboard's state so it changes once the layout and editor
        // are in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_input_layout.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        },500);

        // Must run after initView, because it uses et_input_layout and voice_tv_send, which
        // initView assigns.
        initSendType();
    }

    private void initSendType() {
        if (enter_send) {
            et_input_layout.setImeOptions(EditorInfo.IME_ACTION_SEND);
            voice_tv_send.setVisibility(View.GONE);
            // Accepts IME_ACTION_SEND and IME_NULL, the latter being what an Enter key reports. It
            // ignores key-up events so a single press sends once, and returns true only when it
            // sent. Empty text returns false and leaves the action to the editor.
            et_input_layout.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    try {
                        if ((i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_NULL)
                                && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                            if (StringUtil.isNotEmpty(et_input_layout.getText().toString())) {
                                if (enter_send) {
                                    sendVoice2TextMessage();
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        } else {
            // In button mode the keyboard shows no send action and voice_tv_send is the send
            // control.
            et_input_layout.setImeOptions(EditorInfo.IME_NULL);
            voice_tv_send.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        image_volume_height =  getResources().getDimensionPixelSize(R.dimen.image_volume_height);
        image_volume_with = getResources().getDimensionPixelSize(R.dimen.image_volume_with);
        et_input_layout = (EditText) findViewById(R.id.et_input_layout);
        et_input_layout.setText(voice_result);
        // Puts the cursor after the prefilled text, so typing and the first voice insert continue
        // at the end.
        et_input_layout.setSelection(voice_result.length());
        iv_emoji = (ImageView)findViewById(R.id.iv_emoji);
        iv_emoji.setOnClickListener(this);
        iv_emoji.setImageResource(R.drawable.new_input_imogi);
        // The tag mirrors the icon's drawable id. onClick reads it to tell whether the emoji grid
        // is open, so icon and tag must always be changed together.
        iv_emoji.setTag(R.drawable.new_input_imogi);
        iv_to_voice = (ImageView)findViewById(R.id.iv_to_voice);
        iv_to_voice.setOnClickListener(this);
        tv_send = (TextView)findViewById(R.id.tv_send);
        tv_send.setVisibility(View.VISIBLE);
        image_volume = (ImageView)findViewById(R.id.image_volume);
        voice_tv_send = (TextView)findViewById(R.id.voice_tv_send);
        // Both send controls are registered through RxBindingUtils with a one-second interval and
        // end in sendVoice2TextMessage.
        RxBindingUtils.setViewClicks(voice_tv_send, 1, TimeUnit.SECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                sendVoice2TextMessage();
            }
        });
        RxBindingUtils.setViewClicks(tv_send, 1, TimeUnit.SECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                sendVoice2TextMessage();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(this);
        View voice_tip = findViewById(R.id.voice_tip);
        findViewById(R.id.iv_cancel).setVisibility(View.GONE);
        voice_tip.setVisibility(View.GONE);
        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.new_input_voice_to_text);
        // Press-and-hold microphone: ToTextVoiceTouchListener starts recognition on press and
        // stops it on release.
        image.setOnTouchListener(ToTextVoiceTouchListener);
        back_text = (TextView)findViewById(R.id.back_text);
        back_text.setText(LanguageUtil.getText(this,"voice_edit_content"));
        gridview = (GridView)findViewById(R.id.gridview);
        voice_to_text_parent = findViewById(R.id.voice_to_text_parent);
        voice_to_text_parent.setOnClickListener(this);
        gridview.setOnItemClickListener(onItemClickListener);
        gridview.setAdapter(new EmojiAdapter(this));

        et_input_layout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When AndroidEmoji.isEmoji matches, the text is replaced by AndroidEmoji.ensure's
                // output. The watcher is detached around setText because setText would call
                // afterTextChanged again and recurse, and the selection is saved first because
                // setText moves the cursor.
                if (AndroidEmoji.isEmoji(editable.toString())) {
                    int index = et_input_layout.getSelectionStart();
                    int endIndex = et_input_layout.getSelectionEnd();
                    et_input_layout.removeTextChangedListener(this);
                    et_input_layout.setText(AndroidEmoji.ensure(editable.toString()));
                    et_input_layout.addTextChangedListener(this);
                    et_input_layout.setSelection(index, endIndex);
                }
            }
        });
        initVoice();
        // A height above zero means the keyboard is showing.
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // In send-action mode, voice_tv_send is hidden while the keyboard is up. Once the
                // keyboard closes, it is shown only if the text is non-empty and iv_to_voice is
                // visible (the voice panel is not open), and hidden if the text is empty.
                if (enter_send) {
                    int voice_tv_send_visiable = voice_tv_send.getVisibility();
                    if (height > 0) {
                        voice_tv_send.setVisibility(View.GONE);
                    } else {
                        try {
                            if (StringUtil.isEmpty(et_input_layout.getText().toString())) {
                                if (voice_tv_send_visiable == View.VISIBLE) {
                                    voice_tv_send.setVisibility(View.GONE);
                                }
                            } else {
                                if (voice_tv_send_visiable == View.GONE) {
                                    if (iv_to_voice.getVisibility() == View.VISIBLE) {
                                        voice_tv_send.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // If the keyboard opens while the voice panel or emoji grid is showing, both close
                // with a 150 ms animation. The emoji icon and tag are reset, iv_to_voice comes
                // back, and in button mode voice_tv_send comes back too.
                if (height > 0 && (isVoice2TextViewShow() || isEmojiViewShow())) {
                    setExtendLayoutVisiable(voice_to_text_parent, View.GONE, 150);
                    setExtendLayoutVisiable(gridview, View.GONE, 150);
                    iv_emoji.setImageResource(R.drawable.new_input_imogi);
                    iv_emoji.setTag(R.drawable.new_input_imogi);
                    if (iv_to_voice.getVisibility() != View.VISIBLE) {
                        iv_to_voice.setVisibility(View.VISIBLE);
                    }
                    if (!enter_send) {
                        if (voice_tv_send.getVisibility() != View.VISIBLE) {
                            voice_tv_send.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both return false.
     */
    private boolean isVoice2TextViewShow() {
        boolean isVoice2TextViewShow = false;
        int visiable = voice_to_text_parent.getVisibility();
        if (visiable == View.VISIBLE) {
            isVoice2TextViewShow = true;
        }
        return isVoice2TextViewShow;
    }

    private boolean isEmojiViewShow() {
        boolean isEmojiViewShow = false;
        int visiable = gridview.getVisibility();
        if (visiable == View.VISIBLE) {
            isEmojiViewShow = true;
        }
        return isEmojiViewShow;
    }

    private void initVoice() {
        // The recognizer may end up null, which is why every later use checks it first.
        speechRecognizer = VoiceUtils.initIflytekVoice(this, speechRecognizer);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opening the grid hides the keyboard at once and starts the grid's show, which posts for
        // 200 ms and animates another 200 ms. Closing it starts the grid's hide the same way and
        // delays the keyboard by 400 ms, so the keyboard appears only after the 200 + 200 ms hide
        // finishes.
        if (id == R.id.iv_emoji) {
            if (voice_tv_send.getVisibility() != View.VISIBLE) {
                voice_tv_send.setVisibility(View.VISIBLE);
            }
            iv_to_voice.setVisibility(View.VISIBLE);
            int res = (Integer) iv_emoji.getTag();
            // Either way, the voice panel is closed, so at most one extension panel is open.
            setExtendLayoutVisiable(voice_to_text_parent, View.GONE, 200);
            if (R.drawable.new_input_imogi == res) {
                iv_emoji.setImageResource(R.drawable.rc_ic_keyboard_selected);
                iv_emoji.setTag(R.drawable.rc_ic_keyboard_selected);
                operationKeyboard(View.GONE, 0);
                setExtendLayoutVisiable(gridview, View.VISIBLE, 200);
            } else {
                iv_emoji.setImageResource(R.drawable.new_input_imogi);
                iv_emoji.setTag(R.drawable.new_input_imogi);
                setExtendLayoutVisiable(gridview, View.GONE, 200);
                operationKeyboard(View.VISIBLE, 400);
            }
        } else if (id == R.id.iv_to_voice) {
            // Setting the keyboard icon and tag here means the next emoji tap takes the else
            // branch and brings the keyboard back.
            voice_tv_send.setVisibility(View.GONE);
            iv_to_voice.setVisibility(View.GONE);
            iv_emoji.setImageResource(R.drawable.rc_ic_keyboard_selected);
            iv_emoji.setTag(R.drawable.rc_ic_keyboard_selected);
            operationKeyboard(View.GONE, 0);
            setExtendLayoutVisiable(voice_to_text_parent, View.VISIBLE, 200);
        } else if (id == R.id.iv_back) {
            goBackMethod();
        }
    }

    /**
     * Closes with result 103 whether or not anything was sent, and only shows a toast for empty
     * text. Unlike goBackMethod, it attaches no intent carrying the text.
     */
    private void sendVoice2TextMessage() {
        Editable text = et_input_layout.getText();
        if (text != null && StringUtil.isNotEmpty(text.toString())) {
            TextMessage textMessage = new TextMessage(text.toString());
            RongIM.getInstance().sendMessage(MessageUtils.getConversationTypeById(targetId),targetId,textMessage,null,null, null);
            setResult(103);
            finish();
        } else {
            ActivityUtil.DisplayToast(this, LanguageUtil.getText(this,"not_send_empty"));
            setResult(103);
            finish();
        }
    }

    /**
     * Acts only when the keyboard's current state differs from the one requested. A time of 0 acts
     * immediately, otherwise the action is posted after time ms, and values other than VISIBLE or
     * GONE do nothing.
     */
    private void operationKeyboard(int visiable, long time) {
        if (visiable == View.GONE) {
            if (KeyboardUtils.isSoftInputVisible(this)) {
                if (time != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.hideSoftInput(MoreVoice2TextActivity.this);
                        }
                    }, time);
                } else {
                    KeyboardUtils.hideSoftInput(this);
                }
            }
        } else {
            if (visiable == View.VISIBLE) {
                if (!KeyboardUtils.isSoftInputVisible(this)) {
                    if (time != 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtils.showSoftInput(MoreVoice2TextActivity.this);
                            }
                        }, time);
                    } else {
                        KeyboardUtils.showSoftInput(this);
                    }
                }
            }
        }
    }

    /**
     * 设置拓展条目显隐动画
     *
     * @param view 　拓展界面布局
     * @param visibility 　显隐状态
     * @param duration 　动画持续时间
     */
    private void setExtendLayoutVisiable(final View view, int visibility, long duration) {
        // Does nothing when the view is already in the requested state. Otherwise it posts the
        // change after duration ms and then animates for another duration, so a 200 ms call begins
        // at 200 ms and finishes near 400 ms. Showing slides up from one own height below; hiding
        // runs a slide down by one own height.
        if (view != null) {
            int exVisiable = view.getVisibility();
            if (visibility == View.VISIBLE) {
                if (exVisiable != View.VISIBLE) {
                    if (showAnimation == null) {
                        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                                TranslateAnimation.RELATIVE_TO_SELF, 0,
                                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                                TranslateAnimation.RELATIVE_TO_SELF, 0f);
                        showAnimation.setDuration(duration);
                    }
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.VISIBLE);
                            view.startAnimation(showAnimation);
                        }
                    }, duration);
                }
            } else {
                if (exVisiable != View.GONE) {
                    if (hidnAnimation == null) {
                        hidnAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                                TranslateAnimation.RELATIVE_TO_SELF, 0,
                                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 1f);
                        hidnAnimation.setDuration(duration);
                    }
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                            view.startAnimation(hidnAnimation);
                        }
                    }, duration);

                }
            }

        }
    }

    /**
     * Hands the current editor text back under the "result" extra with code 103, so the caller can
     * keep what was edited.
     */
    private void goBackMethod() {
        Intent intent = new Intent();
        intent.putExtra("result", et_input_layout.getText().toString());
        setResult(103, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the keyboard; a later one, with the keyboard down,
        // leaves the screen.
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this);
        } else {
            goBackMethod();
        }
    }

    /**
     * Backs the emoji grid with AndroidEmoji.getEmojiList(), read fresh on every call; each item
     * is the emoji's drawable resource id.
     */
    class EmojiAdapter extends BaseAdapter {
        private Context mContext;

        public EmojiAdapter(Context context){
            mContext = context;
        }

        public int getCount() {
            return AndroidEmoji.getEmojiList().size();
        }

        public Object getItem(int position){
            return AndroidEmoji.getEmojiList().get(position).getRes();
        }

        public long getItemId(int position){
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            // Reuses recycled cells and inflates rc_emoji_item only when none is given, then sets
            // the image for the position.
            if (convertView == null){
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate( R.layout.rc_emoji_item, null);
            }

            ImageView imageView = (ImageView)convertView.findViewById(R.id.rc_emoji_item);
            imageView.setImageResource(AndroidEmoji.getEmojiList().get(position).getRes());

            return convertView;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Character.toChars gives one UTF-16 unit for a code point up to 0xFFFF and a
            // surrogate pair above it; for example 0x1F600 yields two chars. The loop appends
            // every unit so the pair stays intact.
            char[] chars = Character.toChars(AndroidEmoji.getEmojiList().get(position).getCode());//将int值转换为字符数组
            SpannableStringBuilder input = new SpannableStringBuilder();//用于组合
            input.append(Character.toString(chars[0]));//添加第一个字符
            for (int i = 1; i < chars.length; i++) {
                input.append(Character.toString(chars[i]));//添加完整字符
            }
            int index = et_input_layout.getSelectionStart();
            Editable editable = et_input_layout.getText();
            // Inserting at the cursor triggers the TextWatcher, which passes the new text through
            // AndroidEmoji.ensure.
            editable.insert(index, input);
        }
    };

    private View.OnTouchListener ToTextVoiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing starts a recognition session that reports to recognizerListener; releasing
            // or cancelling stops it if it is still listening. Returning false leaves the event to
            // the view's own handling.
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                // The send button stays hidden while recording and comes back on the last
                // result or on an error.
                tv_send.setVisibility(View.GONE);
                if (speechRecognizer != null) {
                    speechRecognizer.startListening(recognizerListener);
                }
            } else {
                if ((MotionEvent.ACTION_UP == event.getAction()) || (MotionEvent.ACTION_CANCEL == event.getAction())) {
                    if ((speechRecognizer != null) && (speechRecognizer.isListening())) {
                        speechRecognizer.stopListening();
                    }
                }
            }
            return false;
        }
    };

    //语音转文字回调
    private RecognizerListener recognizerListener = new RecognizerListener() {
        //开始录音
        @Override public void onBeginOfSpeech() {
            // Saves the text and cursor that onResult builds on, and clears the previous session's
            // fragments. This must run before onResult, because a null snapshot would make
            // onResult's StringBuilder constructor throw.
            oldInputText = null;
            oldInputText = et_input_layout.getText().toString();
            selectionStart = et_input_layout.getSelectionStart();
            if (null == mIatResults) {
                mIatResults = new LinkedHashMap<String, String>();
            }
            mIatResults.clear();
            try {
                image_volume.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override public void onVolumeChanged(int volume, byte[] data) {
            ViewGroup.LayoutParams lp = image_volume.getLayoutParams();
            // Height scales linearly, with volume 40 giving full height. The multiplication comes
            // before the division so small values are not truncated to 0. With a 200 px height,
            // volume 10 gives 50 px, and volume 1 gives 5 px, which is raised to the 20 px floor
            // (one tenth).
            lp.height = image_volume_height * volume / 40;
            if (lp.height<image_volume_height/10) {
                lp.height = image_volume_height/10;
            }
            lp.width = image_volume_with;
            image_volume.setLayoutParams(lp);
        }

        //结束录音
        @Override public void onEndOfSpeech() {
            // Stops listening if the session is still active, then clears any animation and hides
            // the volume bar.
            if ((null != speechRecognizer) && (speechRecognizer.isListening())) {
                speechRecognizer.stopListening();
            }
            try {
                if (image_volume.getAnimation()!=null) {
                    image_volume.clearAnimation();
                }
                image_volume.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override public void onError(SpeechError speechError) {
            // Listening is stopped only for error code 10118. Every error brings back the send
            // button that the touch-down handler hid and hides the volume bar.
            if ((speechError.getErrorCode() == 10118) && (speechRecognizer != null) && (speechRecognizer.isListening())) {
                speechRecognizer.stopListening();
            }
            try {
                tv_send.setVisibility(View.VISIBLE);
                image_volume.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // The recognized text is inserted into the snapshot at the saved cursor, and the
            // cursor is placed after it. For example, snapshot "ab" with cursor 1 and text "XY"
            // gives "aXYb" with cursor at 3.
            StringBuffer text = VoiceUtils.setIflytekRecognizerResult(recognizerResult, mIatResults);
            StringBuilder newInputText = new StringBuilder(oldInputText);
            newInputText.insert(selectionStart,text.toString());
            et_input_layout.setText(newInputText.toString());
            et_input_layout.setSelection(selectionStart+text.length());
            // Only the final result restores tv_send and removes the volume bar; here it becomes
            // GONE, whereas onEndOfSpeech and onError make it INVISIBLE.
            if (isLast) {//最后一次
                try {
                    tv_send.setVisibility(View.VISIBLE);
                    image_volume.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
