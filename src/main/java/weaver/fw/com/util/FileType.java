package weaver.fw.com.util;

/** The kinds of files the program treats by their extension. */
public class FileType {
    private static final String[] PHOTO_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};

    /** The extensions (lower case, without the dot) that are pictures. */
    public static String[] getPhotoType() {
        return PHOTO_TYPES.clone();
    }
}
