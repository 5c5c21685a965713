package com.nj.wellsign.young.quill.jtar.data;

/**
 * The books of a storage and the one being written in.
 */
public class Bookshelf {
    private static Book currentBook;
    private final Storage storage;

    public Bookshelf(Storage storage) {
        this.storage = storage;
    }

    public void setCurrentBook(Book book) {
        currentBook = book;
    }

    public static Book getCurrentBook() {
        return currentBook;
    }

    public Storage getStorage() {
        return storage;
    }
}
