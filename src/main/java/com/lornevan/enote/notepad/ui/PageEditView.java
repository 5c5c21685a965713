/*
 * Header bar above a notepad page: it shows the page position, date or to-do button, book name,
 * star mark and a title editor, and it pushes user edits back into the page data. updateUI reads
 * the current page from PageModel and BookModel to fill the bar. Clicks from every child go
 * through one shared listener, and date or star changes are written both to the current PageInfo
 * and to the matching BrowserModel entry before that model is rebuilt. The to-do button launches
 * the intents handed in by setDropAndClickAction, and onActivityResult handles their results under
 * request code 1004.
 */
package com.lornevan.enote.notepad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.baidu.BaiduAgent;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.dialog.DatePickDialog;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.AlwaysMarqueeTextView;
import com.lornevan.enote.notepad.widget.TitleInputView;
import com.lornevan.enote.notepad.widget.animation.AnimatorFactory;
import com.lornevan.enote.notepad.widget.animation.ScaleAnimator;

import java.util.Date;

public class PageEditView extends RelativeLayout {

    public static final int ANIMATION_DURATION = 300;
    private static final String TAG = "PageEditView";

    private TextView pageNumberText;
    private TextView dateText;
    private AlwaysMarqueeTextView bookNameText;
    private ImageView specialMark;
    private TextView titleText;
    private TextView todoText;
    private TitleInputView titleInput;

    /**
     * Intents taken from the launching intent's extras by setDropAndClickAction; they stay null
     * until that method runs with non-null extras.
     */
    private Intent dropAction;
    private Intent clickAction;
    private String mButtoText = "";
    private EditController editController;

    public PageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditController(EditController editController) {
        this.editController = editController;
    }


    private HideOutlineNotifyReceiver hideOutlineNotifyReceiver;

    public interface HideOutlineNotifyReceiver {
        boolean onHideNotify();
    }

    public void setHideOutlineNotifyReceiver(HideOutlineNotifyReceiver hideOutlineNotifyReceiver) {
        this.hideOutlineNotifyReceiver = hideOutlineNotifyReceiver;
    }

    public void closeTitleInput(boolean isShowMarker) {

        titleInput.getVisibility();
    }

    /**
     * Hides the title editor only when it is showing, first telling it whether to report the title
     * change (isShowMarker).
     */
    public void closeTitleInputText(boolean isShowMarker) {

        if (titleInput.getVisibility() == View.VISIBLE) {
            titleInput.setNotifyTitleChange(isShowMarker);
            titleInput.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public boolean isShowTitleInputView() {

        return titleInput.getVisibility() == View.VISIBLE;
    }

    /**
     * Clamps the page number to the page count, so page 7 in a 5-page book shows as "5/5" with the
     * two numbers in different colours.
     */
    public void updateUI() {
        PageInfo currentPage = PageModel.curentPageInfo();
        int pageCount = BookModel.current().getPageCount();
        int pageNumber = currentPage.getPageNumber();
        if (pageNumber > pageCount) {
            pageNumber = pageCount;
        }
        Spanned title = Html.fromHtml("<font color=#323232>" + pageNumber + "</font>/<font color=#a99f77>" + pageCount + "</font>");
        pageNumberText.setText(title);
        String show = PageUtils.getPageDate(currentPage, getContext());
        dateText.setText(Html.fromHtml("<u>" + show + "</u>"));

        String bookName = null;
        // The book name is the last '/'-separated segment of the stored path, so
        // "notes/work/Diary" shows as "Diary".
        String TempShowBookPath = GDef.getShowBookName();
        String pathParts[] = TempShowBookPath.split("/");
        bookName = pathParts[pathParts.length - 1];
        ShowLogUtils.showLog("bookName", bookName);
        if (bookName != null) {
            bookNameText.setText(getContext().getString(R.string.label_book_name_format, bookName));
        }

        // A storage path inside the meeting folder swaps the date label for the to-do button;
        // otherwise the to-do button is hidden.
        if (PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
            dateText.setVisibility(GONE);
            todoText.setVisibility(VISIBLE);
        } else {
            todoText.setVisibility(GONE);
            dateText.setVisibility(VISIBLE);
        }
        setSpecialMarkImage(currentPage);
    }

    /**
     * Page numbers are 1-based while BrowserModel entries are 0-based, so page 3 updates entry 2;
     * the browser is marked modified and the model is rebuilt from that page so the new date is
     * saved and shown.
     */
    public void updateDateText(Date date) {

        PageInfo currentPage = PageModel.curentPageInfo();
        currentPage.setPickDate(date);
        String show = StringUtils.dateToString("MM-dd E", date);
        dateText.setText(Html.fromHtml("<u>" + show + "</u>"));
        editController.getInkBrowser().setModified(true);
        BrowserModel model = BrowserModel.getInstance();
        model.getPageInfo(currentPage.getPageNumber() - 1).setPickDate(date);
        model.reBuildData(false, currentPage.getPageNumber());
    }

    /**
     * location holds x, y, width and height of the source item; the bounds become a
     * width-by-height rectangle moved to (x, y). Nothing happens if location is null or TAG2 is
     * empty, and TAG2 is used only for that check.
     */
    public void startAnimation(int[] location, String TAG2) {

        if (location == null || StringUtils.isEmpty(TAG2)) {
            return;
        }
        Log.d(TAG, "startAnimation: itemXY[2] = " + location[2] + " itemXY[3] = " + location[3]);
        // The view is hidden and drawn straight into a bitmap, and the ScaleAnimator scales that
        // snapshot from the item bounds to the window rectangle. The real view is shown again and
        // the animator dismissed only when the animation completes.
        setVisibility(View.INVISIBLE);
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        Rect imageBounds = new Rect(0, 0, location[2], location[3]);
        imageBounds.offset(location[0], location[1]);
        final ScaleAnimator animator = new ScaleAnimator(getContext());
        AnimatorFactory.Animation animation = animator.makeScaleIn(bitmap, imageBounds, DeviceInfo.WindowRect);
        animation.addListener(new AnimatorFactory.Listener() {
            @Override
            public void onComplete() {
                PageEditView.this.setVisibility(View.VISIBLE);
                animator.dismiss();
            }
        });
        animation.start();
    }

    /**
     * Wires every clickable child to the one clickListener; the cancel and finish buttons are
     * looked up inside the title editor, not in this layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageNumberText = (TextView) findViewById(R.id.page_number);
        dateText = (TextView) findViewById(R.id.edit_date);
        dateText.setOnClickListener(clickListener);

        todoText = (TextView) findViewById(R.id.todo_text);
        todoText.setOnClickListener(clickListener);

        bookNameText = (AlwaysMarqueeTextView) findViewById(R.id.book_name);
        specialMark = (ImageView) findViewById(R.id.mark);
        specialMark.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.bar_title_edit);
        titleText.setOnClickListener(clickListener);
        titleInput = (TitleInputView) findViewById(R.id.title_input_view);
        View inputCancel = titleInput.findViewById(R.id.title_cancel);
        inputCancel.setOnClickListener(clickListener);
        inputCancel = titleInput.findViewById(R.id.title_finish);
        inputCancel.setOnClickListener(clickListener);
    }

    /**
     * Toggles the star between 1 and 0. The usage event is logged only when a star is added, and
     * the modify date, the icon, the browser's modified flag and BrowserModel entry pageNumber-1
     * are all updated to match.
     */
    private void setSpecialMark() {
        PageInfo currentPage = PageModel.curentPageInfo();
        boolean isSpecial = currentPage.getSpecialMark() == 1;
        currentPage.setSpecialMark(isSpecial ? 0 : 1);
        if (!isSpecial)
            BaiduAgent.onEventTimes(getContext(), "notepad_add_star", 0);
        currentPage.setModifyDate(new Date());
        setSpecialMarkImage(currentPage);
        editController.getInkBrowser().setModified(true);
        BrowserModel model = BrowserModel.getInstance();
        model.getPageInfo(currentPage.getPageNumber() - 1).setSpecialMark(currentPage.getSpecialMark());
        model.reBuildData(false, currentPage.getPageNumber());
    }

    private void setSpecialMarkImage(PageInfo currentPage) {
        if (currentPage.getSpecialMark() == 1) {
            specialMark.setBackgroundResource(R.drawable.special_mark_pressed);
        } else {
            specialMark.setBackgroundResource(R.drawable.special_mark_normal);
        }
    }

    /**
     * The outline receiver gets each click first; if it returns true the click is consumed, so one
     * tap only closes the outline without also running the button action.
     */
    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (hideOutlineNotifyReceiver != null) {
                if (hideOutlineNotifyReceiver.onHideNotify()) {
                    return;
                }
            }
            switch (v.getId()) {
                case R.id.edit_date:
                    DatePickDialog datePickDialog = new DatePickDialog(getContext(), PageModel.curentPageInfo());
                    datePickDialog.setDateChangedListener(dateChangedListener);
                    datePickDialog.show();
                    datePickDialog.upDatePosition();
                    /** 结束正在编辑的模式 */
                    editController.getInkBrowser().endEditUI();
                    break;
                // Any active shape UI is ended before the to-do activity is started.
                case R.id.todo_text:
                    editController.getInkBrowser().endActiveShapeUI();
                    addTodoTask();
                    break;
                case R.id.mark:
                    setSpecialMark();
                    break;
                case R.id.bar_title_edit:
                    showTitleInput();
                    /** 结束正在编辑的模式 */
                    editController.getInkBrowser().endEditUI();
                    break;
                // In text mode, closing the title editor brings back the free input text and its
                // controls.
                case R.id.title_cancel:
                    titleInput.setVisibility(View.GONE);
                    if (editController.isCurrTextMode()) {
                        editController.showFreeInputEditText(true);
                        editController.setFreeControllView(true);
                    }
                    break;
                case R.id.title_finish:
                    // Finish hides the editor and then saves the title; cancel hides it without
                    // saving.
                    titleInput.setVisibility(View.GONE);
                    titleInput.saveTitle();
                    if (editController.isCurrTextMode()) {
                        editController.showFreeInputEditText(true);
                        editController.setFreeControllView(true);
                    }
                    break;
            }
        }
    };

    private final DatePickDialog.DateChangedListener dateChangedListener = new DatePickDialog.DateChangedListener() {

        @Override
        public void onPageDateChanged(Date date) {
            updateDateText(date);
        }
    };

    /**
     * Clears any ink selection only when the editor is actually being opened; a second call while
     * it is visible does nothing.
     */
    public void showTitleInput() {
        if (titleInput.getVisibility() != View.VISIBLE) {
            if (editController.getInkBrowser().isSelectionNode()) {
                editController.getInkBrowser().clearSelection();
            }
            titleInput.setVisibility(View.VISIBLE);
        }
    }

    public TitleInputView getTitleInputView() {
        return titleInput;
    }

    public boolean inRangeOfView(MotionEvent ev) {
        int[] location = new int[2];
        todoText.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + todoText.getWidth()) || ev.getY() < y || ev.getY() > (y + todoText.getHeight())) {
            return false;
        }
        return true;
    }

    public boolean getTodoVisible() {
        return todoText.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Puts the dropped file's URI on the drop intent and starts it with request code 1004. The
     * host context must be an Activity, and setDropAndClickAction must have set the drop intent
     * first.
     */
    public void allTodoTask(Uri selectedFileUri) {
        dropAction.setData(selectedFileUri);
        ((Activity) getContext()).startActivityForResult(dropAction, 1004);
    }

    /**
     * Starts the click intent with the same request code 1004, so onActivityResult treats results
     * from drop and click the same way.
     */
    public void addTodoTask() {
        ((Activity) getContext()).startActivityForResult(
                clickAction, 1004);
    }

    public boolean onActivityResult(int requestCode, Intent data) {
        if (1004 == requestCode) {
            String buttonText = mButtoText;
            GDef.setButtonText(buttonText);
            if (null != data && null != data.getStringExtra("todo")) {
                buttonText = buttonText + data.getStringExtra("todo");
                Bundle todoBundle = new Bundle();
                todoBundle = data.getExtras();
                GDef.setTodoText(todoBundle.getString("todo"));
            }

            todoText.setText(buttonText);

            return true;
        }
        return false;
    }

    public void setDropAndClickAction(Intent intent) {
        Bundle extras = new Bundle();
        extras = intent.getExtras();
        if (null != extras) {
            dropAction = extras.getParcelable("drag_drop_action");
            clickAction = extras.getParcelable("click_action");
            String buttonText = extras.getString("button_text");
            mButtoText = buttonText;
            GDef.setDropAction(dropAction);
            GDef.setClickAction(clickAction);
            GDef.setButtonText(mButtoText);
            if (null != extras.getString("todo")) {
                buttonText = buttonText + extras.getString("todo");
                GDef.setTodoText(extras.getString("todo"));
            }

            todoText.setText(buttonText);
        }
    }

    /**
     * Each of the four to-do button states does nothing while the button is gone. The disabled
     * state swaps the top icon but keeps the current text colour.
     */
    public void setActionDisableBackground() {

        if (todoText.getVisibility() == View.GONE) {
            return;
        }
        Drawable todoAction = null;
        float actionPadding = getResources().getDimension(R.dimen.actionpaddingbackground);
        int actionPaddingleft = (int) getResources().getDimension(R.dimen.actionpaddingleft);
        todoAction = getResources().getDrawable(R.drawable.ic_move_to_todo_disable);
        // The icon's bounds are shifted right by actionpaddingleft, which moves it horizontally
        // within the top compound-drawable slot.
        todoAction.setBounds(actionPaddingleft, 0, actionPaddingleft + todoAction.getMinimumWidth(),
                todoAction.getMinimumHeight());
        todoText.setCompoundDrawables(null, todoAction, null, null);
        todoText.setCompoundDrawablePadding((int) actionPadding);
    }

    /**
     * Normal state: normal icon with white text.
     */
    public void setActionNormalBackground() {
        if (todoText.getVisibility() == View.GONE) {
            return;
        }
        Drawable todoAction = null;
        float actionPadding = getResources().getDimension(R.dimen.actionpaddingbackground);
        todoAction = getResources().getDrawable(R.drawable.ic_move_to_todo_normal);
        int actionPaddingleft = (int) getResources().getDimension(R.dimen.actionpaddingleft);
        todoAction.setBounds(actionPaddingleft, 0, actionPaddingleft + todoAction.getMinimumWidth(), todoAction.getMinimumHeight());
        todoText.setCompoundDrawables(null, todoAction, null, null);
        todoText.setCompoundDrawablePadding((int) actionPadding);
        todoText.setTextColor(Color.WHITE);
    }

    /**
     * Pressed state: pressed icon with white text.
     */
    public void setActionPressBackground() {
        if (todoText.getVisibility() == View.GONE) {
            return;
        }
        Drawable todoAction = null;
        float actionPadding = getResources().getDimension(R.dimen.actionpaddingbackground);
        todoAction = getResources().getDrawable(R.drawable.ic_move_to_todo_press);
        int actionPaddingleft = (int) getResources().getDimension(R.dimen.actionpaddingleft);
        todoAction.setBounds(actionPaddingleft, 0, actionPaddingleft + todoAction.getMinimumWidth(), todoAction.getMinimumHeight());
        todoText.setCompoundDrawables(null, todoAction, null, null);
        todoText.setCompoundDrawablePadding((int) actionPadding);
        todoText.setTextColor(Color.WHITE);
    }

    /**
     * Hidden state: removes the icon and switches the text to the bottom bar colour.
     */
    public void setActionHideBackground() {
        if (todoText.getVisibility() == View.GONE) {
            return;
        }
        float actionPadding = getResources().getDimension(R.dimen.actionpaddingbackground);
        int color = getResources().getColor(R.color.bottom_bar_text_color);
        todoText.setCompoundDrawables(null, null, null, null);
        todoText.setCompoundDrawablePadding((int) actionPadding);
        todoText.setTextColor(color);
    }
}
