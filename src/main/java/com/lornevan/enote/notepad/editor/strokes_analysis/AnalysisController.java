/*
 * Drives the stroke-analysis screen: it fills the free-input editor with the analyzer's text and
 * maps cursor positions to analysis results. For each result it highlights the matching strokes on
 * the page image and scrolls them into view. It wires the symbol bar buttons to a
 * SymbolBarManager, which inserts symbols and repeats them while a button is held. Exports go
 * through OpenHelper, with this class as the callback that hides the loading overlay and opens the
 * result. It also copies, shares or stores the text for the current page.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.AnalysisResult;
import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.NoteAnalyzer;
import com.lornevan.enote.notepad.editor.strokes_analysis.task.ExportTask;
import com.lornevan.enote.notepad.editor.utils.StrokeHandle;
import com.lornevan.enote.notepad.logic.data.AnalysisResultWriter;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.lornevan.enote.notepad.widget.NoteFreeInputEditText;

import java.util.ArrayList;
import java.util.List;

public class AnalysisController implements ExportTask.ExportCallBack {

    /**
     * Cast to Activity by share, so it must be an Activity whenever sharing is used.
     */
    private Context context;
    private View rootView;
    /**
     * Created on the first open call and reused for every later export.
     */
    private OpenHelper openHelper;
    private NoteFreeInputEditText freeInputEditText;
    private ScrollView strokesScrollView;
    private TextView msgView;
    /**
     * Assigned at the end of the constructor; the listeners only read it once a button fires, by
     * which point it is set.
     */
    private SymbolBarManager symbolBarManager;

    /**
     * Attached only to space, backspace and enter: a press records which view was touched and
     * starts the hold repeat, while release or cancel stops it. Returning false leaves the event
     * unconsumed, so the view's own click handling still reaches symbolBtnClickListener.
     */
    private View.OnTouchListener symbolBtnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            symbolBarManager.setCurrentTouchViewId(view.getId());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    symbolBarManager.startRepeatAction();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    symbolBarManager.stopRepeatAction();
            }
            return false;
        }
    };

    /**
     * Every button first hides the candidate window and restores the unmarked page image, so
     * typing a symbol never leaves an earlier character's highlight on screen. Backspace goes
     * through inputController as an editing action; the other buttons commit text.
     */
    private View.OnClickListener symbolBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            freeInputEditText.hideCandidateWindow();
            attachHighlightRect(null);
            int id = view.getId();
            if (id == R.id.input_method_btn) {
                symbolBarManager.showSoftInput(true);
            } else if (id == R.id.comma_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_COMMA);
            } else if (id == R.id.period_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_PERIOD);
            } else if (id == R.id.question_mark_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_QUESTION);
            } else if (id == R.id.space_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_SPACE);
            } else if (id == R.id.back_btn) {
                symbolBarManager.inputController(SymbolBarManager.SYMBOL_BACK_ACTION);
            } else if (id == R.id.enter_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_ENTER);
            }
        }
    };

    public AnalysisController(Context context, View rootView, NoteFreeInputEditText freeInputEditText) {
        this.context = context;
        this.rootView = rootView;
        this.freeInputEditText = freeInputEditText;
        strokesScrollView = (ScrollView) rootView.findViewById(R.id.strokes_container);
        this.rootView.findViewById(R.id.input_method_btn).setOnClickListener(symbolBtnClickListener);
        this.rootView.findViewById(R.id.comma_btn).setOnClickListener(symbolBtnClickListener);
        this.rootView.findViewById(R.id.period_btn).setOnClickListener(symbolBtnClickListener);
        this.rootView.findViewById(R.id.question_mark_btn).setOnClickListener(symbolBtnClickListener);
        msgView = (TextView) this.rootView.findViewById(R.id.msg);
        msgView.setText(R.string.strokes_analysis_progress);
        // Only space, backspace and enter also get the touch listener, so only these three repeat
        // while held.
        View spaceBtn = this.rootView.findViewById(R.id.space_btn);
        spaceBtn.setOnClickListener(symbolBtnClickListener);
        spaceBtn.setOnTouchListener(symbolBtnTouchListener);
        View backspaceBtn = this.rootView.findViewById(R.id.back_btn);
        backspaceBtn.setOnClickListener(symbolBtnClickListener);
        backspaceBtn.setOnTouchListener(symbolBtnTouchListener);
        View enterBtn = this.rootView.findViewById(R.id.enter_btn);
        enterBtn.setOnClickListener(symbolBtnClickListener);
        enterBtn.setOnTouchListener(symbolBtnTouchListener);
        symbolBarManager = new SymbolBarManager(context, freeInputEditText);
    }

    /**
     * An empty title makes this a no-op. Otherwise the loading overlay shows the export message
     * until completeExport hides it, and each call starts a fresh export through the shared
     * helper.
     */
    public void open(String txtTitle) {
        if (StringUtils.isEmpty(txtTitle)) {
            return;
        }
        rootView.findViewById(R.id.loading_progress_root).setVisibility(View.VISIBLE);
        msgView.setText(R.string.export_text_to_word);
        if (openHelper == null) {
            openHelper = new OpenHelper(context);
        }
        openHelper.exportToWord(txtTitle, this);
    }

    @Override
    public void completeExport(boolean success) {
        rootView.findViewById(R.id.loading_progress_root).setVisibility(View.GONE);
        if (!success) {
            ENoteToast.show(context, R.string.export_text_to_word_failed);
        } else {
            openHelper.openByWord();
        }
    }

    public void copy() {
        StrokeHandle.copy(context, freeInputEditText.getText());
    }

    public void share() {
        // The context is cast to Activity here, and the current page's title is passed along with
        // the text.
        StrokeHandle.share((Activity) context, freeInputEditText.getText(), PageModel.curentPageInfo().getPageTitle());
    }

    /**
     * Writes the editor text into the current page first, then tests what was stored. Empty text
     * clears the analysis date and deletes the saved result; anything else is persisted.
     */
    public void saveAanlysisResult() {
        PageInfo pageInfo = PageModel.curentPageInfo();
        pageInfo.setAnalysisResult(freeInputEditText.getText());
        if (StringUtils.isEmpty(pageInfo.getAnalysisResult())) {
            pageInfo.setAnalysisDate(null);
            AnalysisResultWriter.deleteAnalysisResult(pageInfo);
        } else {
            AnalysisResultWriter.saveAnalysisResult(context, pageInfo);
        }
    }

    /**
     * A cursor at position 0 or below shows the plain page and hides candidates. Otherwise
     * selectionStart - 1 indexes the results: a cursor at 3 reads results.get(2), shows its
     * candidates, highlights its input rectangles and scrolls to them.
     */
    public void contrastStroke(int selectionStart) {
        if (selectionStart < 1) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.strokes_image);
            imageView.setImageBitmap(PageContentImage.page_bitmap);
            freeInputEditText.hideCandidateWindow();
            return;
        }

        int index = selectionStart - 1;
        List<AnalysisResult> results = NoteAnalyzer.getInstance().getResults();
        // With no results, or a position past the last one, this returns without touching the
        // image or the candidate window, so the previous state stays on screen.
        if (results == null || results.isEmpty() || index >= results.size()) {
            return;
        }
        AnalysisResult result = results.get(index);
        showCandidate(result.getCandidateLable(), result.getCandidateIndex());
        attachHighlightRect(result.getInputRectF());
        showSelectedStrokes(result.getInputRectF(), index);
    }

    /**
     * Puts the analyzer's text in the editor, then swaps the loading overlay for the symbol bar.
     */
    public void showAnalysisText() {
        String text = NoteAnalyzer.getInstance().getAnalysisText();
        freeInputEditText.setText(text);
        rootView.findViewById(R.id.loading_progress_root).setVisibility(View.GONE);
        rootView.findViewById(R.id.symbol_controller_bar).setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty list restores the unmarked page image. Otherwise every rectangle is filled
     * onto a bitmap created from the page bitmap, and that bitmap is shown in its place.
     */
    private void attachHighlightRect(List<RectF> rectFs) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.strokes_image);

        if (rectFs == null || rectFs.isEmpty()) {
            imageView.setImageBitmap(PageContentImage.page_bitmap);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(PageContentImage.page_bitmap);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // An alpha of 0x88 out of 0xFF makes the yellow fill roughly half transparent, so the
        // strokes under it stay visible.
        paint.setColor(Color.argb(0x88, 0xFF, 0xFF, 0));
        for (RectF rectF : rectFs) {
            canvas.drawRect(rectF, paint);
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * A null or empty list hides the window. Otherwise a copy of the list is handed to the editor
     * along with the result's candidate index.
     */
    private void showCandidate(List<String> keysList, int index) {
        if (keysList == null || keysList.size() < 1) {
            freeInputEditText.hideCandidateWindow();
        } else {
            freeInputEditText.setCandidateData(new ArrayList<String>(keysList), true, false, index, false, true);
        }
    }

    /**
     * Scrolls vertically to the highest rectangle, so the top of the group comes into view.
     */
    private void showSelectedStrokes(List<RectF> rectFs, int index) {
        if (rectFs == null || rectFs.size() < 1) {
            return;
        }
        float paragraphTop = rectFs.get(0).top;
        for (RectF rectF : rectFs) {
            if (rectF.top < paragraphTop) {
                paragraphTop = rectF.top;
            }
        }
        // Example: tops of 120, 80 and 200 give 80, which scrolls to 65. The 15-pixel offset keeps
        // a small margin above the strokes.
        strokesScrollView.smoothScrollTo(0, (int) (paragraphTop - 15));
    }
}
