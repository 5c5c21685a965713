/*
 * Reads the style of a selection of the editor's text once, at construction, then rewrites the
 * editor's spans over those same fixed offsets when an apply method is called. Bold, italic and
 * underline count as on only when every selected character carries them, while size and font come
 * from the first character alone. Most apply methods run begin, which turns away an empty
 * selection and calls onPreStyleSet, then clear, which cuts old spans at the selection's edges,
 * then done, which marks the editor modified and calls onPostStyleSet. The offsets are never
 * updated, so later calls act on them even after the text changes.
 */
package com.elnovex.enote.draft.function.selection.style;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteSelection;
import com.elnovex.util.TypefaceUtils;

/**
 * The style of the text selected in the draft editor, as it was when the selection was made, and
 * the changes of style the selection bar applies to it (as spans of the editor's text). The
 * handwriting in a selection takes the same styles as its text.
 */
public class StyleData {

    /** Told before and after a style is applied. */
    public interface StyleSetListener {
        /**
         * Called before any span is changed, and only once an apply call has passed its own check:
         * a non-empty selection, or a valid alignment index.
         */
        void onPreStyleSet();

        /**
         * Called after the editor has been marked modified.
         */
        void onPostStyleSet();
    }

    /**
     * Positions in this array are the alignment codes used by getOriginTextAlign and applyAlign:
     * 0, 1 and 2.
     */
    private static final Layout.Alignment[] ALIGNS = { Layout.Alignment.ALIGN_NORMAL,
            Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE };
    private final EnoteEditor mEditor;
    private final int mStart;
    private final int mEnd;
    private final boolean mOriginBold;
    private final boolean mOriginItalic;
    private final boolean mOriginUnderline;
    /**
     * Pixels, from a size span at the start or else the editor's own text size.
     */
    private final int mOriginTextSize;
    private final String mOriginTypeface;
    /**
     * 0, 1 or 2 as positions in ALIGNS, or -1 when the selection's paragraphs differ.
     */
    private final int mOriginAlign;
    private StyleSetListener mListener;

    public StyleData(EnoteEditor editor, EnoteSelection selection) {
        mEditor = editor;
        mStart = selection.getStartPosition().offset;
        mEnd = selection.getEndPosition().offset;
        mOriginBold = hasStyle(Typeface.BOLD, mStart, mEnd);
        mOriginItalic = hasStyle(Typeface.ITALIC, mStart, mEnd);
        mOriginUnderline = covered(UnderlineSpan.class, mStart, mEnd);
        // Unlike bold, italic and underline, size and font are taken from the first selected
        // character only.
        AbsoluteSizeSpan size = first(AbsoluteSizeSpan.class);
        // The editor's float size is truncated, so 31.5 px becomes 31, a value that may match no
        // entry of TextStrokeSizeInfo.
        mOriginTextSize = size != null ? size.getSize() : (int) editor.getTextSize();
        FontSpan font = first(FontSpan.class);
        mOriginTypeface = font != null ? font.path : null;
        mOriginAlign = alignOfParagraphs();
    }

    public void setStyleSetListener(StyleSetListener listener) {
        mListener = listener;
    }

    private Editable text() {
        return mEditor.getText();
    }

    /** The first span of that type at the selection's start. */
    private <T> T first(Class<T> type) {
        // The range is at most one character, and empty when the selection starts at the text's
        // end; of the spans found, the last one listed is returned.
        T[] spans = text().getSpans(mStart, Math.min(mStart + 1, text().length()), type);
        return spans.length > 0 ? spans[spans.length - 1] : null;
    }

    /** Whether every character from..to (or the one at from, for an empty range) has such a span. */
    private <T> boolean covered(Class<T> type, int from, int to) {
        return coveredWithStyle(type, 0, from, to);
    }

    private boolean hasStyle(int style, int from, int to) {
        return coveredWithStyle(StyleSpan.class, style, from, to);
    }

    private <T> boolean coveredWithStyle(Class<T> type, int style, int from, int to) {
        Editable text = text();
        // An empty range is widened to one character and the end is clipped to the text: with from
        // 4, to 4 and length 10 only character 4 is checked; with from 10 and length 10, end is 10
        // and the result is false.
        int end = Math.min(Math.max(to, from + 1), text.length());
        if (from >= end) {
            return false;
        }
        for (int i = from; i < end; i++) {
            boolean found = false;
            for (T span : text.getSpans(i, i + 1, type)) {
                // getSpans on i..i+1 can also return spans that merely touch character i, so the
                // span's own bounds are checked; style 0 accepts any span of the type, otherwise
                // the StyleSpan's bits must include style, so BOLD_ITALIC counts as bold.
                if (text.getSpanStart(span) <= i && text.getSpanEnd(span) > i
                        && (style == 0 || (((StyleSpan) span).getStyle() & style) != 0)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private int paragraphStart() {
        // lastIndexOf gives -1 when no newline precedes mStart, including mStart 0 where it
        // searches from -1, so the paragraph then starts at 0.
        return text().toString().lastIndexOf('\n', mStart - 1) + 1;
    }

    private int paragraphEnd() {
        String s = text().toString();
        // The paragraph ends at its newline, not after it, or at the text's length when no newline
        // follows; for "ab\ncd" and a selection 1..4, start is 0 and end is 5.
        int nl = s.indexOf('\n', mEnd);
        return nl < 0 ? s.length() : nl;
    }

    /** The alignment index of the selection's paragraphs: 0 left, 1 centre, 2 right, -1 mixed. */
    private int alignOfParagraphs() {
        String s = text().toString();
        int to = paragraphEnd();
        // -2 marks that no paragraph has been read yet.
        int align = -2;
        int p = paragraphStart();
        while (true) {
            int index = 0;
            // Only spans at the paragraph's first offset count; a paragraph with none is 0, and if
            // several match, the last one listed wins.
            for (AlignmentSpan span : text().getSpans(p, p, AlignmentSpan.class)) {
                for (int i = 0; i < ALIGNS.length; i++) {
                    if (ALIGNS[i] == span.getAlignment()) {
                        index = i;
                    }
                }
            }
            // The first paragraph that differs from those before it ends the walk with -1.
            if (align != -2 && align != index) {
                return -1;
            }
            align = index;
            int nl = s.indexOf('\n', p);
            // The walk stops once no newline lies before paragraphEnd; for "ab\ncd" with selection
            // 1..4 it reads the paragraphs at 0 and 3.
            if (nl < 0 || nl >= to) {
                return align;
            }
            p = nl + 1;
        }
    }

    public boolean isOriginTextBold() {
        return mOriginBold;
    }

    public boolean isOriginTextItalic() {
        return mOriginItalic;
    }

    public boolean isOriginTextUnderline() {
        return mOriginUnderline;
    }

    /** The text size (px) at the selection's start. */
    public int getOriginTextSize() {
        return mOriginTextSize;
    }

    /** The font file of the selection's start, or null for the editor's own font. */
    public String getOriginTypeface() {
        return mOriginTypeface;
    }

    public int getOriginTextAlign() {
        return mOriginAlign;
    }

    /**
     * The handwriting getters return the same values as the text ones, since strokes follow the
     * style of the text.
     */
    public boolean isOriginStrokeBold() {
        return mOriginBold;
    }

    public boolean isOriginStrokeItalic() {
        return mOriginItalic;
    }

    public boolean isOriginStrokeUnderline() {
        return mOriginUnderline;
    }

    public int getOriginStrokeAlign() {
        return mOriginAlign;
    }

    /** The stroke width that goes with the selection's text size, or -1 when it has none. */
    public int getOriginStrokeSize() {
        // getInstance is null until TextStrokeSizeInfo.prepareInstance has run, so that must
        // happen before this call.
        TextStrokeSizeInfo info = TextStrokeSizeInfo.getInstance();
        int index = info.getIndexByTextSize(mOriginTextSize);
        // -1 when the text size equals none of the table's sizes.
        return index < 0 ? -1 : info.getStrokeSize(index);
    }

    public boolean isFirstWordTextBold() {
        // These read only the selection's first character, whereas the constructor checked the
        // whole range.
        return hasStyle(Typeface.BOLD, mStart, mStart + 1);
    }

    public boolean isFirstWordTextItalic() {
        return hasStyle(Typeface.ITALIC, mStart, mStart + 1);
    }

    public boolean isFirstWordTextUnderline() {
        return covered(UnderlineSpan.class, mStart, mStart + 1);
    }

    private boolean begin() {
        // An empty or reversed selection changes nothing and tells the listener nothing.
        if (mStart >= mEnd) {
            return false;
        }
        if (mListener != null) {
            mListener.onPreStyleSet();
        }
        return true;
    }

    private void done() {
        // The editor is marked modified before the listener hears of the change.
        mEditor.setModified(true);
        if (mListener != null) {
            mListener.onPostStyleSet();
        }
    }

    /** Copies a span for the part of the text left outside the selection. */
    private interface Copier<T> {
        T copy(T span);
    }

    /** Takes spans of that type off the selection, keeping them on the text around it. */
    private <T> void clear(Class<T> type, Copier<T> copier) {
        Editable text = text();
        for (T span : text.getSpans(mStart, mEnd, type)) {
            int s = text.getSpanStart(span);
            int e = text.getSpanEnd(span);
            // getSpans over the selection also returns spans that only touch its edges; those keep
            // their place untouched.
            if (e <= mStart || s >= mEnd) {
                continue;
            }
            // A span object holds one range at a time, so each piece left outside the selection
            // gets a fresh copy from copier: a span over 2..10 with selection 4..6 becomes copies
            // over 2..4 and 6..10.
            text.removeSpan(span);
            if (s < mStart) {
                text.setSpan(copier.copy(span), s, mStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (e > mEnd) {
                text.setSpan(copier.copy(span), mEnd, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void applyStyle(final int style, boolean on) {
        if (!begin()) {
            return;
        }
        Editable text = text();
        StyleSpan[] spans = text.getSpans(mStart, mEnd, StyleSpan.class);
        // Each span's part inside the selection is saved before clear removes the span.
        int[] ranges = new int[spans.length * 2];
        for (int i = 0; i < spans.length; i++) {
            ranges[2 * i] = Math.max(text.getSpanStart(spans[i]), mStart);
            ranges[2 * i + 1] = Math.min(text.getSpanEnd(spans[i]), mEnd);
        }
        clear(StyleSpan.class, new Copier<StyleSpan>() {
            @Override
            public StyleSpan copy(StyleSpan span) {
                return new StyleSpan(span.getStyle());
            }
        });
        for (int i = 0; i < spans.length; i++) {
            int s = ranges[2 * i];
            int e = ranges[2 * i + 1];
            // Clearing bold from a BOLD_ITALIC span leaves ITALIC, while a plain BOLD span leaves
            // NORMAL and is not put back.
            int rest = spans[i].getStyle() & ~style;
            if (s < e && rest != Typeface.NORMAL) {
                // What the span held besides this style stays on the selected part.
                text.setSpan(new StyleSpan(rest), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (on) {
            // One span covers the whole selection, so the style is set even where only part of it
            // had the style before.
            text.setSpan(new StyleSpan(style), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        done();
    }

    public void applyBold(boolean bold) {
        applyStyle(Typeface.BOLD, bold);
    }

    public void applyItalic(boolean italic) {
        applyStyle(Typeface.ITALIC, italic);
    }

    /** Puts span (none when null) on the selection in place of the spans of that type there. */
    private <T> void replace(Class<T> type, Copier<T> copier, T span) {
        if (!begin()) {
            return;
        }
        clear(type, copier);
        // A null span, as for underline off, leaves the selection without spans of that type.
        if (span != null) {
            text().setSpan(span, mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        done();
    }

    public void applyUnderline(boolean underline) {
        replace(UnderlineSpan.class, new Copier<UnderlineSpan>() {
            @Override
            public UnderlineSpan copy(UnderlineSpan span) {
                return new UnderlineSpan();
            }
        }, underline ? new UnderlineSpan() : null);
    }

    public void applyColor(int color) {
        replace(ForegroundColorSpan.class, new Copier<ForegroundColorSpan>() {
            @Override
            public ForegroundColorSpan copy(ForegroundColorSpan span) {
                return new ForegroundColorSpan(span.getForegroundColor());
            }
        }, new ForegroundColorSpan(color));
    }

    /** Sets the selection's text size (px); its handwriting takes the stroke width strokeSize. */
    public void applySize(int textSize, int strokeSize) {
        replace(AbsoluteSizeSpan.class, new Copier<AbsoluteSizeSpan>() {
            @Override
            public AbsoluteSizeSpan copy(AbsoluteSizeSpan span) {
                return new AbsoluteSizeSpan(span.getSize());
            }
        }, new AbsoluteSizeSpan(textSize));
    }

    /** Sets the next size up (or down) from the selection's; returns its stroke width. */
    public int applySizeUpDown(boolean up) {
        TextStrokeSizeInfo info = TextStrokeSizeInfo.getInstance();
        AbsoluteSizeSpan current = first(AbsoluteSizeSpan.class);
        // The current size comes from the selection's first character, as in the constructor, and
        // is looked up in the size table.
        int index = info.getIndexByTextSize(current != null ? current.getSize() : (int) mEditor.getTextSize());
        if (index < 0) {
            // A size outside the table jumps to the smallest going up or the largest going down.
            index = up ? 0 : info.count() - 1;
        } else {
            // Steps are clamped to the table: up from index 7 of 8 stays at 7, down from 0 stays
            // at 0.
            index = Math.max(0, Math.min(info.count() - 1, index + (up ? 1 : -1)));
        }
        applySize(info.getTextSize(index), info.getStrokeSize(index));
        return info.getStrokeSize(index);
    }

    /** Aligns the selection's paragraphs: 0 left, 1 centre, 2 right. */
    public void applyAlign(int align) {
        // Alignment skips begin, so it also works on an empty selection, for the caret's
        // paragraph; an index outside 0..2 is ignored without telling the listener.
        if (align < 0 || align >= ALIGNS.length) {
            return;
        }
        if (mListener != null) {
            mListener.onPreStyleSet();
        }
        // The span covers whole paragraphs, from the first selected paragraph's start to the last
        // one's newline.
        int from = paragraphStart();
        int to = paragraphEnd();
        Editable text = text();
        for (AlignmentSpan span : text.getSpans(from, to, AlignmentSpan.class)) {
            int s = text.getSpanStart(span);
            int e = text.getSpanEnd(span);
            text.removeSpan(span);
            // Parts of an old span before the first paragraph, or past the newline after the last,
            // keep their alignment as new spans.
            if (s < from) {
                text.setSpan(new AlignmentSpan.Standard(span.getAlignment()), s, from,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (e > to + 1) {
                text.setSpan(new AlignmentSpan.Standard(span.getAlignment()), to + 1, e,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // INCLUSIVE_INCLUSIVE lets the span grow with text typed at either edge.
        text.setSpan(new AlignmentSpan.Standard(ALIGNS[align]), from, to, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        done();
    }

    /** Sets the selection's font to the font in that file. */
    public void applyTextTypeface(String path) {
        replace(FontSpan.class, new Copier<FontSpan>() {
            @Override
            public FontSpan copy(FontSpan span) {
                return new FontSpan(span.path);
            }
        }, new FontSpan(path));
    }

    /** Text in the font of a font file. */
    static class FontSpan extends MetricAffectingSpan {
        final String path;
        private final Typeface typeface;

        FontSpan(String path) {
            this.path = path;
            // The font file is loaded when the span is made, and each copy made by clear loads it
            // again from path.
            typeface = TypefaceUtils.createFromFile(path);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The typeface is set for measuring as well as drawing, so line layout uses the widths
            // of the glyphs that are drawn.
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
