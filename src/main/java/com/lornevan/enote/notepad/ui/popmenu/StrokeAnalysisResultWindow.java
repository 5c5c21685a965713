/*
 * Fixed-width popup that shows a page's stroke analysis text, when the analysis was run, and
 * whether the page has changed since. A separate call shows or hides a progress area with an
 * optional message.
 */
package com.lornevan.enote.notepad.ui.popmenu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.util.Date;

public class StrokeAnalysisResultWindow extends NotePopupWindow {

    public static final int WINDOW_WIDTH = 650;
    private TextView resultTextView;
    /**
     * Hides the parent's context field; both hold the same constructor argument.
     */
    private Context context;

    public StrokeAnalysisResultWindow(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        setWidth(WINDOW_WIDTH);
        this.context = context;
        resultTextView = (TextView) findViewById(R.id.analysis_result);
    }

    public void setExportProgressVisibility(int visibility, String message) {
        View progressLayout = findViewById(R.id.loading_progress_root);
        progressLayout.setVisibility(visibility);
        // A null message still applies the visibility but leaves the previous text in place.
        if (message == null) {
            return;
        }
        TextView msg = (TextView) findViewById(R.id.msg);
        msg.setText(message);
    }

    public void setMsg(PageInfo pageInfo) {
        resultTextView.setText(pageInfo.getAnalysisResult());
        Date analysisDate = pageInfo.getAnalysisDate();
        // Without a date, the date text and the re-analyse view keep whatever state they had
        // before.
        if (analysisDate == null) {
            return;
        }
        // Month and day without padding, in the pattern's own Chinese date form.
        String dateStr = StringUtils.dateToString("M月d日", analysisDate);
        String msg = context.getString(R.string.analysis_date, dateStr);
        ((TextView) findViewById(R.id.analysis_date)).setText(msg);

        View view = findViewById(R.id.afresh_analysis);
        // Shown only when the page changed after the analysis; INVISIBLE keeps its space so the
        // layout does not shift.
        if (pageInfo.getModifyDate().after(analysisDate)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }


}
