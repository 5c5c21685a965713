package com.nj.wellsign.sdk.quill.draw.render;

/**
 * Where a page's drawing comes from: it makes the renderer that each page keeps for itself.
 */
public class RenderSource {

    public PageRenderer createRenderer() {
        return new PageRenderer(this);
    }

    /**
     * The renderer of one page, bound to the source it was made from.
     */
    public static class PageRenderer {
        private final RenderSource source;

        PageRenderer(RenderSource source) {
            this.source = source;
        }

        /** A renderer of the same source for another page. */
        public PageRenderer copy() {
            return new PageRenderer(source);
        }
    }
}
