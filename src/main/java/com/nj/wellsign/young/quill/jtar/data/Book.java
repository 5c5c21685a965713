package com.nj.wellsign.young.quill.jtar.data;

import android.util.Log;

import com.nj.wellsign.young.quill.Page;
import com.nj.wellsign.young.quill.jtar.data.undo.UndoManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.UUID;

/**
 * A notebook: its pages and the current one. It is kept in its folder of the storage (one file
 * holding every page) and read back by its UUID.
 */
public class Book {
    private static final String TAG = "Book";
    private static final String FILE_NAME = "book.quill";

    protected final Storage storage;
    protected final TagManager tagManager = new TagManager();
    protected final LinkedList<Page> pages = new LinkedList<>();
    protected UUID uuid;
    protected String title;
    protected int currentPage = 0;
    protected boolean modified = false;
    /** Set when the kept file could not be read; it is then never written over. */
    private boolean unreadable = false;
    protected UndoManager modifiedListener;

    /** A new book with one empty page. */
    public Book(Storage storage, String title) {
        this.storage = storage;
        this.title = title;
        this.uuid = UUID.randomUUID();
        pages.add(new Page(tagManager));
        modified = true;
    }

    /**
     * The book kept under the UUID, or a new one with that UUID when none is kept or the kept one
     * cannot be read (that one is not saved, so the kept file stays as it is).
     */
    public Book(Storage storage, UUID uuid) {
        this.storage = storage;
        this.uuid = uuid;
        load();
        if (pages.isEmpty()) {
            pages.add(new Page(tagManager));
            modified = true;
        }
    }

    private File bookFile() {
        return new File(storage.getBookDirectory(uuid), FILE_NAME);
    }

    private void load() {
        File file = bookFile();
        if (!file.isFile()) {
            return;
        }
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            title = dis.readUTF();
            int n = dis.readInt();
            for (int i = 0; i < n; i++) {
                pages.add(new Page(dis, tagManager, file.getParentFile(), i));
            }
            currentPage = Math.max(0, Math.min(dis.readInt(), pages.size() - 1));
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
            pages.clear();
            unreadable = true;
        }
    }

    /** Writes every page into the book's file, unless the file kept before could not be read. */
    public void save() {
        if (unreadable) {
            return;
        }
        File file = bookFile();
        try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            dos.writeUTF(title == null ? "" : title);
            dos.writeInt(pages.size());
            for (Page page : pages) {
                page.writeToStream(dos);
            }
            dos.writeInt(currentPage);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return;
        }
        markAsSaved();
    }

    public void setOnBookModifiedListener(UndoManager listener) {
        modifiedListener = listener;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public LinkedList<Page> getPages() {
        return pages;
    }

    public int pagesSize() {
        return pages.size();
    }

    public Page getPage(int index) {
        return pages.get(index);
    }

    public int getPageNumber(Page page) {
        return pages.indexOf(page);
    }

    public Page getCurrentPage() {
        return pages.get(currentPage);
    }

    public int getCurrentPageNumber() {
        return currentPage;
    }

    public void setCurrentPage(Page page) {
        int index = pages.indexOf(page);
        if (index >= 0) {
            currentPage = index;
        }
    }

    public void setCurrentPageNumber(int index) {
        currentPage = Math.max(0, Math.min(index, pages.size() - 1));
    }

    public boolean isFirstPage() {
        return currentPage == 0;
    }

    public boolean isLastPage(int index) {
        return index >= pages.size() - 1;
    }

    public Page nextPage() {
        if (currentPage < pages.size() - 1) {
            currentPage++;
        }
        return getCurrentPage();
    }

    public Page previousPage() {
        if (currentPage > 0) {
            currentPage--;
        }
        return getCurrentPage();
    }

    /** Adds a page after the last one, in the style of the current page, and makes it current. */
    public Page insertPageAtEnd() {
        Page page = Page.emptyWithStyleOf(getCurrentPage());
        pages.add(page);
        currentPage = pages.size() - 1;
        touch(page, currentPage, true);
        return page;
    }

    /** Puts the page back at the index (undo of a deletion). */
    public void addPage(Page page, int index) {
        index = Math.max(0, Math.min(index, pages.size()));
        pages.add(index, page);
        currentPage = index;
        modified = true;
    }

    /** Removes the current page; the last page of a book is emptied instead. */
    public void deletePage() {
        Page page = getCurrentPage();
        int index = currentPage;
        if (pages.size() == 1) {
            Page empty = Page.emptyWithStyleOf(page);
            pages.set(0, empty);
        } else {
            pages.remove(index);
            currentPage = Math.min(index, pages.size() - 1);
        }
        touch(page, index, false);
    }

    private void touch(Page page, int index, boolean inserted) {
        modified = true;
        if (modifiedListener != null) {
            if (inserted) {
                modifiedListener.onPageInsertListener(page, index);
            } else {
                modifiedListener.onPageDeleteListener(page, index);
            }
        }
    }

    public boolean isModified() {
        if (modified) {
            return true;
        }
        for (Page page : pages) {
            if (page.isModified()) {
                return true;
            }
        }
        return false;
    }

    public void markAsSaved() {
        modified = false;
        for (Page page : pages) {
            page.markAsSaved();
        }
    }

    /** Whether any page holds writing, images or texts still to be written into the PDF. */
    public boolean isNeedSolidfation() {
        for (Page page : pages) {
            if (!page.strokes.isEmpty() || !page.images.isEmpty() || !page.texts.isEmpty()
                    || !page.lineArt.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
