// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz): only the members this program calls.
// A plain stand-in: it opens a file, reads its page count and page sizes from the PDF itself, and
// gives blank pages of those sizes; it renders nothing. Saving writes the opened file's bytes
// unchanged (what was added is not drawn), or, for a new document or one whose pages were
// added to, a PDF of blank pages of its page sizes.
package com.artifex.mupdf.fitz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An opened document.
 */
public class Document {

    /** US Letter, the size used when a page gives none. */
    private static final float DEFAULT_WIDTH = 612f;
    private static final float DEFAULT_HEIGHT = 792f;

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private final List<float[]> pageSizes;
    private final boolean encrypted;
    private boolean destroyed;
    /** The bytes of the opened file; null for a new document. */
    private final byte[] data;
    private final Map<String, String> metadata = new LinkedHashMap<>();
    /** A page was created since the document was opened. */
    private boolean pagesAdded;

    private Document(List<float[]> pageSizes, boolean encrypted, byte[] data) {
        this.pageSizes = pageSizes;
        this.encrypted = encrypted;
        this.data = data;
    }

    /** A new, empty document. */
    Document() {
        this(new ArrayList<float[]>(), false, null);
    }

    /**
     * Opens a PDF file. Throws a RuntimeException when the file cannot be read or is no PDF.
     */
    public static Document openDocument(String filename) {
        byte[] data;
        try {
            data = readAll(new File(filename));
        } catch (IOException e) {
            throw new RuntimeException("cannot open document: " + filename, e);
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new RuntimeException("no objects found: " + filename);
        }
        List<float[]> sizes = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            sizes.add(pageSize(text, page.start()));
        }
        return new Document(sizes, text.contains("/Encrypt"), data);
    }

    /** The MediaBox of the page object that starts near offset, or the inherited default. */
    private static float[] pageSize(String text, int offset) {
        int objStart = text.lastIndexOf(" obj", offset);
        int objEnd = text.indexOf("endobj", offset);
        if (objStart < 0) {
            objStart = 0;
        }
        if (objEnd < 0) {
            objEnd = text.length();
        }
        Matcher box = MEDIA_BOX.matcher(text.substring(objStart, objEnd));
        if (!box.find()) {
            // inherited from the page tree
            box = MEDIA_BOX.matcher(text);
            if (!box.find()) {
                return new float[]{DEFAULT_WIDTH, DEFAULT_HEIGHT};
            }
        }
        float w = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
        float h = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
        return new float[]{Math.abs(w), Math.abs(h)};
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public boolean needsPassword() {
        return encrypted;
    }

    /**
     * This stand-in cannot decrypt: an encrypted document accepts no password.
     */
    public boolean authenticatePassword(String password) {
        return !encrypted;
    }

    public int countPages() {
        return pageSizes.size();
    }

    public Page loadPage(int number) {
        if (destroyed) {
            throw new IllegalStateException("document destroyed");
        }
        if (number < 0 || number >= pageSizes.size()) {
            throw new IllegalArgumentException("invalid page number: " + (number + 1));
        }
        float[] size = pageSizes.get(number);
        return new Page(size[0], size[1]);
    }

    public void destroy() {
        destroyed = true;
    }

    /** Inserts a blank page with the given media box at index (at the end when out of range). */
    public void createPage(Rect mediabox, int rotate, int index, int flag) {
        float[] size = new float[]{Math.abs(mediabox.x1 - mediabox.x0), Math.abs(mediabox.y1 - mediabox.y0)};
        if (index < 0 || index > pageSizes.size()) {
            pageSizes.add(size);
        } else {
            pageSizes.add(index, size);
        }
        pagesAdded = true;
    }

    /** Places an image on a page. Content is not drawn by this stand-in. */
    public void addImageRaw(Rect rect, int pageIndex, int flag, float rotate, Image image, int type) {
        checkPage(pageIndex);
    }

    /** Places a path on a page. Content is not drawn by this stand-in. */
    public void addPath(Path path, int pageIndex, int color, int flag) {
        checkPage(pageIndex);
    }

    /** Places an oval outline on a page. Content is not drawn by this stand-in. */
    public void HQAddOval(int pageIndex, Rect rect, int lineWidth, int color) {
        checkPage(pageIndex);
    }

    /** Places a rectangle outline on a page. Content is not drawn by this stand-in. */
    public void HQAddRectangle(int pageIndex, Rect rect, int lineWidth, int color) {
        checkPage(pageIndex);
    }

    /** Places lines of text on a page. Content is not drawn by this stand-in. */
    public void addText(Point[] points, int pageIndex, String[] lines, int count, Point head, int color,
                        float size, String fontPath, int flag, float rotate, int type) {
        checkPage(pageIndex);
    }

    private void checkPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pageSizes.size()) {
            throw new IllegalArgumentException("invalid page number: " + (pageIndex + 1));
        }
    }

    /** Sets a metadata entry; an empty value removes it. */
    public void editMetadata(String key, String value) {
        if (value == null || value.length() == 0) {
            metadata.remove(key);
        } else {
            metadata.put(key, value);
        }
    }

    /** The metadata entries set on this document. */
    public Map<String, String> getMetadata() {
        return new LinkedHashMap<>(metadata);
    }

    /**
     * The digital signatures of the document. Reading them needs the native signing engine,
     * which this stand-in lacks: the list is always empty.
     */
    public List<Map<String, String>> getSignatureInfo(String key) {
        return new ArrayList<>();
    }

    /** Writes the document to path. Throws a RuntimeException when it cannot be written. */
    public void save(String path, String options) {
        try {
            write(new File(path), data != null && !pagesAdded ? data : blankPdf(pageSizes));
        } catch (IOException e) {
            throw new RuntimeException("cannot save document: " + path, e);
        }
    }

    /** Writes a cleaned copy to target: 0 when written, -1 when it fails. */
    public int garbageCollect(String source, String target) {
        try {
            save(target, "garbage");
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Digital signing needs the native signing engine, which this stand-in lacks: nothing is
     * signed and -1 is returned.
     */
    public int signSignature(int pageIndex, Rect rect, String imagePath, String keyStorePath, String keyAlias,
                             String password, int appearType, String keyStorePassword, String outPath,
                             String signer, String reason, String location, String contact) {
        return -1;
    }

    /** Writes to target a document with the pages of all files, in order (blank pages of their sizes). */
    public void mergeMany(String[] files, String target) {
        List<float[]> sizes = new ArrayList<>();
        for (String file : files) {
            Document doc = openDocument(file);
            sizes.addAll(doc.pageSizes);
            doc.destroy();
        }
        try {
            write(new File(target), blankPdf(sizes));
        } catch (IOException e) {
            throw new RuntimeException("cannot save document: " + target, e);
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** A PDF with one blank page of each size. */
    private static byte[] blankPdf(List<float[]> sizes) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        int n = sizes.size();
        offsets.add(sb.length());
        sb.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(sb.length());
        sb.append("2 0 obj\n<< /Type /Pages /Kids [");
        for (int i = 0; i < n; i++) {
            sb.append(i + 3).append(" 0 R ");
        }
        sb.append("] /Count ").append(n).append(" >>\nendobj\n");
        for (int i = 0; i < n; i++) {
            offsets.add(sb.length());
            sb.append(i + 3).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(sizes.get(i)[0]).append(' ').append(sizes.get(i)[1]).append("] >>\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(n + 3).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            sb.append(String.format("%010d 00000 n \n", off));
        }
        sb.append("trailer\n<< /Size ").append(n + 3).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
