package com.nj.wellsign.young.quill.jtar.data;

import android.content.Context;

import com.nj.wellsign.young.quill.Page;

/**
 * The notebook of the vertical reader: one page for each document page, made as the pages are
 * reached.
 */
public class VerticalBook extends Book {
    private final Context context;

    public VerticalBook(Storage storage, String title, Context context) {
        super(storage, title);
        this.context = context;
    }

    /** Whether the book has a page at the index. */
    public boolean judgePageExit(int index) {
        return index >= 0 && index < pages.size();
    }

    public Page getPageMaybeNull(int index) {
        return judgePageExit(index) ? pages.get(index) : null;
    }

    /** Inserts a new page in the style of the given one at the index and returns it. */
    public Page insertPage(Page style, int index) {
        Page page = Page.emptyWithStyleOf(style);
        index = Math.max(0, Math.min(index, pages.size()));
        pages.add(index, page);
        modified = true;
        return page;
    }

    /** Inserts a new page in the style of the current one at the index and returns it. */
    public Page insertPage(int index) {
        return insertPage(getCurrentPage(), index);
    }

    public void removePage(Page page, int index) {
        if (!pages.remove(page) && judgePageExit(index)) {
            pages.remove(index);
        }
        currentPage = Math.max(0, Math.min(currentPage, pages.size() - 1));
        modified = true;
    }

    public Context getContext() {
        return context;
    }
}
