/*
 * Builds download URLs for files, images and video covers by joining the stored no-auth file host
 * with a path pattern that holds the file key. The host is read again for each URL.
 */
package com.zalmevel.teams.imlib;

public class DefaultFileUrlGenerator extends FileUrlGenerator {
    /**
     * The second placeholder is filled by the callers: "small" for thumbnails and "big" for large
     * images. For key abc the thumbnail URL is the host followed by noauth/abc?type=small.
     */
    private static final String API_IMG_DOWNLOAD = "noauth/%s?type=%s";
    private static final String API_IMG_DOWNLOAD_ORIGIN = "noauth/%s";
    private static final String API_FILE_DOWNLOAD = "noauth/%s";
    private static final String API_VIDEO_COVER = "noauth/%s?type=big&videoType=videocover";

    /**
     * Read on every call, so a host saved later applies to the next URL. The stored host must end
     * with a slash, because the patterns are appended without one.
     */
    private String getFileHost() {
        String host = SharedPreferencesUtil.getEteamsNoAuthFileHost();
        return host;
    }

    @Override
    public String getFileUrl(String fileKey) {
        // Gives the same result as getImageOriginUrl, with no type query.
        return getFileHost() + String.format(API_IMG_DOWNLOAD_ORIGIN, fileKey);
    }

    @Override
    public String getImageThumbnailUrl(String fileKey) {
        return getFileHost() + String.format(API_IMG_DOWNLOAD, fileKey, "small");
    }

    @Override
    public String getImageLargeUrl(String fileKey) {
        return getFileHost() + String.format(API_IMG_DOWNLOAD, fileKey, "big");
    }

    @Override
    public String getImageOriginUrl(String fileKey) {
        return getFileHost() + String.format(API_IMG_DOWNLOAD_ORIGIN, fileKey);
    }

    @Override
    public String getVideoThumbnail(String fileKey) {
        return getFileHost() + String.format(API_VIDEO_COVER, fileKey);
    }
}
