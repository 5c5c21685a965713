/*
 * Drives the note editor's action bar: it builds the insert and "more" popup menus on first use,
 * routes their clicks to page actions such as inserting images, text boxes and pages, sharing,
 * printing, mailing, searching and deleting, and records the last action in actionMode for the
 * hosting activity to read. audioStatusChanged keeps isRecording current, and most actions either
 * refuse or warn while it is true, then call stopAudio through the IStopAudioNotify hook before
 * leaving the page. The pen-select ("only selected") flag is read from PenSelectAction at
 * construction, pushed to the ink browser and the exit button, and saved to shared preferences by
 * saveSidekeyStatu. The context is cast to Activity throughout, so it must be one.
 */
package com.lornevan.enote.notepad.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.baidu.BaiduAgent;
import com.lornevan.enote.notepad.editor.audio.AudioController;
import com.lornevan.enote.notepad.editor.audio.IAudioStatusObserver;
import com.lornevan.enote.notepad.editor.audio.IStopAudioNotify;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.ui.popmenu.NotePopupWindow;
import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.utils.DefineSdkConstant;
import com.lornevan.enote.notepad.utils.FileUtils;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.ShareUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.ActionBar;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.elnovex.util.PenSelectAction;

import java.io.File;
import java.util.Date;

public class ActionBarController implements IAudioStatusObserver {
    private static final String TAG = "ActionBarController";
    private Context context;
    private EditController editController;
    /**
     * Last action started from the bar; set just before each action hands off and cleared only by
     * resetActionMode.
     */
    private ActionMode actionMode = ActionMode.NOTHING;
    private NotePopupWindow insertMenu;
    private NotePopupWindow moreMenu;
    private boolean onlySelected = false;//是否只能操作选中的内容
    private IStopAudioNotify stopAudioNotify;
    private PenSelectAction mPenSelected;
    private Button mExitSelectedButton;
    /**
     * Content view of the more menu, captured in showMoreMenu; while it is null, the toggle
     * methods skip their icon updates.
     */
    private View contentView;
    private boolean isRecoginzeMode;//是否开启识别模式
    /**
     * True while audio is recording or paused, as reported through audioStatusChanged.
     */
    private boolean isRecording;

    // umeng 更新数据
    private TextView umenText;
    /**
     * Count shown on the more menu's badge by uMengHandler; choosing the badge's menu entry resets
     * it to 0.
     */
    private int mAgentList;

    /**
     * Needs the activity layout to contain the exit-selected button, and editController must be
     * set before initSidekeyStatu runs, because switchOnlySelected uses it.
     */
    public ActionBarController(Context context, ActionBar actionBar, EditController editController) {
        this.context = context;
        this.editController = editController;
        mExitSelectedButton = (Button) (((Activity) context)).findViewById(R.id.page_exit_selected);
        mExitSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSelectedMode();
            }
        });
        // Applies the pen-select state read from the device, so the exit button's visibility
        // matches the ink browser from the start.
        initSidekeyStatu();
    }

    private void initSidekeyStatu() {
        mPenSelected = new PenSelectAction(context.getApplicationContext());
        mPenSelected.init();
        // Takes the starting flag from the live PenSelectAction state rather than from the saved
        // preference.
        onlySelected = isSelected();
        switchOnlySelected();
    }

    /**
     * Stores onlySelected under "pen_select" in the package-named preferences file; commit writes
     * synchronously before the PenSelectAction created in initSidekeyStatu is disposed.
     */
    public void saveSidekeyStatu() {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pen_select", onlySelected);
        editor.commit();
        mPenSelected.dispose();
    }

    public void setStopAudioNotify(IStopAudioNotify notify) {
        stopAudioNotify = notify;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void resetActionMode() {
        actionMode = ActionMode.NOTHING;
    }

    /**
     * Both menus are created lazily on first show, so either may still be null here.
     */
    public void dismissWindowd() {
        if (insertMenu != null) {
            insertMenu.dismiss();
        }
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
    }


    private View.OnClickListener insertMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The menu closes before any branch runs, including the ones refused while recording.
            insertMenu.dismiss();
            int i = view.getId();
            if (i == R.id.insert_image) {
                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    return;
                }

                new EditActivity().isNeedShowInk(true);
                insertImage();
                new EditActivity().isNoNeedPwd(true);
            } else if (i == R.id.insert_page) {
                insertNewPage();
            } else if (i == R.id.insert_photo) {
                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    return;
                }
                new EditActivity().isNeedShowInk(true);
                insertImageFromCamera();
                new EditActivity().isNoNeedPwd(true);
            } else if (i == R.id.insert_text_box) {
                // Selected mode is entered even when insertTextBox returns early on bad data or a
                // read-only page.
                insertTextBox();
                intoSelecteMode();
            }
        }
    };

    private View.OnClickListener moreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.switch_recoginze_mode) {
                // In text mode the flag is not toggled, and switchRecognizeStatus then returns at
                // once, so nothing changes; this branch also leaves the menu open.
                if (!editController.isCurrTextMode()) {
                    isRecoginzeMode = !isRecoginzeMode;
                }
                switchRecognizeStatus(isRecoginzeMode);
            } else if (i == R.id.switch_side_key) {
                // Toggle, apply to the ink browser and button, then update the menu icon and show
                // a toast, in that order.
                onlySelected = !onlySelected;
                switchOnlySelected();
                resetSelectedStatu(true);
                moreMenu.dismiss();
            } else if (i == R.id.bar_delete) {
                // Leaves text mode before the recording check, so the mode changes even when the
                // delete is refused.
                defaultmode();

                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    moreMenu.dismiss();
                    return;
                }
                deleteConfirm();
                moreMenu.dismiss();
            } else if (i == R.id.bar_search_page) {
                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    moreMenu.dismiss();
                    return;
                }
                new EditActivity().isNeedShowInk(false);
                searchPage();
                moreMenu.dismiss();
            } else if (i == R.id.bar_hand_write) {
                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    moreMenu.dismiss();
                    return;
                }

                new EditActivity().isNeedShowInk(true);
                sendHandEmial();
                moreMenu.dismiss();
            } else if (i == R.id.bar_share) {
                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    moreMenu.dismiss();
                    return;
                }
                new EditActivity().isNeedShowInk(true);
                sharePage();
                moreMenu.dismiss();
                new EditActivity().isNoNeedPwd(true);
            } else if (i == R.id.bar_print) {
                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    moreMenu.dismiss();
                    return;
                }
                printPage();
                moreMenu.dismiss();
            } else if (i == R.id.bar_help) {
                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    moreMenu.dismiss();
                    return;
                }
                showHelp();
                moreMenu.dismiss();
            } else if (i == R.id.bar_umeng) {

                if (isRecording) {
                    ENoteToast.show(context, R.string.recording_ban);
                    moreMenu.dismiss();
                    return;
                }
                showUmeng();
                // The badge count is cleared so the next badge update hides it.
                mAgentList = 0;
                moreMenu.dismiss();
            } else if (i == R.id.bar_overview) {
                // The menu is not dismissed here; showMultiPages dismisses it only on the
                // recording refusal.
                showMultiPages();
                new EditActivity().isNoNeedPwd(true);
            }
        }
    };

    public void showInsertMenu() {
        View parent = ((Activity) context).findViewById(R.id.bar_insert);
        if (insertMenu == null) {
            insertMenu = new NotePopupWindow(context, R.layout.insert_menu);
            // menuIds, parentIds and availables are parallel arrays: index 1 is the new-page item,
            // which is always enabled, while the other three follow the note configuration flags.
            int[] menuIds = {R.id.insert_image, R.id.insert_page, R.id.insert_photo,
                    R.id.insert_text_box};
            int[] parentIds = {R.id.ll_pic, R.id.insert_page, R.id.ll_camera, R.id.ll_box};

            boolean[] availables = {DefineSdkConstant.normalNoteConfiguration.isInsertPic(), true,
                    DefineSdkConstant.normalNoteConfiguration.isInsertCamera(), DefineSdkConstant.normalNoteConfiguration.isInsertTextBox()};
            // Availability is read only when the menu is first built, so later configuration
            // changes do not reach an existing menu.
            insertMenu.setListener(menuIds, insertMenuClickListener, availables, parentIds);
        }
        // The arrow is repositioned on every show in case the anchor has moved.
        insertMenu.updateArrowPosition(parent, R.id.menu_arrow);
        insertMenu.showAsDropDown(parent);
    }

    public void showMoreMenu() {
        View parent = ((Activity) context).findViewById(R.id.bar_more);
        if (moreMenu == null) {
            moreMenu = new NotePopupWindow(context, R.layout.more_menu1);
            int[] menuIds = {R.id.switch_recoginze_mode, R.id.switch_side_key,
                    R.id.bar_hand_write, R.id.bar_share, R.id.bar_search_page, R.id.bar_delete,
                    R.id.bar_help, R.id.bar_print,
                    R.id.bar_umeng, R.id.bar_overview};

            moreMenu.setListener(menuIds, moreMenuClickListener);
        }
        moreMenu.updateArrowPosition(parent, R.id.more_menu_arrow);
        moreMenu.showAsDropDown(parent);
        // Taken after the popup is shown; resetSelectedStatu(false) then syncs the side-key icon
        // without a toast.
        contentView = moreMenu.getContentView();
        resetSelectedStatu(false);

        //show umeng data number
        umenText = (TextView) moreMenu.findViewById(R.id.more_umeng_num);
        getUmengNum();

    }

    /**
     * 结束编辑状态
     */
    public void endEditUI() {
        editController.getInkBrowser().endActiveShapeUI();
        editController.getInkBrowser().endEditUI();
    }

    /**
     * 重做
     */
    public void redo() {
        editController.getInkBrowser().redo();
        // Marks the current page as modified so the change is recorded on save.
        PageModel.curentPageInfo().setModifyDate(new Date());

        UmengAgent.onEvent(context, "notepad_redo");
    }

    /**
     * 撤销
     */
    public void undo() {
        editController.getInkBrowser().undo();
        // Undo also counts as a modification, so the page's modify date is refreshed.
        PageModel.curentPageInfo().setModifyDate(new Date());
        UmengAgent.onEvent(context, "notepad_undo");
    }


    public void defaultmode() {
        editController.showFreeInputEditText(false);
    }

    public void textmode() {
        editController.showFreeInputEditText(true);
        // Text mode gets the current selected-mode flag so its controls match the ink view.
        editController.setFreeControllView(onlySelected);
    }


    public void showMultiPages() {
        // Any active shape editing is closed before the recording check, so it ends even when the
        // browse is refused.
        editController.getInkBrowser().endActiveShapeUI();

        if (isRecording) {
            ENoteToast.show(context, R.string.recording_ban);
            moreMenu.dismiss();
            return;
        }
        editController.setToDefaultShow();
        // Mode is set before asking the activity to show its page browser, so the activity can
        // read BROWSER.
        this.actionMode = ActionMode.BROWSER;
        ((EditActivity) context).showBrowserPages();
        BaiduAgent.onEventTimes(context, "notepad_browser_all_page", 0);
    }

    /**
     * Returns true only for PEN_SELECT_ON; PEN_SELECT_OFF and any other state give false.
     */
    private boolean isSelected() {
        PenSelectAction.PenSelectState state = mPenSelected.getPenSelectState();
        if (state == PenSelectAction.PenSelectState.PEN_SELECT_ON) {
            return true;
        }
        if (state == PenSelectAction.PenSelectState.PEN_SELECT_OFF) {
            return false;
        }
        return false;
    }

    /**
     * 切换是否能编辑已经选择的内容
     */
    private void switchOnlySelected() {
        editController.getInkBrowser().setSelectedMode(onlySelected);
        // INVISIBLE rather than GONE keeps the button's layout space when selected mode is off.
        int visibilityFlag = onlySelected ? View.VISIBLE : View.INVISIBLE;
        mExitSelectedButton.setVisibility(visibilityFlag);
    }

    /**
     * Always passes the flag to editController; the icon is updated only if the more menu has been
     * shown, and the toast only when asked.
     */
    private void resetSelectedStatu(boolean toast) {
        if (toast) {
            int textResID = onlySelected ? R.string.open_side_key : R.string.close_side_key;
            ENoteToast.show(context, textResID);
        }
        if (contentView == null) {
            editController.setFreeControllView(onlySelected);
            return;
        }
        int resid = onlySelected ? R.drawable.btn_selected_open : R.drawable.btn_selected_close;
        ((ImageButton) contentView.findViewById(R.id.switch_side_key))
                .setImageResource(resid);

        editController.setFreeControllView(onlySelected);
    }

    /**
     * 切换识别状态
     */
    private void switchRecognizeStatus(boolean on) {
        // In text mode there is no toast and no icon change.
        if (editController.isCurrTextMode()) {
            return;
        }
        editController.getInkBrowser().resetUI(on);
        int strID = on ? R.string.recognize_mode : R.string.hand_write_mode;
        // The toast comes before the null check, so it shows even if the more menu was never
        // opened.
        ENoteToast.show(context, strID);
        if (contentView == null) {
            return;
        }

        int resid = on ? R.drawable.btn_recoginze_open : R.drawable.btn_recoginze_close;
        ((ImageButton) contentView.findViewById(R.id.switch_recoginze_mode))
                .setImageResource(resid);
    }

    /**
     * No-op when selected mode is already on, so the toast is not repeated.
     */
    public void intoSelecteMode() {
        if (!onlySelected) {
            onlySelected = true;
            switchOnlySelected();
            resetSelectedStatu(true);
        }
    }

    /**
     * 退出选择模式，切换到手写模式
     */
    public void exitSelectedMode() {
        // No-op when already in handwriting mode; otherwise clears the flag, hides the exit button
        // and shows a toast.
        if (onlySelected) {
            onlySelected = false;
            switchOnlySelected();
            resetSelectedStatu(true);
        }
    }

    private void sharePage() {
        if (!(editController.isDataNormal())) return;
        actionMode = ActionMode.SHARE;

        // Recording does not block sharing here; it only shows a toast, and stopAudio then ends
        // the recording before the page is exported.
        if (isRecording) {
            ENoteToast.show(context, R.string.recording_banned);
        }

        stopAudio();
        otherShareMode();
        UmengAgent.onEvent(context, "notepad_share_page_other");
        BaiduAgent.onEventShare(context, false);
    }

    private boolean isInsertImage() {
        // At most 5 images per page: with 4 present the insert goes ahead, with 5 a toast is shown
        // and false is returned.
        if (InkframeworkUtils.countImages(editController.getInkBrowser().getInkData()) >= 5) {
            ENoteToast.show(context, R.string.insert_image_count);
            return false;
        }
        File file = new File(PathDef.INSERT_IMAGE_FILE);
        // Creates the folder for the image file as a side effect of a successful check.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return true;
    }

    /** 是否插入音频 */
    private boolean isInsertAudio() {
        int countAudios = InkframeworkUtils.countAudios(editController.getInkBrowser().getInkData());
        // Same limit of 5 for audio; on refusal it also broadcasts the stop-state action.
        if (countAudios >= 5) {
            ENoteToast.show(context, R.string.insert_audio_count);
            context.sendBroadcast(new Intent("elnovex.actions.ACTION_STOP_STATE"));
            return false;
        }
        return true;
    }

    /**
     * Does nothing outside text mode; otherwise checks the default-mode radio button so the bar
     * matches, then hides the free text input.
     */
    public void goToDefaultMode() {
        if (editController.isCurrTextMode()) {
            RadioButton defaultMoodBtn = (RadioButton) ((Activity) context).findViewById(R.id.bar_default_mode);
            defaultMoodBtn.setChecked(true);
            defaultmode();
        }
    }

    private void insertImageFromCamera() {
        if (!(editController.isDataNormal())) return;

        // showReadOnlyMsg returns true for a read-only page, and the insert stops there.
        if (editController.getInkBrowser().showReadOnlyMsg()) return;
        goToDefaultMode();

        if (isInsertImage()) {
            actionMode = ActionMode.INSERT_CAMERA;
            if (isRecording) {
                ENoteToast.show(context, R.string.recording_banned);
            }
            stopAudio();
            // Audio is stopped before the camera activity takes over; the photo is written to
            // PHOTO_IMAGE_PATH.
            PageUtils.requestCameraCapture((Activity) context, new File(PathDef.PHOTO_IMAGE_PATH));
        }
        // Logged whenever the early checks pass, even if the image limit refused the insert.
        UmengAgent.onEvent(context, "insert_cmaera_image");
    }


    private void insertTextBox() {
        if (!(editController.isDataNormal())) return;
        if (editController.getInkBrowser().showReadOnlyMsg()) {
            return;
        }

        goToDefaultMode();
        actionMode = ActionMode.INSERT_TEXTBOX;
        String initText = context.getString(R.string.message_box_init_text);
        RectF rectF = new RectF();
        BookInfo info = BookModel.current();
        float wid;
        float hei;
        // With no current book or no document width, the window size is used instead.
        if (info == null || info.getDocWidth() <= 0) {
            wid = DeviceInfo.windowWidth;
            hei = DeviceInfo.windowHeight;
        } else {
            wid = info.getDocWidth();
            hei = info.getDocHeight();
        }
        // Centres a 300 by 200 box: for a 1200 by 1600 document, left = 450, top = 700, right =
        // 750 and bottom = 900.
        rectF.left = (wid - 300) / 2;
        rectF.top = (hei - 200) / 2;
        rectF.right = rectF.left + 300;
        rectF.bottom = rectF.top + 200;
        editController.getInkBrowser().insertTextBlock(rectF, initText);
        UmengAgent.onEvent(context, "insert_text_box");
    }

    private void insertNewPage() {
        if (isRecording) {
            ENoteToast.show(context, R.string.recording_ban);
            return;
        }
        boolean empty = false;
        // A new page is added only when the current one has content; on an empty page in text
        // mode, the free input is shown again instead.
        empty = editController.pageIsEmpty(true);
        if (!empty) {
            editController.setToDefaultShow();
            // The current page is saved before the new page is inserted and becomes current.
            editController.syncSavePage(false);
            actionMode = ActionMode.INSERT_PAGE;
            stopAudio();
            // Inserts right after the current page: on page 3 the new page gets number 4.
            editController.insertPage(PageModel.curentPageInfo().getPageNumber() + 1);
        } else if (editController.isCurrTextMode()) {
            editController.showFreeInputEditText(true);
            editController.setFreeControllView(onlySelected);
        }
        UmengAgent.onEvent(context, "insert_page_menu");
    }

    /**
     * Same order of checks as insertImageFromCamera, but the picture comes from
     * PageUtils.insertImage instead of the camera.
     */
    private void insertImage() {
        if (!(editController.isDataNormal())) return;


        if (editController.getInkBrowser().showReadOnlyMsg()) {
            return;
        }
        goToDefaultMode();
        if (isInsertImage()) {
            actionMode = ActionMode.INSERT_IMAGE;
            if (isRecording) {
                ENoteToast.show(context, R.string.recording_banned);
            }
            stopAudio();
            PageUtils.insertImage((Activity) context);
        }
        UmengAgent.onEvent(context, "notepad_insert_image");
    }

    /**
     * Unlike image inserts, there is no read-only check; the node is added with an intent
     * describing the current page.
     */
    public void insertAudio() {
        if (!(editController.isDataNormal())) return;

        goToDefaultMode();
        if (isInsertAudio()) {
            actionMode = ActionMode.INSERT_AUDIO;
            editController.getInkBrowser().addAudioNode(null, false, null, editController.createCurPageIntent());
        }
        UmengAgent.onEvent(context, "insert_audio");
    }

    private void showHelp() {
        actionMode = ActionMode.HELP;
        if (isRecording) {
            ENoteToast.show(context, R.string.recording_banned);
        }
        stopAudio();
        Intent intent = new Intent("android.intent.action.enote.GUIDE_ENOTEPADE");
        try {
            // Any failure to start the guide, such as no activity handling the action, is caught
            // and only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records the mode and stops audio; nothing else is started here.
     */
    private void showUmeng() {
        actionMode = ActionMode.UMENG;
        if (isRecording) {
            ENoteToast.show(context, R.string.recording_banned);
        }
        stopAudio();
    }

    private void printPage() {
        if (!editController.isDataNormal()) return;
        if (isRecording) {
            ENoteToast.show(context, R.string.recording_ban);
            return;
        }
        // The page is saved first so the printed image reflects its latest content.
        editController.syncSavePage(false);
        actionMode = ActionMode.PRINT;
        stopAudio();
        ShareUtils.printInkToImage(context, editController.getInkBrowser().getInkData());
    }

    /**
     * 手写发送邮件，每次只发送当前页面
     *
     */
    private void sendHandEmial() {
        if (!(editController.isDataNormal())) return;
        if (isRecording) {
            ENoteToast.show(context, R.string.recording_ban);
            return;
        }
        editController.syncSavePage(false);
        actionMode = ActionMode.HAND_EMAIL;
        stopAudio();
        String pattern;


        // The text pattern is sent only in text mode; otherwise an empty string is passed.
        pattern = (editController.isCurrTextMode()) ? editController.getInkBrowser().getTextPatterString() : "";

        ShareUtils.sendEbenEmail(context, PageModel.curentPageInfo(), editController.isCurrTextMode(), pattern);
        UmengAgent.onEvent(context, "notepad_share_page_hand_email");
        BaiduAgent.onEventShare(context, true);
    }


    /**
     * 将当前页保存为图片后分享
     */
    private void otherShareMode() {
        // The old share files are cleared before the new image is written into the same folder.
        FileUtils.deleteShareFile(PathDef.SHARE_PATH);
        String path = ShareUtils.saveInkToImage(editController.getInkBrowser().getInkData());
        // An empty path means no image was produced, so a toast is shown and nothing is shared.
        if (StringUtils.isEmpty(path)) {
            ENoteToast.show(context, R.string.pages_share_no_data);
            return;
        }
        goToDefaultMode();
        File inkFile = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.lornevan.enote.enotepad.fileprovider", inkFile);
        } else {
            uri = Uri.fromFile(inkFile);
        }
        ShareUtils.standardSharePage(uri, context, PageModel.curentPageInfo());

    }

    private void deleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.delete_dialog);
        builder.setTitle(R.string.label_delete);

        try {
            IAudioService service = this.editController.getInkBrowser().getService();
            PageInfo pageInfo = PageModel.curentPageInfo();
            // The warning message is used only when the service is recording audio tied to this
            // page's path.
            if (service != null && service.isRecording() && service.isValueWithIntent("page_path", pageInfo.getPagePath())) {
                builder.setMessage(R.string.bar_delete_dialog_with_audio_msg);
            } else {
                builder.setMessage(R.string.bar_delete_dialog_msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The mode is set and audio is stopped only after the user confirms, just before
                // the page is deleted.
                actionMode = ActionMode.DELETE;
                stopAudio();
                editController.deleteCurrentPage();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void searchPage() {
        actionMode = ActionMode.SEARCH;

        // Like sharing, search only warns about recording and then stops it.
        if (isRecording) {
            ENoteToast.show(context, R.string.recording_banned);
        }
        stopAudio();

        Intent searchIntent = new Intent();
        // Opens the search screen in another package by explicit component, passing the book path,
        // the password and a flag that marks the return.
        ComponentName component = new ComponentName("com.elnovex.enote.entry", "com.elnovex.enote.entry.activity.EbenSearchActivity");
        searchIntent.setComponent(component);
        searchIntent.setAction("com.elnovex.enote.action.SEARCH_NOTE");
        searchIntent.putExtra("note_path", GDef.getBookPath().getPath());
        searchIntent.putExtra("browser_search_back", true);
        searchIntent.putExtra("password", GDef.getPassword());
        context.startActivity(searchIntent);
        UmengAgent.onEvent(context, "notepad_click_search");
    }


    /**
     * No-op until setStopAudioNotify has supplied a handler.
     */
    public void stopAudio() {
        // stop audio record
        if (stopAudioNotify != null) {
            stopAudioNotify.stopAudio();
        }
    }

    public void onBackPressed() {
        ((Activity) context).onBackPressed();
    }

    public void getUmengNum() {
    }


    /**
     * On message 1 it updates the badge: a count of 0 hides it, 42 shows "42", and any count of
     * 100 or more shows "99".
     */
    private final Handler uMengHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (umenText != null) {
                    if (mAgentList == 0) {
                        umenText.setVisibility(View.INVISIBLE);
                    } else if (mAgentList >= 100) {
                        umenText.setVisibility(View.VISIBLE);
                        umenText.setText("99");
                    } else {
                        umenText.setVisibility(View.VISIBLE);
                        umenText.setText(String.valueOf(mAgentList));
                    }
                }

            }
        }
    };

    @Override
    public void audioStatusChanged(AudioController.AudioStatus audioStatus) {

        // A paused recording still counts as recording; any other status clears the flag.
        if (audioStatus == AudioController.AudioStatus.START_RECORD
                || audioStatus == AudioController.AudioStatus.PAUSE_RECORD
                || audioStatus == AudioController.AudioStatus.RESTART_RECORD) {
            isRecording = true;
        } else {
            isRecording = false;
        }

    }


    /**
     * Set by the action methods just before they hand off to another screen or dialog;
     * resetActionMode sets it back to NOTHING.
     */
    public enum ActionMode {
        NOTHING, DELETE, INSERT_IMAGE, INSERT_PAGE, INSERT_TEXTBOX, INSERT_AUDIO,
        INSERT_CAMERA, ANALYSIS, BROWSER, SEARCH,
        HAND_EMAIL, PRINT,
        SHARE, HELP, UMENG
    }

}
