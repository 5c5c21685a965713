/*
 * Lets the user edit the current page's title in a handwriting editor and switch between
 * handwriting and the soft keyboard. Making the view visible loads the title from PageModel's
 * current page info, puts the cursor at the end and plays the display animation, while hiding it
 * leaves keyboard mode. saveTitle compares the trimmed edited text with the stored title and
 * reports a difference to the registered TitleChangeNotify, unless setNotifyTitleChange turned
 * reporting off for one round. The isShowIME flag records the input mode and is shared by the
 * button listener, closeInput, setVisibility and saveTitle.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.elnovex.widget.HandwritingTextEditor;

public class TitleInputView extends RelativeLayout {

    /**
     * Handwriting editor wrapper; mTitleEditText is taken from its getEditText() in bindViews.
     */
    private HandwritingTextEditor mInputTextView;
    private EditText mTitleEditText;
    /**
     * True while the soft keyboard is in use; every change is followed by showIME so the editor
     * matches the flag.
     */
    private boolean isShowIME;
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            if (id == R.id.btn_copy_prev_page_title) {
                copyPrevPageTitle();
                setCursorPositionEnd();
            } else if (id == R.id.btn_backspace) {
                onBackspaceKey();
            } else if (id == R.id.btn_switch_keyboard) {
                // Each press flips between keyboard and handwriting input.
                isShowIME = !isShowIME;
                showIME(isShowIME);
            }
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_backspace) {
                // A long press on backspace clears the whole title at once.
                mTitleEditText.setText("");
            }

            return false;
        }
    };

    // 标题更改通知接口
    private TitleChangeNotify titleChangeNotify;
    /** 当前标题是否需要通知标题变更 */
    private boolean isNotifyTitleChange = true;

    public interface TitleChangeNotify {
        public void titleChanged(String title);
    }

    public TitleInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TitleInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing false suppresses the change notification for the next saveTitle or hide; both reset
     * the flag to true afterwards, so the suppression lasts one round.
     */
    public void setNotifyTitleChange(boolean isNotifyTitleChange) {
        this.isNotifyTitleChange = isNotifyTitleChange;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);

        // Read before branching so both the hide and show paths work from the stored title of the
        // current page.
        String pageTitle = PageModel.curentPageInfo().getPageTitle();

        // 如果是要被隐藏
        if (8 == visibility) {
            // 8 is View.GONE; hiding drops keyboard mode so the editor is back in handwriting mode
            // next time.
            isShowIME = false;
            showIME(isShowIME);

            // 如果当前标题框不需要通知标题变更，则直接返回
            if (!isNotifyTitleChange) {
                isNotifyTitleChange = true;
            } else {
                if (!getTitle().equals(pageTitle)) {
                    // 标题变更了，隐藏时不发出通知
                }
            }
        } else if (visibility == View.VISIBLE) {
            // Showing always reloads the stored title, discarding any unsaved edit from an earlier
            // showing.
            mTitleEditText.setText(pageTitle);
            // 设置光标位置
            setCursorPositionEnd();
            // 开始显示动画
            startDisplayAnimation();
        }
    }

    public void setTitleChangeNotify(TitleChangeNotify titleChangeNotify) {
        this.titleChangeNotify = titleChangeNotify;
    }

    /**
     * 标题框显示开始动画
     */
    private void startDisplayAnimation() {
        this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.title_display_animation));
    }

    private void bindViews() {
        mInputTextView = (HandwritingTextEditor) findViewById(R.id.title_edit);
        ImageButton backspaceButton = (ImageButton) findViewById(R.id.btn_backspace);
        backspaceButton.setOnClickListener(clickListener);
        backspaceButton.setOnLongClickListener(longClickListener);
        findViewById(R.id.btn_copy_prev_page_title).setOnClickListener(clickListener);
        findViewById(R.id.btn_switch_keyboard).setOnClickListener(clickListener);
        findViewById(R.id.title_cancel).setOnClickListener(clickListener);
        findViewById(R.id.title_finish).setOnClickListener(clickListener);
        mTitleEditText = mInputTextView.getEditText();
        // 字体设置
        mTitleEditText.setTextSize(32);
        // 设置内边距
        mTitleEditText.setPadding(16, 0, 16, 0);
        mTitleEditText.setHint(R.string.title_input_hint);
        int hintColor = getContext().getResources().getColor(R.color.title_input_hint);
        mTitleEditText.setHintTextColor(hintColor);
        // 最多输入10个字符
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        mTitleEditText.setFilters(filters);

        mTitleEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Any tap on the text field leaves keyboard mode; returning true consumes the
                // touch so the EditText itself never handles it.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    closeInput();
                }

                // 拦截掉其它不必要的处理
                return true;
            }
        });

        mTitleEditText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter ends keyboard input instead of inserting a line break; other keys pass
                // through unhandled.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    closeInput();
                    return true;
                }

                return false;
            }
        });
    }

    private void closeInput() {

        isShowIME = false;
        showIME(isShowIME);
        mTitleEditText.requestFocus();
    }

    /**
     * Handwriting is enabled exactly when the soft keyboard is hidden, so the two input modes
     * never run together.
     */
    private void showIME(boolean show) {
        mInputTextView.enableHandwriting(!show);
        mInputTextView.showSoftInput(show);
        // 显示键盘时让输入框获取焦点
        if (show) {
            mTitleEditText.requestFocus();
        }
    }

    /** 隐藏软键盘，需要时通知标题变更 */
    public void saveTitle() {
        isShowIME = false;
        showIME(isShowIME);

        // 如果当前标题框不需要通知标题变更，则直接返回
        if (!isNotifyTitleChange) {
            isNotifyTitleChange = true;
        } else {

            String pageTitle = PageModel.curentPageInfo().getPageTitle();
            // 如果标题已更改
            if (!getTitle().equals(pageTitle)) {
                if (titleChangeNotify != null) {
                    titleChangeNotify.titleChanged(getTitle());
                }
            }
        }
    }

    // 复制前一页标题
    private void copyPrevPageTitle() {
        int currentPage = PageModel.curentPageInfo().getPageNumber();
        // Below page 2 there is no previous page; on page 5, for example, the title of page 4 is
        // loaded.
        if (currentPage < 2)
            return;

        String prevPageTitle = PageModel.loadTitle(currentPage - 1);
        // A missing or empty previous title leaves the current text untouched.
        if (prevPageTitle == null || "".equals(prevPageTitle))
            return;

        mTitleEditText.setText(prevPageTitle);
    }

    private void onBackspaceKey() {
        // 删除一个字符
        final long downTime = SystemClock.uptimeMillis();

        final KeyEvent downEvent =
                new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        mInputTextView.getEditText().dispatchKeyEvent(downEvent);

        final KeyEvent upEvent =
                new KeyEvent(SystemClock.uptimeMillis(), downTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, 0,
                        0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        mInputTextView.getEditText().dispatchKeyEvent(upEvent);
    }

    /**
     * Returns the text without surrounding whitespace; saveTitle uses it both for the comparison
     * and as the reported title.
     */
    private String getTitle() {
        if (mTitleEditText.getText() != null) {
            String title = mTitleEditText.getText().toString().trim();
            return title;
        }

        return null;
    }

    private void setCursorPositionEnd() {
        Editable text = mTitleEditText.getText();
        // The selection moves only when there is text, but focus is requested either way.
        if (text != null && text.length() > 0) {
            mTitleEditText.setSelection(text.length());
        }
        mTitleEditText.requestFocus();
    }

    /**
     * Consuming every touch that reaches this layout stops it from passing to views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 将事件都给自己处理，不传递给下层
        return true;
    }
}
