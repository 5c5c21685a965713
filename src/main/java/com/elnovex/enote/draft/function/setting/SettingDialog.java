/*
 * Shows a settings dialog for the recognition engine, paragraph indent, writing stroke width and
 * writing stroke color, all stored in the "enote_document_info" preferences. Each show() reloads
 * the stored values into mSettingInfo and copies them onto the widgets. Confirm reads the widgets
 * into a fresh SettingInfo and compares it field by field with mSettingInfo. Only changed fields
 * are pushed to the editor and input views and written back to preferences. An indent or width
 * change also triggers a relayout. Every dismissal, whether from confirm or cancel, asks the soft
 * keyboard manager to show the keyboard again.
 */
package com.elnovex.enote.draft.function.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.input.EnoteInputEditor;
import com.elnovex.enote.draft.input.HandInputView;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.widget.StrokeColorPickButton;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsCache;

public class SettingDialog extends Dialog implements OnClickListener {

    /**
     * These values are stored under "recognize_engine"; any value other than RECOG_HW is treated
     * as RECOG_VO when the radio group is refreshed.
     */
    public static final int RECOG_HW = 1;
    public static final int RECOG_VO = 2;

    /**
     * The radio choices map to these widths; before reaching the drawing attributes each is
     * multiplied by display density, so 3f on a density-2 screen becomes 6 px.
     */
    private static final float WRITING_STROKE_WIDTH_THIN = 2f;
    private static final float WRITING_STROKE_WIDTH_NORMAL = 3f;
    private static final float WRITING_STROKE_WIDTH_THICK = 4f;

    private View mView;
    private EnoteInputEditor mInputEditor;
    private EnoteEditor mEditor;

    private Context mContext;
    /**
     * Holds the values last loaded from preferences or applied on confirm; applyNewSetting diffs
     * against it to decide what to change.
     */
    private SettingInfo mSettingInfo;

    public SettingDialog(Context context, EnoteInputEditor inputEditor) {
        super(context, R.style.DialogStyle);

        if (inputEditor == null) {
            new NullPointerException("SettingDialog init inputEditor is null")
                    .printStackTrace();
            return;
        } else {
            mContext = context;
            mInputEditor = inputEditor;
            mEditor = mInputEditor.getEnoteEditor();
            mSettingInfo = new SettingInfo();
        }

        mView = LayoutInflater.from(context).inflate(R.layout.setting_dialog,
                null);
        setContentView(mView);

        setTitle(R.string.setting_dialog_title);

        getWindow().setGravity(Gravity.CENTER);
        // getDimension returns pixels as a float; the int cast truncates any fraction.
        getWindow().getAttributes().width = (int) context.getResources()
                .getDimension(R.dimen.setting_dialog_width);
        getWindow().getAttributes().height = (int) context.getResources()
                .getDimension(R.dimen.setting_dialog_height);

        mView.findViewById(R.id.setting_dialog_confirm).setOnClickListener(
                this);
        mView.findViewById(R.id.setting_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        // Reloading before refreshUI discards widget changes left over from a previous cancelled
        // opening, so the widgets always start from the stored values.
        mSettingInfo.resetInfo();
        refreshUI();

        super.show();
    }

    @Override
    public void onClick(View v) {
        // Both buttons end in dismiss(), so the keyboard is re-shown whether the user confirms or
        // cancels.
        int id = v.getId();
        if (id == R.id.setting_dialog_confirm) {
            applyNewSetting();
            dismiss();
        } else if (id == R.id.setting_dialog_cancel) {
            dismiss();
        }
    }

    private void applyNewSetting() {
        applyNewSetting(createSettingInfo());
    }

    /**
     * Builds a SettingInfo purely from the current widget states, without touching preferences or
     * the editor.
     */
    private SettingInfo createSettingInfo() {
        SettingInfo setting = new SettingInfo();

        RadioGroup recog = (RadioGroup) (mView.findViewById(R.id.setting_recog));
        if (recog.getCheckedRadioButtonId() == R.id.setting_recog_hw) {
            setting.mRecogEngine = RECOG_HW;
        } else {
            setting.mRecogEngine = RECOG_VO;
        }

        Switch paragraphIndent = (Switch) (mView
                .findViewById(R.id.setting_paragraph_indent));
        setting.mParagraphIndent = paragraphIndent.isChecked();

        RadioGroup writingStrokeWidth = (RadioGroup) (mView
                .findViewById(R.id.setting_writing_stroke_width));
        int checkedWidthId = writingStrokeWidth.getCheckedRadioButtonId();
        if (checkedWidthId == R.id.setting_writing_stroke_width_thin) {
            setting.mWritingStrokeWidth = WRITING_STROKE_WIDTH_THIN;
        } else if (checkedWidthId == R.id.setting_writing_stroke_width_normal) {
            setting.mWritingStrokeWidth = WRITING_STROKE_WIDTH_NORMAL;
        } else {
            // Falls through to thick for any id that is neither thin nor normal, including no
            // selection.
            setting.mWritingStrokeWidth = WRITING_STROKE_WIDTH_THICK;
        }

        StrokeColorPickButton wringStrokeColor = (StrokeColorPickButton) (mView.findViewById(R.id.setting_writing_color));
        setting.mWritingStrokeColor = wringStrokeColor.getColor();

        return setting;
    }

    /**
     * Works as a diff: each field of the new setting that differs from mSettingInfo is copied into
     * it, applied to the views and queued in the preferences editor, so unchanged values cost
     * nothing.
     */
    private void applyNewSetting(SettingInfo setting) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "enote_document_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        if (mSettingInfo.mRecogEngine != setting.mRecogEngine) {
            mSettingInfo.mRecogEngine = setting.mRecogEngine;
            editor.putInt("recognize_engine", mSettingInfo.mRecogEngine);
        }

        boolean layoutChange = false;
        if (mSettingInfo.mParagraphIndent != setting.mParagraphIndent) {
            mSettingInfo.mParagraphIndent = setting.mParagraphIndent;

            Paragraphs paragraphs = mEditor.getEnoteLayout().getParagraphs();

            // The shared paragraph cache is cleared before new spans are attached, since the
            // indent change alters every paragraph.
            if (ParagraphsCache.getInstance() != null) {
                ParagraphsCache.getInstance().clear();
            }

            for (int i = 0; i < paragraphs.count(); ++i) {
                ParagraphNode paragraph = (ParagraphNode) paragraphs
                        .getParagraph(i);

                // The text and stroke editables each get their own ParaIndentSpan instance
                // covering the full length, from 0 to length().
                paragraph
                        .getTextEditable()
                        .setSpan(
                                new ParaIndentSpan(mSettingInfo.mParagraphIndent),
                                0, paragraph.getTextEditable().length(),
                                Spanned.SPAN_MARK_MARK);

                paragraph
                        .getStrokeEditable()
                        .setSpan(
                                new ParaIndentSpan(mSettingInfo.mParagraphIndent),
                                0, paragraph.getStrokeEditable().length(),
                                Spanned.SPAN_MARK_MARK);

                paragraph.invalidate();
            }

            editor.putBoolean("paragraph_indent",
                    mSettingInfo.mParagraphIndent);

            // Marks the document as modified because the spans are part of the paragraph content,
            // not just display preferences.
            mEditor.setModified(true);
            layoutChange = true;
        }

        if (mSettingInfo.mWritingStrokeWidth != setting.mWritingStrokeWidth) {
            mSettingInfo.mWritingStrokeWidth = setting.mWritingStrokeWidth;

            // This key spelling must stay identical to the one read in resetInfo, or the stored
            // width is never found.
            editor.putFloat("writing_storke_width",
                    mSettingInfo.mWritingStrokeWidth);

            Resources res = SettingDialog.this.getContext().getResources();
            final float scale = res.getDisplayMetrics().density;

            // The free input view and the optional hand input view get the density-scaled width,
            // while the editor receives the unscaled value oriW.
            DrawingAttributes drawingAttributes = mInputEditor.getFreeInputView().getPennableLayout().getDrawingAttributes();
            float oriW = setting.mWritingStrokeWidth;
            float strokeWidth = oriW * scale;
            drawingAttributes.setWidth(strokeWidth);
            
            HandInputView handView = (HandInputView) mInputEditor.getEnoteInputWindow().getHandInputView();
            // The hand input view may not exist yet, so it is updated only when present.
            if (handView != null) {
            	handView.getPennableLayout().getDrawingAttributes().setWidth(strokeWidth);
            }
            mEditor.setStrokeWidth(oriW);
            
            layoutChange = true;
        }

        // A color change updates only the pen attributes and leaves layoutChange untouched, so it
        // causes no relayout.
        if (mSettingInfo.mWritingStrokeColor != setting.mWritingStrokeColor) {
            mSettingInfo.mWritingStrokeColor = setting.mWritingStrokeColor;

            editor.putInt("writing_stroke_color",
                    mSettingInfo.mWritingStrokeColor);
            mInputEditor.getFreeInputView().getPennableLayout().getDrawingAttributes()
                    .setColor(mSettingInfo.mWritingStrokeColor);
            
            HandInputView handView = (HandInputView) mInputEditor.getEnoteInputWindow().getHandInputView();
            if (handView != null) {
            	handView.getPennableLayout().getDrawingAttributes().setColor(mSettingInfo.mWritingStrokeColor);
            }
        }

        if (layoutChange) {
            try {
                // Relayout runs first, then every paragraph's cache entry is dropped and the
                // editor invalidated, so the redraw uses the new layout.
                mEditor.getEnoteLayout().relayout();

                Paragraphs paragraphs = mEditor.getEnoteLayout().getParagraphs();
                for (int i = 0, count = paragraphs.count(); i < count; ++i) {
                    ParagraphsCache.removeCache((ParagraphNode) paragraphs.getParagraph(i));
                }

                mEditor.invalidate();
                
                // The cursor update is posted to the editor with a 200 ms delay rather than run
                // inline.
                mEditor.postDelayed(new Runnable() {
                	@Override
					public void run() {
						mEditor.getEditorCursor()
								.updateCursorPosition();
						mEditor.getEditorCursor().showCursor(true);
					}
				}, 200);
                
            } catch (Exception e) {
                // A failure during relayout is only printed; the preference commit below still
                // runs.
                e.printStackTrace();
            }
        }

        // Writes all queued keys at once and synchronously; when nothing changed, the commit is
        // empty.
        editor.commit();
    }

    private void refreshUI() {
        RadioGroup recog = (RadioGroup) (mView.findViewById(R.id.setting_recog));
        // Any stored engine value other than RECOG_HW selects the vo button.
        if (mSettingInfo.mRecogEngine != RECOG_HW) {
            recog.check(R.id.setting_recog_vo);
        } else {
            recog.check(R.id.setting_recog_hw);
        }

        Switch paragraphIndent = (Switch) (mView
                .findViewById(R.id.setting_paragraph_indent));
        paragraphIndent.setChecked(mSettingInfo.mParagraphIndent);

        RadioGroup writingStrokeWidth = (RadioGroup) (mView
                .findViewById(R.id.setting_writing_stroke_width));
        // Exact float comparison works because stored widths come only from the three constants or
        // the default; any other value selects thick.
        if (mSettingInfo.mWritingStrokeWidth == WRITING_STROKE_WIDTH_THIN) {
            writingStrokeWidth.check(R.id.setting_writing_stroke_width_thin);
        } else if (mSettingInfo.mWritingStrokeWidth == WRITING_STROKE_WIDTH_NORMAL) {
            writingStrokeWidth.check(R.id.setting_writing_stroke_width_normal);
        } else {
            writingStrokeWidth.check(R.id.setting_writing_stroke_width_thick);
        }

        StrokeColorPickButton wringStrokeColor = (StrokeColorPickButton) (mView.findViewById(R.id.setting_writing_color));
        wringStrokeColor.setColor(mSettingInfo.mWritingStrokeColor);
    }

    @Override
    public void dismiss() {
        Log.i("ENoteWriterActivity", "settingDialog is dissmiss()");
        super.dismiss();
        // Runs after super.dismiss(), so the keyboard request follows the dialog closing.
        SoftKeyboardManager.getInstance().showTempDelayed(true);
    }

    /**
     * A non-static inner class, so resetInfo can read preferences through the outer mContext.
     */
    private class SettingInfo {
        private int mRecogEngine;
        private boolean mParagraphIndent;
        private float mWritingStrokeWidth;
        private int mWritingStrokeColor;

        public void resetInfo() {
            SharedPreferences preferences = mContext.getSharedPreferences(
                    "enote_document_info", Context.MODE_PRIVATE);

            // Defaults when a key is absent: handwriting engine, no indent, normal width and the
            // given ARGB color.
            mRecogEngine = preferences.getInt("recognize_engine", RECOG_HW);
            mParagraphIndent = preferences.getBoolean("paragraph_indent", false);
            mWritingStrokeWidth = preferences.getFloat("writing_storke_width",
                    WRITING_STROKE_WIDTH_NORMAL);
            mWritingStrokeColor = preferences.getInt("writing_stroke_color",
                    0xffb81d1d);
        }
    }
}
