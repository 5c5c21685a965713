package com.nj.wellsign.sdk.quill.book.session;

import com.nj.wellsign.sdk.quill.SignPage;
import com.nj.wellsign.sdk.quill.draw.render.RenderSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One writing session (a signing pad): its pages, starting with one empty page, and the page being
 * written on.
 */
public class BookSession {
    private final ContextHolder contextHolder;
    private final String title;
    private final UUID uuid = UUID.randomUUID();
    private final RenderSource renderSource = new RenderSource();
    private final List<SignPage> pages = new ArrayList<>();
    private SignPage currentPage;

    public BookSession(ContextHolder contextHolder, String title) {
        this.contextHolder = contextHolder;
        this.title = title;
        currentPage = new SignPage(renderSource);
        pages.add(currentPage);
    }

    public UUID getSessionId() {
        return uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<SignPage> getPages() {
        return pages;
    }

    public SignPage getCurrentPage() {
        return currentPage;
    }

    /** Makes page current; a page from elsewhere joins the session. */
    public void setCurrentPage(SignPage page) {
        if (!pages.contains(page)) {
            pages.add(page);
        }
        currentPage = page;
    }
}
