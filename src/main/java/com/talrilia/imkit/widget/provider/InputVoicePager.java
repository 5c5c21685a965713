/*
 * Implements a two-page voice input panel: the first page records a voice message while the user
 * holds a button, and the second turns held speech into text in the chat input field. Recording
 * runs as a small state machine on a main-looper Handler: touch events post messages,
 * handleMessage shows the popup, runs the countdown and volume polling, and finally calls stopRec
 * to discard or send the file. mStatus, mPopWindow, mMediaRecorder, mCurrentRecUri and
 * smStartRecTime are shared across these steps, so startRec must run before stopRec and before any
 * timing check. Speech-to-text uses a recognizer listener that rewrites the input field as partial
 * results arrive.
 */
package com.talrilia.imkit.widget.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.luck.picture.lib.tools.PopNoRecordProxy;
import com.talrilia.common.RLog;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.widget.ZoomHeaderViewPager;
import com.talrilia.message.VoiceMessage;
import com.talrilia.voice.VoiceUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Acts both as the touch listener for the record button and as the Handler callback, so touch
 * handling and message handling share the same recording fields.
 */
public class InputVoicePager implements View.OnTouchListener, Handler.Callback {
    private Context mContext;

    private ViewPager mViewPager;
    private ScaleAnimation animation;
    private ImageView image_volume;
    private TextView mTextInPager;
    private TextView toTextView;
    private SpeechRecognizer iatRecognizer;
    private TextInputProvider textInputProvider;
    private int image_volume_height, image_volume_with;
    private AudioManager mAudioManager;
    private MediaRecorder mMediaRecorder;
    private PhoneStateListener mPhoneStateListener;
    private static final String TAG = "VoiceInputProvider";

    private ImageView mIcon;
    private TextView mText;
    private TextView mMessage;
    LayoutInflater mInflater;
    /**
     * Holds one of the MSG_ constants (start, cancel zone, resumed, too short) while recording, or
     * 0 after stopRec completes; handleMessage branches on it.
     */
    private int mStatus = 0;
    /**
     * elapsedRealtime value taken when recording starts; used both for the one-second minimum
     * check and for the duration sent with the message.
     */
    long smStartRecTime;
    PopupWindow mPopWindow;
    private Handler mHandler;
    private Uri mCurrentRecUri;

    /**
     * Set to true only when the countdown runs out; it matters only if the finger is then in the
     * cancel zone, where it decides whether the file is still sent.
     */
    private boolean isSend = false;
    /**
     * Read once at construction and treated as seconds: it is the countdown start value and, times
     * 1000, part of a delay.
     */
    int mMaxDuration = RongContext.getInstance().getVoiceInputProvider().getMaxVoiceDuration();
    /**
     * Seconds left while the countdown number is on screen, or -1 when no countdown is showing.
     */
    private int mCurrentDuration = -1;
    /**
     * Number of final seconds shown as a countdown number instead of the volume icon.
     */
    private final static int MAX_AUDIO_TEXT_DISPLAY_TIME = 10;
    /**
     * Minimum recording length in milliseconds; shorter recordings are reported as too short and
     * not sent.
     */
    private final static int MIN_AUDIO_TIME_LENGTH = 1000;
    private String oldInputText;

    /**
     * The message codes below double as mStatus values, so a state comparison and a message type
     * use the same numbers.
     */
    private static final int PROCESS_TIME_UPDATE = 1;
    private static final int MSG_CHECK_TOUCH_Y = 2;
    private static final int MSG_NO_TIME_DISPLAY = 3;
    private static final int MSG_START_AUDIO_RECORD = 4;
    private static final int MSG_STOP_AUDIO_RECORD = 5;
    private static final int MSG_RESUME_AUDIO_RECORD = 6;
    private static final int MSG_START_AUDIO_RECORD_BACK = 7;
    /**
     * Keeps partial recognition results in insertion order so VoiceUtils can rebuild the full text
     * from them.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    public InputVoicePager(ViewGroup parent, final TextInputProvider textInputProvider) {
        mContext = parent.getContext();
        mInflater = LayoutInflater.from(mContext);
        this.textInputProvider = textInputProvider;

        image_volume_height = mContext.getResources().getDimensionPixelSize(R.dimen.image_volume_height);
        image_volume_with = mContext.getResources().getDimensionPixelSize(R.dimen.image_volume_with);

        // Scales only the height from 1.0 to 0.4 around the view's center, restarting every 1000
        // ms with no end.
        animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Bound to the main looper with this class as callback, so every posted message runs
        // handleMessage on the UI thread, where views may be changed.
        mHandler = new Handler(mContext.getMainLooper(), this);
        // Passing parent as root attaches the layout to parent and returns parent, so the lookups
        // below search inside it.
        View rootView =  LayoutInflater.from(mContext).inflate(R.layout.input_voice_pager_layout, parent);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Upward drag distance that enters the cancel zone: 70 dp in pixels, e.g. 210 px at
        // density 3.0.
        mOffsetLimit = 70 * metrics.density;
        mViewPager = (ViewPager) rootView.findViewById(R.id.rc_view_pager);
        mViewPager.setAdapter(new InputVoicePagerAdapter());


        ZoomHeaderViewPager zoomHeaderViewPager = (ZoomHeaderViewPager) rootView.findViewById(R.id.zoomHeaderViewPager);
        zoomHeaderViewPager.initHeader();

    }

    /**
     * Y position at ACTION_DOWN; each ACTION_MOVE is measured against it.
     */
    float lastTouchY;
    float mOffsetLimit;


    /**
     * Both pages inflate the same item layout; position decides which touch listener and text view
     * each page wires up.
     */
    private class InputVoicePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater from = LayoutInflater.from(container.getContext());

            // 使用的同一个布局
            View view = from.inflate(R.layout.input_voice_pager_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            if (position == 0) {
                // Page 0 is hold-to-record; mTextInPager and voiceTextView point to the same
                // label.
                imageView.setOnTouchListener(InputVoicePager.this);
                mTextInPager = (TextView) view.findViewById(R.id.text);
                voiceTextView = (TextView) view.findViewById(R.id.text);
                voiceTextView.setText(LanguageUtil.getText(mContext, "rc_input_voice1"));

                } else {
                // Page 1 is speech-to-text; image_volume stays null until this page is created,
                // which is why the recognizer callbacks guard their use of it.
                toTextView = (TextView) view.findViewById(R.id.text);
                toTextView.setText(LanguageUtil.getText(mContext, "rc_input_voice1"));
                imageView.setImageResource(R.drawable.new_input_voice_to_text);
                image_volume = (ImageView) view.findViewById(R.id.image_volume);
                imageView.setOnTouchListener(ToTextVoiceTouchListener);
            }

            // The pager needs the view added to the container and returned as the key object that
            // isViewFromObject compares against.
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return LanguageUtil.getText(mContext, "Intercom");
                case 1:
                    return LanguageUtil.getText(mContext, "voice_to_text");
            }
            // Fallback for positions outside 0 and 1, which getCount never produces.
            return "Title";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == o;
        }
    }

    /**
     * 对讲页的提示文字
     */
    private TextView voiceTextView;

    /**
     * Stops and cancels any earlier recognizer before asking VoiceUtils for a new one, so each
     * press begins a fresh listening session.
     */
    private void showIatInvisble() {
        if (iatRecognizer != null) {
            if (iatRecognizer.isListening()) {
                iatRecognizer.stopListening();
            }
            iatRecognizer.cancel();
            iatRecognizer = null;
        }
        iatRecognizer = VoiceUtils.initIflytekVoice(mContext, iatRecognizer);
        iatRecognizer.startListening(recognizerListener);

    }

    /**
     * On press it swaps the label and starts listening; on release or cancel it stops listening,
     * which lets the recognizer deliver its final results. Returns false, so the event is not
     * consumed.
     */
    private View.OnTouchListener ToTextVoiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toTextView.setText(LanguageUtil.getText(mContext, "loosen_text"));
                showIatInvisble();
            } else if (MotionEvent.ACTION_UP ==event.getAction()||MotionEvent.ACTION_CANCEL ==event.getAction()) {
                if (iatRecognizer != null && iatRecognizer.isListening()) {
                    iatRecognizer.stopListening();
                }
                toTextView.setText(LanguageUtil.getText(mContext, "rc_input_voice1"));
            }
            return false;
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            // Saves the field's current text so recognized words are appended to it rather than
            // replacing it, and clears earlier partial results.
            oldInputText = null;
            EditText editText = ((TextInputProvider.ViewHolder) textInputProvider.mInputView.getTag()).mEdit;
            Editable text = editText.getText();
            oldInputText = text.toString();
            if (mIatResults == null) {
                mIatResults = new LinkedHashMap<String, String>();
            }
            mIatResults.clear();
            // image_volume may be null if page 1 has not been built, so view access is wrapped.
            try {
                image_volume.setVisibility(View.VISIBLE);
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (iatRecognizer != null && iatRecognizer.isListening()) {
                iatRecognizer.stopListening();
            }
            try {
                if (image_volume.getAnimation()!=null) {
                    image_volume.clearAnimation();
                }
                image_volume.setVisibility(View.INVISIBLE);
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // VoiceUtils adds this result to the map and returns all text so far; the field is
            // rewritten to the saved text plus that, e.g. "Hi " + "there" gives "Hi there", so
            // repeated partial results never duplicate.
            StringBuffer resultBuffer = VoiceUtils.setIflytekRecognizerResult(recognizerResult, mIatResults);
            TextInputProvider mTextInputProvider = (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
            mTextInputProvider.setEditTextContent(oldInputText + resultBuffer.toString());

            // After the final result the label is shown again and the level bar is hidden.
            if (isLast) {
                try {
                    toTextView.setVisibility(View.VISIBLE);
                    image_volume.setVisibility(View.INVISIBLE);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            android.view.ViewGroup.LayoutParams params = image_volume.getLayoutParams();
            // Bar height scales with the volume over 40, with a floor of one tenth of full height.
            // With a 200 px full height, volume 10 gives 50 px and volume 1 gives 5 px, raised to
            // 20 px.
            params.height = image_volume_height * i / 40;
            if (params.height < image_volume_height / 10) {
                params.height = image_volume_height / 10;
            }
            params.width = image_volume_with;
            image_volume.setLayoutParams(params);
        }


        @Override
        public void onError(SpeechError speechError) {
            // One specific error code shows the localized prompt as a toast and stops listening;
            // for every error the level bar is hidden.
            if (speechError.getErrorCode() == 10118) {
                Toast.makeText(mContext, LanguageUtil.getText(mContext, "you_do_not_seem_to_have_a_talk"), Toast.LENGTH_LONG).show();
                if (iatRecognizer != null && iatRecognizer.isListening()) {
                    iatRecognizer.stopListening();
                }

            }
            try {
                image_volume.setVisibility(View.INVISIBLE);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keeps the pager from taking the gesture as a swipe while the button is held; released
        // again on up or cancel.
        mViewPager.requestDisallowInterceptTouchEvent(true);
        if (event == null)
            return false;

        // On API 23 and above, without RECORD_AUDIO and with a permission listener registered, the
        // press only requests permission and the gesture is ignored; with no listener the normal
        // handling below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (v.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (RongContext.getInstance().getRequestPermissionListener() != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        RongContext.getInstance().getRequestPermissionListener().onPermissionRequest(new String[]{"android.permission.RECORD_AUDIO"}, 100);
                    }
                    return false;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The root view goes along as the message object because the popup needs a view in the
            // window to anchor to.
            lastTouchY = event.getY();
            mHandler.obtainMessage(MSG_START_AUDIO_RECORD,
                    v.getRootView()/*Returns the topmost view (decor view of the Window) in the view's hierarchy*/).sendToTarget();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            // A release less than one second after the start marks the too-short state, which the
            // stop message then reports.
            if (checkAudioTimeLength()) {
                mStatus = MSG_START_AUDIO_RECORD_BACK;
            }
            // A manual release never forces a send; isSend only matters in the cancel-zone branch
            // of the stop message.
            isSend = false;
            mHandler.obtainMessage(MSG_STOP_AUDIO_RECORD).sendToTarget();
            mViewPager.requestDisallowInterceptTouchEvent(false);
            voiceTextView.setText(LanguageUtil.getText(mContext, "rc_input_voice1"));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Every move posts a message: past the offset limit upward it enters the cancel zone,
            // otherwise it returns to normal recording.
            if (lastTouchY - event.getY() > mOffsetLimit) {
                mHandler.obtainMessage(MSG_CHECK_TOUCH_Y).sendToTarget();
            } else {
                mHandler.obtainMessage(MSG_RESUME_AUDIO_RECORD).sendToTarget();
            }
        }

        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // arg1 is the number of seconds left. The number is shown on the first tick, when arg1
            // equals the maximum, or whenever the state is resumed. Each tick reposts itself one
            // second later with arg1 minus one.
            case PROCESS_TIME_UPDATE:
                int time;

                if (msg.arg1 == mMaxDuration || mStatus == MSG_RESUME_AUDIO_RECORD) {
                    mText.setText("" + msg.arg1);
                    mCurrentDuration = msg.arg1;
                    mText.setVisibility(View.VISIBLE);
                }

                if (msg.arg1 > 0) {
                    // Pre-decrements the field on the message being handled, so time is the next
                    // value to count from.
                    time = --msg.arg1;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(PROCESS_TIME_UPDATE, time, 0), 1000);
                } else { // force stop record
                    // At zero the phone vibrates and recording is force-stopped with isSend set.
                    // E.g. with a 60 s maximum, ticking starts at 50 s with 10 and reaches 0 at 60
                    // s.
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(1000);
                    Message message = Message.obtain();
                    isSend = true;
                    message.what = MSG_STOP_AUDIO_RECORD;
                    message.obj = true;
                    mHandler.sendMessage(message);
                }
                break;

            // Enters the cancel zone: a cancel icon and text replace the countdown, and
            // mCurrentDuration is cleared so the volume poll will not treat a countdown as
            // showing.
            case MSG_CHECK_TOUCH_Y:
                mMessage.setText(LanguageUtil.getText(mContext, "rc_voice_cancel"));
                voiceTextView.setText(LanguageUtil.getText(mContext, "rc_voice_cancel"));
                mText.setVisibility(View.GONE);
                mIcon.setVisibility(View.VISIBLE);
                mIcon.setImageResource(R.drawable.rc_ic_volume_cancel);
                mMessage.setBackgroundColor(RongContext.getInstance().getResources().getColor(R.color.rc_voice_cancle));
                mCurrentDuration = -1;
                mStatus = MSG_CHECK_TOUCH_Y;
                break;


            case MSG_RESUME_AUDIO_RECORD:
                // The volume poll ends itself while in the cancel zone, so leaving the zone posts
                // it again.
                if (mStatus == MSG_CHECK_TOUCH_Y) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NO_TIME_DISPLAY), 150);
                }
                mStatus = MSG_RESUME_AUDIO_RECORD;
                mMessage.setText(LanguageUtil.getText(mContext, "rc_voice_rec"));
                voiceTextView.setText(LanguageUtil.getText(mContext, "rc_voice_rec"));
                mMessage.setBackgroundColor(Color.TRANSPARENT);
                break;

            // Volume polling loop, run every 150 ms. It stops in the cancel or too-short state,
            // and it also stops once the countdown is between 1 and 10 seconds, hiding the icon so
            // the number shows alone.
            case MSG_NO_TIME_DISPLAY:
                if (mStatus == MSG_CHECK_TOUCH_Y || mStatus == MSG_START_AUDIO_RECORD_BACK) {
                    break;
                }

                if (mCurrentDuration <= MAX_AUDIO_TEXT_DISPLAY_TIME &&
                        mCurrentDuration > 0) {
                    mIcon.setVisibility(View.GONE);
                    break;
                }

                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NO_TIME_DISPLAY), 150);

				// Below API 21, the first poll registers a single call-state listener that
				// discards the recording when the phone starts ringing; the null check stops a
				// second registration.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					TelephonyManager tm;

					try {
						tm = (TelephonyManager) RongContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
						if (mPhoneStateListener == null) {
						PhoneStateListener listener = new PhoneStateListener() {
							@Override
							public void onCallStateChanged(int state, String incomingNumber) {
								if (state == TelephonyManager.CALL_STATE_RINGING) { //来电时将音频停止
									stopRec(false);
								}
								super.onCallStateChanged(state, incomingNumber);
							}
						};
						tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
						mPhoneStateListener = listener;
						}

					} catch (SecurityException e) {
						e.printStackTrace();
					}
			    }

                // Level bucket equals maximum amplitude / 3000, since getCurrentVoiceDb divides by
                // 600 and this divides by 5. Amplitude 10000 gives 16, then 3, so the fourth icon
                // shows; 21000 or more falls to the last icon.
                switch (getCurrentVoiceDb() / 5) {
                    case 0:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_1);
                        break;
                    case 1:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_2);
                        break;
                    case 2:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_3);
                        break;
                    case 3:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_4);
                        break;
                    case 4:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_5);
                        break;
                    case 5:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_6);
                        break;
                    case 6:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_7);
                        break;
                    default:
                        mIcon.setImageResource(R.drawable.rc_ic_volume_8);
                        break;
                }
                break;

            case MSG_START_AUDIO_RECORD:
                // The popup is built only when none exists; each stop path sets it back to null,
                // so a fresh popup with fresh view references comes with each recording.
                if (mPopWindow == null) {
                    View audioPopView = mInflater.inflate(R.layout.rc_wi_vo_popup, null);
                    mIcon = (ImageView) audioPopView.findViewById(android.R.id.icon);
                    mText = (TextView) audioPopView.findViewById(android.R.id.text1);
                    mMessage = (TextView) audioPopView.findViewById(android.R.id.message);
                    mPopWindow = new PopupWindow(audioPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // When the app config asks for no screenshots, the popup is flagged through
                    // the proxy before it is shown.
                    if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                        PopNoRecordProxy.instance().noScreenRecord(mPopWindow);
                    }

                    View view = (View) msg.obj;
                    mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    mPopWindow.setFocusable(true);
                    mPopWindow.setOutsideTouchable(false);
                    mPopWindow.setTouchable(false);
                }

                // Records the start time after startRec; the countdown is scheduled from it. A
                // maximum of 1 to 10 seconds counts down at once; otherwise the first tick waits
                // (max − 10) s, e.g. 50 s for 60.
                startRec();
                mStatus = MSG_START_AUDIO_RECORD;
                smStartRecTime = SystemClock.elapsedRealtime();
                if (mMaxDuration <= MAX_AUDIO_TEXT_DISPLAY_TIME && mMaxDuration > 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(PROCESS_TIME_UPDATE,
                            mMaxDuration, 0));
                } else {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(PROCESS_TIME_UPDATE,
                            MAX_AUDIO_TEXT_DISPLAY_TIME, 0), (mMaxDuration - MAX_AUDIO_TEXT_DISPLAY_TIME) * 1000);
                }
                // Starts the 150 ms volume polling loop.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NO_TIME_DISPLAY), 150);

                mMessage.setText(LanguageUtil.getText(mContext, "rc_voice_rec"));
                voiceTextView.setText(LanguageUtil.getText(mContext, "rc_voice_rec"));
                mIcon.setImageResource(R.drawable.rc_ic_volume_1);
                mMessage.setBackgroundColor(Color.TRANSPARENT);
                break;

            case MSG_STOP_AUDIO_RECORD:
                // Pending countdown, poll and start messages are removed first so no stale tick or
                // poll can change the popup after the stop.
                mHandler.removeMessages(MSG_START_AUDIO_RECORD);
                mHandler.removeMessages(PROCESS_TIME_UPDATE);
                mHandler.removeMessages(MSG_CHECK_TOUCH_Y);
                mHandler.removeMessages(MSG_NO_TIME_DISPLAY);
                mCurrentDuration = -1;
                voiceTextView.setText(LanguageUtil.getText(mContext, "rc_input_voice1"));
                // In the cancel zone the popup closes and the file is sent only if the countdown
                // ran out (isSend); otherwise it is deleted.
                if (mStatus == MSG_CHECK_TOUCH_Y) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                        mPopWindow = null;
                    }

                    if (isSend == true) {
                        stopRec(true);
                    } else {
                        stopRec(false);
                    }

                } else if (mStatus == MSG_START_AUDIO_RECORD_BACK) {
                    mIcon.setImageResource(R.drawable.rc_ic_volume_wraning);
                    mMessage.setText(LanguageUtil.getText(mContext, "rc_voice_short"));
                    Toast.makeText(mContext, LanguageUtil.getText(mContext, "rc_voice_short"), Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mPopWindow != null && mPopWindow.isShowing()) {
                                mPopWindow.dismiss();
                                mPopWindow = null;
                                stopRec(false);
                            }
                        }
                    }, 200);
                } else {
                    // Normal release: the popup closes and stopRec(true) applies its own length
                    // and file checks before sending.
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                        mPopWindow = null;
                    }
                    stopRec(true);
                }
                break;
        }

        return false;
    }

    /**
     * Requests transient audio focus on the music stream when bMute is true, so other playback
     * pauses during recording, and abandons it when false. Returns whether the request was
     * granted; a null context returns false.
     */
    private boolean muteAudioFocus(Context context,boolean bMute) {
        boolean bool = true;
        if(context == null) {
            RLog.d(TAG, "muteAudioFocus context is null.");
            return false;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            RLog.d(TAG, "muteAudioFocus Android 2.1 and below can not stop music");
            return false;
        }else {
            AudioManager am = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            if (bMute) {
                int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } else {
                int result = am.abandonAudioFocus(null);
                bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
        }
        RLog.d(TAG,"muteAudioFocus pauseMusic bMute=" + bMute + " result=" + bool);

        return bool;
    }

    /**
     * Posts the inputting event, then records mono AMR-NB to a new cache file named with the
     * current milliseconds. Any failure releases the recorder, leaves it null, shows a toast and
     * posts a stop message so the popup and state are cleaned up.
     */
    private void startRec() throws VoiceInputProvider.VoiceException {


        muteAudioFocus(RongContext.getInstance(), true);

        RongContext.getInstance().getEventBus().post(Event.VoiceInputOperationEvent.obtain(Event.VoiceInputOperationEvent.STATUS_INPUTING));

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        try {
            mMediaRecorder = new MediaRecorder();

            try {
                // If the bit-rate resource is missing, both the sampling rate and bit rate are
                // skipped and the recorder's defaults apply.
                int bitRate = mContext.getResources().getInteger(R.integer.rc_audio_encoding_bit_rate);
                mMediaRecorder.setAudioSamplingRate(8000);
                mMediaRecorder.setAudioEncodingBitRate(bitRate);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            mMediaRecorder.setAudioChannels(1);
            // MediaRecorder requires the audio source before the output format, and the format
            // before the encoder and prepare.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mCurrentRecUri = Uri.fromFile(new File(mContext.getCacheDir(), System.currentTimeMillis() + "temp.voice"));
            mMediaRecorder.setOutputFile(mCurrentRecUri.getPath());// 设置输出文件的路径
            mMediaRecorder.prepare();
            mMediaRecorder.start();// 开始录制
        } catch (RuntimeException e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            mMediaRecorder = null;
            e.printStackTrace();
        } catch (IOException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            e.printStackTrace();
        }
        if (mMediaRecorder == null) {
            Toast.makeText(mContext, LanguageUtil.getText(mContext, "rc_voice_failure"), Toast.LENGTH_SHORT).show();
            mHandler.obtainMessage(MSG_STOP_AUDIO_RECORD).sendToTarget();
        }
        // The handler sets mStatus again after this call returns.
        mStatus = MSG_START_AUDIO_RECORD;
    }



    /**
     * Gives up audio focus each time, but does everything else only when a recorder exists.
     * send=false deletes the file; send=true checks length and playability, then sends.
     */
    private void stopRec(boolean send) throws VoiceInputProvider.VoiceException {
        muteAudioFocus(RongContext.getInstance(), false);
        if (mMediaRecorder != null) {
            RongContext.getInstance().getEventBus().post(Event.VoiceInputOperationEvent.obtain(Event.VoiceInputOperationEvent.STATUS_INPUT_COMPLETE));
            try {
                // stop can throw if recording captured no usable data; the recorder is still
                // released and cleared in that case.
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (RuntimeException e2) {
                e2.printStackTrace();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }

            if (!send) {
                File file = new File(mCurrentRecUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
                mCurrentRecUri = null;
            } else {
                // Too-short recordings only get a toast and an early return, so nothing is sent
                // and mStatus is not reset here.
                if (checkAudioTimeLength()) {
                    Toast.makeText(mContext, LanguageUtil.getText(mContext, "rc_voice_short"), Toast.LENGTH_SHORT).show();
                    return;
                }

                File file = new File(mCurrentRecUri.getPath());
                boolean isException = false;
                if (!file.exists()) {
                    return;
                }

                // Preparing a MediaPlayer on the file checks that it can be decoded; any exception
                // below marks the recording as failed, and it is not sent.
                MediaPlayer mMediaPlayer = new MediaPlayer();
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    mMediaPlayer.setDataSource(fis.getFD());
                    mMediaPlayer.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    isException = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    isException = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    isException = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    isException = true;
                } finally {
                    // The stream and player are always closed in finally; stop on a
                    // prepared-but-not-started player may throw IllegalStateException, which is
                    // caught apart so release still runs.
                    try {
                        if (fis != null)
                            fis.close();

                        try {
                            mMediaPlayer.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mMediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (isException) {
                    Toast.makeText(RongContext.getInstance(), LanguageUtil.getText(mContext, "rc_voice_failure"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mCurrentRecUri != null) {

                    // Duration is truncated to whole seconds, e.g. 3700 ms becomes 3.
                    int time = (int) (SystemClock.elapsedRealtime() - smStartRecTime) / 1000;
                    VoiceMessage voiceMessage = VoiceMessage.obtain(mCurrentRecUri, time);

                    String targetId = textInputProvider.mCurrentConversation.getTargetId();
                    Conversation.ConversationType conversationType = textInputProvider.mCurrentConversation.getConversationType();
                    // Sends to the conversation currently open in the text input provider. On
                    // success the local copy is marked as listened so it shows no unplayed mark.
                    RongIM.getInstance().sendVoiceMessage(conversationType, targetId, voiceMessage, new RongIMClient.SendImageMessageCallback() {
                        @Override
                        public void onAttached(io.rong.imlib.model.Message message) {
                        }

                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {
                            io.rong.imlib.model.Message.ReceivedStatus receivedStatus = message.getReceivedStatus();
                            receivedStatus.setListened();

                            RongIM.getInstance().setMessageReceivedStatus(message.getMessageId(), receivedStatus, message.getMessageDirection(), null);
                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {
                        }

                        @Override
                        public void onProgress(io.rong.imlib.model.Message message, int i) {
                        }
                    });
                }

            }
            // Reached only when a recorder existed and no early return happened; it returns the
            // state to idle.
            mStatus = 0;
        }
    }

    /**
     * Scales the maximum amplitude sampled since the previous call down by 600; with no recorder
     * it returns 0, so the volume icon shows the lowest level.
     */
    public int getCurrentVoiceDb() {
        if (mMediaRecorder == null)
            return 0;
        return mMediaRecorder.getMaxAmplitude() / 600;
    }

    /**
     * Returns true when less than MIN_AUDIO_TIME_LENGTH ms have passed since smStartRecTime,
     * meaning the recording is too short.
     */
    private boolean checkAudioTimeLength() {
        long current = SystemClock.elapsedRealtime();
        if (current - smStartRecTime < MIN_AUDIO_TIME_LENGTH) {
            return true;
        }
        return false;
    }

}
