package com.nj.wellsign.sdk.quill.data.book;

import com.nj.wellsign.sdk.quill.SignPage;
import com.nj.wellsign.sdk.quill.draw.render.RenderSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The handwriting of a document: one SignPage per document page, in page order, and the page
 * being written on.
 */
public class AnnotatedBook {
    private final RenderSource renderSource = new RenderSource();
    private final List<SignPage> pages = new ArrayList<>();
    private SignPage currentPage;

    public AnnotatedBook() {
        currentPage = newPage(0);
        pages.add(currentPage);
    }

    private SignPage newPage(int index) {
        SignPage page = new SignPage(renderSource);
        page.setPageIndex(index);
        return page;
    }

    private void renumber() {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setPageIndex(i);
        }
    }

    public List<SignPage> getPages() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    public boolean hasPage(int index) {
        return index >= 0 && index < pages.size();
    }

    /** The page at index; missing pages up to it are added empty. */
    public SignPage getPage(int index) {
        while (pages.size() <= index) {
            pages.add(newPage(pages.size()));
        }
        return pages.get(index);
    }

    public SignPage getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(SignPage page) {
        currentPage = page;
    }

    /** Puts page at index (at the end when index is past it), or a new empty page when page is already in the book. */
    public void addPage(SignPage page, int index) {
        SignPage toAdd = pages.contains(page) ? newPage(index) : page;
        if (index < 0 || index > pages.size()) {
            pages.add(toAdd);
        } else {
            pages.add(index, toAdd);
        }
        renumber();
    }

    /** Inserts an empty page at index (a page added to the document). */
    public void insertPage(int index) {
        addPage(newPage(index), index);
    }

    /** Makes the book as long as the document: pages are added empty or dropped from the end. */
    public void setPageCount(int count) {
        while (pages.size() < count) {
            pages.add(newPage(pages.size()));
        }
        while (pages.size() > count && pages.size() > 1) {
            SignPage removed = pages.remove(pages.size() - 1);
            if (removed == currentPage) {
                currentPage = pages.get(0);
            }
        }
    }
}
