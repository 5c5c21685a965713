/*
 * Builds the conversation input bar from a layout and wires its controls. Whether the text field
 * holds text decides if the send button or the "more" button shows. A voice toggle swaps the field
 * for a hold-to-talk button that records through AudioRecordManager, reporting to the host's
 * RecordListener. "More" opens a FuncLayout panel holding the menu grid and a strip of the newest
 * pictures and videos. Requests go out through FuncListener. The voiceMode, anonymous and
 * inputEnable fields let updateSendButton and updateHint rebuild the visible state after any
 * change.
 */
package com.zalmevel.teams.imkit.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.audio.AudioRecordManager;
import com.zalmevel.teams.imkit.keyboard.interfaces.RecordListener;
import com.zalmevel.teams.imkit.keyboard.widget.FuncLayout;
import com.zalmevel.teams.imkit.keyboard.widget.MoreMenusGridView;
import com.zalmevel.teams.imkit.provider.GalleryProvider;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imkit.widget.MessageEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The input of a conversation: the text input with send, a hold-to-talk button in its place
 * (voice), and under it the panel of the "more" items and of the recent pictures and videos (tap
 * to choose, long-press to look at, send; "album" asks the host's GalleryProvider). A message that
 * is answered or quoted shows above the input until it is cleared.
 */
public class FunctionalKeyboard extends LinearLayout {

    /** What the user asks of the conversation through the keyboard. */
    public interface FuncListener {
        void onSendClick();

        void onGalleryClick();

        void onMediaSend(List<String> mediaEntryList);

        void onMediaClick(String path, View view);

        void onReplyTargetClear();
    }

    private final View replyLayout;
    private final TextView replyText;
    private final Button btnVoice;
    private final MessageEditText etInput;
    private final Button btnRecord;
    private final Button btnMore;
    private final Button btnSend;
    private final FuncLayout funcLayout;
    private final View quickSelector;
    private final Button btnQuickSend;
    private final MoreMenusGridView moreMenusGridView;
    private final QuickMediaAdapter quickMediaAdapter = new QuickMediaAdapter();
    private FuncListener funcListener;
    private RecordListener recordListener;
    /**
     * True while the record button stands in place of the text field; updateSendButton reads it to
     * keep the send button hidden.
     */
    private boolean voiceMode;
    private boolean anonymous;
    /**
     * Checked before anonymous in updateHint, so a disabled input shows the disabled hint even in
     * an anonymous group.
     */
    private boolean inputEnable = true;

    public FunctionalKeyboard(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public FunctionalKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this view itself, which is why the findViewById calls below find the
        // layout's children.
        inflate(context, R.layout.et_functional_keyboard, this);
        replyLayout = findViewById(R.id.et_kb_reply_layout);
        replyText = findViewById(R.id.et_kb_reply_text);
        btnVoice = findViewById(R.id.et_kb_voice);
        etInput = findViewById(R.id.et_kb_input);
        btnRecord = findViewById(R.id.et_kb_record);
        btnMore = findViewById(R.id.et_kb_more);
        btnSend = findViewById(R.id.et_kb_send);
        funcLayout = findViewById(R.id.et_kb_func_layout);
        quickSelector = findViewById(R.id.et_kb_quick_selector);
        btnQuickSend = findViewById(R.id.et_kb_quick_send);
        moreMenusGridView = findViewById(R.id.et_kb_more_menus);
        RecyclerView quickImages = findViewById(R.id.et_kb_quick_images);
        quickImages.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        quickImages.setAdapter(quickMediaAdapter);

        findViewById(R.id.et_kb_reply_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is cleared before the listener is told, so the listener already sees no
                // reply target.
                clearReplyTarget();
                if (funcListener != null) {
                    funcListener.onReplyTargetClear();
                }
            }
        });
        btnVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoiceMode(!voiceMode);
            }
        });
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel. Opening it first hides the soft keyboard and reloads the
                // media strip, so each opening shows the current newest files and drops any
                // earlier choice.
                if (funcLayout.isPanelShown()) {
                    funcLayout.hide();
                } else {
                    hideSoftInput();
                    quickMediaAdapter.load();
                    funcLayout.show();
                }
            }
        });
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funcListener != null) {
                    funcListener.onSendClick();
                }
            }
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit so the trailing button matches the field: send when there
                // is text, "more" when it is empty.
                updateSendButton();
            }
        });
        etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field closes the panel, so the panel and the soft keyboard are not
                // up together.
                if (hasFocus) {
                    funcLayout.hide();
                }
            }
        });
        btnRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AudioRecordManager recorder = AudioRecordManager.getInstance(getContext());
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // If startRecord returns false only a toast is shown. The event is still
                        // consumed, so the button keeps getting the rest of the gesture.
                        if (recorder.startRecord(recordListener)) {
                            btnRecord.setText(R.string.et_kb_release_to_send);
                        } else {
                            Toast.makeText(getContext(), R.string.et_kb_record_failed, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        btnRecord.setText(R.string.et_kb_hold_to_talk);
                        // Let go outside the button: the recording is thrown away.
                        if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
                            recorder.cancelRecord();
                        } else {
                            recorder.stopRecord();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        btnRecord.setText(R.string.et_kb_hold_to_talk);
                        // A cancelled gesture, for example one taken over by a parent view, always
                        // throws the recording away.
                        recorder.cancelRecord();
                        return true;
                    default:
                        // Moves and other events are consumed too; the outcome is only decided on
                        // up or cancel.
                        return true;
                }
            }
        });
        findViewById(R.id.et_kb_album).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host context, when it is a GalleryProvider, picks the media itself, and only
                // a non-empty list is sent on. Otherwise the listener is asked to open the
                // gallery.
                if (getContext() instanceof GalleryProvider) {
                    ((GalleryProvider) getContext()).getGallery(new Provider<List<String>>() {
                        @Override
                        public void onReturn(List<String> paths) {
                            if (funcListener != null && paths != null && !paths.isEmpty()) {
                                funcListener.onMediaSend(paths);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if (funcListener != null) {
                    funcListener.onGalleryClick();
                }
            }
        });
        btnQuickSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // takeChosen returns the chosen paths and empties the choice; an empty choice
                // sends nothing.
                List<String> chosen = quickMediaAdapter.takeChosen();
                if (funcListener != null && !chosen.isEmpty()) {
                    funcListener.onMediaSend(chosen);
                }
            }
        });
    }

    public MessageEditText getMessageInput() {
        return etInput;
    }

    public MoreMenusGridView getMoreMenusGridView() {
        return moreMenusGridView;
    }

    public void setFuncListener(FuncListener listener) {
        this.funcListener = listener;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        funcLayout.addOnFuncKeyBoardListener(listener);
    }

    public void removeOnKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        funcLayout.removeOnKeyBoardListener(listener);
    }

    public void setImageQuickSelectorVisible(boolean visible) {
        quickSelector.setVisibility(visible ? VISIBLE : GONE);
    }

    /** In a group with anonymity on, the input says so. */
    public void enableAnonymous(boolean enable) {
        anonymous = enable;
        updateHint();
    }

    /** Whether the user may write here (false e.g. after leaving the group). */
    public void setInputEnable(boolean enable) {
        // The enabled state is set on each control. Disabling also closes the panel and soft
        // keyboard; enabling does not reopen them.
        inputEnable = enable;
        etInput.setEnabled(enable);
        btnVoice.setEnabled(enable);
        btnMore.setEnabled(enable);
        btnSend.setEnabled(enable);
        btnRecord.setEnabled(enable);
        if (!enable) {
            reset();
        }
        updateHint();
    }

    /** Closes the panel and the soft keyboard. */
    public void reset() {
        funcLayout.hide();
        hideSoftInput();
    }

    public void insertReplyMessage(UIMessage message) {
        showReplyTarget(R.string.et_kb_reply_to, message);
    }

    public void insertRefMessage(UIMessage message) {
        showReplyTarget(R.string.et_kb_ref_to, message);
    }

    public void clearReplyTarget() {
        replyLayout.setVisibility(GONE);
        replyText.setText("");
    }

    private void showReplyTarget(int format, UIMessage message) {
        // A missing sender, sender name or content becomes an empty string. The format gets the
        // name as its first argument and the content as its second.
        String name = message.sender == null || message.sender.getName() == null ? "" : message.sender.getName();
        replyText.setText(getResources().getString(format, name, message.content == null ? "" : message.content));
        replyLayout.setVisibility(VISIBLE);
        // Leaves voice mode so the text field is visible before it takes focus.
        setVoiceMode(false);
        // Taking focus also closes the panel through the focus listener.
        etInput.requestFocus();
    }

    private void setVoiceMode(boolean voice) {
        voiceMode = voice;
        btnVoice.setText(voice ? R.string.et_kb_keyboard : R.string.et_kb_voice);
        etInput.setVisibility(voice ? GONE : VISIBLE);
        btnRecord.setVisibility(voice ? VISIBLE : GONE);
        if (voice) {
            // Entering voice mode closes the panel and soft keyboard; leaving it opens neither.
            reset();
        }
        updateSendButton();
    }

    private void updateSendButton() {
        // In voice mode send is hidden even if the field still holds text. Not in voice mode, "hi"
        // shows send and hides "more", and an empty field does the opposite.
        boolean hasText = !voiceMode && !TextUtils.isEmpty(etInput.getText());
        btnSend.setVisibility(hasText ? VISIBLE : GONE);
        btnMore.setVisibility(hasText ? GONE : VISIBLE);
    }

    private void updateHint() {
        // Order of precedence: disabled, then anonymous, then no hint.
        if (!inputEnable) {
            etInput.setHint(R.string.et_kb_input_disabled);
        } else if (anonymous) {
            etInput.setHint(R.string.et_kb_anonymous_hint);
        } else {
            etInput.setHint(null);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    /** The newest pictures and videos on the phone; chosen ones are framed. */
    private class QuickMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Upper bound on the number of paths the strip keeps.
         */
        private static final int MAX = 30;
        private final List<String> paths = new ArrayList<>();
        private final List<String> chosen = new ArrayList<>();

        void load() {
            // The choice is emptied with the list, since chosen paths may no longer be in the new
            // list.
            paths.clear();
            chosen.clear();
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Two placeholders, filled with the image and video media types; rows come
            // newest-added first.
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
            String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    projection, selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                // Stops after 30 kept paths or at the cursor's end. Rows with a null path or a
                // file that no longer exists are skipped and not counted, so more than 30 rows may
                // be read.
                while (cursor != null && cursor.moveToNext() && paths.size() < MAX) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists()) {
                        paths.add(path);
                    }
                }
            } catch (RuntimeException e) {
                // No permission to read the phone's pictures: the list stays empty.
                e.printStackTrace();
            }
            // Runs even when the query failed, so the strip shows the cleared list. Quick send is
            // disabled because the choice is now empty.
            notifyDataSetChanged();
            btnQuickSend.setEnabled(false);
        }

        List<String> takeChosen() {
            // A copy is returned because the list it is made from is cleared on the next line.
            List<String> taken = new ArrayList<>(chosen);
            chosen.clear();
            notifyDataSetChanged();
            btnQuickSend.setEnabled(false);
            return taken;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each tile is 76dp square in pixels; at density 2.0 that is 152×152. The 2-pixel
            // margins are not scaled.
            int size = (int) (76 * parent.getResources().getDisplayMetrics().density);
            ImageView image = new ImageView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.setMargins(2, 2, 2, 2);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final String path = paths.get(position);
            ImageView image = (ImageView) holder.itemView;
            Glide.with(image).load(new File(path)).into(image);
            // A chosen tile gets 6 pixels of padding over a colored background, which shows as a
            // frame; other tiles have none.
            int pad = chosen.contains(path) ? 6 : 0;
            image.setPadding(pad, pad, pad, pad);
            image.setBackgroundColor(chosen.contains(path) ? Color.parseColor("#1085FF") : Color.TRANSPARENT);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the choice: remove returns false when the path wasn't chosen, and
                    // then it is added.
                    if (!chosen.remove(path)) {
                        chosen.add(path);
                    }
                    btnQuickSend.setEnabled(!chosen.isEmpty());
                    // The holder's position at click time is used rather than the bound one, since
                    // the item may have moved since it was bound.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
            image.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (funcListener != null) {
                        // A long-press hands the path to the host to look at. Returning true
                        // consumes it, so the tap's choice toggle does not also run.
                        funcListener.onMediaClick(path, v);
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
