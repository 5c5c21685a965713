// Stand-in for a note of the Kinggrid iAppPDF reader SDK (not served by the registry): a text note
// with its author, text, page and place.
package com.kinggrid.pdfservice;

public class Annotation {
    private String authorName = "";
    private String annotContent = "";
    private int pageNo;
    private float x;
    private float y;
    private boolean onlyRead;

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName == null ? "" : authorName;
    }

    public String getAnnotContent() {
        return annotContent;
    }

    public void setAnnotContent(String annotContent) {
        this.annotContent = annotContent == null ? "" : annotContent;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean isOnlyRead() {
        return onlyRead;
    }

    public void setOnlyRead(boolean onlyRead) {
        this.onlyRead = onlyRead;
    }
}
