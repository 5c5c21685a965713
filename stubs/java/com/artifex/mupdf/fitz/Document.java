// Stand-in for the MuPDF renderer library (com.artifex.mupdf.fitz): only the members this program calls.
// A plain stand-in: it opens a file, reads its page count and page sizes from the PDF itself, and
// gives blank pages of those sizes; it renders nothing.
package com.artifex.mupdf.fitz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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

    private Document(List<float[]> pageSizes, boolean encrypted) {
        this.pageSizes = pageSizes;
        this.encrypted = encrypted;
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
        return new Document(sizes, text.contains("/Encrypt"));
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
}
