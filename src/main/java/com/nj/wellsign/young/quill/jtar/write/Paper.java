package com.nj.wellsign.young.quill.jtar.write;

/**
 * The ruling printed on a blank page.
 */
public class Paper {
    public enum Type {
        PLAIN, RULED, NARROWRULED, QUAD
    }
}
