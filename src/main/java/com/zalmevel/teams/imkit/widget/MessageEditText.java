package com.zalmevel.teams.imkit.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalmevel.teams.domain.AtTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The message input. "@name " mentions are kept as marks on the text: getAtTargetList gives the
 * people still mentioned, getReformatAtText the text as it is sent, each mention written
 * ":@uid;". Typing "@" asks the OnAtSomeoneListener for someone to mention; a change of size is
 * told to the OnSizeChangedListener.
 */
public class MessageEditText extends AppCompatEditText {

    public interface OnAtSomeoneListener {
        void onAtSomeone();
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /** The mark of one mention over its "@name " text. */
    private static class AtSpan {
        final AtTarget target;

        AtSpan(AtTarget target) {
            this.target = target;
        }
    }

    private OnAtSomeoneListener onAtSomeoneListener;
    private OnSizeChangedListener onSizeChangedListener;

    public MessageEditText(Context context) {
        this(context, null);
    }

    public MessageEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MessageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && before == 0 && s.charAt(start) == '@' && onAtSomeoneListener != null) {
                    onAtSomeoneListener.onAtSomeone();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnAtSomeoneListener(OnAtSomeoneListener listener) {
        this.onAtSomeoneListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Writes the mentions at the cursor, each as "@name ".
     *
     * @param withAtChar false when the "@" was just typed before the cursor: it becomes the
     *                   first mention's "@"
     */
    public void insertAtTarget(List<AtTarget> targets, boolean withAtChar) {
        if (targets == null || targets.isEmpty()) {
            return;
        }
        Editable editable = getEditableText();
        int cursor = getSelectionEnd();
        if (cursor < 0 || cursor > editable.length()) {
            cursor = editable.length();
        }
        boolean typedAt = !withAtChar && cursor > 0 && editable.charAt(cursor - 1) == '@';
        for (AtTarget target : targets) {
            int start = cursor;
            String text;
            if (typedAt) {
                start = cursor - 1;
                text = target.name + " ";
                typedAt = false;
            } else {
                text = "@" + target.name + " ";
            }
            editable.insert(cursor, text);
            cursor += text.length();
            editable.setSpan(new AtSpan(target), start, cursor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setSelection(cursor);
    }

    /** The mentions still whole in the text, in text order. */
    public List<AtTarget> getAtTargetList() {
        List<AtTarget> targets = new ArrayList<>();
        for (AtSpan span : spans()) {
            targets.add(span.target);
        }
        return targets;
    }

    /** The text to send: each mention's "@name " written ":@uid;". */
    public String getReformatAtText() {
        Editable editable = getEditableText();
        StringBuilder text = new StringBuilder();
        int last = 0;
        for (AtSpan span : spans()) {
            int start = editable.getSpanStart(span);
            text.append(editable, last, start).append(":@").append(span.target.uid).append(';');
            last = editable.getSpanEnd(span);
        }
        text.append(editable, last, editable.length());
        return text.toString();
    }

    /** The marks whose text is still "@name " (an edited mention is plain text), by position. */
    private List<AtSpan> spans() {
        final Editable editable = getEditableText();
        AtSpan[] all = editable.getSpans(0, editable.length(), AtSpan.class);
        Arrays.sort(all, new Comparator<AtSpan>() {
            @Override
            public int compare(AtSpan a, AtSpan b) {
                return Integer.compare(editable.getSpanStart(a), editable.getSpanStart(b));
            }
        });
        List<AtSpan> whole = new ArrayList<>();
        for (AtSpan span : all) {
            String shown = editable.subSequence(editable.getSpanStart(span), editable.getSpanEnd(span)).toString();
            if (shown.equals("@" + span.target.name + " ")) {
                whole.add(span);
            } else {
                editable.removeSpan(span);
            }
        }
        return whole;
    }
}
