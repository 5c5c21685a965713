// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.pageobjects.PageObjects;
import com.foxit.gsdk.utils.SizeF;

public class PDFPage {
    final PDFDocument document;
    int index;
    private float width;
    private float height;
    private int rotation;
    private final PageObjects pageObjects = new PageObjects();
    private int watermarks;

    PDFPage(PDFDocument document, int index, float width, float height) {
        this.document = document;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public int getIndex() throws PDFException {
        return index;
    }

    public SizeF getSize() throws PDFException {
        return new SizeF(width, height);
    }

    public void setSize(float width, float height) throws PDFException {
        this.width = width;
        this.height = height;
    }

    public int getRotation() throws PDFException {
        return rotation;
    }

    public Progress startParse(int flags) throws PDFException {
        return new Progress(null);
    }

    /** Renders the page: this stand-in leaves the (already white) bitmap blank. */
    public Progress startRender(RenderContext context, Renderer renderer, int flags) throws PDFException {
        return new Progress(null);
    }

    public PageObjects getPageObjects() throws PDFException {
        return pageObjects;
    }

    /**
     * The matrix from page space (points, origin bottom left) to a device area at (xPos, yPos) of
     * xSize by ySize pixels (origin top left).
     */
    public Matrix getDisplayMatrix(int xPos, int yPos, int xSize, int ySize, int rotate) throws PDFException {
        Matrix matrix = new Matrix();
        matrix.setScale(xSize / width, -ySize / height);
        matrix.postTranslate(xPos, yPos + ySize);
        return matrix;
    }

    /** The matrix that maps the device rectangle onto the page rectangle. */
    public Matrix transformDeviceToPage(Rect device, RectF page, int rotate) throws PDFException {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(device.left, device.top, device.right, device.bottom),
                new RectF(0, 0, Math.abs(page.width()), Math.abs(page.height())), Matrix.ScaleToFit.FILL);
        if (page.top > page.bottom) {
            matrix.postScale(1, -1);
            matrix.postTranslate(page.left, page.top);
        } else {
            matrix.postTranslate(page.left, page.top);
        }
        return matrix;
    }

    /** Frees the page's annotations (none are loaded by this stand-in). */
    public void unloadAnnots() throws PDFException {
    }

    public void removeWatermarks() throws PDFException {
        watermarks = 0;
    }

    void addWatermark() {
        watermarks++;
    }

    public int countWatermarks() {
        return watermarks;
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }
}
