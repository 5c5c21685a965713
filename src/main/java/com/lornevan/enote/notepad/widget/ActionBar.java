/*
 * Binds the note editor's action bar buttons to controller calls through one shared click
 * listener, which onFinishInflate attaches once the layout is inflated. The controllers and the
 * save handler arrive later through one of the setControllers overloads, and they must be set
 * before any button is pressed, since the listener dereferences those fields. The save button runs
 * showCommitDialog. It either asks for confirmation in a CircularDialog or saves at once, and in
 * both cases it first stops any audio playback through the edit controller's service.
 */
package com.lornevan.enote.notepad.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.SaveController;
import com.lornevan.enote.notepad.editor.ActionBarController;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.editor.OutlineController;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.ui.dialog.CircularDialog;
import com.lornevan.enote.notepad.utils.DefineSdkConstant;

import java.io.File;

public class ActionBar extends RelativeLayout {
    private ActionBarController actionBarController;
    private OutlineController outlineController;
    private EditController editController;
    private Context context;
    private boolean isExpandedMoreMenu = false;
    /**
     * Set on the first positive tap of the commit dialog so later taps are ignored; each new
     * dialog resets it.
     */
    private boolean isRepeatDialog;
    /**
     * Passed on to SaveController.saveNote; only the four-argument setControllers assigns it, so
     * it stays null otherwise.
     */
    private Handler mHandler;


    public ActionBar(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    /**
     * Leaves editController unset, so saving and stopping audio, which both read it, need one of
     * the longer overloads.
     */
    public void setControllers(ActionBarController controller, OutlineController outlineController) {
        this.actionBarController = controller;
        this.outlineController = outlineController;
    }

    public void setControllers(ActionBarController controller, OutlineController outlineController, EditController editController) {
        this.actionBarController = controller;
        this.outlineController = outlineController;
        this.editController = editController;
    }

    public void setControllers(ActionBarController controller, OutlineController outlineController, EditController editController, Handler handler) {
        this.actionBarController = controller;
        this.outlineController = outlineController;
        this.editController = editController;
        this.mHandler = handler;
    }

    /**
     * The bar is made visible before the fade starts so the animation has something to draw.
     */
    public void actionBarFadeIn() {
        setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        this.startAnimation(anim);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // ActivityManager.isUserAMonkey reports an automated monkey test run; while it does,
            // every button press is ignored.
            if (!ActivityManager.isUserAMonkey()) {
                int id = v.getId();
                if (id == R.id.outline_switcher) {
                    outlineController.switchListView();
                } else if (id == R.id.bar_back) {
                    actionBarController.onBackPressed();
                } else if (id == R.id.bar_default_mode) {
                    // Broadcasts a fixed action for any registered receiver instead of calling a
                    // controller.
                    Intent intent = new Intent("com.elnovex.PENPANELCLICK");
                    context.sendBroadcast(intent);
                } else if (id == R.id.bar_text_mode) {
                    actionBarController.textmode();
                } else if (id == R.id.bar_redo_write) {
                    actionBarController.redo();
                } else if (id == R.id.bar_undo_write) {
                    actionBarController.undo();
                } else if (id == R.id.bar_browser_all_page) {
                    showCommitDialog();
                } else if (id == R.id.bar_more) {
                    // Editing UI is ended after the menu opens, in the same order as for the
                    // insert menu below.
                    actionBarController.showMoreMenu();
                    actionBarController.endEditUI();
                } else if (id == R.id.bar_insert) {
                    actionBarController.showInsertMenu();
                    actionBarController.endEditUI();
                }
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layouts that have an outline switcher get it wired instead of the back button, so
        // bar_back gets no listener here in those layouts. The remaining ids must exist in every
        // layout, because a null from findViewById would throw.
        Button outlineSwitchBn = (Button) findViewById(R.id.outline_switcher);
        if (outlineSwitchBn != null)
            outlineSwitchBn.setOnClickListener(clickListener);
        else
            findViewById(R.id.bar_back).setOnClickListener(clickListener);
        findViewById(R.id.bar_default_mode).setOnClickListener(clickListener);
        findViewById(R.id.bar_text_mode).setOnClickListener(clickListener);
        findViewById(R.id.bar_redo_write).setOnClickListener(clickListener);
        findViewById(R.id.bar_undo_write).setOnClickListener(clickListener);
        findViewById(R.id.bar_insert).setOnClickListener(clickListener);
        findViewById(R.id.bar_browser_all_page).setOnClickListener(clickListener);
        findViewById(R.id.bar_more).setOnClickListener(clickListener);
    }


    /**
     * Saves the note at notePath + separator + noteName, for example path notes and name a give
     * notes/a. With a commit configuration it saves after the user confirms, passing the dialog
     * along; otherwise it saves at once with a null dialog.
     */
    private void showCommitDialog() {


        if (DefineSdkConstant.normalNoteConfiguration.isCommit()) {
            isRepeatDialog = false;
            final CircularDialog dialog = new CircularDialog(context);
            dialog.setPositiveBnColor(DefineSdkConstant.normalNoteConfiguration.getPositiveBnColor());
            dialog.setNegativeBnColor(DefineSdkConstant.normalNoteConfiguration.getNegativeBnColor());
            dialog.setMessage(DefineSdkConstant.normalNoteConfiguration.getMessage())
                    .setNegtive(DefineSdkConstant.normalNoteConfiguration.getNegative())
                    .setPositive(DefineSdkConstant.normalNoteConfiguration.getPositive())
                    .setSingle(false).setOnClickBottomListener(new CircularDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    // Keeps a second tap from starting a second save while the first one runs.
                    if (isRepeatDialog) return;
                    isRepeatDialog = true;
                    stopAudio();
                    String notePath = DefineSdkConstant.normalNoteConfiguration.getNotePath() + File.separator + DefineSdkConstant.normalNoteConfiguration.getNoteName();
                    String noteName = DefineSdkConstant.normalNoteConfiguration.getNoteName();
                    // The dialog itself is handed to the save code; this listener does not dismiss
                    // it on the positive path.
                    new SaveController(context).saveNote(notePath,
                            noteName, editController, mHandler, dialog);
                    // Both buttons are disabled right after the save starts, so neither cancel nor
                    // another save can be pressed meanwhile.
                    dialog.findViewById(R.id.negative).setClickable(false);
                    dialog.findViewById(R.id.negative).setEnabled(false);
                    dialog.findViewById(R.id.positive).setClickable(false);
                    dialog.findViewById(R.id.positive).setEnabled(false);
                }

                @Override
                public void onNegativeClick() {
                    stopAudio();
                    dialog.dismiss();
                }
            }).show();

        } else {
            stopAudio();
            String notePath = DefineSdkConstant.normalNoteConfiguration.getNotePath() + File.separator + DefineSdkConstant.normalNoteConfiguration.getNoteName();
            String noteName = DefineSdkConstant.normalNoteConfiguration.getNoteName();
            new SaveController(context).saveNote(notePath,
                    noteName, editController, mHandler, null);
        }
    }

    /**
     * Asks the ink browser's audio service to stop playback. A null service means there is nothing
     * to stop, and a RemoteException from the call is only printed. Requires editController to be
     * set.
     */
    private void stopAudio() {
        IAudioService audioService = editController.getInkBrowser().getService();
        if (audioService != null) {
            try {
                audioService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
