/*
 * Checks that the note analyzer keeps one result per character of a page's saved analysis, and
 * that adjustmentResult replaces a range of those results with new text while ignoring a start
 * past the end.
 */
package com.lornevan.enote.notepad;

import static org.junit.Assert.assertEquals;

import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.NoteAnalyzer;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteAnalyzerTest {

    @Test
    public void editsReplaceTheResultsOfTheCharactersTheyTouch() {
        PageInfo page = new PageInfo("/x/p1.enote", 1);
        page.setAnalysisResult("abcd");
        NoteAnalyzer analyzer = NoteAnalyzer.getInstance();
        // The analyzer is a shared instance; a later analyze call replaces the earlier page's
        // results, as the empty text at the end shows.
        analyzer.analyze(page);
        assertEquals(4, analyzer.getResults().size());

        // "bc" (start 1, two deleted) becomes "XYZ".
        analyzer.adjustmentResult("XYZ", 1, 2, 3);
        assertEquals("aXYZd", analyzer.getAnalysisText());
        // Four results, minus the two removed, plus the three inserted, gives five.
        assertEquals(5, analyzer.getResults().size());

        // An edit past the end is ignored.
        analyzer.adjustmentResult("q", 9, 0, 1);
        assertEquals("aXYZd", analyzer.getAnalysisText());

        // A page with no saved analysis has no results.
        analyzer.analyze(new PageInfo("/x/p2.enote", 2));
        assertEquals("", analyzer.getAnalysisText());
    }
}
