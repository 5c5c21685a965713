package com.nj.wellsign.young.quill.jtar.write;

/**
 * The page shapes a page may have: height over width.
 */
public class AspectRatio {
    public final String name;
    public final float ratio;

    public AspectRatio(String name, float ratio) {
        this.name = name;
        this.ratio = ratio;
    }

    /** The first entry is the default: A4 portrait. */
    public static final AspectRatio[] Table = {
            new AspectRatio("A4", 297f / 210f),
            new AspectRatio("Letter", 11f / 8.5f),
            new AspectRatio("Screen", 16f / 9f)
    };
}
