// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.utils.FileHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PDF document: its pages (with their sizes) and metadata. Opening reads the page objects and
 * their MediaBox from the file; saving writes the original file again when no page was added or
 * removed, else a PDF of blank pages of the same sizes.
 */
public class PDFDocument {
    private static final float DEFAULT_WIDTH = 612;
    private static final float DEFAULT_HEIGHT = 792;
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final List<PDFPage> pages = new ArrayList<>();
    private final PDFMetadata metadata = new PDFMetadata();
    private byte[] original;
    private boolean changed;

    private PDFDocument() {
    }

    public static PDFDocument create() throws PDFException {
        PDFDocument document = new PDFDocument();
        document.changed = true;
        return document;
    }

    /**
     * The password argument is ignored here, and pages are found by scanning the file's text for
     * /Type /Page and /MediaBox. The Foxit SDK parses the PDF's object structure and uses the
     * password to open encrypted files.
     */
    public static PDFDocument open(FileHandler file, byte[] password) throws PDFException {
        byte[] data;
        try (InputStream in = new FileInputStream(file.getPath())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            throw new PDFException(PDFException.ERRCODE_FILE, e.getMessage());
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new PDFException(PDFException.ERRCODE_FORMAT, "not a PDF file");
        }
        PDFDocument document = new PDFDocument();
        document.original = data;
        float[] defaultSize = mediaBox(text, 0, text.length());
        if (defaultSize == null) {
            defaultSize = new float[]{DEFAULT_WIDTH, DEFAULT_HEIGHT};
        }
        Matcher m = PAGE.matcher(text);
        List<Integer> starts = new ArrayList<>();
        while (m.find()) {
            starts.add(m.start());
        }
        for (int i = 0; i < starts.size(); i++) {
            int start = text.lastIndexOf(" obj", starts.get(i));
            int end = text.indexOf("endobj", starts.get(i));
            float[] size = mediaBox(text, start < 0 ? starts.get(i) : start, end < 0 ? text.length() : end);
            if (size == null) {
                size = defaultSize;
            }
            document.pages.add(new PDFPage(document, i, size[0], size[1]));
        }
        // When no page object shows in plain text, the largest /Count value sets the page count,
        // at least one, and every page gets the default size. For example, /Count 3 and /Count 5
        // give five pages.
        if (document.pages.isEmpty()) {
            // Pages kept in compressed object streams: take the page count of the page tree.
            Matcher c = COUNT.matcher(text);
            int count = 0;
            while (c.find()) {
                count = Math.max(count, Integer.parseInt(c.group(1)));
            }
            for (int i = 0; i < Math.max(count, 1); i++) {
                document.pages.add(new PDFPage(document, i, defaultSize[0], defaultSize[1]));
            }
        }
        return document;
    }

    private static float[] mediaBox(String text, int start, int end) {
        Matcher m = MEDIA_BOX.matcher(text);
        m.region(Math.max(0, start), Math.min(end, text.length()));
        if (!m.find()) {
            return null;
        }
        float w = Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1));
        float h = Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2));
        return w > 0 && h > 0 ? new float[]{w, h} : null;
    }

    public int countPages() throws PDFException {
        return pages.size();
    }

    public PDFPage getPage(int index) throws PDFException {
        if (index < 0 || index >= pages.size()) {
            throw new PDFException(PDFException.ERRCODE_PARAM, "no page " + index);
        }
        return pages.get(index);
    }

    public PDFPage createPage(int index) throws PDFException {
        index = Math.max(0, Math.min(index, pages.size()));
        PDFPage page = new PDFPage(this, index, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        pages.add(index, page);
        renumber();
        changed = true;
        return page;
    }

    public void deletePage(PDFPage page) throws PDFException {
        if (pages.remove(page)) {
            renumber();
            changed = true;
        }
    }

    /**
     * The body is empty here because nothing is held per page to free.
     */
    public void closePage(PDFPage page) throws PDFException {
    }

    public PDFMetadata getMetadata() throws PDFException {
        return metadata;
    }

    private void renumber() {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).index = i;
        }
    }

    /**
     * Copies pages of src into dest at destIndex: the page given by its index, or the ranges
     * given as pairs of (first page, count).
     */
    public static Progress startImportPages(final PDFDocument dest, final int destIndex, final PDFDocument src,
                                            final int[] ranges, Object pause) throws PDFException {
        // Only page sizes are copied, never page content. The job runs on the first
        // continueProgress call of the returned Progress.
        return new Progress(new Runnable() {
            @Override
            public void run() {
                int at = Math.max(0, Math.min(destIndex, dest.pages.size()));
                for (int r = 0; r + 1 < ranges.length; r += 2) {
                    for (int i = ranges[r]; i < ranges[r] + ranges[r + 1] && i < src.pages.size(); i++) {
                        PDFPage from = src.pages.get(i);
                        dest.pages.add(at++, new PDFPage(dest, 0, from.getWidth(), from.getHeight()));
                    }
                }
                dest.renumber();
                dest.changed = true;
            }
        });
    }

    public static Progress startImportPages(PDFDocument dest, int destIndex, PDFDocument src, int pageIndex,
                                            Object pause) throws PDFException {
        return startImportPages(dest, destIndex, src, new int[]{pageIndex, 1}, pause);
    }

    /**
     * Write errors are printed, not thrown. A document with added or removed pages is saved as
     * blank pages of the same sizes, so its content is lost, unlike the SDK, which writes the
     * document's content.
     */
    public Progress startSaveToFile(final FileHandler file, int flags) throws PDFException {
        return new Progress(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(new File(file.getPath()))) {
                    out.write(!changed && original != null ? original : blankPdf());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** A PDF of blank pages of this document's page sizes. */
    private byte[] blankPdf() {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        int n = pages.size();
        offsets.add(sb.length());
        sb.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(sb.length());
        sb.append("2 0 obj\n<< /Type /Pages /Kids [");
        for (int i = 0; i < n; i++) {
            sb.append(3 + i).append(" 0 R ");
        }
        sb.append("] /Count ").append(n).append(" >>\nendobj\n");
        for (int i = 0; i < n; i++) {
            PDFPage page = pages.get(i);
            offsets.add(sb.length());
            sb.append(3 + i).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(String.format(Locale.US, "%.2f %.2f", page.getWidth(), page.getHeight()))
                    .append("] >>\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(n + 3).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(n + 3).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public void close() throws PDFException {
        pages.clear();
    }
}
