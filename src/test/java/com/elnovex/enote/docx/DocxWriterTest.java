/*
 * Writes a two-line string through DocxWriter and unpacks the result as a zip. The test checks
 * that the package has exactly three parts, that each line becomes its own paragraph with XML
 * special characters escaped, and that the temporary work folder is gone afterwards.
 */
package com.elnovex.enote.docx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DocxWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesOneEscapedParagraphPerLineInAWordPackage() throws Exception {
        // The out folder does not exist yet, so the write must create the output's parent
        // directory.
        File out = new File(tmp.getRoot(), "out/a.docx");
        File work = new File(tmp.getRoot(), "work");
        // The input holds both characters XML must escape, "<" and "&", and a newline that splits
        // it into two paragraphs.
        assertTrue(DocxWriter.write("a<b\n&c", work, out));

        Map<String, String> parts = new HashMap<String, String>();
        ZipFile zip = new ZipFile(out);
        try {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                InputStream in = zip.getInputStream(e);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // Reads each entry fully into memory so its text can be searched below.
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                parts.put(e.getName(), bytes.toString("UTF-8"));
            }
        } finally {
            zip.close();
        }
        // Exactly three parts: content types, package relationships and the document body.
        assertEquals(3, parts.size());
        assertTrue(parts.containsKey("[Content_Types].xml"));
        assertTrue(parts.containsKey("_rels/.rels"));
        String doc = parts.get("word/document.xml");
        // "a<b" becomes "a&lt;b" and "&c" becomes "&amp;c", each in its own w:p with
        // xml:space="preserve" so spaces survive.
        assertTrue(doc.contains("<w:t xml:space=\"preserve\">a&lt;b</w:t></w:r></w:p><w:p><w:r><w:t xml:space=\"preserve\">&amp;c</w:t>"));
        // The work folder is removed once the package is written.
        assertFalse(work.exists());
    }
}
